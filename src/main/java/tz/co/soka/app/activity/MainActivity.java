/*
 * Main screen of the app. On start it shows a banner ad, the toolbar and the side drawer. It then
 * either logs in by posting the installation id or, when an access token is already stored,
 * fetches the list of match dates. A successful login stores the token and the user's favourites
 * in shared preferences, subscribes to per-team messaging topics and then fetches the dates. A
 * successful dates response calls init, which starts the version and ad requests, wires the drawer
 * and bottom buttons, and shows the home fragment. After that the bottom buttons and the refresh
 * menu swap fragments in R.id.content, sharing the tag, dates_ and today fields.
 */
package tz.co.soka.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.fragment.HomeActivityMatchesFragment;
import tz.co.soka.app.fragment.HomeScreenFragment;
import tz.co.soka.app.fragment.NewsFragment;
import tz.co.soka.app.fragment.ProfileFragment;
import tz.co.soka.app.fragment.competitionsFragment;
import tz.co.soka.app.model.AdsModel;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.NewsCategory;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.ChangeAds;
import tz.co.soka.app.utils.Installation;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.MainDrawerOnNavigationItemSelectedListener;
import tz.co.soka.app.widget.NavUtils;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * The activity is its own listener for the match-dates request (success and error), the matches
 * source for HomeActivityMatchesFragment, and the click handler for the four bottom buttons.
 */
public class MainActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener<String>, HomeActivityMatchesFragment.Callback, View.OnClickListener {
    private Toolbar toolbar;
    private BottomNavigationView navigation;
    private ViewPager mViewPager;
    /**
     * Holds the latest match-dates request so onDestroy can cancel it; each fetchMatches call
     * overwrites it.
     */
    private StringRequest request;
    private ArrayList<String> dates;
    /**
     * Dates from the last successful dates response, passed to every HomeScreenFragment built by
     * init, onClick and refresh; null until that response arrives.
     */
    private ArrayList<String> dates_;
    /**
     * Update prompt built by checkUpdate; onStop dismisses it.
     */
    private AlertDialog dialog;
    /**
     * Stays null until the first dates response, and getMatches treats null as the cue to fetch;
     * onResponse then sets it to a new empty map.
     */
    private HashMap<String, ArrayList<Competition>> dateMatches;

    /**
     * Device-local date as "yyyy-MM-dd", set in onResponse and passed to HomeScreenFragment with
     * the dates.
     */
    private String today;
    private AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ArrayList<NewsCategory> categories = new ArrayList<>();
    /**
     * Section shown in R.id.content: "matches", "news", "profile" or "competitions". It keeps the
     * string "null" until dates load, and the refresh menu reads that value as "not logged in yet"
     * and logs in again.
     */
    private String tag = "null";
    private AdsModel ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables vector drawables from resources on older platform levels; it is set before
        // setContentView so the inflated layout can use them.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_main);
        //ADS
        LinearLayout adContainer = findViewById(R.id.adView);

        // The banner is built in code and added to the layout's container filling it; this local
        // variable is separate from the mAdView field.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adContainer.addView(mAdView, new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        //ADS
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // When the activity is opened with a "title" extra, that title and the "body" extra are
        // shown in a one-button dialog.
        if (getIntent().getStringExtra("title") != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getIntent().getStringExtra("title"));

