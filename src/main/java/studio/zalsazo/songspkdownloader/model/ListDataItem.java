package studio.zalsazo.songspkdownloader.model;

/**
 * A titled link, such as an album's ZIP download.
 */
public class ListDataItem {

    protected String title;
    protected String url;
    /**
     * type has no getter. Subclasses read it directly, and AlbumDataItem parcels it.
     */
    protected int type;

    public ListDataItem(String title, String url, int type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
