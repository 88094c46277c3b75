/*
 * Shows news as a tabbed pager with one page per category. onAttach keeps the context, and
 * onCreateView finds the tab bar and pager and calls init. init builds four NewsCategory entries
 * from string resources and installs a SectionsPagerAdapter. The adapter makes a VideosFragment
 * for the "videos" entry and a CategoryNewsFragment for the rest. The options menu drops any
 * existing share and refresh items before inflating its own; refresh reruns init, and onTrimMemory
 * only logs the level.
 */
package tz.co.soka.app.fragment;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.model.NewsCategory;

public class NewsFragment extends Fragment implements ComponentCallbacks2 {
    private static final String TAG = "OME";
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private NewsCategory categories;

    private ViewPager mViewPager;
    private TabLayout tabLayout;

    private Context mContext;

    /**
     * No arguments are stored, since the categories are built in init from resources.
     */
    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        tabLayout = rootView.findViewById(R.id.tabs);
        mViewPager = rootView.findViewById(R.id.view_pager);

        init();

        return rootView;
    }

    /**
     * Needs mContext from onAttach and both views from onCreateView. When refresh calls it again,
     * it builds a new list and adapter, so every page is created again from the new adapter.
     */
    public void init() {
        ArrayList<NewsCategory> categories = new ArrayList<NewsCategory>();

        // The first value is the category id. The three filter strings go on to
        // CategoryNewsFragment, while "videos" is the marker that getItem checks.
        categories.add(
                new NewsCategory(
                        "filter[top]=1",
                        mContext.getString(R.string.latest)));

        categories.add(
                new NewsCategory(
                        "filter[transfer]=1",
                        mContext.getString(R.string.transfer)));

        categories.add(
                new NewsCategory(
                        "filter[other_news]=1",
                        mContext.getString(R.string.other_sports)));

        categories.add(
                new NewsCategory(
                        "videos",
                        mContext.getString(R.string.videos)));


        // Create the adapter that will return a fragment for each of the
        // news categories.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), categories);

        // Set up the ViewPager with the sections adapter.

        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 4 on each side with only 4 pages keeps every created page alive, so switching
        // tabs does not rebuild one.
        mViewPager.setOffscreenPageLimit(4);

        // Called after setAdapter, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing share and refresh first keeps them from appearing twice when they are already
        // in the menu before inflation.
        removeMenuItemIfPresent(menu);

        inflater.inflate(R.menu.share, menu);
    }

    /**
     * findItem returns the first item with each id, so at most one share item and one refresh item
     * are removed per call.
     */
    private void removeMenuItemIfPresent(@NonNull Menu menu) {
        MenuItem shareMenuItem  = menu.findItem(R.id.action_share);
        MenuItem refreshMenuItem = menu.findItem(R.id.action_refresh);

        if (shareMenuItem != null || refreshMenuItem != null ) {

            if (shareMenuItem != null )
                menu.removeItem(shareMenuItem.getItemId());

            if (refreshMenuItem != null )
                menu.removeItem(refreshMenuItem.getItemId());

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_share) {

            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Soka");
                // The text is share_text followed directly by the store link and two newlines. Any
                // exception while starting the chooser is caught, and the item still counts as
                // handled.
                share.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=tz.co.soka.app" + "\n\n");
                startActivity(Intent.createChooser(share, "choose one"));
            } catch(Exception e) {

            }

            return true;
        } else if (item.getItemId() == R.id.action_refresh) {
            // Rebuilds the categories and the pager from scratch.
            init();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each known trim level is logged by name, and any other value logs "default". Nothing is
     * released.
     */
    @Override
    public void onTrimMemory(int level) {
        Log.v(TAG, "onTrimMemory(" + level + ")");

        switch(level) {
            case TRIM_MEMORY_BACKGROUND:
                Log.v(TAG, "TRIM_MEMORY_BACKGROUND");
                break;

            case TRIM_MEMORY_COMPLETE:
                Log.v(TAG, "TRIM_MEMORY_COMPLETE");
                break;

            case TRIM_MEMORY_MODERATE:
                Log.v(TAG, "TRIM_MEMORY_MODERATE");
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                Log.v(TAG, "TRIM_MEMORY_UI_HIDDEN");
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.v(TAG,"TRIM_MEMORY_RUNNING_CRITICA");
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                Log.v(TAG,"TRIM_MEMORY_RUNNING_LOW");
                break;

            case TRIM_MEMORY_RUNNING_MODERATE:
                Log.v(TAG,"TRIM_MEMORY_RUNNING_MODERATE");
                break;

            default:
                Log.v(TAG, "default");
                break;
        }
    }


    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public static class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<NewsCategory> categories;

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<NewsCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Log.v("CAT_TYPE", categories.get(position).getName());

            // Only the id "videos" selects VideosFragment; every other id gets
            // CategoryNewsFragment. Both receive "news" as their second argument.
            if (categories.get(position).getId().equals("videos")) {
                return VideosFragment.newInstance(categories.get(position), "news", null);

            } else {
                return CategoryNewsFragment.newInstance(categories.get(position), "news");
            }
        }

        @Override
        public int getCount() {
            // Four pages, as init always adds four categories.
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }
    }
}
