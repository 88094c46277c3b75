/*
 * Shows one competition received through the intent. It loads a banner ad, sets the toolbar title
 * and picks its content by competition type. Leagues and cups get a five-item bottom bar: each tap
 * highlights the tapped icon and swaps the fragment in the content container. Every other type
 * shows only the friendly matches view, with the bar and its divider hidden.
 */
package tz.co.soka.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.fragment.CategoryNewsFragment;
import tz.co.soka.app.fragment.CompetitionMatchesFragment;
import tz.co.soka.app.fragment.DataCallback;
import tz.co.soka.app.fragment.FriendlyMatchesFragment;
import tz.co.soka.app.fragment.ScorersFragment;
import tz.co.soka.app.fragment.StandingFragment;
import tz.co.soka.app.fragment.TeamsFragment;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.NewsCategory;

public class CompetitionActivity extends AppCompatActivity implements DataCallback, View.OnClickListener {

    private LinearLayout ly;

    /**
     * Read once in onCreate. It supplies the id, name, type and round used to build every
     * fragment.
     */
    private Competition competition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);

        // The intent must carry a "competition" extra, because it is dereferenced at once on the
        // next line.
        competition = (Competition) getIntent().getSerializableExtra("competition");

        Log.d("COMP_ID", competition.getId());
        Log.v("COMP_TYPE", competition.getType().toString());

        // The found view is passed as the LinearLayout parameter that adsMob declares.
        adsMob(findViewById(R.id.adView));

        prepareView();

        setSupportActionBar(findViewById(R.id.toolbar));
        // Zero elevation removes the toolbar shadow.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(competition.getName());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "COMPETITION", null);
    }

    /**
     * this method will prepare view based on the type of competition. Leagues and cups get the bottom navigation
     * with their matches, every other type only loads the friendly matches view
     */
    private void prepareView(){
        Fragment fragment;
        FragmentTransaction transaction;
        // Any type other than LEAGUE or CUP takes this branch, so new types get the friendly
        // matches view by default.
        if (competition.getType() != Competition.Type.LEAGUE && competition.getType() != Competition.Type.CUP) {
            findViewById(R.id.view).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigationView).setVisibility(View.GONE);

            fragment = FriendlyMatchesFragment.newInstance(competition);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            // commitAllowingStateLoss lets the swap go through even when state has already been
            // saved.
            transaction.commitAllowingStateLoss();
        } else {
            findViewById(R.id.nav_standing).setOnClickListener(this);
            findViewById(R.id.nav_scorers).setOnClickListener(this);
            findViewById(R.id.nav_teams).setOnClickListener(this);
            findViewById(R.id.nav_matches).setOnClickListener(this);
            findViewById(R.id.nav_news).setOnClickListener(this);

            // set matches nav item to default active color
            ImageView matchesIcon = findViewById(R.id.navigation_matches);
            matchesIcon.setImageResource(R.drawable.michezo_selected);

            // This first matches fragment is added without a tag, so the first tap on the matches
            // item builds a new one.
            fragment = CompetitionMatchesFragment.newInstance(competition.getId(), competition.getCompetitionRound(), competition);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public JSONObject getData() {
        // Always returns null to fragments that ask this activity for data.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Icons are updated before the fragment is chosen, using the same view id.
        changeBottomIconColorState(v.getId());

        String tag;
        Fragment fragment;

        Fragment tempFragment ;
        int id = v.getId();
        if (id == R.id.nav_standing) {
            tag = "standing";
            // Each branch reuses a fragment found under its tag and otherwise creates one.
            tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (tempFragment != null)
                fragment = tempFragment;
            else
                fragment = StandingFragment.newInstance("competitions", competition.getId());
        } else if (id == R.id.nav_scorers) {
            tag = "scorers";
            tempFragment = getSupportFragmentManager().findFragmentByTag(tag);

            if (tempFragment != null)
                fragment = tempFragment;
            else
                fragment  = ScorersFragment.newInstance(competition.getId());
        } else if (id == R.id.nav_news) {
            tag = "news";
            tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (tempFragment != null)
                fragment = tempFragment;
            else
                fragment = CategoryNewsFragment.newInstance(new NewsCategory(competition.getId(), competition.getName()), "competition");
        } else if (id == R.id.nav_teams) {
            tag = "teams";
            tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (tempFragment != null)
                fragment = tempFragment;
            else
                fragment = TeamsFragment.newInstance(competition.getId());
        } else {
            tag = "matches";
            tempFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (tempFragment != null)
                fragment = tempFragment;
            else
                fragment = CompetitionMatchesFragment.newInstance(competition.getId(), competition.getCompetitionRound(), competition);
        }

        if (fragment == null)
            return;

        // Tagging on replace lets the lookups above find the fragment now in the container when
        // the same item is tapped again.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * this method resets all bottom navigation icons and then shows the selected icon
     * for the navigation item that was clicked
     * @param navItemId id of the clicked navigation item
     */
    void changeBottomIconColorState(int navItemId) {
        Log.d("CALLED_THIS", "ID: " + navItemId);

        ImageView standingIcon = findViewById(R.id.navigation_standing);
        standingIcon.setImageResource(R.drawable.ic_dashboard_white_24dp);

        ImageView scorersIcon = findViewById(R.id.navigation_scorers);
        scorersIcon.setImageResource(R.drawable.ic_players);

        ImageView newsIcon = findViewById(R.id.navigation_news);
        newsIcon.setImageResource(R.drawable.ic_news_);

        ImageView matchesIcon = findViewById(R.id.navigation_matches);
        matchesIcon.setImageResource(R.drawable.ic_michezo);

        ImageView teamsIcon = findViewById(R.id.navigation_teams);
        teamsIcon.setImageResource(R.drawable.ic_teams);

        if (navItemId == R.id.nav_standing) {

            standingIcon.setImageResource(R.drawable.standing_selected);

        } else if (navItemId == R.id.nav_scorers) {

            scorersIcon.setImageResource(R.drawable.player_selected);

        } else if (navItemId == R.id.nav_news) {

            newsIcon.setImageResource(R.drawable.news_selected);

        } else if (navItemId == R.id.nav_teams) {

            teamsIcon.setImageResource(R.drawable.ic_teams_selected);

        } else if (navItemId == R.id.nav_matches) {

            matchesIcon.setImageResource(R.drawable.michezo_selected);

        }
    }

    /**
     * Load an AdMob banner ad into the linear layout
     * @param linearLayout
     */
    public void adsMob(LinearLayout linearLayout) {
        // Each call builds a new banner-sized AdView and appends it to the given layout.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
        // The ad spans the full width of the layout and takes its own height.
        linearLayout.addView(mAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

}
