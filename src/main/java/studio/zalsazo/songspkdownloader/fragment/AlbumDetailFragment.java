/*
 * Shows one album's tracks and its zip downloads. newInstance puts the album in the arguments and
 * onCreate reads it back. onViewCreated sets up the toolbar, starts a track fetch with this
 * fragment as listener, and binds songs to a SongAdapter. The task then calls onSongsLoaded, which
 * refills songs and lists and loads the cover art, and setLoadingState, which stops the spinner
 * and shows a message on failure or when no songs came. The options item opens showDialog, which
 * offers the entries of lists for download.
 */
package studio.zalsazo.songspkdownloader.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import studio.zalsazo.songspkdownloader.MainActivity;
import studio.zalsazo.songspkdownloader.R;
import studio.zalsazo.songspkdownloader.adapter.SongAdapter;
import studio.zalsazo.songspkdownloader.util.SourceFactory;
import studio.zalsazo.songspkdownloader.listener.ResultsListener;
import studio.zalsazo.songspkdownloader.util.NetworkUtils;
import studio.zalsazo.songspkdownloader.util.SongDownloader;
import studio.zalsazo.songspkdownloader.model.AlbumDataItem;
import studio.zalsazo.songspkdownloader.model.ListDataItem;
import studio.zalsazo.songspkdownloader.model.SongDataItem;
import studio.zalsazo.songspkdownloader.task.BaseFetchTask;

public class AlbumDetailFragment extends Fragment implements ResultsListener {

    /**
     * Taken from getContext in onCreate and cast to MainActivity for the toolbar, window-fit, back
     * navigation and download callbacks.
     */
    private Context context;
    private TextView messageView;
    private ImageView albumArt;
    /**
     * The last dialog built by showDialog, kept so onSongsLoaded can tell whether it is still
     * open.
     */
    private AlertDialog dialog;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private AlbumDataItem album;

    private String albumTitle;

    private RecyclerView.Adapter adapter;
    private BaseFetchTask loadTask;

    /**
     * songs is the list given to the SongAdapter constructor, so it is refilled in place instead
     * of being replaced.
     */
    private ArrayList<SongDataItem> songs = new ArrayList<>();
    private ArrayList<ListDataItem> lists = new ArrayList<>();

