package tz.co.soka.app.activity;

import tz.co.soka.app.R;

/**
 * How to reach the team.
 */
public class ContactUsActivity extends InfoActivity {

    public ContactUsActivity() {
        super(R.string.contact_us, R.string.info_contact_text);
    }
}
