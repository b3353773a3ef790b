package studio.zalsazo.songspkdownloader.listener;

import java.util.ArrayList;

import studio.zalsazo.songspkdownloader.model.AlbumDataItem;
import studio.zalsazo.songspkdownloader.model.ListDataItem;
import studio.zalsazo.songspkdownloader.model.SongDataItem;

/**
 * Receives fetch results. Songs arrive with the album's ZIP downloads and its cover URL, and albums
 * arrive on their own.
 */
public interface ResultsListener {
    void onSongsLoaded(ArrayList<SongDataItem> songs, ArrayList<ListDataItem> lists, String artUrl);
    void onAlbumsLoaded(ArrayList<AlbumDataItem> albums);
    /**
     * Called when a fetch ends; both flags are false when it succeeded.
     */
    void setLoadingState(boolean networkFailed, boolean timedOut);
}
