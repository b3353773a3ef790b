/*
 * Shows two tabs of MusicListFragment pages in a ViewPager, in browse mode or search mode chosen
 * by the "query" argument. onCreate reads that argument and the host activity before onViewCreated
 * builds the adapter, sets up the toolbar and links the tabs. The host must be MainActivity, since
 * toolbar setup, titles and back navigation are cast to it.
 */
package studio.zalsazo.songspkdownloader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import studio.zalsazo.songspkdownloader.MainActivity;
import studio.zalsazo.songspkdownloader.R;
import studio.zalsazo.songspkdownloader.adapter.SectionsPagerAdapter;
import studio.zalsazo.songspkdownloader.util.SourceFactory;

public class ResultsFragment extends Fragment {

    private Context activity;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private String query;

    /**
     * Leaves the bundle empty, so query stays null and the fragment opens in browse mode.
     */
    public static ResultsFragment newInstance() {
        Bundle bundle = new Bundle();
        ResultsFragment f = new ResultsFragment();
        f.setArguments(bundle);
        return f;
    }

    public static ResultsFragment newInstanceWithQuery(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        ResultsFragment f = new ResultsFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            query = bundle.getString("query");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_viewpager, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Puts the quoted query back as the title each time the fragment is shown again; browse
        // mode leaves the title alone.
        if (!hidden && query != null)
            ((MainActivity) activity).getSupportActionBar().setTitle("\"" + query + "\"");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Returns false for item id 1, leaving it unconsumed.
            case 1:
                return false;
            // Calls the activity's back handling, then falls through to the default and reports
            // the item handled.
            case android.R.id.home:
                ((MainActivity) activity).onBackPressed();
            default:
                return true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // A null query selects browse mode, and the toolbar setup gets the inverse flag.
        boolean browse = query == null;
        toolbar = view.findViewById(R.id.toolbar);
        ((MainActivity) activity).setupToolbar(toolbar, !browse);
        if (browse) {
            sectionsPagerAdapter.addFragment(MusicListFragment.newTypeInstance(0), SourceFactory.getTabTitle(0));
            sectionsPagerAdapter.addFragment(MusicListFragment.newTypeInstance(1), SourceFactory.getTabTitle(1));
        } else {
            toolbar.setTitle("\"" + query + "\"");
            // List type 5 with tab types 13 and 14 are the codes SourceFactory.createSourceForTab
            // turns into album and single search URLs for the query, while tab titles still come
            // from indexes 0 and 1, "Albums" and "Singles".
            sectionsPagerAdapter.addFragment(MusicListFragment.newInstance(5, 13, query), SourceFactory.getTabTitle(0));
            sectionsPagerAdapter.addFragment(MusicListFragment.newInstance(5, 14, query), SourceFactory.getTabTitle(1));
        }
        viewPager.setAdapter(sectionsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

}
