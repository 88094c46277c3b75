package tz.co.soka.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on the first call and kept in the app's preferences, so it stays the same
 * until the app's data is cleared. The login sends it as the uuid.
 */
public class Installation {

    private static final String KEY = "tz.co.soka.app.prefs.installation_id";

    public static synchronized String id(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
