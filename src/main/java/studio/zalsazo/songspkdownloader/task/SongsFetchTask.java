/*
 * Base for tasks that load songs: subclasses fill songs, lists and coverUrl during the fetch, and
 * onPostExecute hands them to the listener before reporting the load state.
 */
package studio.zalsazo.songspkdownloader.task;

import java.util.ArrayList;

import studio.zalsazo.songspkdownloader.model.ListDataItem;
import studio.zalsazo.songspkdownloader.model.SongDataItem;

public class SongsFetchTask extends BaseFetchTask {

    protected ArrayList<SongDataItem> songs;
    protected ArrayList<ListDataItem> lists;

    protected String coverUrl;
    protected String category;

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (listener != null) {
            listener.onSongsLoaded(songs, lists, coverUrl);
            listener.setLoadingState(networkFailed, timedOut);
        }
    }

    @Override
    protected Void fetchDocument(Void... params) {
        return super.fetchDocument(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Both lists are created again for each execution on the main thread, so subclasses can
        // add to them in fetchDocument.
        songs = new ArrayList<>();
        lists = new ArrayList<>();
    }
}
