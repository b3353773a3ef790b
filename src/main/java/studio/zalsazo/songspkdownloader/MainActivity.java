/*
 * Runs the app's single screen stack. On a fresh start it puts the browse results in slot 0
 * through FragmentNavigator, and a submitted search stacks a SEARCH screen over them. Each shown
 * screen hands in its own toolbar through setupToolbar, and onBackPressed pops the back stack and
 * gives the action bar to the screen underneath. The activity keeps the player bound for its whole
 * life through PlayerController. As the LoadingListener handed to SongDownloader, it shows a
 * snackbar once a download is queued.
 */
package studio.zalsazo.songspkdownloader;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import studio.zalsazo.songspkdownloader.fragment.ResultsFragment;
import studio.zalsazo.songspkdownloader.listener.LoadingListener;
import studio.zalsazo.songspkdownloader.util.FragmentNavigator;
import studio.zalsazo.songspkdownloader.util.PlayerController;

/**
 * Hosts the browse tabs and the screens stacked over them, binds the player and reports started
 * downloads.
 */
public class MainActivity extends AppCompatActivity implements LoadingListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the screens
        // itself, and adding slot 0 again would put a second browse screen on top.
        if (savedInstanceState == null) {
            FragmentNavigator.showFragmentIndex(getSupportFragmentManager(), ResultsFragment.newInstance(), 0);
        }
        // Bound on every create, recreation included, and paired with the unbind in onDestroy.
        PlayerController.bindPlayer(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerController.unbindPlayer(this);
    }

    public void setupToolbar(Toolbar toolbar, boolean showUp) {
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar is not null here; showUp
        // decides whether the up arrow shows.
        getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
    }

    /**
     * Lets the album screen's art draw under the status bar.
     */
    public void clearSystemWindowFit() {
        setSystemWindowFit(false);
    }

    public void restoreSystemWindowFit() {
        setSystemWindowFit(true);
    }

    private void setSystemWindowFit(boolean fit) {
        View content = findViewById(R.id.content_frame);
        content.setFitsSystemWindows(fit);
        // The view is already laid out, so insets are applied again for the new flag to take
        // effect.
        content.requestApplyInsets();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Built with the action bar's themed context so the search field matches the toolbar's
        // theme.
        final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                FragmentNavigator.showScreen(getSupportFragmentManager(),
                        ResultsFragment.newInstanceWithQuery(query), FragmentNavigator.Screen.SEARCH, true);
                // True marks the submit as handled, so SearchView takes no default action of its
                // own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to SearchView; nothing is searched until a submit.
                return false;
            }
        });
        // The only menu item, at index 0, which is where the tests find the SearchView.
        MenuItem item = menu.add("Search");
        item.setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Pops a stacked screen and shows again the one it hid, whose toolbar becomes the action bar.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Immediate, so the manager already reflects the pop when the visible fragment is
            // looked up next.
            fm.popBackStackImmediate();
            Fragment hidden = FragmentNavigator.findVisibleFragment(fm);
            // The up arrow stays only while screens remain stacked. Popping DETAIL off SEARCH
            // leaves one entry, so the arrow shows; popping the last leaves zero, so it does not.
            setupToolbar(hidden.getView().findViewById(R.id.toolbar), fm.getBackStackEntryCount() > 0);
            FragmentNavigator.toggleFragment(fm);
        } else {
            // Nothing is stacked, so the default handling leaves the activity.
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadingStarted() {
        FragmentNavigator.createSnackbar(this, "Download started.", Snackbar.LENGTH_SHORT).show();
    }
}
