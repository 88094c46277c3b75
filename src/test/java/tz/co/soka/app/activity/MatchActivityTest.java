/*
 * Robolectric tests for the match screen. They open it from a web link or by id and check its
 * header, tabs, team links, image share, first-half clock, notification bell and the bell's
 * absence for a played match. MatchScreens.open builds each screen and waits for its pager. The
 * screens are closed after every test so their refreshes end with it. One test changes the default
 * time zone and always restores it.
 */
package tz.co.soka.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.databases.DBHelper;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MyDateFormats;

@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {
    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void closeMatchScreens() {
        MatchScreens.close();
    }

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void aMatchLinkOpensTheLiveMatchWithItsHeaderTabsTeamsAndShare() {
        // An ACTION_VIEW intent for a matches URL must open match 19 as if chosen in the app.
        MatchActivity match = MatchScreens.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.football.example/matches/19")));

        assertEquals("MSE", text(match, R.id.tv_home_team_name));
        assertEquals("DRL", text(match, R.id.tv_away_team_name));
        assertEquals("1 - 0", text(match, R.id.tv_time_or_score));
        // A live status is either a minute count with an apostrophe or "HT".
        assertTrue(text(match, R.id.tv_status).matches("\\d+'|HT"));
        assertEquals("Eagles Nest", text(match, R.id.tv_stadium));
        PagerAdapter tabs = MatchScreens.pager(match).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) titles.add(tabs.getPageTitle(i).toString());
        List<String> expected = new ArrayList<>();
        // The six tab titles must be these strings, uppercased, in this order.
        for (int s : new int[]{R.string.standing_cap, R.string.round_cap, R.string.event_cap, R.string.lineup_cap, R.string.past, R.string.comments}) {
            expected.add(match.getString(s).toUpperCase());
        }
        assertEquals(expected, titles);
        // The screen opens on index 2, the events tab.
        assertEquals(2, MatchScreens.pager(match).getCurrentItem());

        match.findViewById(R.id.iv_away_team_logo).performClick();
        Intent team = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("5", ((Team) team.getSerializableExtra("team")).getId());

        shadowOf(match).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; it carries a JPEG whose stream is a
        // content URI under the app's file provider.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://tz.co.soka.app.file.provider/"));
    }

    @Test
    public void theFortySeventhMinuteIsStillTheFirstHalf() {
        MatchActivity match = MatchScreens.open("19");
        TimeZone zone = TimeZone.getDefault();
        try {
            // the same kick-off text read in a zone that puts it 47.5 minutes ago
            long now = System.currentTimeMillis();
            // The elapsed time is measured from the kick-off as parsed in the current zone.
            long elapsed = now - MyDateFormats.timeFromStr(match.getmMatch().getTime()).getTime();
            // The zone's offset grows by 47.5 minutes minus the elapsed time, so the same local
            // kick-off text becomes exactly 47.5 minutes ago. If 10 minutes have passed, the
            // offset grows by 37.5 minutes.
            TimeZone.setDefault(new SimpleTimeZone((int) (zone.getOffset(now) + 47 * 60000 + 30000 - elapsed), "kick-off-47"));
            shadowOf(match).clickMenuItem(R.id.action_refresh);
            SwipeRefreshLayout refresh = match.findViewById(R.id.swipe_refresh);
            // The refresh reparses the kick-off, and the test waits until the swipe indicator
            // stops.
            assertTrue(Device.runUntil(() -> !refresh.isRefreshing(), 10000));
            // Minute 47 is still shown as "45'", so the first half is capped.
            assertEquals("45'", text(match, R.id.tv_status));
        } finally {
            // The default zone is global to the JVM and must be restored even if an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theBellSubscribesToTheMatchAndOffersToStopOnceOn() {
        MatchActivity match = MatchScreens.open("21");
        shadowOf(match).clickMenuItem(R.id.action_notify);
        // Confirming the dialog must subscribe to topic "match-21" and store one database row for
        // match 21.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSubmit).performClick();
        Device.run(200);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("match-21"));
        assertEquals(1, new DBHelper(match).getData(21).getCount());

        // A new screen for the same match reads that state and offers to unsubscribe; confirming
        // removes both the topic and the row.
        MatchActivity again = MatchScreens.open("21");
        shadowOf(again).clickMenuItem(R.id.action_notify);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.un_subscribe_on_match), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.buttonSubmit).performClick();
        Device.run(200);
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("match-21"));
        assertEquals(0, new DBHelper(match).getData(21).getCount());
    }

    @Test
    public void aPlayedMatchHasNoBell() {
        // The status "P" marks the match as played; it is passed whole as the "match" extra, not
        // by id.
        Match played = new Match("1", new Team("1", "Bahari United", "BAU", "bahari-united.png"),
                new Team("2", "Mnazi Rovers", "MNR", "mnazi-rovers.png"), null, null, "P");
        played.setTime("2024-01-06 14:00:00");
        MatchActivity match = Robolectric.buildActivity(MatchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchActivity.class).putExtra("match", played)).setup().get();
        Menu menu = ((Toolbar) match.findViewById(R.id.toolbar)).getMenu();
        // The item exists only once the toolbar menu has been inflated, so the test polls for it
        // and then checks that it is hidden.
        assertTrue(Device.runUntil(() -> menu.findItem(R.id.action_notify) != null, 5000));
        assertFalse(menu.findItem(R.id.action_notify).isVisible());
    }

    private static String text(MatchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
