package tz.co.soka.app.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import device.Device;
import tz.co.soka.app.ProfileSteps;
import tz.co.soka.app.R;

/** Test helpers for the match screens: a logged-in install, the match screen and its tabs. */
public final class MatchScreens {
    private static final List<ActivityController<MatchActivity>> OPENED = new ArrayList<>();

    private MatchScreens() {
    }

    /** Logs this install in as the app does on its first start (MainActivity), as the user of uuid. */
    public static void login(String uuid) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit()
                .putString("tz.co.soka.app.prefs.installation_id", uuid).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Device.runUntil(() -> app.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE)
                .getString("tz.co.soka.app.prefs.access_token", null) != null, 15000));
    }

    /** A fresh user of the stand-in. */
    public static void login() {
        login("test-" + UUID.randomUUID());
    }

    /** The match screen opened with the "id" extra, once its tabs are there. */
    public static MatchActivity open(String id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), MatchActivity.class).putExtra("id", id));
    }

    public static MatchActivity open(Intent intent) {
        ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class, intent).setup();
        OPENED.add(controller);
        MatchActivity activity = controller.get();
        assertTrue(Device.runUntil(() -> pager(activity).getAdapter() != null, 15000));
        return activity;
    }

    /** Closes the match screens opened in this test: a live match's refresh would reach later tests. */
    public static void close() {
        while (!OPENED.isEmpty()) {
            ActivityController<MatchActivity> controller = OPENED.remove(0);
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    public static ViewPager pager(MatchActivity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    /** Selects the tab titled with this string and returns its fragment once its view exists. */
    public static <T extends Fragment> T tab(MatchActivity activity, int title, Class<T> type) {
        ViewPager pager = pager(activity);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getPageTitle(i).toString().equals(activity.getString(title).toUpperCase())) pager.setCurrentItem(i);
        }
        Device.runUntil(() -> fragment(activity, type) != null && fragment(activity, type).getView() != null, 5000);
        return fragment(activity, type);
    }

    private static <T extends Fragment> T fragment(MatchActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** A call to the stand-in as this install (its Bearer token); body null for a GET, else a POST. */
    public static JSONObject call(String url, String body) throws Exception {
        return ProfileSteps.call(body == null ? "GET" : "POST", url, RuntimeEnvironment.getApplication()
                .getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE)
                .getString("tz.co.soka.app.prefs.access_token", null), body);
    }
}