    /**
     * The album goes into the arguments under "albumDataItem", the key onCreate reads, so it is
     * there again when the system recreates the fragment.
     */
    public static AlbumDetailFragment newInstance(final AlbumDataItem albumDataItem) {
        Bundle args = new Bundle();
        args.putParcelable("albumDataItem", albumDataItem);
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSongsLoaded(ArrayList<SongDataItem> songs, ArrayList<ListDataItem> lists, String artUrl) {
        // A view built again fetches again, so the lists hold only the latest fetch.
        this.songs.clear();
        this.lists.clear();
        this.songs.addAll(songs);
        this.lists.addAll(lists);
        adapter.notifyDataSetChanged();

        // A null or empty artUrl leaves the album art view as it is.
        if (artUrl != null && !artUrl.isEmpty()) {
            Picasso.with(context)
                    .load(artUrl)
                    .placeholder(R.drawable.background)
                    .fit()
                    .into(albumArt);
        }

        // Rebuild an open ZIP dialog so it shows the newly loaded lists
        if (dialog != null && dialog.isShowing()) {
            // showDialog reads lists only when it builds its items, so a dialog opened before the
            // load would otherwise keep showing the old or empty entries.
            dialog.dismiss(); showDialog();
        }
    }

    /**
     * Album results don't belong on this screen, so they are ignored.
     */
    @Override
    public void onAlbumsLoaded(ArrayList<AlbumDataItem> albums) {
    }

    @Override
    public void setLoadingState(boolean networkFailed, boolean timedOut) {
        // Pull-to-refresh is disabled after any outcome, so each view of this fragment loads the
        // album only once.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        // networkFailed is checked before timedOut, and each failure message also collapses the
        // app bar.
        if (networkFailed) {
            messageView.setText(getString(R.string.not_available));
            appBarLayout.setExpanded(false);
        } else if (timedOut) {
            messageView.setText(getString(R.string.check_internet));
            appBarLayout.setExpanded(false);
        } else {
            // On success the task calls onSongsLoaded before this, so songs already holds the
            // fetched tracks, and an empty result shows not_found.
            if (songs.size() == 0) {
                messageView.setText(getString(R.string.not_found));
                appBarLayout.setExpanded(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        Bundle args = getArguments();

        if (args != null) {
            album = args.getParcelable("albumDataItem");
            albumTitle = album.getTitle();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Removes any items already in the menu and leaves only the album download action, whose
        // id 1 is matched in onOptionsItemSelected.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "Album Download");
        item.setIcon(R.drawable.ic_folder);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without this call onCreateOptionsMenu is not called for this fragment and the download
        // action does not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity)context).restoreSystemWindowFit();

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // The listener is cleared before cancelling, so the task's onCancelled callback does
            // not call setLoadingState on views that are gone.
            loadTask.listener = null;
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                ((MainActivity)context).onBackPressed();
                break;
            case 1:
                showDialog();
                break;
            default:
                break;
        }
        // Every item is reported as handled, including ids the switch ignores.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity)context).clearSystemWindowFit();
        refreshLayout = view.findViewById(R.id.swipe_view);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        messageView = view.findViewById(R.id.not_available);
        albumArt    = view.findViewById(R.id.album_art);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        appBarLayout    = view.findViewById(R.id.app_bar_layout);
        final CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title means the title only shows once the toolbar has collapsed.
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(context, android.R.color.transparent));
        collapsingToolbarLayout.setTitle(albumTitle);

        toolbar.setTitle(albumTitle);

        if (context instanceof MainActivity) {
            ((MainActivity)context).setupToolbar(toolbar, true);
        }

        // Posted so the spinner is turned on after the refresh layout is attached and laid out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        albumTitle = albumTitle.replaceAll("#", "");
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                loadTask = SourceFactory.createAlbumTracksSource(album.getUrl(), album.getTitle());
                loadTask.listener = this;
                loadTask.execute();
            } catch (Exception ex) {
                // Any exception while creating or starting the task is shown as a network failure,
                // with the not_available message.
                setLoadingState(true, false);
            }
        } else {
            appBarLayout.setExpanded(false);
            messageView.setText(getString(R.string.check_internet));
            // Posted runnables run in order, so this one runs after the setRefreshing(true) posted
            // above and leaves the spinner off.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(false);
                }
            });
        }

        RecyclerView recyclerView = view.findViewById(R.id.latest_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is set after the task starts, but the task delivers its results on the main
        // thread after this method returns, so adapter is set before onSongsLoaded runs.
        adapter = new SongAdapter(songs, context);
        recyclerView.setAdapter(adapter);

        // Posted so the collapsing toolbar is laid out again after the title and toolbar setup
        // above.
        collapsingToolbarLayout.post(new Runnable() {
            @Override
            public void run() {
                collapsingToolbarLayout.requestLayout();
            }
        });
    }

    /**
     * Builds a new dialog from the current lists on every call; with no lists it shows only a
     * message. The new dialog replaces the one held in dialog.
     */
    public void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Album ZIP Download");

        if (lists.size() > 0) {
            String[] titles = new String[lists.size()];
            for (int i = 0; i < lists.size(); i++) {
                titles[i] = lists.get(i).getTitle();
            }

            dialogBuilder.setItems(titles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes titles, which was filled from lists in the same order.
                    SongDownloader downloader = new SongDownloader(context, lists.get(which), false);
                    // The download reports to MainActivity, which context must be.
                    downloader.downloadListener = (MainActivity) context; downloader.startDownload();
                }
            });
        } else {
            dialogBuilder.setMessage("No zip files available for this album.");
        }

        dialog = dialogBuilder.create();
        dialog.show();
    }
}
