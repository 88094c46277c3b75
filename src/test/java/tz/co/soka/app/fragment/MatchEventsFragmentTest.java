/*
 * Drives the match events tab through MatchScreens and Device. Each test opens a match by id and
 * waits for the event list's adapter, then reads rows straight from the wrapped adapter rather
 * than from what is laid out on screen. The tests cover minute order and team side, row recycling,
 * the fans' vote and its results, the reporter's edit and delete dialogs, and the absence of those
 * tools for an ordinary login. Some tests seed server state through MatchScreens.call and log in
 * before opening the match, so that order of calls matters.
 */
package tz.co.soka.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.activity.MatchScreens;

@RunWith(RobolectricTestRunner.class)
public class MatchEventsFragmentTest {
    @After
    public void closeMatchScreens() {
        MatchScreens.close();
    }

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void aPlayedMatchListsItsEventsByMinuteOnEachTeamsSide() {
        MatchActivity match = MatchScreens.open("1");
        ListView lv = events(match);
        assertEquals(1, lv.getHeaderViewsCount());
        assertEquals(1, lv.getFooterViewsCount());
        // The list has one header and one footer, so its adapter is a HeaderViewListAdapter.
        // Unwrapping it makes index 0 the first event instead of the header.
        ListAdapter events = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> minutes = new ArrayList<>();
        // Each row is built fresh with a null convertView, so the minutes come from the adapter's
        // data and not from rows already laid out on screen.
        for (int i = 0; i < events.getCount(); i++) minutes.add(text(events.getView(i, null, lv), R.id.minute));
        assertEquals(Arrays.asList("1'", "18'", "30'", "30'", "42'", "54'"), minutes);
        // the visitors scored first; the home side's yellow card follows
        View away = events.getView(0, null, lv), home = events.getView(1, null, lv);
        // isHomeRow tells the sides apart by the row's first child. The first event, at 1', must
        // be drawn on the away side and the second, at 18', on the home side.
        assertTrue(!isHomeRow(away) && isHomeRow(home));
        assertEquals("Y.Card", text(home, R.id.event_name));
        assertEquals(R.drawable.ic_ye_card, shadowOf(((ImageView) home.findViewById(R.id.event_icon)).getDrawable()).getCreatedFromResId());
        // a match without lineups has no lineups tab
        for (int i = 0; i < MatchScreens.pager(match).getAdapter().getCount(); i++) {
            assertTrue(!MatchScreens.pager(match).getAdapter().getPageTitle(i).equals(match.getString(R.string.lineup_cap).toUpperCase()));
        }
    }

    @Test
    public void aRecycledRowIsDrawnAgainOnItsOwnTeamsSide() {
        ListView lv = events(MatchScreens.open("1"));
        ListAdapter events = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // The away row built for index 0 is passed back as convertView for index 1. The result
        // must still be laid out as a home row, so the adapter cannot keep the recycled row's
        // side.
        View awayRow = events.getView(0, null, lv);
        assertTrue(isHomeRow(events.getView(1, awayRow, lv)));
    }

    @Test
    public void aVoteShowsTheFansPredictionsAndTheBettingCardOpensItsLink() throws Exception {
        // Voting needs a logged-in user, so login comes before the match is opened.
        MatchScreens.login();
        MatchActivity match = MatchScreens.open("22");
        MatchEventsFragment tab = MatchScreens.tab(match, R.string.event_cap, MatchEventsFragment.class);
        View root = tab.getView();
        // The vote card appears only once the match data has loaded, so the test waits up to 10
        // seconds before reading the team abbreviations.
        assertTrue(Device.runUntil(() -> root.findViewById(R.id.prediction_card).getVisibility() == View.VISIBLE, 10000));
        assertEquals("PWC", text(root, R.id.homeTeamAbbr));
        assertEquals("MNR", text(root, R.id.awayTeamAbbr));

        assertEquals("Bet now with BetPartner", text(root, R.id.betting_txt));
        root.findViewById(R.id.betting_txt).performClick();
        // The betting text's click must start an ACTION_VIEW intent for the odds page.
        // getNextStartedActivity reads that intent and removes it from Robolectric's record.
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.betting-partner.example/odds", browse.getDataString());

        // Tapping the away team casts the vote, and the results card must then replace the vote
        // card.
        root.findViewById(R.id.layoutAwayTeam).performClick();
        assertTrue(Device.runUntil(() -> root.findViewById(R.id.prediction_card2).getVisibility() == View.VISIBLE, 10000));
        // The expected figures come from the server's own tally, read back after the vote. The
        // total is shown with US grouping, and the away percentage uses integer division, so 2
        // away votes out of 3 show "66%".
        JSONObject tally = MatchScreens.call("https://app.matchday.example/matches/22", null).getJSONObject("data").getJSONObject("predictions");
        assertEquals("AW", tally.getJSONObject("userPrediction").getString("prediction"));
        int total = tally.getInt("total");
        assertEquals(String.format(Locale.US, "Total votes: %,d", total), text(root, R.id.totalVotes));
        assertEquals(tally.getInt("AW") * 100 / total + "%", text(root, R.id.awayPercent));
        assertEquals(View.GONE, root.findViewById(R.id.prediction_card).getVisibility());
    }

