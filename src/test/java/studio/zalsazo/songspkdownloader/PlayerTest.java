/*
 * Drives the app end to end under Robolectric to check playback and notifications. The first test
 * launches the app, opens an album from the browse grid, taps two tracks and checks through
 * PlayerController that one shared MediaPlayer streams each track, reports its length and seeks.
 * It then checks that closing the activity unbinds the service connection. The second test posts a
 * notification through the post helper, with and without a cover URL.
 */
package studio.zalsazo.songspkdownloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import studio.zalsazo.songspkdownloader.task.NotificationTask;
import studio.zalsazo.songspkdownloader.util.PlayerController;
import studio.zalsazo.songspkdownloader.util.SourceFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void tappingTracksPlaysThemInTheBoundService() throws Exception {
        // PlayerController.player is static and outlives earlier tests, so it is cleared first.
        // The test expects that with no player, isPlaying is false and the position is 0.
        PlayerController.player = null;
        assertFalse(PlayerController.isPlaying());
        assertEquals(0, PlayerController.getPosition());

        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TestApp app = new TestApp();
        MainActivity activity = app.launch();
        // The track clicks below need a player, so the test waits until PlayerController.player
        // has been set after launch.
        TestApp.idleUntil(() -> PlayerController.player != null);

        RecyclerView grid = TestApp.tab(app.screen("0"), 0);
        TestApp.idleUntil(() -> BrowseTest.titles(grid).contains("Desert Rose"));
        // Clicks the second cell of the grid, which the test expects to open the album page under
        // the tag DETAIL.
        grid.getChildAt(1).performClick();
        TestApp.idleUntil(() -> app.screen("DETAIL") != null && app.screen("DETAIL").getView() != null);
        RecyclerView tracks = app.screen("DETAIL").getView().findViewById(R.id.latest_recyclerview);
        // Both tracks must be laid out before the test clicks child 0 and child 1.
        TestApp.idleUntil(() -> tracks.getChildCount() == 2);

        ShadowMediaPlayer player = shadowOf(players.get(0));
        tracks.getChildAt(0).performClick();
        TestApp.idleUntil(PlayerController::isPlaying);
        // The first track maps to 1.mp3 under the album's slug, and the path is appended to the
        // site address.
        assertEquals(DataSource.toDataSource(SourceFactory.siteUrl + "/files/desert-rose/1.mp3"), player.getDataSource());
        // 180000 ms is the three-minute length that TestApp.launch gives every stream through the
        // media info provider.
        assertEquals(180000, PlayerController.getDuration());
        PlayerController.seekTo(60000);
        // The position only reaches 60000 after the looper runs, so the test polls rather than
        // asserting at once.
        TestApp.idleUntil(() -> PlayerController.getPosition() >= 60000);

        tracks.getChildAt(1).performClick();
        // isPlaying is already true from the first track, so the test waits for the shadow player
        // to be STARTED again on the new source.
        TestApp.idleUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(SourceFactory.siteUrl + "/files/desert-rose/2.mp3"), player.getDataSource());
        assertEquals(1, players.size());

        PlayerController.resetPlayer();
        assertFalse(PlayerController.isPlaying());
        app.close();
        // Robolectric keeps a list of unbound connections, so this passes only if closing the
        // activity unbinds PlayerController.serviceConnection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(PlayerController.serviceConnection));
    }

    private Notification post(String imageUrl) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier posts so that the lookup by id 0 below can only find the notification
        // this call makes.
        manager.cancelAll();
        new NotificationTask(context, "New album", "Monsoon Nights is out", imageUrl,
                new Intent(context, MainActivity.class)).execute();
        // The test expects the task to post under id 0, so it polls until that notification
        // appears.
        TestApp.idleUntil(() -> shadowOf(manager).getNotification(0) != null);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("studio_zalsazo_songspk", notification.getChannelId());
        assertEquals("New album", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Monsoon Nights is out", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        return notification;
    }

    @Test
    public void notificationCarriesTheCoverWhenGivenOne() throws Exception {
        TestApp app = new TestApp();
        String site = app.site.start();
        // A cover URL served as a PNG by the local site should give a bitmap in the picture extra.
        // A null URL should leave the extra empty.
        assertNotNull(post(site + "/cover/monsoon-nights.png").extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNull(post(null).extras.getParcelable(Notification.EXTRA_PICTURE));
        app.site.stop();
    }
}
