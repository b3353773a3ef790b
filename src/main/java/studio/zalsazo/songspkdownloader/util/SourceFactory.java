/*
 * Maps list and tab codes to fetch tasks by building URLs on siteUrl. Browsing pages through a
 * site listing, search encodes the query into a search URL, and album tracks fetch the given URL
 * directly.
 */
package studio.zalsazo.songspkdownloader.util;

import android.net.Uri;

import studio.zalsazo.songspkdownloader.task.AlbumTracksTask;
import studio.zalsazo.songspkdownloader.task.ArchiveAlbumsTask;
import studio.zalsazo.songspkdownloader.task.BaseFetchTask;

public class SourceFactory {

    /**
     * Address of the music site that every URL is built on.
     */
    public static String siteUrl = "https://songspk.name";

    /**
     * Types 0 and 1 are paged browsing and 5 is search by tabType. Type 6 loads album tracks,
     * using query as the album URL.
     */
    public static BaseFetchTask createSourceForTab(int listType, int tabType, int pageToLoad, String query) {
        BaseFetchTask task = null;
        if (listType == 0)
            task = createBrowseSource(listType, pageToLoad);
        else if (listType == 1)
            task = createBrowseSource(listType, pageToLoad);
        else if (listType == 5)
            task = createSearchSource(listType, tabType, query);
        else if (listType == 6)
            task = createAlbumTracksSource(query, "");
        // Any listType other than 0, 1, 5 or 6 returns null, so callers must handle a null task.
        return task;
    }

    public static BaseFetchTask createAlbumTracksSource(String url, String category) {
        return new AlbumTracksTask(url, category);
    }

    public static BaseFetchTask createBrowseSource(int listType, int pageToLoad) {
        String url = null;
        BaseFetchTask task = null;
        if (listType == 0) {
            // pageToLoad is appended to the page parameter as is, and both lists use
            // ArchiveAlbumsTask, differing only in path.
            url = siteUrl + "/browse/bollywood-albums?page=" + pageToLoad;
            task = new ArchiveAlbumsTask(url);
        } else if (listType == 1) {
            url = siteUrl + "/browse/bollywood-singles?page=" + pageToLoad;
            task = new ArchiveAlbumsTask(url);
        }
        return task;
    }

    public static BaseFetchTask createSearchSource(int listType, int tabType, String query) {
        String url = null;
        BaseFetchTask task = null;
        if (tabType == 13) {
            // Uri.encode escapes the query, so "a b" goes in as "a%20b". Only tab types 13 and 14
            // produce a task, and listType is not consulted.
            url = siteUrl + "/search?q=" + Uri.encode(query) + "&type=albums";
            task = new ArchiveAlbumsTask(url);
        } else if (tabType == 14) {
            url = siteUrl + "/search?q=" + Uri.encode(query) + "&type=singles";
            task = new ArchiveAlbumsTask(url);
        }
        return task;
    }

    public static String getTabTitle(int listType) {
        // Starts empty, so list types other than 0 and 1 get an empty title.
        String title = "";
        switch (listType) {
            case 0:
                title = "Albums";
                break;
            case 1:
                title = "Singles";
                break;
        }
        return title;
    }

}
