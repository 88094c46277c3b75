/*
 * Robolectric tests of the favourite-team setup. They tick teams, switch alert categories per team
 * and check where the choices end up: the Firebase Messaging topics, the favourites the server
 * saves, the home screen and a reopened setup. Most tests open the setup from MainActivity's
 * manage-favourites drawer item through open(). The helpers wait with Device.runUntil until a list
 * has its adapter before reading it. They tap checkboxes through adapter rows, and they turn
 * switch states and the saved JSON into short strings, so each expected value fits on one line.
 */
package tz.ac.eastc.soka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import device.Device;
import tz.ac.eastc.soka.adapter.FavNotificationsSetupItemAdapter;
import tz.ac.eastc.soka.adapter.TeamPickerAdapter;
import tz.ac.eastc.soka.model.FavNotificationItem;
import tz.ac.eastc.soka.model.FavNotifications;
import tz.ac.eastc.soka.widget.SwitchNotificationCategory;
import tz.co.soka.app.ProfileSteps;
import tz.co.soka.app.activity.MainActivity;
import tz.co.soka.app.model.NotificationsChild;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.Installation;

@RunWith(RobolectricTestRunner.class)
public class QuickFavSetupActivityTest {
    /**
     * Kept in sorted order, the order teamTopics returns, so the list comparisons below are exact.
     */
    private static final List<String> ASHA_TOPICS = Arrays.asList("arushahighlanders-goals", "arushahighlanders-news",
            "bahariunited-goals", "bahariunited-kick_off", "bahariunited-linups", "bahariunited-news");

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void picksAreSavedOnTheServerSubscribedAndShownEverywhere() throws Exception {
        MainActivity main = ProfileSteps.home(null);
        QuickFavSetupActivity setup = open(main);
        ListView teams = teams(setup);
        // A fresh setup starts with no team picked.
        assertTrue(((TeamPickerAdapter) teams.getAdapter()).getPickedTeams().isEmpty());
        tick(teams, "Mkwawa Warriors");
        tick(teams, "Msasani Eagles");
        setup.findViewById(R.id.pick_team_fragment).findViewById(R.id.next).performClick();

        List<FavNotifications> alerts = alerts(setup);
        // Both teams start with all four switches off. checks gives one string per team.
        assertEquals(Arrays.asList("[0, 0, 0, 0]", "[0, 0, 0, 0]"), checks(alerts));
        // Mkwawa Warriors gets kick-off and goals and Msasani Eagles gets news only; the
        // assertions below check both the topics subscribed and those left out.
        category(alerts.get(0), "KICK OFF&FULL TIME").performClick();
        category(alerts.get(0), "Goals").performClick();
        category(alerts.get(1), "News").performClick();
        alertsView(setup).findViewById(R.id.next).performClick();

        // Finishing the alerts step closes the activity, and the test fails if that has not
        // happened within 5000 ms.
        assertTrue(Device.runUntil(setup::isFinishing, 5000));
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        // These tests expect each topic to be the team name, lower-cased and without spaces, then
        // a dash and the category key. For example, Mkwawa Warriors with Goals gives
        // mkwawawarriors-goals.
        assertTrue(topics.containsAll(Arrays.asList("mkwawawarriors-kick_off", "mkwawawarriors-goals", "msasanieagles-news")));
        assertFalse(topics.contains("mkwawawarriors-news") || topics.contains("msasanieagles-goals"));
        JSONArray saved = ProfileSteps.login(Installation.id(main)).getJSONArray("favourites");
        // Each entry reads as team id then category ids: team 6 with 1 and 2 (kick-off, goals),
        // and team 7 with 4 (news).
        assertEquals("6 [1, 2]; 7 [4]", describe(saved));

        // the home screen the setup opens, its drawer and the setup again show the same favourites
        MainActivity home = ProfileSteps.ready((MainActivity) Device.launchNextStarted());
        assertEquals(Arrays.asList("Mkwawa Warriors", "Msasani Eagles"), ProfileSteps.titles(home, tz.co.soka.app.R.id.item_my_favorite));
        QuickFavSetupActivity again = open(home);
        List<String> picked = new ArrayList<>();
        // Names are compared rather than Team objects, because Team does not override equals.
        for (Team t : ((TeamPickerAdapter) teams(again).getAdapter()).getPickedTeams()) picked.add(t.getName());
        assertEquals(Arrays.asList("Mkwawa Warriors", "Msasani Eagles"), picked);
        again.findViewById(R.id.pick_team_fragment).findViewById(R.id.next).performClick();
        // Reopening restores the switches from what was saved: kick-off and goals for Mkwawa, news
        // for Msasani.
        assertEquals(Arrays.asList("[1, 1, 0, 0]", "[0, 0, 0, 1]"), checks(alerts(again)));

        // an alert switched off stops: its topic is unsubscribed
        category(alerts(again).get(0), "Goals").performClick();
        alertsView(again).findViewById(R.id.next).performClick();
        assertTrue(Device.runUntil(again::isFinishing, 5000));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("mkwawawarriors-goals"));
        // Only the switch turned off is dropped; kick-off stays subscribed.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("mkwawawarriors-kick_off"));
    }

    @Test
    public void theTopicsBuiltFromTheSavedFavouritesAreTheOnesUntickingATeamDrops() {
        // The seeded user's topics are cleared first, so the next assertion shows that opening the
        // home screen subscribes them again from the saved favourites.
        for (String topic : ASHA_TOPICS) FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        MainActivity main = ProfileSteps.home("seed-user-asha");
        assertEquals(ASHA_TOPICS, teamTopics());

        ListView teams = teams(open(main));
        // The seeded user's first picked team is Bahari United. Ticking it again unpicks it.
        assertEquals("Bahari United", ((TeamPickerAdapter) teams.getAdapter()).getPickedTeams().get(0).getName());
        tick(teams, "Bahari United");
        // Unpicking drops all four Bahari United topics and leaves the two Arusha Highlanders
        // ones, the first two entries of the sorted list.
        assertEquals(ASHA_TOPICS.subList(0, 2), teamTopics());
    }

    @Test
    public void theAlertsStepWaitsForItsListAndLeavingItBeforeThenIsQuiet() {
        QuickFavSetupActivity setup = open(ProfileSteps.home(null));
        tick(teams(setup), "Mkwawa Warriors");
        setup.findViewById(R.id.pick_team_fragment).findViewById(R.id.next).performClick();
        // Lets the alerts fragment be found by its tag before its categories have come.
        setup.getSupportFragmentManager().executePendingTransactions();
        // Next before the alert categories have come does nothing
        alertsView(setup).findViewById(R.id.next).performClick();
        // Back before they come: their reply finds no screen to fill
        assertTrue(setup.getSupportFragmentManager().popBackStackImmediate());
        // The reply gets time to arrive after Back. The alerts fragment must stay gone and the
        // activity must not be finishing.
        Device.run(2000);
        assertNull(setup.getSupportFragmentManager().findFragmentByTag("qfs_notifications"));
        assertFalse(setup.isFinishing());
    }

    @Test
    public void theAlertsStepOutlivesARotationAndItsRowsCanBeDrawnAgain() {
        // Built with an ActivityController rather than open(), so that the test can call
        // recreate().
        ActivityController<QuickFavSetupActivity> setup = Robolectric.buildActivity(QuickFavSetupActivity.class,
                ProfileSteps.tap(ProfileSteps.home(null), tz.co.soka.app.R.id.nav_manage_fav_teams)).setup();
        tick(teams(setup.get()), "Mkwawa Warriors");
        setup.get().findViewById(R.id.pick_team_fragment).findViewById(R.id.next).performClick();
        // Waits for the alerts list to fill before the activity is recreated.
        alerts(setup.get());
        setup.recreate();
        List<FavNotifications> alerts = alerts(setup.get());
        // After recreate the step still shows exactly one team, the one ticked.
        assertEquals(1, alerts.size());
        assertEquals("Mkwawa Warriors", alerts.get(0).getName());

        // the list may draw a team in a new row while another row still holds its switches
        ListView lv = alertsView(setup.get()).findViewById(R.id.lv);
        lv.getAdapter().getView(0, null, lv);
        View row = lv.getAdapter().getView(0, null, lv);
        // The second row built for the same position must still get all four category switches.
        assertEquals(4, ((ViewGroup) row.findViewById(R.id.notifications_categories)).getChildCount());
    }

    @Test
    public void theAppsPickersKeepATickedTeamAndStopOnlyTheAlertUnticked() throws Exception {
        // The main app's adapters are built here directly on the application context, with no
        // activity.
        Context app = RuntimeEnvironment.getApplication();
        ListView list = new ListView(app);
        Team bahari = new Team("1", "Bahari United", "BAH", "1.png");
        // Seeds the saved favourites with Bahari United and its Goals (2) and News (4) alerts on.
        // commit writes at once, so the adapters built next read it.
        app.getSharedPreferences("tz.co.soka.app.prefs", 0).edit().putString("tz.co.soka.app.prefs.user_favorites",
                new JSONArray().put(new JSONObject().put("team", new JSONObject().put("id", "1").put("name", "Bahari United").put("abbr", "BAH").put("logo", "1.png"))
                        .put("subscribedNotifications", new JSONArray().put(new JSONObject().put("id", 2).put("name", "Goals"))
                                .put(new JSONObject().put("id", 4).put("name", "News")))).toString()).commit();

        // a team ticked stays picked, also when its row is drawn again
        Team mkwawa = new Team("6", "Mkwawa Warriors", "MKW", "6.png");
        tz.co.soka.app.adapter.TeamPickerAdapter picker = new tz.co.soka.app.adapter.TeamPickerAdapter(app, 0,
                new ArrayList<>(Arrays.asList(bahari, mkwawa)), (team, box) -> { });
        View row = picker.getView(1, null, list);
        row.findViewById(tz.co.soka.app.R.id.checkbox).performClick();
        // Bahari comes back picked from the saved favourites, and Mkwawa is added after it.
        assertEquals(Arrays.asList(bahari, mkwawa), picker.getPickedTeams());
        // Drawing position 0 into the same row and then 1 again shows that the checkbox state
        // comes from the picked list and not from the reused view.
        picker.getView(0, row, list);
        assertTrue(((CheckBox) picker.getView(1, row, list).findViewById(tz.co.soka.app.R.id.checkbox)).isChecked());

        // unticking Goals stops the goals alert and no other
        FirebaseMessaging.getInstance().subscribeToTopic("bahariunited-goals");
        FirebaseMessaging.getInstance().subscribeToTopic("bahariunited-news");
        tz.co.soka.app.adapter.FavNotificationsSetupItemAdapter kinds = new tz.co.soka.app.adapter.FavNotificationsSetupItemAdapter(app, 0, bahari,
                new ArrayList<>(Arrays.asList(new NotificationsChild("1", "KICK OFF&FULL TIME"), new NotificationsChild("2", "Goals"),
                        new NotificationsChild("3", "Linups"), new NotificationsChild("4", "News"))));
        // Position 1 is Goals. It starts checked because team 1's saved alerts hold category 2.
        CheckBox goals = kinds.getView(1, null, list).findViewById(tz.co.soka.app.R.id.switch_button);
        assertTrue(goals.isChecked());
        goals.performClick();
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("bahariunited-goals"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("bahariunited-news"));
    }

    private static QuickFavSetupActivity open(MainActivity main) {
        return Robolectric.buildActivity(QuickFavSetupActivity.class,
                ProfileSteps.tap(main, tz.co.soka.app.R.id.nav_manage_fav_teams)).setup().get();
    }

    private static ListView teams(QuickFavSetupActivity setup) {
        ListView lv = setup.findViewById(R.id.pick_team_fragment).findViewById(R.id.lv);
        // The adapter is null until the team list has loaded, so the wait keeps callers from
        // reading it too early.
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null, 5000));
        return lv;
    }

    /** Taps the team's checkbox in its row, as the list shows it. */
    private static void tick(ListView teams, String name) {
        for (int i = 0; i < teams.getAdapter().getCount(); i++) {
            if (((Team) teams.getAdapter().getItem(i)).getName().equals(name)) {
                // A fresh row is built for each tap, so the click reaches the adapter's listener
                // whether or not the ListView has laid the row out.
                teams.getAdapter().getView(i, null, teams).findViewById(R.id.checkbox).performClick();
                return;
            }
        }
        // A name that is not in the list fails the test here rather than passing quietly.
        throw new AssertionError("no team " + name);
    }

    private static android.view.View alertsView(QuickFavSetupActivity setup) {
        Fragment f = setup.getSupportFragmentManager().findFragmentByTag("qfs_notifications");
        // f is null until the alerts step has been shown, and then this line throws.
        return f.getView();
    }

    private static List<FavNotifications> alerts(QuickFavSetupActivity setup) {
        // The short run lets the fragment change that Next started finish before the view is
        // looked up.
        Device.run(100);
        ListView lv = alertsView(setup).findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null, 5000));
        return ((FavNotificationsSetupItemAdapter) lv.getAdapter()).getAllItems();
    }

    private static SwitchNotificationCategory category(FavNotifications team, String name) {
        for (FavNotificationItem item : team.getNotificationItems()) {
            // The cast lets callers click the switch.
            if (item.getCategoryName().equals(name)) return (SwitchNotificationCategory) item;
        }
        throw new AssertionError("no category " + name);
    }

    /** Each team's switches in the server's order (KICK OFF&FULL TIME, Goals, Linups, News), 1 = on. */
    private static List<String> checks(List<FavNotifications> alerts) {
        List<String> out = new ArrayList<>();
        for (FavNotifications team : alerts) {
            List<Integer> on = new ArrayList<>();
            // Each team's switches become a list such as [1, 0, 0, 1].
            for (FavNotificationItem item : team.getNotificationItems()) on.add(item.isChecked() ? 1 : 0);
            out.add(on.toString());
        }
        return out;
    }

    private static String describe(JSONArray favourites) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < favourites.length(); i++) {
            JSONArray subs = favourites.getJSONObject(i).getJSONArray("subscribedNotifications");
            List<Integer> ids = new ArrayList<>();
            for (int j = 0; j < subs.length(); j++) ids.add(subs.getJSONObject(j).getInt("id"));
            // Gives entries such as "6 [1, 2]", the team id followed by its subscribed category
            // ids.
            out.add(favourites.getJSONObject(i).getJSONObject("team").getInt("id") + " " + ids);
        }
        return String.join("; ", out);
    }

    private static List<String> teamTopics() {
        List<String> out = new ArrayList<>();
        // TreeSet sorts the topics so the result can be compared with ASHA_TOPICS. Topics of other
        // teams are filtered out.
        for (String t : new TreeSet<>(FirebaseMessaging.getInstance().getTopics())) {
            if (t.startsWith("bahariunited-") || t.startsWith("arushahighlanders-")) out.add(t);
        }
        return out;
    }
}
