/*
 * Builds one DownloadManager request from an item's url and title and enqueues it with the system
 * download service, then calls the optional listener. The file is named after the url's last path
 * segment.
 */
package studio.zalsazo.songspkdownloader.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import studio.zalsazo.songspkdownloader.listener.LoadingListener;
import studio.zalsazo.songspkdownloader.model.ListDataItem;

/**
 * Hands one item's URL to the system DownloadManager: a track goes to the public Music folder, a
 * ZIP to Downloads.
 */
public class SongDownloader {

    public LoadingListener downloadListener;

    private Context context;
    private ListDataItem item;
    private boolean isSong;

    public SongDownloader(Context context, ListDataItem item, boolean isSong) {
        this.context = context;
        this.item = item;
        this.isSong = isSong;
    }

    public void startDownload() {
        Uri uri = Uri.parse(item.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(item.getTitle());
        // The notification shows while downloading and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is the url's last path segment. For a url ending in monsoon-nights/2.mp3,
        // a track is saved as 2.mp3 under Music.
        request.setDestinationInExternalPublicDir(isSong ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_DOWNLOADS,
                uri.getLastPathSegment());

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);

        // The listener is optional, and it is told only after the request is queued.
        if (downloadListener != null) {
            downloadListener.onLoadingStarted();
        }
    }
}
