/*
 * Base for album-list tasks: subclasses fill albums during the fetch, and onPostExecute hands them
 * to the listener and then reports the load state.
 */
package studio.zalsazo.songspkdownloader.task;

import java.util.ArrayList;

import studio.zalsazo.songspkdownloader.model.AlbumDataItem;

public class AlbumsFetchTask extends BaseFetchTask {

    protected ArrayList<AlbumDataItem> albums;

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (listener != null) {
            listener.onAlbumsLoaded(albums);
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
        // A new list for each execution, created on the main thread before the fetch runs.
        albums = new ArrayList<>();
    }
}
