/*
 * Opens match "17" on its past tab and checks the list of each team's previous matches, where a
 * header row per team is followed by that team's matches. It then checks that tapping a match row
 * starts a new MatchActivity for that match. MatchScreens.close after each test keeps open match
 * screens from carrying into the next test.
 */
package tz.co.soka.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.activity.MatchScreens;
import tz.co.soka.app.model.Match;

@RunWith(RobolectricTestRunner.class)
public class PastMatchesFragmentTest {
    @After
    public void closeMatchScreens() {
        MatchScreens.close();
    }

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void thePastTabListsEachTeamsLastMatchesAndOpensOne() {
        MatchActivity match = MatchScreens.open("17");
        ListView lv = MatchScreens.tab(match, R.string.past, PastMatchesFragment.class).getView().findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null, 10000));
        ListAdapter rows = lv.getAdapter();
        // Pwani City played four league matches before, Bahari United five (one a cup match)
        assertEquals(1 + 4 + 1 + 5, rows.getCount());
        assertEquals("PWANI CITY", text(rows.getView(0, null, lv), R.id.tv_competition_name));
        assertEquals("BAHARI UNITED", text(rows.getView(5, null, lv), R.id.tv_competition_name));
        View latest = rows.getView(1, null, lv);
        assertEquals("Tanga Sailors", text(latest, R.id.tv_home_team_name));
        assertEquals("2 - 0", text(latest, R.id.tv_time_or_score));

        // The row's own click handler starts the activity. The Match passed as the "match" extra
        // must carry id "14", the match shown in row 1.
        latest.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("14", ((Match) next.getSerializableExtra("match")).getId());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
