/*
 * Tests the home screen's navigation drawer for a seeded user. The test checks the user's
 * favourite items, that each navigation item yields an intent for its screen (with a serialized
 * team or competition where one applies), and that the language and theme items open dialogs. It
 * also checks that the News link resolves to MainActivity and that, once launched, MainActivity
 * shows the News fragment and title. Device.boot runs before the test.
 */
package tz.co.soka.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import device.Device;
import tz.ac.eastc.soka.QuickFavSetupActivity;
import tz.co.soka.app.ProfileSteps;
import tz.co.soka.app.R;
import tz.co.soka.app.activity.AboutActivity;
import tz.co.soka.app.activity.CompetitionActivity;
import tz.co.soka.app.activity.CompetitionsActivity;
import tz.co.soka.app.activity.ContactUsActivity;
import tz.co.soka.app.activity.MainActivity;
import tz.co.soka.app.activity.ProfileActivity;
import tz.co.soka.app.activity.QuizActivity;
import tz.co.soka.app.activity.TeamActivity;
import tz.co.soka.app.activity.TeamsActivity;
import tz.co.soka.app.fragment.NewsFragment;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.Team;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {
    @Before
    public void boot() throws Exception {
        // Resets static FileProvider and AppCompat state and installs the content providers,
        // because Robolectric builds a new app for each test while that static state would
        // otherwise carry over.
        Device.boot();
    }

    @Test
    public void everyDrawerItemOpensItsScreen() {
        MainActivity main = ProfileSteps.home("seed-user-asha");
        // The user's favourites must appear in this order under the favourites item.
        assertEquals(Arrays.asList("Bahari United", "Arusha Highlanders"), ProfileSteps.titles(main, R.id.item_my_favorite));
        // The intent that tap returns is checked for its target class and for the serialized model
        // in its extras.
        Intent team = ProfileSteps.tap(main, 26102610 + 1);
        assertEquals(TeamActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("9", ((Team) team.getSerializableExtra("team")).getId());
        Intent competition = ProfileSteps.tap(main, 14011995);
        assertEquals(CompetitionActivity.class.getName(), competition.getComponent().getClassName());
        assertEquals("1", ((Competition) competition.getSerializableExtra("competition")).getId());

        // A LinkedHashMap keeps the insertion order, so the items are tapped in a fixed order and
        // a failure can be repeated.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_competitions, CompetitionsActivity.class);
        screens.put(R.id.nav_teams, TeamsActivity.class);
        screens.put(R.id.nav_quiz, QuizActivity.class);
        screens.put(R.id.nav_about, AboutActivity.class);
        screens.put(R.id.nav_contact, ContactUsActivity.class);
        screens.put(R.id.nav_manage_fav_teams, QuickFavSetupActivity.class);
        screens.put(R.id.nav_profile, ProfileActivity.class);
        screens.forEach((item, screen) -> assertEquals(screen.getName(), ProfileSteps.tap(main, item).getComponent().getClassName()));

        // These two items open a dialog in place. The test checks that the latest dialog is
        // showing and holds a view that only that dialog has.
        for (int item : new int[]{R.id.nav_language, R.id.nav_theme}) {
            ProfileSteps.drawer(main).performIdentifierAction(item, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.findViewById(item == R.id.nav_language ? R.id.englishLan : R.id.light));
            // Dismissing the dialog stops it from being the open dialog when the next item is
            // checked.
            dialog.dismiss();
        }

        // the News link resolves to the home screen, which opens its News tab
        Intent link = ProfileSteps.tap(main, R.id.nav_news);
        // Resolving through the package manager follows whatever activity the manifest maps the
        // link to.
        ResolveInfo target = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        // The activity is built from the link itself, aimed at the resolved class, so it receives
        // whatever the link carries.
        MainActivity news = ProfileSteps.ready(Robolectric.buildActivity(MainActivity.class,
                link.setClassName(main, target.activityInfo.name)).setup().get());
        // Runs the looper with the clock moving for up to 5 s of real time, because the fragment
        // may only be added after queued work runs.
        assertTrue(Device.runUntil(() -> news.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NewsFragment, 5000));
        assertEquals(main.getString(R.string.news), news.getSupportActionBar().getTitle().toString());
    }
}
