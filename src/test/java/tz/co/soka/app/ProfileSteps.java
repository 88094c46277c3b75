package tz.co.soka.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import device.Device;
import tz.co.soka.app.activity.MainActivity;

/** Steps the profile and favourites tests share: the home screen as a user, the drawer, the server. */
public final class ProfileSteps {
    private ProfileSteps() {
    }

    /** The home screen of this install (null: a new one), once it has logged in and filled the drawer. */
    public static MainActivity home(String uuid) {
        if (uuid != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("tz.co.soka.app.prefs", 0).edit()
                    .putString("tz.co.soka.app.prefs.installation_id", uuid).commit();
        }
        return ready(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Waits until the activity's drawer lists the competitions (the favourite teams come with them). */
    public static <T extends Activity> T ready(T activity) {
        assertTrue(Device.runUntil(() -> drawer(activity).findItem(R.id.nav_all_competitions).getSubMenu().size() > 0, 15000));
        return activity;
    }

    public static Menu drawer(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** The titles of a drawer submenu (item_my_favorite, nav_all_competitions). */
    public static List<String> titles(Activity activity, int submenu) {
        Menu menu = drawer(activity).findItem(submenu).getSubMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /** Taps a drawer item and returns what the app started. */
    public static Intent tap(Activity activity, int item) {
        assertTrue(drawer(activity).performIdentifierAction(item, 0));
        Device.run(100);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The login's data for this install id, as the server answers it now. */
    public static JSONObject login(String uuid) throws Exception {
        return call("POST", "https://app.sports-backend.example/login", null, "{\"uuid\":\"" + uuid + "\"}").getJSONObject("data");
    }

    /**
     * One call to the server stand-in: body null for a GET (or a call without a body), a JSON body
     * when it starts with "{", else a form body; token null for none. Anything but 200 fails.
     */
    public static JSONObject call(String method, String url, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() != 200) throw new IOException(method + " " + url + " -> " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
