package tz.co.soka.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import tz.co.soka.app.R;
import tz.co.soka.app.utils.MyDateFormats;

/**
 * Shows one pager page per date string and opens on the page whose date is nearest to today.
 */
public class HomeScreenFragment extends Fragment {

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    private View rootView;
    private Context mContext;
    private TabLayout tabLayout;
    private ArrayList<String> dates;
    private String today;

    private String date;

    public static HomeScreenFragment newInstance(ArrayList<String> dates, String today) {
        HomeScreenFragment fragment = new HomeScreenFragment();

        Bundle args = new Bundle();
        // The list travels through the Bundle as a JSON string. onCreate parses it back under the
        // same "dates" key.
        args.putString("dates", new Gson().toJson(dates));
        args.putString("today", today);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The TypeToken keeps the generic element type that Gson needs to rebuild an
            // ArrayList<String>.
            Type listType = new TypeToken<ArrayList<String>>() {}.getType();
            dates = new Gson().fromJson(getArguments().getString("dates"), listType);
            today = getArguments().getString("today");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_screen_fragment, container, false);

        // Create the adapter that will return a fragment for each of the dates.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), dates, today);

        // Set up the ViewPager with the sections adapter.
        tabLayout = rootView.findViewById(R.id.tabs);

        mViewPager = rootView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout.setupWithViewPager(mViewPager);

        // With no today the pager stays on its first page. A result of -1, which comes only from
        // an empty list, also leaves it there.
        if (today != null) {
            int todayPos = getIndexOfNearestDate(today);
            if (todayPos >= 0) {
                mViewPager.setCurrentItem(todayPos);
            }
            Log.d("INDEX_POS", todayPos + "");
            Log.d("INDEX_DATE", today);
        }

        return rootView;
    }

    // returns the index of the nearest date in the list dates
    private int getIndexOfNearestDate(String today) {
        // The dates are expected in ascending order, since each date is compared with the next
        // one. An exact, case-insensitive string match wins. Otherwise the nearer of the two dates
        // around today wins. For dates on the 10th, 12th and 15th, today the 13th gives diff1 = 1
        // day and diff2 = 2 days, so index 1 is returned.
        for (int i = 0; i < dates.size(); i++) {

            Log.d("DATE_FORMAT", "today's: " + MyDateFormats.dateFromStr(today).getTime() + " greater: " +
                MyDateFormats.dateFromStr(dates.get(i)).getTime());

            // if today is same as that date, return the position of today's date
            if (today.equalsIgnoreCase(dates.get(i)))
                return i;

            // if today's match date is between this date and the next date
            if ((i + 1) < dates.size() &&
                    MyDateFormats.dateFromStr(today).getTime() > MyDateFormats.dateFromStr(dates.get(i)).getTime() &&
                        MyDateFormats.dateFromStr(today).getTime() < MyDateFormats.dateFromStr(dates.get(i + 1)).getTime()) {
                    Log.d("DATE_FORMAT", "called!");

                // check the date difference between current date to today's date
                // and check the difference between the next date to today's date
                // which is small?
                long diff1 = MyDateFormats.dateFromStr(today).getTime() - MyDateFormats.dateFromStr(dates.get(i)).getTime();
                long diff2 = MyDateFormats.dateFromStr(dates.get(i + 1)).getTime() - MyDateFormats.dateFromStr(today).getTime();

                // A tie goes to the later date. Between the 10th and 12th, today the 11th returns
                // the 12th.
                if (diff1 >= diff2)
                    return i + 1;
                return i;
            } else if ((i + 1) < dates.size() &&
                        MyDateFormats.dateFromStr(today).getTime() < MyDateFormats.dateFromStr(dates.get(i)).getTime()) {
                Log.d("DATE_FORMAT", "modified!");

                long diff1 = MyDateFormats.dateFromStr(dates.get(i)).getTime() - MyDateFormats.dateFromStr(today).getTime();
                long diff2 = MyDateFormats.dateFromStr(dates.get(i + 1)).getTime() - MyDateFormats.dateFromStr(today).getTime();

                if (diff1 >= diff2)
                    return i + 1;
                return i;

            } else if (i + 1 >= dates.size()) {
                // if we are at the end of the list
                // which means today's date is greater than all
                // the dates on the list, return the index of that date
                Log.d("DATE_FORMAT", "not called!");
                // The last index is returned whenever no earlier branch returned. A today later
                // than every date therefore selects the last page.
                return i;
            }
        }
        // This is reached only when dates is empty.
        return -1;
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * This is an inner (non-static) class because getPageTitle reads the outer fragment's
         * mContext.
         */
        private ArrayList<String> dates;
        private final String today;

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<String> dates, String today) {
            super(fm);
            this.dates = dates;
            this.today = today;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            Log.v("Dates", dates.get(position));

            return HomeActivityMatchesFragment.newInstance(dates.get(position));
        }

        @Override
        public int getCount() {
            // dates is null when the fragment was built without arguments. That gives an empty
            // pager.
            if (dates == null)
                return 0;

            return dates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Calendar.add carries across month and year ends. After the +1 and -2 steps, c sits
            // one day before today. The yesterday and tomorrow strings are built with toYMD, so
            // the dates must use that same format to match.
            Calendar c = Calendar.getInstance();
            c.setTime(MyDateFormats.dateFromStr(today));

            c.add(Calendar.DATE, 1); // increment today's date by 1
            String tomorrow = MyDateFormats.toYMD(c.getTime());

            c.add(Calendar.DATE, -2); // now step back to the day before today
            String yesterday = MyDateFormats.toYMD(c.getTime());

            if (dates.get(position).equalsIgnoreCase(today))
                return mContext.getString(R.string.today);
            else if (dates.get(position).equalsIgnoreCase(yesterday))
                return mContext.getString(R.string.yesterday);
            else if (dates.get(position).equalsIgnoreCase(tomorrow))
                return mContext.getString(R.string.tomorrow);

            return MyDateFormats.weekdayDayMonth(dates.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException thrown by the base class here is printed and swallowed, so
            // the page update carries on.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException){
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }
}
