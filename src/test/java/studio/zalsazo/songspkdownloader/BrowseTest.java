/*
 * Robolectric tests of the browse screen, search, paging and failure handling, run against
 * TestApp's site. They also unit-check FragmentNavigator, SourceFactory and EndlessScrollListener.
 * The helpers read what the screens show: titles lists a grid's laid-out titles, message reads the
 * not_available view beside a list, and shows searches a view tree for visible text. refresh fires
 * pull-to-refresh directly. Screens are looked up through app.screen, with "0" for browse and
 * "SEARCH" for results.
 */
package studio.zalsazo.songspkdownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import studio.zalsazo.songspkdownloader.fragment.MusicListFragment;
import studio.zalsazo.songspkdownloader.model.AlbumDataItem;
import studio.zalsazo.songspkdownloader.scroll.EndlessScrollListener;
import studio.zalsazo.songspkdownloader.task.ArchiveAlbumsTask;
import studio.zalsazo.songspkdownloader.util.FragmentNavigator;
import studio.zalsazo.songspkdownloader.util.SourceFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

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
     * Only cells laid out on screen are read, in child order.
     */
    static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.album_title)).getText().toString());
        }
        return titles;
    }

    static String message(RecyclerView grid) {
        // The not_available view sits beside the list's SwipeRefreshLayout, under the grid's
        // grandparent.
        return ((TextView) ((View) grid.getParent().getParent()).findViewById(R.id.not_available)).getText().toString();
    }

    /**
     * True when a TextView under view shows text.
     */
    static boolean shows(View view, String text) {
        // A match needs the text to be shown, so views on hidden screens do not count. Groups are
        // searched depth first.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void refresh(RecyclerView grid) throws Exception {
        // SwipeRefreshLayout has no public way to start a refresh, so its private listener is read
        // by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(grid.getParent())).onRefresh();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private void search(String query) throws Exception {
        TestApp.idleUntil(() -> activity.getSupportActionBar() != null);
        // The search box lives in the visible screen's toolbar: the results screen once a search
        // is open, otherwise browse.
        Toolbar toolbar = app.screen(app.screen("SEARCH") != null ? "SEARCH" : "0").getView().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().getItem(0).getActionView()).setQuery(query, true);
        // Submitting stacks a SEARCH screen, and the wait ends once that screen is visible.
        TestApp.idleUntil(() -> app.screen("SEARCH") != null && app.screen("SEARCH").isVisible());
    }

    @Test
    public void browseListsBothTabsAndPagesOnWithoutRepeats() throws Exception {
        RecyclerView albums = TestApp.tab(app.screen("0"), 0), singles = TestApp.tab(app.screen("0"), 1);
        // Page 1 and page 2 of each kind; page 3 repeats page 2 and is dropped.
        TestApp.idleUntil(() -> albums.getAdapter().getItemCount() == 9 && singles.getAdapter().getItemCount() == 8);
        // The snackbar marks the end of the first load.
        TestApp.idleUntil(() -> shows(activity.getWindow().getDecorView(), "Music loaded successfully."));
        // Gives any further page loads time to land, so a repeated page would show up in the count
        // below.
        Thread.sleep(500);
        TestApp.idleUntil(() -> true);
        assertEquals(9, albums.getAdapter().getItemCount());
        assertEquals("Monsoon Nights", titles(albums).get(0));
        assertEquals("City Lights", titles(singles).get(0));
        // No title appears twice in the grid.
        assertEquals(titles(albums).size(), new java.util.HashSet<>(titles(albums)).size());

        // Pull-to-refresh starts over from page 1.
        refresh(albums);
        TestApp.idleUntil(() -> albums.getAdapter().getItemCount() == 9);
        assertEquals("Monsoon Nights", titles(albums).get(0));
    }

    @Test
    public void aRebuiltTabAsksForThePageAfterItsAlbums() throws Exception {
        RecyclerView albums = TestApp.tab(app.screen("0"), 0);
        // Two pages are already loaded, so the next one asked for is page 3.
        String next = "/browse/bollywood-albums?page=3";
        TestApp.idleUntil(() -> albums.getAdapter().getItemCount() == 9 && app.site.requests.contains(next));
        TestApp.idleUntil(() -> !((SwipeRefreshLayout) albums.getParent()).isRefreshing());

        // The pager detaches and attaches a tab: its view is built again over the albums it holds.
        Fragment list = app.screen("0").getChildFragmentManager().getFragments().get(0);
        list.getFragmentManager().beginTransaction().detach(list).commitNow();
        list.getFragmentManager().beginTransaction().attach(list).commitNow();
        // Requests made before the rebuild are skipped when checking what the rebuilt tab asks
        // for.
        int asked = app.site.requests.size();
        TestApp.idleUntil(() -> app.site.requests.subList(asked, app.site.requests.size()).toString().contains("/browse/bollywood-albums"));
        // The rebuilt tab asks for page 3, the page after its nine albums.
        assertTrue(app.site.requests.subList(asked, app.site.requests.size()).contains(next));
        // The nine albums held before the rebuild are still listed.
        assertEquals(9, ((RecyclerView) list.getView().findViewById(R.id.latest_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void showingATopLevelScreenHidesTheOthers() {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment first = new Fragment(), second = new Fragment();
        // Index 1, then index 2: each show hides the other top-level screens, including browse in
        // slot 0.
        FragmentNavigator.showFragmentIndex(manager, first, 1);
        manager.executePendingTransactions();
        FragmentNavigator.showFragmentIndex(manager, second, 2);
        manager.executePendingTransactions();
        assertTrue(app.screen("0").isHidden());
        assertTrue(first.isHidden());
        assertFalse(second.isHidden());
    }

    @Test
    public void repeatedPageIsDropped() throws Exception {
        RecyclerView albums = TestApp.tab(app.screen("0"), 0);
        TestApp.idleUntil(() -> albums.getAdapter().getItemCount() == 9);
        MusicListFragment list = (MusicListFragment) app.screen("0").getChildFragmentManager().getFragments().get(0);
        ArrayList<AlbumDataItem> page = new ArrayList<>();
        page.add(new AlbumDataItem("Desert Rose", SourceFactory.siteUrl + "/album/desert-rose", "", 1));
        // A page whose album is already listed adds nothing, so the count stays 9.
        list.onAlbumsLoaded(page);
        assertEquals(9, albums.getAdapter().getItemCount());
        page.set(0, new AlbumDataItem("New", SourceFactory.siteUrl + "/album/new", "", 1));
        list.onAlbumsLoaded(page);
        // An album not yet listed is added, so 9 becomes 10.
        assertEquals(10, albums.getAdapter().getItemCount());
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        RecyclerView albums = TestApp.tab(app.screen("0"), 0);
        TestApp.idleUntil(() -> albums.getAdapter().getItemCount() == 9);

        // The site can't be reached: not_available over the emptied list, and Retry.
        app.site.stop();
        refresh(albums);
        TestApp.idleUntil(() -> message(albums).equals(activity.getString(R.string.not_available)));
        TestApp.idleUntil(() -> shows(activity.getWindow().getDecorView(), "Retry"));

        // No network is up.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network NetworkUtils reports none. The check_internet message is in place
        // as soon as refresh returns, with no wait.
        shadowOf(manager).setActiveNetworkInfo(null);
        refresh(albums);
        assertEquals(activity.getString(R.string.check_internet), message(albums));
    }

    @Test
    public void searchListsMatchesAndBackRestoresBrowse() throws Exception {
        search("city");
        Fragment results = app.screen("SEARCH");
        // One match in each tab: an album and a single.
        TestApp.idleUntil(() -> TestApp.tab(results, 0).getChildCount() == 1 && TestApp.tab(results, 1).getChildCount() == 1);
        assertEquals("City of Dreams", titles(TestApp.tab(results, 0)).get(0));
        assertEquals("City Lights", titles(TestApp.tab(results, 1)).get(0));
        // The action bar title is the query in quotes.
        assertEquals("\"city\"", title());
        assertTrue(app.screen("0").isHidden());

        // Back pops the results and gives browse its title again.
        activity.onBackPressed();
        TestApp.idleUntil(() -> app.screen("0").isVisible());
        assertNull(app.screen("SEARCH"));
        assertEquals(activity.getString(R.string.app_name), title());

        // A second search works the same way; nothing matches the whole query here, and the up arrow
        // goes back.
        search("Monsoon & Rain");
        Fragment none = app.screen("SEARCH");
        // No album matches the whole query, so tab 0 shows not_found.
        TestApp.idleUntil(() -> message(TestApp.tab(none, 0)).equals(activity.getString(R.string.not_found)));
        assertEquals("\"Monsoon & Rain\"", title());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        TestApp.idleUntil(() -> app.screen("0").isVisible());
        assertEquals(activity.getString(R.string.app_name), title());
    }

    @Test
    public void sourceFactoryMapsTypesAndGivesNullForOthers() {
        // Points the site url elsewhere before the sources are built.
        SourceFactory.siteUrl = "http://127.0.0.1:1";
        // Types 0 and 1 give tasks. Type 5 gives a task for 13 and 14 but null for 15, type 2
        // gives null, and type 5's tab title is empty.
        assertTrue(SourceFactory.createSourceForTab(0, 0, 2, null) instanceof ArchiveAlbumsTask);
        assertTrue(SourceFactory.createSourceForTab(1, 0, 2, null) instanceof ArchiveAlbumsTask);
        assertTrue(SourceFactory.createSourceForTab(5, 13, 1, "q") instanceof ArchiveAlbumsTask);
        assertTrue(SourceFactory.createSourceForTab(5, 14, 1, "q") instanceof ArchiveAlbumsTask);
        assertNull(SourceFactory.createSourceForTab(5, 15, 1, "q"));
        assertNull(SourceFactory.createSourceForTab(2, 0, 1, null));
        assertEquals("", SourceFactory.getTabTitle(5));
    }

    @Test
    public void endlessScrollLoadsOnceWithinThreshold() {
        // Two mutable cells that the overriding layout manager reads, changed between calls.
        final int[] state = {0, 20}; // last visible position, item count
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int findLastVisibleItemPosition() { return state[0]; }

            @Override
            public int getItemCount() { return state[1]; }
        };
        final List<Integer> loads = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemCount) { loads.add(page); }
        };
        // 20 items: the last visible position must pass 20 - 5.
        state[0] = 15;
        // Position 15 is not past 15, so nothing loads.
        listener.onScrolled(null, 0, 1);
        assertTrue(loads.isEmpty());
        state[0] = 16;
        listener.onScrolled(null, 0, 1);
        // Position 16 passes the threshold, and the second call at the same state must not load
        // again.
        listener.onScrolled(null, 0, 1);
        assertEquals(1, loads.size());
        state[1] = 30;
        state[0] = 26;
        // With 30 items the threshold moves to 25, so position 26 loads the next page.
        listener.onScrolled(null, 0, 1);
        assertEquals(2, loads.size());
    }
}
