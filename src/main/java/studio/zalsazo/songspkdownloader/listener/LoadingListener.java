/*
 * Callback interface notified, with no arguments, when loading starts.
 */
package studio.zalsazo.songspkdownloader.listener;

public interface LoadingListener {
    void onLoadingStarted();
}
