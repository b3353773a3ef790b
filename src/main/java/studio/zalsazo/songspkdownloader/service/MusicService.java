/*
 * Owns one MediaPlayer from onCreate to onDestroy and hands itself to bound clients through
 * MusicBinder, whose getService returns this instance. play resets the player, sets a new source
 * and prepares it asynchronously, and onPrepared then starts playback. The remaining methods pass
 * straight through to the same player.
 */
package studio.zalsazo.songspkdownloader.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

/**
 * Bound service that holds the one MediaPlayer; PlayerController reaches it through MusicBinder.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener {

    private final IBinder binder = new MusicBinder();
    private MediaPlayer player;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Frees the player's native resources; it cannot be used after this.
        player.release();
        super.onDestroy();
    }

    /**
     * Stops what plays now and starts url once it is prepared.
     */
    public void play(String url) {
        // setDataSource is allowed only on an idle player, and reset returns it to idle from any
        // state, including mid-playback.
        player.reset();
        try {
            player.setDataSource(url);
            // Returns at once; playback starts in onPrepared once the stream is ready.
            player.prepareAsync();
        } catch (IOException e) {
            // On a bad source the error is only logged and the player stays idle, so nothing
            // plays.
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    public void reset() {
        player.reset();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }
}
