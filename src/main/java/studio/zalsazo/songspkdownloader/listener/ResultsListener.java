package studio.zalsazo.songspkdownloader.listener;

import java.util.ArrayList;

import studio.zalsazo.songspkdownloader.model.AlbumDataItem;
import studio.zalsazo.songspkdownloader.model.ListDataItem;
import studio.zalsazo.songspkdownloader.model.SongDataItem;

/**
 * Receives fetch results. Songs arrive with their query items and a direct link, and albums arrive
 * on their own.
 */
public interface ResultsListener {
    void onSongsLoaded(ArrayList<SongDataItem> songs, ArrayList<ListDataItem> songQueries, String directLink);
    void onAlbumsLoaded(ArrayList<AlbumDataItem> albums);
    /**
     * The second flag reports that no further results exist.
     */
    void setLoadingState(boolean isLoading, boolean noMoreResults);
}
