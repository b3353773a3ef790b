/*
 * Robolectric tests that open an album from the browse grid against TestApp's site and check the
 * album screen. They cover the listed tracks, the back and up paths, a rebuilt view, ZIP and track
 * downloads handed to DownloadManager, and the message for an album without ZIPs. open walks from
 * the grid to the DETAIL screen and waits for the tracks to finish loading. rows reads what the
 * screen shows, and lastDownload reads what was queued last.
 */
package studio.zalsazo.songspkdownloader;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;

import studio.zalsazo.songspkdownloader.util.SourceFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private final TestApp app = new TestApp();
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = app.launch();
    }

    @After
    public void close() {
        app.close();
    }

    /**
     * Taps the album titled title in tab 0 or 1 of the browse screen, and waits for its tracks.
     */
    private RecyclerView open(int tab, String title) throws Exception {
        RecyclerView grid = TestApp.tab(app.screen("0"), tab);
        // Waits until the title is among the laid-out cells, since only those are searched.
        TestApp.idleUntil(() -> BrowseTest.titles(grid).contains(title));
        // The title's index in titles is the child to tap, because titles reads the children in
        // order.
        grid.getChildAt(BrowseTest.titles(grid).indexOf(title)).performClick();
        // The fragment can exist before its view is built, so both are awaited.
        TestApp.idleUntil(() -> app.screen("DETAIL") != null && app.screen("DETAIL").getView() != null);
        Fragment detail = app.screen("DETAIL");
        RecyclerView tracks = detail.getView().findViewById(R.id.latest_recyclerview);
        // The track list sits in a SwipeRefreshLayout, whose spinner stops when the track fetch is
        // done.
        TestApp.idleUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout) tracks.getParent()).isRefreshing());
        return tracks;
    }

    /**
     * Reads only laid-out rows, so a long list would give just its visible part.
     */
    static String[] rows(RecyclerView tracks) {
        String[] titles = new String[tracks.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) tracks.getChildAt(i).findViewById(R.id.song_title)).getText().toString();
        }
        return titles;
    }

    private DownloadManager.Request lastDownload() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The last index is the most recent enqueue, for example index 0 after a single download.
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }

    @Test
    public void albumScreenListsTracksAndBackReturnsToTheGrid() throws Exception {
        RecyclerView tracks = open(0, "Monsoon Nights");
        Fragment detail = app.screen("DETAIL");
        // The album title shows in the collapsing toolbar.
        assertEquals("Monsoon Nights", ((CollapsingToolbarLayout) detail.getView().findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals(Arrays.asList("Rain Song", "Cloud Dance", "Thunder Road"), Arrays.asList(rows(tracks)));
        // The browse screen is hidden, not removed, under the album screen.
        assertTrue(app.screen("0").isHidden());
        ImageView art = detail.getView().findViewById(R.id.album_art);
        // The placeholder is a plain drawable; Picasso shows a loaded cover in its own.
        TestApp.idleUntil(() -> art.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // The up arrow must also remove DETAIL and hand the action bar back to browse.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        TestApp.idleUntil(() -> app.screen("0").isVisible());
        assertNull(app.screen("DETAIL"));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aRebuiltAlbumScreenListsEachTrackAndZipOnce() throws Exception {
        open(0, "Monsoon Nights");
        Fragment detail = app.screen("DETAIL");
        // Detaching and attaching keeps the fragment but builds its view again, the way a pager
        // does with its pages.
        detail.getFragmentManager().beginTransaction().detach(detail).commitNow();
        detail.getFragmentManager().beginTransaction().attach(detail).commitNow();
        RecyclerView tracks = detail.getView().findViewById(R.id.latest_recyclerview);
        // The screen turns pull-to-refresh off once the fetch for its new view has been handled.
        TestApp.idleUntil(() -> !((View) tracks.getParent()).isEnabled());
        // Three tracks, not six: the rebuilt view must not append the tracks a second time.
        assertEquals(3, tracks.getAdapter().getItemCount());
        // The menu item with id 1 opens the ZIP list, which must still hold two entries.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void singleListsItsDownloadLinks() throws Exception {
        RecyclerView tracks = open(1, "City Lights");
        // A single's rows are its download links, one for each bit rate.
        assertEquals(Arrays.asList("City Lights  128 Kbps", "City Lights  320 Kbps"), Arrays.asList(rows(tracks)));
    }

    @Test
    public void zipDownloadHandsTheZipToDownloadManager() throws Exception {
        open(0, "Monsoon Nights");
        shadowOf(activity).clickMenuItem(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Monsoon Nights 128 Kbps ZIP", dialog.getListView().getAdapter().getItem(0));
        // Position 1 is the second ZIP, the 320 Kbps one, since item 0 is the 128 Kbps one.
        dialog.getListView().performItemClick(null, 1, 1);
        // The snackbar text is the sign that SongDownloader has queued the request.
        TestApp.idleUntil(() -> BrowseTest.shows(activity.getWindow().getDecorView(), "Download started."));
        DownloadManager.Request request = lastDownload();
        assertEquals(SourceFactory.siteUrl + "/files/monsoon-nights-320.zip", shadowOf(request).getUri().toString());
        assertEquals("Monsoon Nights 320 Kbps ZIP", shadowOf(request).getTitle());
        // A ZIP is not a track, so it lands in Downloads rather than Music.
        assertTrue(shadowOf(request).getDestination().getPath().contains("/" + Environment.DIRECTORY_DOWNLOADS + "/"));
    }

    @Test
    public void albumWithoutZipsSaysSo() throws Exception {
        // This album has no ZIPs on the test site.
        open(0, "Silent Valley");
        shadowOf(activity).clickMenuItem(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("No zip files available for this album.", message.getText().toString());
    }

    @Test
    public void trackDownloadHandsTheTrackToDownloadManager() throws Exception {
        RecyclerView tracks = open(0, "Monsoon Nights");
        // Child 1 is the second row, Cloud Dance.
        tracks.getChildAt(1).findViewById(R.id.download_button).performClick();
        TestApp.idleUntil(() -> BrowseTest.shows(activity.getWindow().getDecorView(), "Download started."));
        DownloadManager.Request request = lastDownload();
        assertEquals(SourceFactory.siteUrl + "/files/monsoon-nights/2.mp3", shadowOf(request).getUri().toString());
        assertEquals("Cloud Dance", shadowOf(request).getTitle());
        // A track goes to the Music folder.
        assertTrue(shadowOf(request).getDestination().getPath().contains("/" + Environment.DIRECTORY_MUSIC + "/"));
    }
}
