package studio.zalsazo.songspkdownloader.task;

import org.a.c.i;

import studio.zalsazo.songspkdownloader.model.AlbumDataItem;

/**
 * Builds one album per matched thumbnail block; a page with no matches delivers an empty list.
 */
public class ArchiveAlbumsTask extends AlbumsFetchTask {

    public ArchiveAlbumsTask(String url) { super.url = url; }

    @Override
    protected Void fetchDocument(Void... params) {
        super.fetchDocument(params);

        // The fetch failed and the task was cancelled; nothing to parse
        if (document == null) {
            return null;
        }

        org.a.e.c elements = document.ir("div.archive-body div.thumb-image");

        for (i element : elements) {
            String thumbUrl = element.ir("img[src]").in("abs:src");
            String title = element.ir("img[src]").in("alt");
            // This local url shadows the inherited field, which still holds the page address.
            String url = element.ir("a").in("abs:href");

            albums.add(new AlbumDataItem(title, url, thumbUrl, 1));
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
