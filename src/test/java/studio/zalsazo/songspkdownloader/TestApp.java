package studio.zalsazo.songspkdownloader;

import android.app.Application;
import android.content.ComponentName;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.MusicSiteStandIn;
import studio.zalsazo.songspkdownloader.service.MusicService;
import studio.zalsazo.songspkdownloader.util.SourceFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, against the site stand-in: MusicService bound as Android would
 * bind it, then MainActivity launched.
 */
public class TestApp {

    public final MusicSiteStandIn site = new MusicSiteStandIn();
    public ActivityController<MainActivity> controller;

    public MainActivity launch() throws Exception {
        // siteUrl is static and must be set before the activity starts, so every URL the app
        // builds names the local server.
        SourceFactory.siteUrl = site.start();
        // The device's player: every stream the stand-in names lasts three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.setupService(MusicService.class);
        // Without this binder, Robolectric's bindService would never connect the app to this
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    public void close() {
        // Runs the lifecycle in order. destroy is where the activity unbinds the player service.
        controller.pause().stop().destroy();
        site.stop();
    }

    /**
     * Runs the main looper until done answers true, or fails after ten seconds.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms and gives up 10000 ms after the start.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The clock moves with the real time waited, so delayed messages fall due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // A last full idle runs whatever was posted by the step that made done true.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The screen shown under a tag ("0" for browse, or a Screen's name).
     */
    public Fragment screen(String tag) {
        return controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The grid of tab 0 (Albums) or 1 (Singles) on a tabbed screen.
     */
    public static RecyclerView tab(Fragment screen, int index) {
        // The index follows the order the child fragments were added. The fragment's view must
        // already exist.
        return screen.getChildFragmentManager().getFragments().get(index).getView().findViewById(R.id.latest_recyclerview);
    }
}
