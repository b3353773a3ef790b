/*
 * Parses an archive page into albums, one per thumbnail block, taking the title from the image alt
 * text, the thumbnail from the image source and the album URL from the link.
 */
package studio.zalsazo.songspkdownloader.task;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import studio.zalsazo.songspkdownloader.model.AlbumDataItem;

public class ArchiveAlbumsTask extends AlbumsFetchTask {

    public ArchiveAlbumsTask(String url) { super.url = url; }

    @Override
    protected Void fetchDocument(Void... params) {
        super.fetchDocument(params);

        // The fetch failed and the task was cancelled; nothing to parse
        if (document == null) {
            return null;
        }

        Elements elements = document.select("div.archive-body div.thumb-image");

        for (Element element : elements) {
            // A missing image or link yields an empty string, not an exception, so such an album
            // is still added.
            String thumbUrl = element.select("img[src]").attr("abs:src");
            String title = element.select("img[src]").attr("alt");
            String url = element.select("a").attr("abs:href");

            albums.add(new AlbumDataItem(title, url, thumbUrl, 1));
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
