/*
 * Shows one team in four swipeable tabs (info, matches, players, standing) under a collapsing
 * toolbar, with a banner ad added in code. The Team comes from the intent extra "team", and each
 * tab fragment is built from it. Its id is also returned to StandingFragment through
 * getIdsToHighlight. After the layout is set up, Picasso loads the team logo into target, whose
 * callback recolors the toolbar, tabs, action bar and status bar from the logo's vibrant color.
 */
package tz.co.soka.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.fragment.PlayersFragment;
import tz.co.soka.app.fragment.StandingFragment;
import tz.co.soka.app.fragment.TeamFragment;
import tz.co.soka.app.fragment.TeamMatchesFragment;
import tz.co.soka.app.fragment.TeamsFragment;
import tz.co.soka.app.model.Team;

public class TeamActivity extends AppCompatActivity implements StandingFragment.HighlightProvider {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Team mTeam;
    private TabLayout tabLayout;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, and a local one
     * could be collected before the logo arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ImageView imageView = findViewById(R.id.iv_logo);
            imageView.setImageBitmap(bitmap);

            Palette palette = Palette.from(bitmap).generate();
            Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
            // When Palette finds no vibrant swatch, the logo is shown but every color keeps its
            // layout default.
            if (vibrantSwatch != null) {
                ((CollapsingToolbarLayout) findViewById(R.id.toolbar_layout)).setContentScrimColor(vibrantSwatch.getRgb());
                ((CollapsingToolbarLayout) findViewById(R.id.toolbar_layout)).setBackgroundColor(vibrantSwatch.getRgb());
                tabLayout.setBackgroundColor(vibrantSwatch.getRgb());
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(vibrantSwatch.getRgb()));
                // Window.setStatusBarColor exists only from API 21, so older devices keep their
                // status bar color.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int red = (vibrantSwatch.getRgb() >> 16) & 0xFF;
                    int green = (vibrantSwatch.getRgb() >> 8) & 0xFF;
                    int blue = (vibrantSwatch.getRgb()) & 0xFF;

                    // Darkens each channel to 80% with integer division. For example 0x3399FF
                    // gives red 51→40, green 153→122 and blue 255→204, which is 0xFF287ACC.
                    red = (red * 4) / 5;
                    green = (green * 4) / 5;
                    blue = (blue * 4) / 5;

                    // The alpha byte is forced to 0xFF so the status bar color is always opaque.
                    int color = 0xff000000 | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);

                    Window window = getWindow();
                    window.setStatusBarColor(color);
                }
            }
        }

        // Nothing is done on failure. Because onPrepareLoad is also empty, the white placeholder
        // is never displayed either.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout mAdView = findViewById(R.id.adView);

        adsMob(mAdView);

        // The extra must be present: a null Team throws on getName in the next line.
        mTeam = (Team) getIntent().getSerializableExtra("team");
        getSupportActionBar().setTitle(mTeam.getName());

        // Create adapter for view pager
        ArrayList<String> items = new ArrayList<>();
        // The order added here is the tab order. getItem maps each title back to a fragment by
        // comparing strings, so the titles must stay distinct.
        items.add(getString(R.string.info));
        items.add(getString(R.string.matches));
        items.add(getString(R.string.players));
        items.add(getString(R.string.standing));
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), items);
        tabLayout = findViewById(R.id.tabs);

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout.setupWithViewPager(mViewPager);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "TEAM", null);
        // The logo field is a file name appended to a fixed image path.
        Picasso.get().load("http://api.footballapp.example/images/logo-teams/" + mTeam.getLogo())
                .placeholder(new ColorDrawable(Color.WHITE))
                .into(target);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ArrayList<String> getIdsToHighlight() {
        ArrayList<String> result = new ArrayList<>();
        result.add(mTeam.getId());
        return result;
    }

    /**
     * An inner, non-static class, so getItem can call getString and read mTeam.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        ArrayList<String> items = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<String> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            String name = items.get(position).toLowerCase();
            Log.v("ITEMSSSS", name);
            // Comparison is on lowercased localized titles. Each of the four titles added in
            // onCreate matches one branch, and only a title matching none falls through to
            // TeamsFragment.
            if (getString(R.string.info).toLowerCase().equals(name)) {
                return TeamFragment.newInstance(mTeam);
            } else if (getString(R.string.standing).toLowerCase().equals(name)) {
                return StandingFragment.newInstance("team", mTeam.getId());
            } else if (getString(R.string.matches).toLowerCase().equals(name)) {
                return TeamMatchesFragment.newInstance(mTeam);
            } else if (getString(R.string.players).toLowerCase().equals(name)) {
                return PlayersFragment.newInstance(mTeam);
            } else {
                return TeamsFragment.newInstance("1");
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels are shown in upper case whatever the case of the string resources.
            return items.get(position).toUpperCase();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a banner AdView in code, starts loading it and adds it full width to the given
     * container.
     */
    public void adsMob(LinearLayout mAdView){
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        mAdView.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
