/*
 * Shows albums in a three-column grid, fetched a page at a time by tasks from SourceFactory that
 * report back to this fragment. onViewCreated calls refresh when no albums are held, and refresh
 * resets to page 1 before startLoading runs a task for the current page. With no query, scrolling
 * near the end loads the next page. onAlbumsLoaded appends a page unless its first album is
 * already listed, and then advances page. setLoadingState stops the spinner, shows a snackbar for
 * scroll loads, and shows a message while nothing is listed.
 */
package studio.zalsazo.songspkdownloader.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import studio.zalsazo.songspkdownloader.R;
import studio.zalsazo.songspkdownloader.adapter.AlbumAdapter;
import studio.zalsazo.songspkdownloader.util.FragmentNavigator;
import studio.zalsazo.songspkdownloader.util.SourceFactory;
import studio.zalsazo.songspkdownloader.listener.ResultsListener;
import studio.zalsazo.songspkdownloader.scroll.EndlessScrollListener;
import studio.zalsazo.songspkdownloader.scroll.ImageLoadScrollListener;
import studio.zalsazo.songspkdownloader.util.NetworkUtils;
import studio.zalsazo.songspkdownloader.model.AlbumDataItem;
import studio.zalsazo.songspkdownloader.model.ListDataItem;
import studio.zalsazo.songspkdownloader.model.SongDataItem;
import studio.zalsazo.songspkdownloader.task.BaseFetchTask;

public class MusicListFragment extends Fragment implements ResultsListener {

    private Context context;
    private String query;

    private TextView messageView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private Snackbar snackbar;

    private BaseFetchTask loadTask;

    /**
     * type, musicType and query come from the arguments and are passed to SourceFactory to pick
     * what to load.
     */
    private int type, musicType;

    private ArrayList<AlbumDataItem> albums = new ArrayList<>();
    private ArrayList<SongDataItem> songs = new ArrayList<>();

    /**
     * Next page to request; it advances when a page adds albums.
     */
    private int page = 1;
    /**
     * Set by the endless-scroll callback and not cleared afterwards, so every later result,
     * refreshes included, ends in a snackbar.
     */
    private boolean loadMore = false;

    private void showLoading() {
        messageView.setText("");
        // Dropping the old snackbar keeps setUserVisibleHint from showing it again while a new
        // load runs.
        snackbar = null;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    private void startLoading() {
        showLoading();
        try {
            // Uses page as it stands; a failed load leaves it unchanged, so the Retry action asks
            // for the same page again.
            loadTask = SourceFactory.createSourceForTab(type, musicType, page, query);
            loadTask.listener = this;
            loadTask.execute();
        } catch (Exception ex) {
            // A failure to create or start the task is shown as a network failure.
            setLoadingState(true, false);
        }
    }

    private void refresh() {
        // songs is not cleared here; only the album list starts again from page 1.
        albums.clear();
        page = 1;

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            adapter.notifyDataSetChanged();
            startLoading();
        } else {
            refreshLayout.setRefreshing(false);
            messageView.setText(getString(R.string.check_internet));
        }
    }

    private void cancelLoading() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // With the listener cleared, onCancelled no longer reaches setLoadingState, so the
            // spinner and message are handled here instead.
            loadTask.listener = null;
            loadTask.cancel(true);
            refreshLayout.setRefreshing(false);

            if (albums.size() == 0 && songs.size() == 0) {
                messageView.setText("Failed to load content.\nPull down to refresh.");
            }
        }
    }

    /**
     * Stores all three values; newTypeInstance stores only type, so onCreate then reads musicType
     * as 0 and query as null.
     */
    public static MusicListFragment newInstance(int type, int musicType, String query) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("music", musicType);
        args.putString("query", query);
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // True when the first album of a new page is already listed, i.e. the page repeats
    private boolean containsFirstAlbum(ArrayList<AlbumDataItem> albums) {
        // Only the first new album is compared, by URL, against every listed one, and an empty
        // page counts as new. Example: with pages 1 and 2 listed, a source that returns page 2
        // again for page 3 repeats its first URL, so that page is dropped.
        if (albums.size() > 0) {
            AlbumDataItem album = albums.get(0);
            for (AlbumDataItem existing : this.albums) {
                if (existing.getUrl().equals(album.getUrl())) { return true; }
            }
            return false;
        }
        return false;
    }

    public static MusicListFragment newTypeInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAlbumsLoaded(ArrayList<AlbumDataItem> albums) {
        if (containsFirstAlbum(albums)) {
            // The repeated page is dropped, page is not advanced, and the grid stops scrolling.
            recyclerView.stopScroll();
        } else {
            // start is read before addAll: with 30 albums listed and 30 new ones, positions 30 to
            // 59 are reported as inserted.
            int start = this.albums.size();
            this.albums.addAll(albums);

            // page advances whenever the first album is new, also when the delivered page was
            // empty.
            page++;
            adapter.notifyItemRangeInserted(start, albums.size());
        }
    }

    @Override
    public void onSongsLoaded(ArrayList<SongDataItem> songs, ArrayList<ListDataItem> lists, String artUrl) {
        // Songs are appended, and nothing in this fragment clears them.
        this.songs.addAll(songs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLoadingState(boolean networkFailed, boolean timedOut) {
        refreshLayout.setRefreshing(false);

        // Snackbars are only shown for loads started by scrolling; a failed one offers Retry,
        // which runs startLoading for the same page.
        if (loadMore) {
            if (networkFailed || timedOut) {
                snackbar = FragmentNavigator.createSnackbar(context, "Retry", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startLoading();
                    }
                });
            } else {
                snackbar = FragmentNavigator.createSnackbar(context, "Music loaded successfully.", Snackbar.LENGTH_SHORT);
            }

            // When the fragment is not visible, the snackbar stays in the field, and
            // setUserVisibleHint shows it once the page becomes visible.
            if (isVisible()) { snackbar.show(); }
        }

        // Messages appear only while both lists are empty; networkFailed is checked before
        // timedOut.
        if (albums.size() == 0 && songs.size() == 0) {
            if (networkFailed) {
                messageView.setText(getString(R.string.not_available));
            } else if (timedOut) {
                messageView.setText(getString(R.string.check_internet));
            } else {
                messageView.setText(getString(R.string.not_found));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            musicType = args.getInt("music");
            query = args.getString("query");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        messageView = rootView.findViewById(R.id.not_available);
        refreshLayout = rootView.findViewById(R.id.swipe_view);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView = rootView.findViewById(R.id.latest_recyclerview);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Endless loading is wired only when there is no query.
        if (query == null) {
            recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    loadMore = true; startLoading();
                }
            });
        }

        adapter = new AlbumAdapter(albums, getActivity(), true);
        // Stable ids are turned on before setAdapter, because RecyclerView rejects this change
        // once the adapter has observers.
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // onDestroy and onDetach both cancel; cancelLoading does nothing unless a task is running.
        super.onDestroy();
        cancelLoading();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.addOnScrollListener(new ImageLoadScrollListener(getActivity()));
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Loads only when empty; an instance that kept its albums shows them, and page already
        // names the page after them.
        if (albums.size() == 0) {
            refresh();
        }
    }

    /**
     * A pending snackbar is shown when the page becomes visible and is dropped from the field 3000
     * ms later, so it is not shown again. Hiding the page dismisses it but keeps it, so it returns
     * with the page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (snackbar != null) {
            if(isVisibleToUser) {
                snackbar.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snackbar = null;
                    }
                }, 3000);

            } else {
                snackbar.dismiss();
            }
        }
    }
}
