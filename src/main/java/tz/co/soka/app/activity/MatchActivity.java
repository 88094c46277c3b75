/*
 * Shows one football match: a header with the teams, the score or kick-off, and the stadium, plus
 * a tabbed pager of fragments, all refreshed from a server endpoint. The match arrives either as a
 * serialized extra or only as an id, taken from an extra or from the last path segment of the
 * launch URI. Either way fetchMatch sends a Volley GET whose reply lands in onResponse, which
 * rebuilds mMatch from the JSON, redraws the header through initViews and rebuilds the tabs. The
 * parsed reply is kept in data for fragments to read through getData. A live match is re-fetched
 * every 60 seconds, and a notify menu item toggles a push-topic subscription mirrored in a local
 * database row and a preference flag.
 */
package tz.co.soka.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.databases.DBHelper;
import tz.co.soka.app.fragment.CommentFragment;
import tz.co.soka.app.fragment.DataCallback;
import tz.co.soka.app.fragment.LineupsFragment;
import tz.co.soka.app.fragment.MatchEventsFragment;
import tz.co.soka.app.fragment.PastMatchesFragment;
import tz.co.soka.app.fragment.RoundMatchesFragment;
import tz.co.soka.app.fragment.StandingFragment;
import tz.co.soka.app.model.Comment;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MyDateFormats;
import tz.co.soka.app.utils.Share;
import tz.co.soka.app.utils.UnitsUtil;

/**
 * The activity is itself the success and error listener for every fetchMatch request, and it
 * serves fragments through DataCallback (the last parsed reply) and HighlightProvider (the two
 * team ids).
 */