            builder.setMessage(getIntent().getStringExtra("body"));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the toolbar's menu icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // The first-launch flag lives in the "soka" prefs file and defaults to true. It is cleared
        // right after the login request is queued, not after login succeeds. If that first login
        // fails, the next launch takes the else branch, finds no token and calls sendUUID again.
        if (this.getSharedPreferences("soka", Context.MODE_PRIVATE).getBoolean("first_launch", true)) {
            Log.v("NOT_TITLE", "First Launch)");
            FirebaseMessaging.getInstance().subscribeToTopic("general");
            sendUUID(Installation.id(this));
            this.getSharedPreferences("soka", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).apply();
        } else {
            // The access token sits in a separate prefs file, written by sendUUID on a successful
            // login.
            SharedPreferences prefs = getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
            if (prefs.getString("tz.co.soka.app.prefs.access_token", null) != null) {
                fetchMatches();
            } else {
                sendUUID(Installation.id(this));
            }

        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "HOME", null /* class override */);
    }

    /**
     * Called from onResponse once the dates are parsed, so the version check, the ad fetch and the
     * drawer wiring all wait for the first successful dates response.
     */
    public void init(ArrayList<String> dates, String today) {
        fetchVersion();
        fetchAds();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Adds the user's favoured competitions to the drawer menu before its listener is
        // attached.
        NavUtils.attachFavouredCompetitions(this, navigationView);
        navigationView.setNavigationItemSelectedListener(
                new MainDrawerOnNavigationItemSelectedListener(this, findViewById(R.id.pi)));
        // A null tint list keeps each drawer icon's own colours.
        navigationView.setItemIconTintList(null);
        findViewById(R.id.competitions).setOnClickListener(this);
        findViewById(R.id.news).setOnClickListener(this);
        findViewById(R.id.profile).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        ((ImageView)findViewById(R.id.navigation_matches)).setImageResource( R.drawable.michezo_selected);

        FragmentManager fragmentManager = getSupportFragmentManager();


                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added without a tag, so a later tap on home finds no "matches" fragment and
                // builds a new one.
                transaction.replace(R.id.content, HomeScreenFragment.newInstance(dates, today));
                // init runs from a network callback that can arrive after the activity state is
                // saved, so a plain commit could throw there.
                transaction.commitAllowingStateLoss();
                // An intent carrying data opens the news section by routing through onClick, which
                // also updates the icons and the title.
                if (getIntent().getData() != null) onClick(findViewById(R.id.news)); // the drawer's News link


    }

    /**
     * Reads the favourites JSON stored by sendUUID and subscribes to one topic per team and
     * notification type. The topic is the team name with whitespace removed and lowercased, then a
     * suffix. For team "Simba SC", a "Goals" entry gives "simbasc-goals", and "Kick off&full time"
     * (any case) gives "simbasc-kick_off". Any JSONException ends the whole loop, keeping the
     * subscriptions already requested.
     */
    private void defaultTeamSubscription() {
        SharedPreferences prefs = getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
        String favoritesArray = prefs.getString("tz.co.soka.app.prefs.user_favorites", null);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(favoritesArray);
            Log.v("FAV_TERMS_", jsonArray.toString());
            // Element 0 is read only for the log. An empty favourites array throws here, and the
            // catch ends the method with no subscriptions.
            JSONArray notifications = jsonArray.getJSONObject(0).getJSONArray("subscribedNotifications");
            Log.v("FAV_TERMS_", notifications.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject team = jsonArray.getJSONObject(i).getJSONObject("team");
                notifications = jsonArray.getJSONObject(i).getJSONArray("subscribedNotifications");
                for (int j = 0; j < notifications.length(); j++) {
                    JSONObject notification = notifications.getJSONObject(j);
                    Log.v("FAV_TERMS_", notification.getString("name"));

                    if (notification.getString("name").equalsIgnoreCase("kick off&full time")) {
                        Log.v("TOPIC", team.getString("name").replaceAll("\\s", "").toLowerCase() + "-kick_off");
                        // Subscription results arrive asynchronously and are only logged; nothing
                        // waits for them.
                        FirebaseMessaging.getInstance().subscribeToTopic(team.getString("name").replaceAll("\\s", "").toLowerCase() + "-kick_off")
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        String msg = "Success Kick";
                                        if (!task.isSuccessful()) {
                                            msg = "Failed";
                                        }
                                        Log.v("NOTIFICATION_TYPEEEEE", msg);
                                    }
                                });
                    } else {
                        Log.v("TOPIC", team.getString("name").replaceAll("\\s", "").toLowerCase() + "-" + notification.getString("name"));
                        // This branch lowercases the notification name as well as the team name;
                        // the log line above shows the name as stored.
                        FirebaseMessaging.getInstance().subscribeToTopic(team.getString("name").replaceAll("\\s", "").toLowerCase() + "-" + notification.getString("name").toLowerCase())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        try {
                                            // getString is called again inside the callback, so
                                            // its JSONException has to be caught here, since
                                            // onComplete cannot throw it.
                                            String msg = "Success " + notification.getString("name");
                                            if (!task.isSuccessful()) {
                                                msg = "Failed";
                                            }
                                            Log.v("NOTIFICATION_TYPEEEEE", msg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A dialog still showing when its activity goes away leaks its window, so the update
        // prompt is dismissed once the activity stops.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Replaces the shared ad list in ChangeAds.adsUrl from the ads endpoint. This endpoint signals
     * success with "success", not the "ok" the other endpoints use. The list is cleared before the
     * loop, so a JSON error at item 3 of 5 leaves two ads in it.
     */
    private void fetchAds() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://ads.sports-backend.example/api/ads?filter[banner_type_id]=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.v("ADS_PATH", response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("success")) {
                                ChangeAds.adsUrl.clear();
                                for (int i = 0; i < jsonObject.getJSONArray("data").length(); i++) {
                                    JSONObject adJson = jsonObject.getJSONArray("data").getJSONObject(i);
                                    // Each ad needs "path", "link" and "id"; a missing key throws
                                    // and stops the loop.
                                    AdsModel ad = new AdsModel(adJson.getString("path"), adJson.getString("link"), adJson.getString("id"));
                                    ChangeAds.adsUrl.add(ad);
                                    Log.v("ADS_PATH_", "" + ChangeAds.adsUrl.size());
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // no error listener: a failed ad list leaves the ads as they were, the matches'
                    // error view is not its own
                }, null);
        // 5000 ms timeout with 2 retries. With the default backoff multiplier of 1 the timeout
        // doubles per attempt: 5000, 10000, then 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQue(stringRequest);
    }

    /**
     * Shows the progress indicator and requests the match dates with the stored bearer token;
     * onResponse or onErrorResponse of this activity receives the result.
     */
    private void fetchMatches() {
        final ProgressIndicator mProgressIndicator = findViewById(R.id.pi);
        mProgressIndicator.show();
        Log.v("RETRYYYY", Constants.getServerUrl(this, "matches") + " " + Installation.id(this));
        request = new StringRequest(Request.Method.GET, "https://app.sports-backend.example/matches/dates", this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                final SharedPreferences pref = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE);
                headers.put("Authorization", "Bearer " + pref.getString("tz.co.soka.app.prefs.access_token", null));

                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQue(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("error", error.toString());
        final ProgressIndicator mProgressIndicator = findViewById(R.id.pi);
        mProgressIndicator.onLoadError(getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                fetchMatches();
            }
        });
    }

    @Override
    public void onResponse(String response) {

        Log.v("response", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("ok")) {
                JSONArray data = jsonObject.getJSONArray("data");
                dates_ = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    dates_.add(data.getString(i));
                    Log.v("DATE_", data.getString(i));
                }
                 // Uses the device's default locale and time zone, so "today" is the phone's
                 // calendar day, not the server's.
                 today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
                 tag = "matches";
                // the dates are in: from now on a date's matches are looked up, not the dates refetched
                dateMatches = new HashMap<>();
                // init runs before the indicator is hidden; init's fetchVersion shows it again
                // until the version response arrives.
                init(dates_, today);
                final ProgressIndicator progressIndicator =
                        findViewById(R.id.pi);
                progressIndicator.hide();
            } else {
                onErrorResponse(new VolleyError(jsonObject.getString("status")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            final ProgressIndicator mProgressIndicator = findViewById(R.id.pi);
            mProgressIndicator.showErrorMsg("Something went wrong! We are sorry.");
        }
    }

    /**
     * Shows the indicator and asks the server for the current app version. The indicator is hidden
     * only on an "ok" status, and a network failure goes to this activity's onErrorResponse.
     */
    private void fetchVersion() {
        final ProgressIndicator mProgressIndicator = findViewById(R.id.pi);
        mProgressIndicator.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://app.sports-backend.example/app-info",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.v("INFO_VERSION", response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("ok")) {
                                ProgressIndicator mProgressIndicator = findViewById(R.id.pi);
                                mProgressIndicator.hide();
                                // The server's "current_version" string is compared against the
                                // installed versionName.
                                checkUpdate(jsonObject.getJSONObject("data").getString("current_version"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                final SharedPreferences pref = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE);
                headers.put("Authorization", "Bearer " + pref.getString("tz.co.soka.app.prefs.access_token", null));

                return headers;
            }
        };
        // A single attempt with a 60000 ms timeout and no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQue(stringRequest);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public ArrayList<Competition> getMatches(String date) {
        if (dateMatches == null) {
            fetchMatches();
            return null;
        }
        return dateMatches.get(date);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps Volley from delivering the dates response to this destroyed activity.
        if (request != null) request.cancel();
    }

    /**
     * Compares plain strings: the local versionName has letters and hyphens stripped, so
     * "1.4.2-beta" becomes "1.4.2" and matches a server value of "1.4.2". Any other difference,
     * including a server version lower than the local one, shows the prompt.
     */
    private void checkUpdate(String latestVersion) {
        if (TextUtils.equals(latestVersion, getAppVersion())) {
            // NO update required
            return;
        }
        // Showing a dialog for a finishing activity can fail with a bad window token.
        if (isFinishing()) {
            return;
        }
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.new_version_available)
                    .setMessage(R.string.update_text)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            redirectToPlayStore();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
    }

    /**
     * Opens the store app through the market: scheme. If no app handles it,
     * ActivityNotFoundException falls back to the store's web page in a browser.
     */
    private void redirectToPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Returns "" when the package lookup fails; that value will not equal a server version, so the
     * update prompt appears.
     */
    private String getAppVersion() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionName = versionName.replaceAll("[a-zA-z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Posts {"uuid": id} to log in. On status "ok" the token, user id, uuid, favourites JSON and
     * first name are stored in one apply, and the reporter flag in a second. It then subscribes to
     * team topics and fetches the dates. apply updates the in-memory prefs at once, so
     * fetchMatches' getHeaders already sees the new token.
     */
    private void sendUUID(final String uuid) {
        Log.v("LOGIN_RES", "https://app.sports-backend.example/login?uuid=" + uuid + "");
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("uuid", uuid);
            final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, "https://app.sports-backend.example/login",
                    jsonRequest, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // only the status is logged, the response carries the access token
                                Log.v("LOGIN_RES", response.optString("status"));
                                if (response.getString("status").equals("ok")) {
                                    getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).edit()
                                            .putString("tz.co.soka.app.prefs.access_token", response.getJSONObject("data").getString("accessToken")).putString("tz.co.soka.app.prefs.user_id", response.getJSONObject("data").getString("id")).putString("tz.co.soka.app.prefs.uuid", response.getJSONObject("data").getString("uuid")).putString("tz.co.soka.app.prefs.user_favorites", response.getJSONObject("data").getJSONArray("favourites").toString()).putString("tz.co.soka.app.prefs.user_name", response.getJSONObject("data").getString("fname")).apply();
                                    // optBoolean gives false when "reporter" is absent.
                                    getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).edit().putBoolean("tz.co.soka.app.prefs.match_key", response.getJSONObject("data").optBoolean("reporter")).apply();
                                    defaultTeamSubscription();
                                    fetchMatches();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            final ProgressIndicator mProgressIndicator = findViewById(R.id.pi);
                            // The retry posts the login again with the same installation id.
                            mProgressIndicator.onLoadError(getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
                                @Override
                                public void onRetry() {
                                    sendUUID(Installation.id(MainActivity.this));
                                }
                            });
                        }
                    }
            );
            // A single login attempt with a 10000 ms timeout.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(this).addToRequestQue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the current intent, so its extras, such as a notification "title", come back with the
     * new instance.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = null;
        changeBottomIconColorState(view.getId());
        switch (view.getId()) {
            case R.id.profile:
                tag = "profile";
                toolbar.setTitle(getString(R.string.more));
                    if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
                        //if the fragment is not null, then it has been retrieved from a previous transaction
                        fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    } else {
                        fragment = ProfileFragment.newInstance();
                    }
                break;
            case R.id.news:
                tag = "news";
                toolbar.setTitle(getString(R.string.news));
                if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
                    //if the fragment is not null, then it has been retrieved from a previous transaction
                    fragment = getSupportFragmentManager().findFragmentByTag(tag);
                } else {
                    fragment = NewsFragment.newInstance();
                }
                break;
            case R.id.competitions:
                tag = "competitions";
                toolbar.setTitle(getString(R.string.competitions));

                    if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
                        //if the fragment is not null, then it has been retrieved from a previous transaction
                        fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    } else {
                        fragment = competitionsFragment.newInstance();
                    }
                break;
            default:
                tag = "matches";
                toolbar.setTitle("Soka");
                if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
                    //if the fragment is not null, then it has been retrieved from a previous transaction
                    fragment = getSupportFragmentManager().findFragmentByTag(tag);
                } else {
                    fragment = HomeScreenFragment.newInstance(dates_, today);
                }
                break;
        }
        if (fragment == null) return;
        // Each section is added with its tag, so a second tap on the same button finds it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, tag).commitAllowingStateLoss();

    }

    /**
     * Resets all four icons to their plain drawables, then marks the one matching the id. An id
     * that matches none leaves all four plain.
     */
    void changeBottomIconColorState(int resource_id) {
        Log.d("CALLED_THIS", "ID: "+resource_id);
        ((ImageView)findViewById(R.id.navigation_competitions)).setImageResource(R.drawable.ic_competitions);
        ((ImageView)findViewById(R.id.navigation_profile)).setImageResource(R.drawable.ic_profile);
        ((ImageView)findViewById(R.id.navigation_news)).setImageResource( R.drawable.ic_news_);
        ((ImageView)findViewById(R.id.navigation_matches)).setImageResource( R.drawable.ic_michezo);
        if (resource_id == R.id.competitions) {
            ((ImageView) findViewById(R.id.navigation_competitions)).setImageResource(R.drawable.competitions_selected);
        } else if (resource_id == R.id.profile){
            ((ImageView)findViewById(R.id.navigation_profile)).setImageResource( R.drawable.profile_selected);

        }else if (resource_id == R.id.news){
            ((ImageView)findViewById(R.id.navigation_news)).setImageResource( R.drawable.news_selected);
        }else if (resource_id == R.id.home){
            ((ImageView)findViewById(R.id.navigation_matches)).setImageResource( R.drawable.michezo_selected);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.share, menu);
        return true;
    }

    /**
     * Removes the share and refresh items from the given menu when they are present.
     */
    private void removeMenuItemIfPresent(@NonNull Menu menu) {
        MenuItem shareItem = menu.findItem(R.id.action_share);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        if (shareItem != null || refreshItem != null) {
            if (shareItem != null) menu.removeItem(shareItem.getItemId());
            if (refreshItem != null) menu.removeItem(refreshItem.getItemId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Soka");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "https://play.google.com/store/apps/details?id=tz.co.soka.app\n\n");
                startActivity(Intent.createChooser(shareIntent, "choose one"));
            } catch (Exception e) {
            }
            return true;
        } else if (item.getItemId() == R.id.action_refresh) {
                // A tag still at "null" means no dates response has arrived yet. Logging in again
                // ends in fetchMatches once the login succeeds.
                if (tag.equals("null")){
                    sendUUID(Installation.id(this));
                    return true;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                switch (tag) {

                    case "competitions":
                        toolbar.setTitle(getString(R.string.competitions));
                        transaction.replace(R.id.content, competitionsFragment.newInstance());
                        transaction.commitAllowingStateLoss();
                        break;
                    case "profile":
                        toolbar.setTitle(getString(R.string.more));
                        transaction.replace(R.id.content, ProfileFragment.newInstance());
                        transaction.commitAllowingStateLoss();
                        break;
                    case "news":
                        toolbar.setTitle(getString(R.string.news));
                        transaction.replace(R.id.content, NewsFragment.newInstance());
                        transaction.commitAllowingStateLoss();
                        break;
                    // "matches" lands here and rebuilds the home fragment from the last dates_ and
                    // today.
                    default:
                        toolbar.setTitle("Soka");
                        transaction.replace(R.id.content, HomeScreenFragment.newInstance(dates_, today));
                        transaction.commitAllowingStateLoss();
                        break;

                }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
