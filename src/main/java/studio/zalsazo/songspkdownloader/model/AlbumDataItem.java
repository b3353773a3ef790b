/*
 * Adds a cover url to ListDataItem and flattens title, url, cover and type into a Parcel. CREATOR
 * reads them back in the same order to rebuild the item.
 */
package studio.zalsazo.songspkdownloader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album or single in a list: its page url and its cover. Parcelable, as it travels in a
 * fragment's arguments.
 */
public class AlbumDataItem extends ListDataItem implements Parcelable {

    private String thumbUrl;

    public AlbumDataItem(String title, String url, String thumbUrl, int type) {
        super(title, url, type);
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel, which passes the values
        // to the constructor as title, url, thumbUrl, type.
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(thumbUrl);
        dest.writeInt(type);
    }

    public static final Creator<AlbumDataItem> CREATOR = new Creator<AlbumDataItem>() {
        @Override
        public AlbumDataItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads take title, url and
            // thumbUrl in the order they were written.
            return new AlbumDataItem(in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public AlbumDataItem[] newArray(int size) {
            return new AlbumDataItem[size];
        }
    };
}
