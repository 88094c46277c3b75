/*
 * Shows the full list of competitions. onCreate sets the layout and a toolbar with the up arrow
 * enabled, then places a competitionsFragment in the content container, on a first start only. A
 * tap on the up arrow goes back the same way the back key does.
 */
package tz.co.soka.app.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tz.co.soka.app.R;
import tz.co.soka.app.fragment.competitionsFragment;

/**
 * All competitions, as the list of competitionsFragment under a toolbar.
 */
public class CompetitionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitions_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.competitions);

        // The fragment is added once; after a recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, competitionsFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the toolbar's up arrow reports. Returning true marks the tap
        // as handled, and every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
