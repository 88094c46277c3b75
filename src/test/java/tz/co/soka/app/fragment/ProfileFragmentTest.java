/*
 * Checks the profile ("more") tab of the home screen: each row starts its screen, the quiz asks
 * for a name first, and the language and theme choices are saved and restart the app.
 * ProfileSteps.home builds the home screen, and moreTab switches to the tab through the bottom
 * bar. The default locale is kept in a field and restored after each test, so a test that changes
 * it leaves no trace.
 */
package tz.co.soka.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import device.Device;
import tz.ac.eastc.soka.QuickFavSetupActivity;
import tz.co.soka.app.ProfileSteps;
import tz.co.soka.app.R;
import tz.co.soka.app.activity.AboutActivity;
import tz.co.soka.app.activity.ContactUsActivity;
import tz.co.soka.app.activity.MainActivity;
import tz.co.soka.app.activity.PrivacyPolicy;
import tz.co.soka.app.activity.QuizActivity;
import tz.co.soka.app.activity.SplashActivity;
import tz.co.soka.app.activity.TermsActivity;
import tz.co.soka.app.utils.Installation;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is created, before the test body runs, so restore can put
     * back a default locale the test changed.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
    }

    @Test
    public void eachRowOpensItsScreenAndTheQuizAsksForANameFirst() throws Exception {
        View more = moreTab(ProfileSteps.home(null));
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.terms, TermsActivity.class);
        screens.put(R.id.policy, PrivacyPolicy.class);
        screens.put(R.id.about, AboutActivity.class);
        screens.put(R.id.contact, ContactUsActivity.class);
        screens.put(R.id.notifications, QuickFavSetupActivity.class);
        // LinkedHashMap keeps insertion order, so the rows are clicked in the order listed. Each
        // click's intent is consumed before the next click.
        screens.forEach((row, screen) -> {
            more.findViewById(row).performClick();
            assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        });

        // a new user has no name: the quiz row asks for one and refuses an empty one
        more.findViewById(R.id.quiz).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_comment);
        // Submitting with the name field empty must show the username error, keep the dialog open
        // and start nothing.
        dialog.findViewById(R.id.buttonSubmit).performClick();
        Device.run(300);
        // The snackbar is shown in the dialog's window, so it is found through the dialog's decor
        // view and not the activity's.
        TextView snack = dialog.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.username_error), snack.getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        name.setText("Rehema Kweli");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        // With a name entered, the quiz starts after a short wait. Peeking leaves the intent in
        // place for the next line to read and remove.
        assertTrue(Device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        assertEquals(QuizActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The name must be stored on the server for this installation's id, and is read back as
        // "fname" through a fresh login.
        assertEquals("Rehema Kweli", ProfileSteps.login(Installation.id(app)).getString("fname"));
    }

    @Test
    public void theLanguageReRendersTheAppAndStaysForTheNextStart() {
        // Saves English as the language before the home screen is built, so the language dialog
        // opens with English checked.
        app.getSharedPreferences("tz.co.soka.app.prefs", 0).edit().putString("tz.co.soka.app.prefs.app_lan", "en").commit();
        MainActivity main = ProfileSteps.home(null);
        // The Swahili text is read through a context configured for Swahili, so the later check
        // does not depend on the app's current locale.
        String english = main.getString(R.string.more), swahili = inLanguage("sw").getString(R.string.more);
        moreTab(main).findViewById(R.id.change_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.englishLan)).isChecked());
        dialog.findViewById(R.id.swahiliLan).performClick();

        // Choosing Swahili finishes the home screen. launchNextStarted builds the activity it
        // started, which must then show Swahili text.
        assertTrue(main.isFinishing());
        Activity again = Device.launchNextStarted();
        assertEquals(MainActivity.class, again.getClass());
        assertEquals(swahili, again.getString(R.string.more));

        // the next start begins in the device's language; the splash applies the saved one
        RuntimeEnvironment.setQualifiers("en");
        assertEquals(english, app.getString(R.string.more));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(swahili, splash.getString(R.string.more));
    }

    @Test
    public void theThemeAppliesAndRestarts() {
        MainActivity main = ProfileSteps.home(null);
        moreTab(main).findViewById(R.id.change_theme).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No theme is saved in this test, yet dark is expected to be checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.dark)).isChecked());
        dialog.findViewById(R.id.light).performClick();

        // Picking light must turn the AppCompat night mode off, save "light" under the theme key,
        // and restart MainActivity.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("light", app.getSharedPreferences("tz.co.soka.app.prefs", 0).getString("tz.co.soka.app.prefs.app_theme", null));
        assertTrue(main.isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
    }

    /**
     * Taps the bottom bar's profile item and runs the device for 100 ms, so the fragment tagged
     * "profile" is attached before its view is read.
     */
    private static View moreTab(MainActivity main) {
        main.findViewById(R.id.profile).performClick();
        Device.run(100);
        return main.getSupportFragmentManager().findFragmentByTag("profile").getView();
    }

    /**
     * Copies the app's configuration and changes only the locale, so the returned context resolves
     * resources in that language with all other settings unchanged.
     */
    private Context inLanguage(String lang) {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(new Locale(lang));
        return app.createConfigurationContext(config);
    }
}
