package studio.zalsazo.songspkdownloader.model;

/**
 * A track: its url is the download link, handed to SongDownloader; streamUrl is what the player
 * plays.
 */
public class SongDataItem extends ListDataItem {

    private String streamUrl;

    public SongDataItem(String title, String downloadUrl, String streamUrl, int type) {
        // The download link becomes url, so getUrl returns it.
        super(title, downloadUrl, type);
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