    @Test
    public void aFanWhoVotedSeesTheResultsInsteadOfTheVote() throws Exception {
        MatchScreens.login();
        // The draw vote is sent before the match opens, so the screen must go straight to the
        // results without showing the vote card.
        MatchScreens.call("https://app.matchday.example/match-predictions", "{\"match_id\":\"37\",\"prediction\":\"D\"}");
        MatchActivity match = MatchScreens.open("37");
        View root = MatchScreens.tab(match, R.string.event_cap, MatchEventsFragment.class).getView();
        assertTrue(Device.runUntil(() -> root.findViewById(R.id.prediction_card2).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, root.findViewById(R.id.prediction_card).getVisibility());
        // The draw, which this user picked, is expected in barFrontColor.
        assertEquals(match.getColor(R.color.barFrontColor), ((TextView) root.findViewById(R.id.drawPercent)).getCurrentTextColor());
    }

    @Test
    public void theReporterEditsAGoalAndDeletesAYellowCardAndAPenaltyNotTheRedCard() throws Exception {
        // Seeds the server in order: start match 48, then for team 15 add a goal at 10', a yellow
        // card at 20', a red card at 30' and a penalty goal at 40'.
        String api = "http://api.sportsapp.example/api/";
        MatchScreens.call(api + "livescore/start_match/48", "");
        MatchScreens.call(api + "livescore/48", "goal_type=GO&team_id=15&goal_minute=10&player_id=1510");
        MatchScreens.call(api + "addYellowCard", "player_id=1502&match_id=48&team_id=15&minute=20");
        MatchScreens.call(api + "addRedCard", "player_id=1502&match_id=48&team_id=15&minute=30");
        MatchScreens.call(api + "livescore/48", "goal_type=PN&team_id=15&goal_minute=40&player_id=1502");
        // Logs in as the seeded reporter. The actions button must be enabled before rows are
        // clicked, so the test waits for it.
        MatchScreens.login("seed-user-reporter");
        ListView lv = events(MatchScreens.open("48"));
        View actions = lv.getRootView().findViewById(R.id.btnMatchActions);
        assertTrue(Device.runUntil(actions::isEnabled, 10000));

        // Position 1 is the first event because position 0 is the header. The same +1 offset is
        // added to the names(lv) indexes below.
        lv.performItemClick(null, 1, 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btnUpdate).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etMinute)).setText("77");
        edit.findViewById(R.id.txtSubmit).performClick();
        // Submitting the edit asks for confirmation in an AlertDialog. Its positive button sends
        // the change, after which the goal must show at 77'.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> names(lv).contains("77' Goal Amani Massawe"), 10000));

        lv.performItemClick(null, names(lv).indexOf("20' Y.Card Nassor Mollel") + 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertTrue(Device.runUntil(() -> !names(lv).contains("20' Y.Card Nassor Mollel"), 10000));
        // Deleting player 1502's yellow card must not remove the same player's red card, and the
        // same check follows the penalty deletion.
        assertTrue(names(lv).contains("30' R.Card Nassor Mollel"));

        lv.performItemClick(null, names(lv).indexOf("40' P.Goal Nassor Mollel") + 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertTrue(Device.runUntil(() -> !names(lv).contains("40' P.Goal Nassor Mollel"), 10000));
        assertTrue(names(lv).contains("30' R.Card Nassor Mollel"));
    }

    @Test
    public void withoutTheKeyThereAreNoReportingTools() {
        MatchScreens.login();
        ListView lv = events(MatchScreens.open("19"));
        // Without the reporter login, the actions button is hidden and a row click opens no
        // dialog.
        assertEquals(View.GONE, lv.getRootView().findViewById(R.id.btnMatchActions).getVisibility());
        lv.performItemClick(null, 1, 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The event rows as "minute name player". */
    private static List<String> names(ListView lv) {
        // Rows are built fresh from the wrapped adapter, so an index here is one less than the
        // list position, which counts the header.
        ListAdapter events = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < events.getCount(); i++) {
            View row = events.getView(i, null, lv);
            out.add(text(row, R.id.minute) + " " + text(row, R.id.event_name) + " " + text(row, R.id.description));
        }
        return out;
    }

    /**
     * Opens this match's events tab and waits up to 10 seconds for the list to get its adapter,
     * which is absent until then.
     */
    private static ListView events(MatchActivity match) {
        MatchEventsFragment tab = MatchScreens.tab(match, R.string.event_cap, MatchEventsFragment.class);
        ListView lv = tab.getView().findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null, 10000));
        return lv;
    }

    /** A home row begins with its event; an away row with the empty half. */
    private static boolean isHomeRow(View row) {
        return ((ViewGroup) row).getChildAt(0) instanceof LinearLayout;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
