/*
 * Holds one static, app-wide connection to MusicService and forwards playback calls to it.
 * bindPlayer must be called first, and player stays null until onServiceConnected runs, so most
 * forwarders check it.
 */
package studio.zalsazo.songspkdownloader.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import studio.zalsazo.songspkdownloader.service.MusicService;

public class PlayerController {

    public static MusicService player;
    public static ServiceConnection serviceConnection;
    private static boolean bound = false;

    public static void resetPlayer() {
        if (player != null)
            player.reset();
    }

    public static void bindPlayer(Context c) {
        if (!bound) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    player = ((MusicService.MusicBinder) service).getService();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            // bound keeps bindService's result, so a failed bind lets a later call try again,
            // while a successful one makes repeat calls do nothing.
            bound = c.bindService(new Intent(c, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void unbindPlayer(Context c) {
        if (serviceConnection != null && bound) {
            c.unbindService(serviceConnection);
            bound = false;
        }
    }

    public static long getDuration() {
        // Unlike the guarded calls, this dereferences player directly and needs the service to be
        // connected; seekTo has the same requirement.
        return player.getDuration();
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public static void playSong(String streamUrl) {
        if (player != null)
            player.play(streamUrl);
    }

    public static void seekTo(int length) {
        player.seekTo(length);
    }

    public static long getPosition() {
        // Reports 0 before the service connects.
        return player != null ? player.getCurrentPosition() : 0;
    }

}
