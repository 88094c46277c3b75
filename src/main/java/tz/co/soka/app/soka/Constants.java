package tz.co.soka.app.soka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide helpers: the legacy API's address, the app language and the server time texts.
 */
public class Constants {

    private static final String SERVER_URL = "http://api.sportsapp.example/api/";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * The legacy API's URL for path, e.g. "teams/1".
     */
    public static String getServerUrl(Context context, String path) {
        return SERVER_URL + path;
    }

    /**
     * Applies the saved language ("sw" when none is saved) to the app's resources, so the screens
     * created from now on use it.
     */
    public static void switchLanguage(Context context) {
        String lang = context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE)
                .getString("tz.co.soka.app.prefs.app_lan", "sw");
        applyLocale(context, lang);
    }

    /**
     * Applies lang ("en" or "sw") and restarts the activity so it is drawn again in that language.
     * Saving the choice is left to the caller.
     */
    public static void setLanguage(Activity activity, String lang) {
        applyLocale(activity, lang);
        restartActivity(activity);
    }

    /**
     * Finishes the activity and starts it again with the same intent.
     */
    public static void restartActivity(Activity activity) {
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * A server time to the time the app keeps and shows: "yyyy-MM-dd HH:mm:ss" in local time, the
     * form Match and nicefy read. The server already sends local time, so a valid value comes back
     * normalised; text that does not parse comes back unchanged.
     */
    public static String dateFormat(String serverTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.US);
            return format.format(format.parse(serverTime));
        } catch (ParseException e) {
            return serverTime;
        }
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" local time as a relative text in the current language, e.g.
     * "5 minutes ago", "2 days ago", then the date itself after a week. Text that does not parse
     * comes back unchanged.
     */
    public static String nicefy(String time) {
        try {
            long millis = new SimpleDateFormat(TIME, Locale.US).parse(time).getTime();
            return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Sets lang on the given context's and the application's resources and as the default locale,
     * which the date texts use.
     */
    private static void applyLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(),
                context.getApplicationContext().getResources()}) {
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
