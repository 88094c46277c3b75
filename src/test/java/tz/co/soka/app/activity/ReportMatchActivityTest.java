/*
 * Drives one reporter through all of match 47: it logs in as the reporter, opens the match's
 * events tab, and calls report three times to start the match, record a goal and end it. Each call
 * to report opens ReportMatchActivity from the actions button and runs one step on it. It then
 * waits for that screen to finish and hands a cancelled result back to the match screen. Between
 * reports the test refreshes the match and reads the events view again, because the refresh
 * rebuilds it. Device.boot runs before each test and MatchScreens.close runs after it.
 */
package tz.co.soka.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.fragment.MatchEventsFragment;

@RunWith(RobolectricTestRunner.class)
public class ReportMatchActivityTest {
    /**
     * Set by the test before any report call, and read by report on each call.
     */
    private MatchActivity match;
    /**
     * Must be reassigned after a refresh replaces the tab's view, or report would click a button
     * in the old view.
     */
    private View events;

    @After
    public void closeMatchScreens() {
        MatchScreens.close();
    }

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void theReporterStartsAMatchReportsAGoalAndEndsIt() throws Exception {
        MatchScreens.login("seed-user-reporter");
        match = MatchScreens.open("47");
        events = MatchScreens.tab(match, R.string.event_cap, MatchEventsFragment.class).getView();
        View actions = events.findViewById(R.id.btnMatchActions);
        assertEquals(View.VISIBLE, actions.getVisibility());
        // the button works once the home squad is in; the away squad comes with it
        assertTrue(Device.runUntil(actions::isEnabled, 10000));
        // Lets pending work settle for half a second once the button is enabled, before the first
        // report.
        Device.run(500);

        // Tapping the whistle starts the match; report then waits until the reporter screen
        // finishes by itself.
        report(r -> r.findViewById(R.id.iv_whistle).performClick());
        // a refresh finds the match live: the header shows its status again, and the events view,
        // made anew, keeps the squads as they were (the next report counts them)
        View before = events;
        ((SwipeRefreshLayout) match.findViewById(R.id.swipe_refresh)).setRefreshing(true);
        // Called directly after the layout is marked refreshing, as a swipe would do. The wait
        // below compares against the captured view to tell that the tab was rebuilt.
        match.onRefresh();
        assertTrue(Device.runUntil(() -> MatchScreens.tab(match, R.string.event_cap, MatchEventsFragment.class).getView() != before, 10000));
        assertEquals(View.VISIBLE, match.findViewById(R.id.tv_status).getVisibility());
        events = MatchScreens.tab(match, R.string.event_cap, MatchEventsFragment.class).getView();
        ListView lv = events.findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getVisibility() == View.VISIBLE, 10000));

        report(r -> {
            // Once the match is live the whistle is hidden, so the start cannot be reported twice.
            assertEquals(View.GONE, r.findViewById(R.id.iv_whistle).getVisibility());
            r.findViewById(R.id.iv_goal).performClick();
            Dialog goal = ShadowDialog.getLatestDialog();
            ((EditText) goal.findViewById(R.id.etMinute)).setText("123");
            goal.findViewById(R.id.txtSubmit).performClick();
            // A minute of 123 is refused with a toast and the dialog stays open, so the same
            // dialog can take a valid minute next.
            assertEquals("minutes limit is 90", ShadowToast.getTextOfLatestToast());
            assertTrue(goal.isShowing());
            ((EditText) goal.findViewById(R.id.etMinute)).setText("12");
            goal.findViewById(R.id.txtSubmit).performClick();
            // Submitting 12 brings up a confirmation alert, and its positive button sends the
            // goal.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        // Three rows are expected after the goal. The goal's row, at position 1, shows the minute
        // with an apostrophe and the scorer's name.
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3, 10000));
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("12'", text(row, R.id.minute));
        assertEquals("Isaac Ochieng", text(row, R.id.description));

        report(r -> r.findViewById(R.id.txtFullTime).performClick());
        // Reads the match back from the server: status P and one home goal show that the full-time
        // report reached it.
        JSONObject played = MatchScreens.call("https://app.matchday.example/matches/47", null).getJSONObject("data");
        assertEquals("P", played.getString("status"));
        assertEquals(1, played.getJSONObject("results").getInt("homeGoals"));
    }

    /** Opens the reporter's screen from the actions button, reports, and returns to the events. */
    private void report(Step step) throws Exception {
        events.findViewById(R.id.btnMatchActions).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The launch intent carries the squad names as a JSON array under a_names. Every report
        // expects 12 of them, which is why the refresh must keep the squads.
        assertEquals(12, new Gson().fromJson(intent.getStringExtra("a_names"), String[].class).length);
        ReportMatchActivity report = (ReportMatchActivity) Device.launchNextStarted();
        step.on(report);
        // The step must lead the screen to finish by itself, or this wait fails after 10 seconds.
        assertTrue(Device.runUntil(report::isFinishing, 10000));
        // The match screen is handed the reporter's return by hand through its shadow: a cancelled
        // result for the same intent.
        shadowOf(match).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    /**
     * One action on the open reporter screen; it may throw, so steps can use checked calls.
     */
    private interface Step {
        void on(ReportMatchActivity report) throws Exception;
    }

    /**
     * Returns the text of the TextView with the given id inside a row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
