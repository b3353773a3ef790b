/*
 * Callback interface with a single no-argument error notification.
 */
package studio.zalsazo.songspkdownloader.listener;

public interface ErrorListener {
    void onError();
}
