/*
 * Base for the plain text screens. Each subclass passes a title and a text string resource to the
 * constructor. onCreate shows the title in the toolbar and the text in the info_text view, and the
 * up arrow goes back as the back key does.
 */
package tz.co.soka.app.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tz.co.soka.app.R;

/**
 * A plain screen of text under a toolbar with an up arrow: About, Contact us, Terms, Privacy policy.
 */
public abstract class InfoActivity extends AppCompatActivity {

    /**
     * String resource ids, fixed at construction and read only in onCreate, so both must name
     * existing string resources.
     */
    private final int title;
    private final int text;

    /**
     * Reached only through the subclasses' no-argument constructors, which the system uses when it
     * creates the activity.
     */
    protected InfoActivity(int title, int text) {
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        ((TextView) findViewById(R.id.info_text)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
