/*
 * Drives the profile screen under Robolectric. The first test reaches it by tapping the home
 * screen's profile item, checks the seeded user's name, initial and favourite teams, then has a
 * blank name refused and a padded one saved both locally and on the server. The second test opens
 * the screen from a home built with no user and expects empty fields. The first test renames the
 * seeded user back in a finally block, because later tests log in as that same user.
 */
package tz.co.soka.app.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import device.Device;
import stubserver.Store;
import tz.co.soka.app.ProfileSteps;
import tz.co.soka.app.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void showsTheNameAndUpdatesItOnTheServerWithTheFavouriteTeamsOnceEach() throws Exception {
        MainActivity main = ProfileSteps.home("seed-user-asha");
        // ProfileSteps.tap returns the intent that the navigation item starts, and that intent
        // builds the real ProfileActivity, so the extras are the ones the app itself passes.
        ProfileActivity profile = ProfileSteps.ready(Robolectric.buildActivity(ProfileActivity.class,
                ProfileSteps.tap(main, R.id.nav_profile)).setup().get());
        EditText name = profile.findViewById(R.id.username);
        assertEquals("Asha", name.getText().toString());
        // The avatar's content description is the first letter of the name shown in the field.
        assertEquals("A", profile.findViewById(R.id.dp).getContentDescription());
        assertEquals(Arrays.asList("Bahari United", "Arusha Highlanders"), ProfileSteps.titles(profile, R.id.item_my_favorite));

        // A name made only of spaces is treated as empty, so the click is refused with the
        // write-username toast.
        name.setText("   ");
        profile.findViewById(R.id.btnUpdate).performClick();
        assertEquals(profile.getString(R.string.write_username_msg), ShadowToast.getTextOfLatestToast());

        try {
            // The spaces around the name are trimmed: the field holds " Zawadi ", but the name is
            // stored and shown as Zawadi and the initial becomes Z.
            name.setText(" Zawadi ");
            profile.findViewById(R.id.btnUpdate).performClick();
            // The update runs asynchronously, so the test polls for up to 5000 ms for the success
            // toast before asserting.
            Device.runUntil(() -> profile.getString(R.string.name_update_msg).equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertEquals(profile.getString(R.string.name_update_msg), ShadowToast.getTextOfLatestToast());
            assertEquals("Z", profile.findViewById(R.id.dp).getContentDescription());
            assertEquals("Zawadi", profile.getSharedPreferences("tz.co.soka.app.prefs", 0).getString("tz.co.soka.app.prefs.user_name", null));
            // A fresh login reads fname back from the server, which proves the rename reached the
            // server and did not only change the local preferences.
            assertEquals("Zawadi", ProfileSteps.login("seed-user-asha").getString("fname"));
        } finally {
            // This runs even when an assertion above fails, so the seeded user always gets their
            // original name back for other tests.
            ProfileSteps.call("PUT", "https://app.sports-backend.example/users/1", Store.token("seed-user-asha"), "{\"username\":\"Asha\"}");
        }
    }

    @Test
    public void aNewUserHasNoNameYet() {
        MainActivity main = ProfileSteps.home(null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, ProfileSteps.tap(main, R.id.nav_profile)).setup().get();
        // With no user, both the name field and the initial are empty strings rather than a
        // placeholder.
        assertEquals("", ((EditText) profile.findViewById(R.id.username)).getText().toString());
        assertEquals("", profile.findViewById(R.id.dp).getContentDescription());
    }
}
