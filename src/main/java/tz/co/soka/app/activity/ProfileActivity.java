/*
 * Shows the signed-in user's profile with a banner ad and the main navigation drawer, and lets the
 * user change their name. onCreate fills the name field and avatar from the app's shared
 * preferences. The Update button checks the field and passes the trimmed name to
 * sendDetailsToServer, which sends a PUT to the users endpoint for the stored user id. On an "ok"
 * reply the avatar is redrawn and the new name replaces the stored one under the same preference
 * key. On a network error the progress indicator offers a retry with the same name.
 */
package tz.co.soka.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.hbb20.GThumb;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.MainDrawerOnNavigationItemSelectedListener;
import tz.co.soka.app.widget.NavUtils;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * The fields are bound once in onCreate and read later by the click and network callbacks, so
 * onCreate must run before either.
 */
public class ProfileActivity extends AppCompatActivity {
    private EditText username;
    private Button update_btn;
    private SharedPreferences pref;
    private ProgressIndicator progressIndicator;
    private GThumb displayPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile));
        setSupportActionBar(toolbar);

        //add banner
        LinearLayout adViewContainer = findViewById(R.id.adView);
        // The banner is built in code and added to the adView container so that it fills it in
        // both directions; the ad request has no extras.
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adViewContainer.addView(mAdView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        progressIndicator = findViewById(R.id.pi);
        displayPicture = findViewById(R.id.dp);
        username = findViewById(R.id.username);
        update_btn = findViewById(R.id.btnUpdate);
        pref = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE);
        // Fills the field with the stored name. With no stored name (or the login's "null") the
        // field starts empty.
        String storedName = pref.getString("tz.co.soka.app.prefs.user_name", "");
        if (storedName.equals("null")) storedName = "";
        username.setText(storedName);
        // The avatar is drawn from the name alone, with null as the first argument, so an empty
        // name gives the widget an empty string.
        displayPicture.loadThumbForName(null, storedName);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState, called after the toggle is attached, makes the toolbar icon match the
        // drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        NavUtils.attachFavouredCompetitions(this, navigationView);
        // A shared listener handles drawer item taps and also receives this screen's progress
        // indicator.
        navigationView.setNavigationItemSelectedListener(new MainDrawerOnNavigationItemSelectedListener(this, progressIndicator));
        // A null tint list keeps the menu icons in their own colours instead of the theme tint.
        navigationView.setItemIconTintList(null);

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: "   " trims to "", so only the prompt
                // appears and no request is sent.
                if (username.getText().toString().trim().isEmpty() || username.getText().toString().trim().equals("")) {
                    Toast.makeText(ProfileActivity.this, R.string.write_username_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // The indicator is shown before the request; the success callback hides it,
                    // and the error callback turns it into a retry prompt.
                    progressIndicator.show();
                    sendDetailsToServer(username.getText().toString().trim());
                }
            }
        });
    }

    private void sendDetailsToServer(final String fName) {
        try {
            // With no stored user id, the default "" makes the URL end at "users/".
            String userId = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_id", "");
            JSONObject data = new JSONObject();
            data.put("username", fName);
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.quizhub.example/users/" + userId, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v("USERNAME_", response.toString());

                    try {
                        progressIndicator.hide();
                        // The indicator is already hidden here. If "status" is missing, getString
                        // throws a JSONException that is caught below and only logged. Any status
                        // other than "ok" leaves the stored name and avatar unchanged.
                        if (response.getString("status").equals("ok")) {

                            displayPicture.loadThumbForName(null, fName);
                            // The key is removed and then written in a second edit; both edits
                            // apply in order, so the stored name ends up as fName.
                            getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).edit().remove("tz.co.soka.app.prefs.user_name").apply();

                            //Update sharedPref to new user name
                            getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.user_name", fName).apply();

                            Toast.makeText(ProfileActivity.this, R.string.name_update_msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This finds the same indicator view by id; onRetry sends the same trimmed
                    // name again as a new request.
                    ProgressIndicator pi = findViewById(R.id.pi);
                    pi.onLoadError(getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
                        @Override
                        public void onRetry() {
                            sendDetailsToServer(fName);
                        }
                    });
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    // The token is read fresh for every request. With none stored, getString
                    // yields null and the header becomes "Bearer null".
                    headers.put("Authorization", "Bearer " + getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null));
                    return headers;
                }
            };
            // A 10-second timeout with zero retries, so a slow server reaches the error listener
            // after a single attempt.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes through the app-wide queue held by MySingleton.
            MySingleton.getInstance(this).addToRequestQue(objectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
