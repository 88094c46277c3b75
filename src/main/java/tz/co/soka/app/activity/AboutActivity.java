package tz.co.soka.app.activity;

import tz.co.soka.app.R;

/**
 * What the app is about.
 */
public class AboutActivity extends InfoActivity {

    public AboutActivity() {
        super(R.string.about, R.string.info_about_text);
    }
}