public class MatchActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener<String>,
        DataCallback, SwipeRefreshLayout.OnRefreshListener, StandingFragment.HighlightProvider {

    /**
     * Replaced on every successful reply, so the tab set follows the latest competition type and
     * lineup flag.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private String fname;
    /**
     * Replaced wholesale by onResponse, so anything that captured an earlier instance keeps
     * pointing at that older object.
     */
    private Match mMatch;
    private Comment mComment;
    /**
     * Local database holding one row per subscribed match id; checkSubscription reads it, and
     * matchSubscription inserts or deletes the row.
     */
    private DBHelper mydb;
    /**
     * Last reply parsed by onResponse; it stays null until the first successful response, and
     * fragments read it through getData.
     */
    private JSONObject data;
    private String userid;
    /**
     * Created lazily by whichever fetch runs first and shared by both fetch methods; onDestroy
     * cancels its requests and stops it.
     */
    private RequestQueue requestQueue;
    /**
     * Holds at most one live polling schedule, because setupLiveCoverage shuts down the previous
     * one before creating a new one.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Passed through Integer.parseInt before every database call, so those paths need a numeric id
     * or they throw NumberFormatException.
     */
    private String matchId;
    /**
     * Captured in onCreateOptionsMenu; item 0 is treated as the notify item by checkSubscription
     * and by both subscription callbacks.
     */
    private Menu menu;
    private AlertDialog dialog;
    /**
     * Only initialised in the branch where a full Match extra was supplied.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Played on the notify menu view after a successful subscribe.
     */
    private Animation shake;
    /**
     * Looked up again on each menu selection, so the subscribe callback has a view to animate.
     */
    private View menuItemView;
    SharedPreferences pref;

    /**
     * Read once in onCreate and handed unchanged to MatchEventsFragment when the events tab is
     * built.
     */
    private boolean match_key;

    /**
     * Sets up the toolbar, database, preferences, ad banner and refresh layout before touching the
     * match, because fetchMatch immediately calls swipeRefreshLayout.setRefreshing and would fail
     * if the layout were not yet assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar arrow goes through onBackPressed, so it ends on MainActivity just like the
        // system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mydb = new DBHelper(this);
        pref = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE);
        match_key = pref.getBoolean("tz.co.soka.app.prefs.match_key", false);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Null when the screen is opened by id or by link rather than with a full Match object.
        mMatch = (Match) getIntent().getSerializableExtra("match");
        LinearLayout linearLayout = findViewById(R.id.adView);

        // The banner is built in code, loaded, and then added to the adView container so it fills
        // it.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        linearLayout.addView(mAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // The spinner starts 10dp from the top and settles at 200dp, converted to pixels for this
        // display.
        swipeRefreshLayout.setProgressViewOffset(false, ((int) UnitsUtil.dp2px(10f, this)),
                (int) UnitsUtil.dp2px(200f, this));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        // Pulling is disabled, so the spinner only appears from code; onRefresh then fetches only
        // while a refresh is already showing.
        swipeRefreshLayout.setEnabled(false);

        // Without a Match object the id comes from the "id" extra if present, otherwise from the
        // intent data URI. A placeholder Match holding only that id is kept until the reply
        // arrives, and initViews is not called because the teams are still unknown.
        if (mMatch == null) {
            Intent intent = getIntent();
            Uri data = intent.getData();
            matchId = (getIntent().getStringExtra("id") != null) ? getIntent().getStringExtra("id") :
                    data.getLastPathSegment();
            mMatch = new Match();
            mMatch.setId(matchId);
            this.fetchMatch(matchId);
            setmMatch(mMatch);
        } else {
            // With a full match the header is drawn at once from the extra and then refreshed from
            // the server; analytics, the dark theme and the toolbar colour are applied only in
            // this branch.
            matchId = mMatch.getId();
            initViews(mMatch);
            fetchMatch(mMatch.getId());

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setCurrentScreen(this, "MATCH", null);

            getTheme().applyStyle(R.style.AppTheme_NoActionBar_Dark, true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#313131")));
            // setStatusBarColor exists from API 21, so older devices keep their default status
            // bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#111111"));
            }
        }
    }

    /**
     * A played match hides the notify item. Otherwise, whether a database row exists for matchId
     * decides the bell icon and sets the "unsubscribed" flag, and that flag later makes
     * matchSubscription choose the subscribe or the unsubscribe dialog. It needs menu, so it only
     * runs after onCreateOptionsMenu.
     */
    private void checkSubscription() {
        if (mMatch.getStatus() != null && mMatch.getStatus() == Match.Status.PLAYED) {
            menu.getItem(0).setVisible(false);
        } else {
            Cursor res = mydb.getData(Integer.parseInt(matchId));
            // No rows means this match is not subscribed, so the flag becomes "yes" and the plain
            // notify icon is shown.
            if (res.getCount() == 0) {

                SharedPreferences sharedPref = getSharedPreferences("soka", Context.MODE_PRIVATE);

                // putting key value pairs into the editor
                sharedPref.edit().putString("unsubscribed", "yes").apply();
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.notify_match));
            } else {
                SharedPreferences sharedPref = getSharedPreferences("soka", Context.MODE_PRIVATE);

                // putting key value pairs into the editor
                sharedPref.edit().putString("unsubscribed", "no").apply();
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this,
                        R.drawable.ic_notifications_active_black_24dp));
            }
        }
    }

    /**
     * Writes the header from the given match. The parameter shadows the field, so the logo click
     * listeners open TeamActivity with the teams of the match passed to this call, and each call
     * replaces them. A played or live match shows "home - away" with a status label; for example,
     * a live 2 and 1 shows "2 - 1" and "LIVE". Any other status shows the kick-off text and hides
     * the label.
     */
    private void initViews(final Match mMatch) {

        Log.v("MATCH_IDDDDD", "HOME_SCORE: " + mMatch.getHomeScore() + " AWAY_SCORE: " + mMatch.getAwayScore());

        ((TextView) findViewById(R.id.tv_home_team_name)).setText(mMatch.getHomeTeam().getShortName());
        ((TextView) findViewById(R.id.tv_away_team_name)).setText(mMatch.getAwayTeam().getShortName());

        // This overwrites tv_status, including any minute that showCurMin wrote before this call.
        if (mMatch.getStatus() == Match.Status.PLAYED || mMatch.getStatus() == Match.Status.LIVE) {
            ((TextView) findViewById(R.id.tv_time_or_score)).setText(MessageFormat.format("{0} - {1}",
                    mMatch.getHomeScore(),
                    mMatch.getAwayScore()));
            ((TextView) findViewById(R.id.tv_status)).setText(mMatch.getStatus() == Match.Status.LIVE ? "LIVE" : "FT");
            findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.tv_time_or_score)).setText(mMatch.getKickOff());
            findViewById(R.id.tv_status).setVisibility(View.GONE);
        }

        // Each logo URL is the team-logo base path followed by the team's logo file name; the
        // shield placeholder shows while the image loads.
        Picasso.get().load("http://api.football.example/images/logo-teams/" + mMatch.getAwayTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into(((ImageView) findViewById(R.id.iv_away_team_logo)));

        Picasso.get().load("http://api.football.example/images/logo-teams/" + mMatch.getHomeTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into(((ImageView) findViewById(R.id.iv_home_team_logo)));

        findViewById(R.id.iv_home_team_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent teamIntent = new Intent(MatchActivity.this, TeamActivity.class);
                teamIntent.putExtra("team", mMatch.getHomeTeam());
                startActivity(teamIntent);
            }
        });

        findViewById(R.id.iv_away_team_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent teamIntent = new Intent(MatchActivity.this, TeamActivity.class);
                teamIntent.putExtra("team", mMatch.getAwayTeam());
                startActivity(teamIntent);
            }
        });

    }

    public Match getmMatch() {
        return mMatch;
    }

    public void setmMatch(Match mMatch) {

        this.mMatch = mMatch;
    }

    /**
     * Shows the spinner and sends a GET for the match by id, with the id URI-encoded so it stays
     * one path segment. Both the reply and the error come back to this activity.
     */
    private void fetchMatch(String mid) {
        swipeRefreshLayout.setRefreshing(true);
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://app.football.example/matches/" + Uri.encode(mid),
                this, this) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                String token = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE)
                        .getString("tz.co.soka.app.prefs.access_token", null);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        // 60-second timeout and zero retries, so a failed request reports its error once with no
        // repeated attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // reuse one queue so repeated refreshes don't leave idle dispatcher threads behind
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * Failure only stops the spinner; the header and tabs from the last good reply stay on screen.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Stores the reply in data and stops the spinner before parsing. Nothing else happens unless
     * the status is "ok". Any missing key ends in the catch block, which stops the spinner again
     * and leaves the screen as it was.
     */
    @Override
    public void onResponse(String response) {
        try {
            data = new JSONObject(response);
            Log.v("Match_details", data.toString());
            swipeRefreshLayout.setRefreshing(false);

            if (data.getString("status").equals("ok")) {

                // A stadium name equal to the text "null" is skipped, so the header never shows
                // that literal word.
                if ((data.getJSONObject("data").getJSONObject("stadium") != null) &&
                        !(data.getJSONObject("data").getJSONObject("stadium").getString("name").equals("null"))) {

                    mMatch.setStadium(data.getJSONObject("data").getJSONObject("stadium").getString("name"));

                    ((TextView) findViewById(R.id.tv_stadium)).setText(data.getJSONObject("data")
                            .getJSONObject("stadium").getString("name"));
                }

                // "stage" wins over "round" when the key exists; for example, round "5" with stage
                // "Final" gives "Final".
                String round = data.getJSONObject("data").optString("round");
                if (data.getJSONObject("data").has("stage")) {
                    round = data.getJSONObject("data").optString("stage");
                }
                mMatch.setRound(round);

                // The match is rebuilt from the reply, and anything not passed here is lost from
                // the old instance; that is why time, competition id and scores are set straight
                // afterwards.
                mMatch = new Match(data.getJSONObject("data").getString("id"),
                        new Team(data.getJSONObject("data").getJSONObject("homeTeam").getString("id"),
                                data.getJSONObject("data").getJSONObject("homeTeam").getString("name"),
                                data.getJSONObject("data").getJSONObject("homeTeam").optString("abbr"),
                                data.getJSONObject("data").getJSONObject("homeTeam").getString("logo")),
                        new Team(data.getJSONObject("data").getJSONObject("awayTeam").getString("id"),
                                data.getJSONObject("data").getJSONObject("awayTeam").getString("name"),
                                data.getJSONObject("data").getJSONObject("awayTeam").optString("abbr"),
                                data.getJSONObject("data").getJSONObject("awayTeam").getString("logo")),
                        round,
                        data.getJSONObject("data").getJSONObject("stadium").getString("name"),
                        data.getJSONObject("data").getString("status")
                );

                mMatch.setTime(data.getJSONObject("data").getString("time"));
                mMatch.setCompetitionId(data.getJSONObject("data").getJSONObject("competition").getString("id"));

                // The results object is read only for played or live matches, so an upcoming match
                // needs no scores in the reply.
                if (mMatch.getStatus() == Match.Status.PLAYED || mMatch.getStatus() == Match.Status.LIVE) {
                    mMatch.setHomeScore(data.getJSONObject("data").getJSONObject("results").getString("homeGoals"));
                    mMatch.setAwayScore(data.getJSONObject("data").getJSONObject("results").getString("awayGoals"));

                    // initViews, called next, rewrites tv_status to "LIVE" or "FT". For live
                    // matches setupLiveCoverage calls showCurMin again afterwards, so the minute
                    // is what remains on screen.
                    showCurMin();
                }

                initViews(mMatch);

                // Tab titles are built in display order: Standing and Round only for competitions
                // typed "league" or "cup" (any case), Events always, Lineups when hasLineups is
                // true, then Past and Comments. For example, a cup match without lineups gives 5
                // tabs with Events at index 2.
                ArrayList<String> items = new ArrayList<>();
                Log.v("Match_details", data.getJSONObject("data").getJSONObject("competition").
                        getString("type"));
                if (data.getJSONObject("data").getJSONObject("competition").
                        getString("type").equalsIgnoreCase("league")
                        || data.getJSONObject("data").getJSONObject("competition").
                        getString("type").equalsIgnoreCase("cup")) {
                    items.add(getString(R.string.standing_cap));
                    items.add(getString(R.string.round_cap));
                }

                items.add(getString(R.string.event_cap));

                if (data.getJSONObject("data").getBoolean("hasLineups")) {
                    items.add(getString(R.string.lineup_cap));
                }

                items.add(getString(R.string.past));
                items.add(getString(R.string.comments));
                // The adapter picks each fragment by comparing titles, so these titles must match
                // the strings it checks.
                mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), items);

                TabLayout tabLayout = findViewById(R.id.tabs);
                ViewPager mViewPager = findViewById(R.id.view_pager);
                mViewPager.setAdapter(mSectionsPagerAdapter);

                tabLayout.setupWithViewPager(mViewPager);
                // Opens on the Events tab, whose index is 0 or 2 depending on whether the standing
                // tabs were added.
                mViewPager.setCurrentItem(items.indexOf(getString(R.string.event_cap)));

                // Only a LIVE reply starts polling. Because each poll reply is LIVE again, polling
                // keeps rescheduling itself; it stops when it is replaced or when onDestroy runs.
                if (mMatch.getStatus() == Match.Status.LIVE) {
                    setupLiveCoverage();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Each call cancels the old schedule and starts a new one, so the next fetch comes 60 seconds
     * after the latest live reply rather than on a fixed clock.
     */
    private void setupLiveCoverage() {
        Log.d("LIVE_MATCH", "live called");
        // each live response schedules anew, so stop the previous schedule first
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The timer thread only posts back to the UI thread, because fetchMatch touches views and
        // the request queue; the first run is after 60 seconds and then every 60 seconds.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                MatchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchMatch(mMatch.getId());
                    }
                });
            }
        }, 60, 60, TimeUnit.SECONDS);

        // show current minute if match is live
        showCurMin();
    }

    /**
     * Turns the time elapsed since kick-off into a match clock in tv_status. A played match shows
     * the ft string instead. Minutes are whole and truncated, so 30 minutes 59 seconds shows
     * "30'". The label is tinted with the primary colour.
     */
    private void showCurMin() {
        if (mMatch.getStatus() == Match.Status.PLAYED) {
            ((TextView) findViewById(R.id.tv_status)).setText(R.string.ft);
            return;
        }

        // Kick-off comes from the match time string, parsed by MyDateFormats.timeFromStr.
        Date matchTime = MyDateFormats.timeFromStr(mMatch.getTime());
        Date now = new Date(System.currentTimeMillis());
        long minutes = ((now.getTime() - matchTime.getTime()) / 1000) / 60;

        // first half is capped at 45, 48-64 minutes is half time, second half continues from 45 and caps at 90
        if (minutes <= 47) {
            // For example, 47 elapsed minutes shows "45'", and 50 elapsed minutes falls into the
            // next branch and shows "HT".
            minutes = (minutes > 45) ? 45 : minutes;
        } else if (minutes > 47 && minutes < 65) {
            minutes = -1;
        } else {
            // For example, 70 elapsed minutes gives 70 - 65 + 45 = 50, and 130 gives 110, which is
            // capped to 90.
            minutes = (minutes - 65) + 45;
            minutes = ((minutes > 90) ? 90 : minutes);
        }

        ((TextView) findViewById(R.id.tv_status)).setText(minutes == -1 ? "HT" : minutes + "'");
        ((TextView) findViewById(R.id.tv_status)).setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    /**
     * live coverage
     */
    private void fetchLiveCoverageData() {
        // Fetches the live endpoint built by Constants.getServerUrl and copies its home and away
        // team_events arrays into the stored data. It then takes score and status from data,
        // redraws header text, and broadcasts an update action so listeners can reload.
        Log.d("LIVE_MATCH", "live fetched");
        String url = Constants.getServerUrl(this, "live_match/" + matchId);
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("response", response);
                        try {
                            final JSONObject data_temp = new JSONObject(response);

                            // data is changed in place, so fragments that read it through getData
                            // see the new events on their next read.
                            data.getJSONObject("match").getJSONObject("home_team").
                                    put("team_events", data_temp.getJSONObject("match").getJSONObject("home_team")
                                            .getJSONArray("team_events"));

                            data.getJSONObject("match").getJSONObject("away_team").
                                    put("team_events", data_temp.getJSONObject("match").getJSONObject("away_team")
                                            .getJSONArray("team_events"));

                            mMatch.setHomeScore(data.getJSONObject("match").getJSONObject("results")
                                    .getString("home_goals"));
                            mMatch.setAwayScore(data.getJSONObject("match").getJSONObject("results")
                                    .getString("away_goals"));
                            mMatch.setStatus(data.getJSONObject("match").getString("status"));

                            ((TextView) findViewById(R.id.tv_home_team_name)).setText(mMatch.getHomeTeam()
                                    .getShortName());
                            ((TextView) findViewById(R.id.tv_away_team_name)).setText(mMatch.getAwayTeam()
                                    .getShortName());

                            ((TextView) findViewById(R.id.tv_stadium)).setText(mMatch.getStadium());

                            if (mMatch.getStatus() == Match.Status.PLAYED
                                    || mMatch.getStatus() == Match.Status.LIVE) {
                                ((TextView) findViewById(R.id.tv_time_or_score)).setText(mMatch.getHomeScore()
                                        + " - " + mMatch.getAwayScore());
                                showCurMin();
                            }

                            // The action name is the package name plus ".update_match_details", so
                            // receivers must register for that exact string.
                            Intent intent = new Intent(getPackageName() + ".update_match_details");
                            sendBroadcast(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("error", error.toString());
            }
        });

        // Shares the same lazily created queue as fetchMatch, so onDestroy cancels these requests
        // too.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MatchActivity.this);
        }

        requestQueue.add(request);
    }

    /**
     * checkSubscription runs only after inflating, because it reads item 0 of the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;

        getMenuInflater().inflate(R.menu.menu_match, menu);
        checkSubscription();
        return true;
    }

    /**
     * Refresh spins its icon 180 degrees over 300ms, re-checks the subscription and fetches again.
     * Share captures the match-info view; an IOException there is only logged. Notify opens the
     * subscription dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        menuItemView = findViewById(R.id.action_notify);
        if (item.getItemId() == R.id.action_refresh) {
            RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setInterpolator(new LinearInterpolator());
            findViewById(R.id.action_refresh).startAnimation(rotate);

            checkSubscription();
            swipeRefreshLayout.setRefreshing(true);
            fetchMatch(matchId);
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            try {
                Share.viewCapture(this, findViewById(R.id.rl_match_info));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        if (item.getItemId() == R.id.action_notify) {
            matchSubscription();
            return true;
        }

        // Up from a screen opened by id goes to MainActivity and finishes; other cases use the
        // default handling.
        if ((getIntent().getStringExtra("id") != null) && (item.getItemId() == android.R.id.home)) {
            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null until the first successful reply has been parsed.
     */
    @Override
    public JSONObject getData() {
        return data;
    }

    @Override
    public void onRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            fetchMatch(matchId);
        }
    }

    @Override
    public ArrayList<String> getIdsToHighlight() {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(mMatch.getAwayTeam().getId());
        ids.add(mMatch.getHomeTeam().getId());

        return ids;
    }

    /**
     * Maps each title to a fragment by comparing it to the string resources; any title not
     * matched, which is Past here, falls through to PastMatchesFragment. Each fragment receives
     * mMatch as it is when that fragment is created.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        ArrayList<String> items;

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<String> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {

            if (getString(R.string.round_cap).equals(items.get(position))) {
                return RoundMatchesFragment.newInstance(mMatch);
            }
            if (getString(R.string.standing_cap).equals(items.get(position))) {
                // The standing tab is keyed by the "competitions" type and the competition id read
                // in onResponse.
                return StandingFragment.newInstance("competitions", mMatch.getCompetitionId());
            }
            if (getString(R.string.event_cap).equals(items.get(position))) {
                return MatchEventsFragment.newInstance(mMatch, match_key);
            }
            if (getString(R.string.lineup_cap).equals(items.get(position))) {
                return LineupsFragment.newInstance(mMatch);
            }
            if (getString(R.string.comments).equals(items.get(position))) {
                return CommentFragment.newInstance(mMatch);
            }
            return PastMatchesFragment.newInstance(mMatch);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the default locale for the tab strip.
            return items.get(position).toUpperCase();
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * Cancels every pending request (the filter accepts all), so no reply is delivered to a
     * destroyed screen, then stops the queue's threads and the polling schedule.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent main = new Intent(this, MainActivity.class);
        startActivity(main);
        finish();
    }

    /**
     * The "unsubscribed" flag picks the dialog: "yes" offers to subscribe, and anything else,
     * including an unset flag, offers to unsubscribe with changed texts. Each dialog is dismissed
     * as soon as its work starts, and the topic callback finishes later.
     */
    public void matchSubscription() {
        SharedPreferences pref = getSharedPreferences("soka", MODE_PRIVATE);
        if (pref.getString("unsubscribed", "").equals("yes")) {
            Log.v("NOT_TITLE", "subscribed)");
            final android.app.AlertDialog dialogBuilder = new android.app.AlertDialog.Builder(this).create();
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.subscribe_confirm, null);

            TextView submit = dialogView.findViewById(R.id.buttonSubmit);
            TextView cancel = dialogView.findViewById(R.id.buttonCancel);

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The topic call is made only if the database insert succeeds; a failed insert
                    // just shows the failure toast. On topic success the flag becomes "no", the
                    // icon turns active and shakes, and a toast confirms.
                    if (mydb.insertMatch(matchId, mMatch.getDate())) {
                        FirebaseMessaging.getInstance().
                                subscribeToTopic("match-" + matchId).addOnCompleteListener(
                                new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            SharedPreferences sharedPref = getSharedPreferences("soka",
                                                    Context.MODE_PRIVATE);
                                            // putting key value pairs into the editor
                                            sharedPref.edit().putString("unsubscribed", "no")
                                                    .apply();
                                            menu.getItem(0).
                                                    setIcon(ContextCompat.getDrawable(MatchActivity.this,
                                                            R.drawable.ic_notifications_active_black_24dp));
                                            menuItemView.startAnimation(shake);
                                            Toast.makeText(MatchActivity.this, R.string.successfully,
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(MatchActivity.this, R.string.unsuccessfully,
                                                    Toast.LENGTH_LONG).
                                                    show();
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(MatchActivity.this, R.string.unsuccessfully, Toast.LENGTH_LONG).
                                show();
                    }
                    dialogBuilder.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });
            dialogBuilder.setView(dialogView);
            // Not cancelable, so only the two buttons close the dialog.
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        } else {
            Log.v("NOT_TITLE", "unsubscribed)");
            final android.app.AlertDialog dialogBuilder = new android.app.AlertDialog.Builder(this).create();
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.subscribe_confirm, null);

            ((TextView) dialogView.findViewById(R.id.textView)).setText(getString(R.string.match_notifications));
            ((TextView) dialogView.findViewById(R.id.message)).setText(R.string.un_subscribe_on_match);

            TextView submit = dialogView.findViewById(R.id.buttonSubmit);
            TextView cancel = dialogView.findViewById(R.id.buttonCancel);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is deleted before the topic call finishes, whatever its result. Only
                    // a successful unsubscribe resets the flag and icon and shows a toast; a
                    // failure shows nothing.
                    mydb.deleteMatch(Integer.parseInt(matchId));
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("match-" + matchId).addOnCompleteListener(
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        SharedPreferences sharedPref = getSharedPreferences("soka",
                                                Context.MODE_PRIVATE);
                                        // putting key value pairs into the editor
                                        sharedPref.edit().putString("unsubscribed", "yes").apply();
                                        menu.getItem(0).
                                                setIcon(ContextCompat.getDrawable(MatchActivity.this, R.drawable
                                                        .notify_match));
                                        Toast.makeText(MatchActivity.this, R.string.successfully,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                    dialogBuilder.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        }
    }
}
