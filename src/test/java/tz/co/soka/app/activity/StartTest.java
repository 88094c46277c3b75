/*
 * Checks how the app starts on a Robolectric device. On its first launch MainActivity stores an
 * installation id and an access token, then shows the date pager on today. The splash routes a
 * notification's type to the news reader, the match screen, or the home screen with a dialog. The
 * home screen asks for an update only when the server reports a different version. The
 * stub.current_version system property sets that version for one test and is cleared after every
 * test, so it does not carry over. Splash timing is checked by idling the main looper for set
 * durations.
 */
package tz.co.soka.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.utils.Installation;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @After
    public void serverVersion() {
        System.clearProperty("stub.current_version");
    }

    @Test
    public void firstLaunchLogsInThenOpensTheMatchDateNearestToday() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for up to 15 seconds until the pager exists and has an adapter. Both are checked,
        // because either may still be missing.
        assertTrue(Device.runUntil(() -> pager(main) != null && pager(main).getAdapter() != null, 15000));

        SharedPreferences prefs = main.getSharedPreferences("tz.co.soka.app.prefs", 0);
        String uuid = Installation.id(main);
        // The installation id is saved under the uuid key, so it can be matched with the token the
        // server issued for that id.
        assertEquals(uuid, prefs.getString("tz.co.soka.app.prefs.uuid", null));
        // the stand-in gives each install its own token and answers the dates only to it
        assertEquals(stubserver.Store.token(uuid), prefs.getString("tz.co.soka.app.prefs.access_token", null));
        ViewPager pager = pager(main);
        // The current page carries the today title, and there are more than three pages in all.
        assertEquals(main.getString(R.string.today), pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertTrue(pager.getAdapter().getCount() > 3);
    }

    @Test
    public void aNewsNotificationOpensTheArticle() {
        Intent next = routeSplash("news", "12");
        // A news notification yields an intent for the reader, with item_id passed on as the id
        // extra.
        assertEquals(ReadNewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("id"));
    }

    @Test
    public void aMatchNotificationOpensTheMatch() {
        Intent next = routeSplash("match", "19");
        assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("19", next.getStringExtra("id"));
    }

    @Test
    public void anyOtherNotificationShowsItsTitleAndBodyOnTheHomeScreen() {
        Intent next = routeSplash("general", null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The title and body given to the splash reach the home screen through this routed intent.
        // Building the activity with it shows them in a dialog.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Kick-off moved", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Now at 18:00", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aServerVersionOtherThanTheAppsAsksForTheUpdate() {
        // The property makes the server answer 9.9.9, a version that differs from the app's own.
        System.setProperty("stub.current_version", "9.9.9");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for an appcompat AlertDialog, whose positive button must read the update string.
        assertTrue(Device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 15000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void theSameVersionAsksNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Device.runUntil(() -> pager(main) != null, 15000));
        // After the pager appears, another 1.5 seconds pass so that a late version check has time
        // to show a dialog. No dialog may exist afterwards.
        Device.run(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSplashRoutesOnceAfterARotationAndNotAtAllAfterBack() {
        ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The splash is recreated one second in, as a rotation would do, while its routing delay
        // is still pending.
        rotated.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Each getNextStartedActivity call takes one started intent off the queue. The null here
        // proves that the recreated splash routed only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        // Back is pressed, then the splash is torn down. Even after 2 seconds more, nothing may
        // have been started.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static ViewPager pager(MainActivity main) {
        // Looked up again on each call, because the pager may not be in the layout yet.
        return main.findViewById(R.id.view_pager);
    }

    /**
     * Launches the splash as a notification would, with type, item_id, title and body, and returns
     * the intent the splash starts.
     */
    private static Intent routeSplash(String type, String itemId) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("type", type).putExtra("item_id", itemId)
                .putExtra("title", "Kick-off moved").putExtra("body", "Now at 18:00");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // the splash stays for 1800 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The splash is still open at 1700 ms and finishing by 1800 ms, which pins its delay
        // between those two bounds.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
