package studio.zalsazo.songspkdownloader.task;

import org.a.c.i;

import studio.zalsazo.songspkdownloader.model.ListDataItem;
import studio.zalsazo.songspkdownloader.model.SongDataItem;

public class AlbumTracksTask extends SongsFetchTask {

    /**
     * category is only used to prefix titles in the fallback branch.
     */
    public AlbumTracksTask(String url, String category) {
        super.url = url; super.category = category;
    }

    @Override
    protected Void fetchDocument(Void... params) {
        super.fetchDocument(params);

        // The fetch failed and the task was cancelled; nothing to parse
        if (document == null) {
            return null;
        }

        org.a.e.c elements = document.ir("div.page-tracklist-body li.list-group-item");

        // The listener ignores a null or empty coverUrl, so a page without a matching image keeps
        // the current art.
        coverUrl = document.ir("img.thumbnail").in("abs:src");

        for (i element : elements) {
            String title = element.ir("h3 > a").agJ();

            String dlUrl = element.ir("a[download]").in("abs:href");
            String streamUrl = element.ir("a.play-buttons").in("data-url");
            // Fall back to the download link when no stream link is given
            streamUrl = streamUrl.isEmpty() ? dlUrl : streamUrl;

            songs.add(new SongDataItem(title, dlUrl, streamUrl, 1));
        }

        if (songs.size() == 0) {
            // No track list on the page: use its plain download links instead
            for (i element : document.ir("a[download]:has(i.fa-arrow-circle-down)")) {
                // Every "Download" is removed and category is prefixed with a space, so titles can
                // carry doubled spaces.
                String title = category + " " + element.ahu().replace("Download", "");
                String easyDl = element.in("abs:href");
                songs.add(new SongDataItem(title, easyDl, easyDl, 1));
            }
        } else {
            // Lists are only gathered when a track list was found; the fallback branch leaves
            // lists empty.
            for (i element : document.ir("div.page-down-btns:has(i.fa-arrow-circle-down)")) {
                String title = element.ir("a").ahu();
                String zipUrl = element.ir("a").in("abs:href");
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
