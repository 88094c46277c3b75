/*
 * Shows the privacy policy text under its title, using InfoActivity's screen.
 */
package tz.co.soka.app.activity;

import tz.co.soka.app.R;

/**
 * The privacy policy.
 */
public class PrivacyPolicy extends InfoActivity {

    public PrivacyPolicy() {
        super(R.string.privacy_policy, R.string.info_privacy_text);
    }
}
