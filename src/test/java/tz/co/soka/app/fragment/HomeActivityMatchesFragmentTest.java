/*
 * Checks the home screen's match lists for each date. It covers the pager titles around today and
 * rows grouped under competition headers with ad rows. It also covers live, postponed and finished
 * rows, kick-off times, and where a tapped match or header leads. Before each test MainActivity is
 * built and the pager awaited. rows() moves the pager to a date's page, finds that page's fragment
 * among the child fragments, waits for its list, and renders every row. Dates are counted from the
 * current day.
 */
package tz.co.soka.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.activity.CompetitionActivity;
import tz.co.soka.app.activity.MainActivity;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.utils.MyDateFormats;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityMatchesFragmentTest {
    private MainActivity main;

    @Before
    public void boot() throws Exception {
        Device.boot();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.runUntil(() -> pager() != null && pager().getAdapter() != null, 15000));
    }

    @Test
    public void todaysTabListsItsMatchesUnderTheirCompetitionsAndOpensThem() {
        ViewPager pager = pager();
        // Today's page is the current item; the pages on either side must be titled yesterday and
        // tomorrow.
        int today = pager.getCurrentItem();
        assertEquals(main.getString(R.string.yesterday), pager.getAdapter().getPageTitle(today - 1));
        assertEquals(main.getString(R.string.today), pager.getAdapter().getPageTitle(today));
        assertEquals(main.getString(R.string.tomorrow), pager.getAdapter().getPageTitle(today + 1));

        List<View> rows = rows(LocalDate.now().toString());
        // every competition of today has at most three matches: header, its matches, one ad row
        View header = rows.get(0);
        assertEquals("COASTAL PREMIER LEAGUE", text(header, R.id.tv_competition_name));
        for (int i = 1; i < rows.size(); i++) {
            // A header after the first one must follow an ad row, so each competition group ends
            // with an ad.
            if (rows.get(i).findViewById(R.id.tv_competition_name) != null) assertTrue(isAd(rows.get(i - 1)));
        }
        // The last row of the page is an ad as well.
        assertTrue(isAd(rows.get(rows.size() - 1)));

        View live = row(rows, "Msasani Eagles");
        // The live row shows the score in place of the time, shows its status, and hides the
        // full-time mark.
        assertEquals("1 - 0", text(live, R.id.tv_time_or_score));
        assertEquals(View.VISIBLE, live.findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.full_time).getVisibility());
        View postponed = row(rows, "Tabora Giants");
        assertEquals("Postponed", text(postponed, R.id.tv_status));

        live.performClick();
        Intent match = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        // The live row opens MatchActivity with the match serialized under match, id 19.
        assertEquals("19", ((Match) match.getSerializableExtra("match")).getId());
        header.performClick();
        // Each getNextStartedActivity call takes one started intent off the queue, so this reads
        // the header's intent, not the match's.
        Intent competition = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CompetitionActivity.class.getName(), competition.getComponent().getClassName());
        assertEquals("1", ((Competition) competition.getSerializableExtra("competition")).getId());
    }

    @Test
    public void aLongerListGetsAnAdBeforeEveryFourthMatchAndShowsKickOffs() {
        List<View> rows = rows(LocalDate.now().minusDays(21).toString());
        // 21 days ago the first league played four matches, the second none
        assertEquals("COASTAL PREMIER LEAGUE", text(rows.get(0), R.id.tv_competition_name));
        // With four matches in one group, indexes 1 to 3 are matches, index 4 is an ad, and the
        // fourth match follows at index 5 with its full-time mark shown.
        assertTrue(isAd(rows.get(4)));
        assertEquals("Mkwawa Warriors", text(rows.get(5), R.id.tv_home_team_name));
        assertEquals(View.VISIBLE, rows.get(5).findViewById(R.id.full_time).getVisibility());

        List<View> later = rows(LocalDate.now().plusDays(1).toString());
        // Tomorrow's first match row shows a kick-off time in two-digit hours and minutes instead
        // of a score.
        assertTrue(text(later.get(1), R.id.tv_time_or_score).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void aFriendlyHeaderOpensNothing() {
        List<View> rows = rows(LocalDate.now().minusDays(10).toString());
        View friendlies = rows.get(0);
        assertEquals("EAST AFRICAN FRIENDLIES", text(friendlies, R.id.tv_competition_name));
        friendlies.performClick();
        // Tapping a friendlies header starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private ViewPager pager() {
        return main.findViewById(R.id.view_pager);
    }

    /** The rows of the date's page, as its list draws them, once loaded. */
    private List<View> rows(String date) {
        ViewPager pager = pager();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            String title = pager.getAdapter().getPageTitle(i).toString();
            // A page matches the date by its weekday-day-month title, or by the today or tomorrow
            // title for those two dates. Because && binds tighter than ||, each date test pairs
            // only with its own title. The loop does not stop, so the last matching page is the
            // one selected.
            if (title.equals(MyDateFormats.weekdayDayMonth(date)) || date.equals(LocalDate.now().toString()) && title.equals(main.getString(R.string.today))
                    || date.equals(LocalDate.now().plusDays(1).toString()) && title.equals(main.getString(R.string.tomorrow))) {
                pager.setCurrentItem(i);
            }
        }
        // The page's fragment may be created and loaded only after the switch, so its list is
        // polled for up to 15 seconds.
        assertTrue(Device.runUntil(() -> list(date) != null && list(date).getAdapter() != null, 15000));
        ListView lv = list(date);
        ListAdapter adapter = lv.getAdapter();
        List<View> rows = new ArrayList<>();
        // Each row is rendered with no view to reuse, so the list does not have to be laid out.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, lv));
        return rows;
    }

    /**
     * Searches the child fragments of each top-level fragment for the matches page whose date
     * field equals the date and whose view exists. Returns null if there is none.
     */
    private ListView list(String date) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof HomeActivityMatchesFragment && date.equals(((HomeActivityMatchesFragment) page).date)
                        && page.getView() != null) {
                    return page.getView().findViewById(R.id.lv);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first row whose home team text equals the name. Headers and ad rows lack that
     * view and are skipped; if nothing matches, the test fails.
     */
    private static View row(List<View> rows, String homeTeam) {
        for (View row : rows) {
            if (row.findViewById(R.id.tv_home_team_name) != null && homeTeam.equals(text(row, R.id.tv_home_team_name))) return row;
        }
        throw new AssertionError("no match of " + homeTeam);
    }

    private static boolean isAd(View row) {
        // Any row that contains an adView counts as an ad row.
        return row.findViewById(R.id.adView) != null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
