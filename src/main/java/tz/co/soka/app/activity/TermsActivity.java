/*
 * Shows the terms of use text under its title, using InfoActivity's screen.
 */
package tz.co.soka.app.activity;

import tz.co.soka.app.R;

/**
 * The terms of use.
 */
public class TermsActivity extends InfoActivity {

    public TermsActivity() {
        super(R.string.terms, R.string.info_terms_text);
    }
}
