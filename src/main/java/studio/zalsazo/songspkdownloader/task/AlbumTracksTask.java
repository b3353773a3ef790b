/*
 * Parses an album page into tracks, a cover URL and zip downloads for SongsFetchTask to deliver.
 * The base fetch runs first. Track rows give a title, a download link and a stream link. A page
 * without rows falls back to its plain download links, and zip entries are read only when rows
 * were found.
 */
package studio.zalsazo.songspkdownloader.task;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import studio.zalsazo.songspkdownloader.model.ListDataItem;
import studio.zalsazo.songspkdownloader.model.SongDataItem;

public class AlbumTracksTask extends SongsFetchTask {

    public AlbumTracksTask(String url, String category) {
        // category is used as the title prefix for the fallback download links.
        super.url = url; super.category = category;
    }

    @Override
    protected Void fetchDocument(Void... params) {
        super.fetchDocument(params);

        // The fetch failed and the task was cancelled; nothing to parse
        if (document == null) {
            return null;
        }

        Elements elements = document.select("div.page-tracklist-body li.list-group-item");

        // Takes the source of the first matching image as an absolute URL, or an empty string when
        // none matches.
        coverUrl = document.select("img.thumbnail").attr("abs:src");

        for (Element element : elements) {
            String title = element.select("h3 > a").text();

            String dlUrl = element.select("a[download]").attr("abs:href");
            String streamUrl = element.select("a.play-buttons").attr("data-url");
            // Fall back to the download link when no stream link is given
            streamUrl = streamUrl.isEmpty() ? dlUrl : streamUrl;

            songs.add(new SongDataItem(title, dlUrl, streamUrl, 1));
        }

        if (songs.size() == 0) {
            // No track list on the page: use its plain download links instead
            for (Element element : document.select("a[download]:has(i.fa-arrow-circle-down)")) {
                // Example: category "Hits" and link text "Download 128" give the title "Hits
                // 128".
                String title = category + " " + element.text().replace("Download", "");
                String dlUrl = element.attr("abs:href");
                songs.add(new SongDataItem(title, dlUrl, dlUrl, 1));
            }
        } else {
            // lists stays empty on the fallback path, so the album screen then offers no zip
            // files.
            for (Element element : document.select("div.page-down-btns:has(i.fa-arrow-circle-down)")) {
                String title = element.select("a").text();
                String zipUrl = element.select("a").attr("abs:href");
                lists.add(new ListDataItem(title, zipUrl, 1));
            }
        }
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
