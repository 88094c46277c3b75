package tz.co.soka.app.utils;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeHelper {

    /**
     * "light" turns night mode off; any other value ("dark") turns it on.
     */
    public static void applyTheme(String theme) {
        AppCompatDelegate.setDefaultNightMode(theme.equals("light")
                ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
    }
}
