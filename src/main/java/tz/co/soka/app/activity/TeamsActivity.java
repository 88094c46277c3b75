/*
 * Lists every team fetched from the server and filters the list as the user types in a search box,
 * inside the main navigation drawer. onCreate wires the drawer and calls fetchTeams. Volley
 * delivers the reply to onResponse, which fills teams and sets the list adapter, or to
 * onErrorResponse, which shows a message with retry. The teams field is the shared source for both
 * the full list and each filtered list, and the search listener never changes it.
 */
package tz.co.soka.app.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.TeamsAdapter;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.MainDrawerOnNavigationItemSelectedListener;
import tz.co.soka.app.widget.NavUtils;
import tz.co.soka.app.widget.ProgressIndicator;

public class TeamsActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener<String> {

    private Toolbar toolbar;

    private ListView mLv;

    private ActionBarDrawerToggle toggle;

    private ArrayList<Team> teams = new ArrayList<>();

    private ProgressIndicator progressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the competitions layout, which supplies the toolbar, drawer, list, progress
        // indicator and navigation view ids looked up below.
        setContentView(R.layout.activity_competitions);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);


        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        mLv = findViewById(R.id.lv);

        progressIndicator = findViewById(R.id.pi);

        NavigationView navigationView = findViewById(R.id.nav_view);

        NavUtils.attachUserFavoritesToDrawer(this, navigationView);

        navigationView.setNavigationItemSelectedListener(new MainDrawerOnNavigationItemSelectedListener(this, progressIndicator));

        fetchTeams();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_competitions, menu);
        final SearchView mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Expanding the search item here opens the search field as soon as the menu is created.
        menu.findItem(R.id.action_search).expandActionView();
        mSearchView.setQueryHint(getString(R.string.search));

        // Reads the private SearchView field by reflection to hide the magnifier drawn in the
        // hint. If the field is missing or null, the exception is caught and printed, and the icon
        // simply stays.
        try {
            Field hintIconField = SearchView.class.getDeclaredField("mSearchHintIcon");
            hintIconField.setAccessible(true);
            Drawable mSearchHintIcon = (Drawable) hintIconField.get(mSearchView);
            mSearchHintIcon.setAlpha(0);
            mSearchHintIcon.setBounds(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing the search plate background removes the underline under the query text.
        mSearchView.findViewById(androidx.appcompat.R.id.search_plate).setBackground(null);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the full list instead of filtering.
                if(newText.isEmpty()) {
                    mLv.setAdapter(new TeamsAdapter(TeamsActivity.this, R.layout.team_item_layout, teams));
                    return false;
                }
                ArrayList<Team> filteredTeams = new ArrayList<>();
                for(int i = 0; i < teams.size(); i++){
                    // Case-insensitive substring match on name or abbreviation: query "b" matches
                    // a team abbreviated "ABC". getAbbr holds "" when the JSON had no abbr
                    // (optString), so it can be lowercased safely.
                    if(teams.get(i).getName().toLowerCase().contains(newText.toLowerCase()) ||
                            teams.get(i).getAbbr().toLowerCase().contains(newText.toLowerCase())){
                        filteredTeams.add(teams.get(i));
                    }
                }
                mLv.setAdapter(new TeamsAdapter(TeamsActivity.this, R.layout.team_item_layout, filteredTeams));

                return false;
            }
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            if (toggle.isDrawerIndicatorEnabled()) {
                toggle.setDrawerIndicatorEnabled(true);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchTeams() {
        progressIndicator.show();
        // This activity is both the success and the error listener, so the reply lands in
        // onResponse or onErrorResponse, which Volley calls on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://app.footballapp.example/teams", this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();

                SharedPreferences prefs = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE);

                // The token is read on each request. If none is stored, the header becomes "Bearer
                // null".
                header.put("Authorization", "Bearer " + prefs.getString("tz.co.soka.app.prefs.access_token", null));
                return header;
            }
        };

        MySingleton.getInstance(this).addToRequestQue(stringRequest);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("error", error.toString());
        // Retry simply runs fetchTeams again, which shows the progress indicator and sends a new
        // request.
        progressIndicator.onLoadError("Something went wrong, Probably there is no Internet!", new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                fetchTeams();
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("response", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any entry missing id, name or logo throws and ends parsing. Teams added before it
            // stay in the list, but the adapter is not set and an error without retry is shown.
            for(int i = 0; i < jsonObject.getJSONArray("data").length(); i++){
                JSONObject team = jsonObject.getJSONArray("data").getJSONObject(i);
                teams.add(new Team(team.getString("id"), team.getString("name"), team.optString("abbr"), team.getString("logo")));
            }
            // The adapter is given the teams list itself, which the search listener later filters
            // into new lists.
            mLv.setAdapter(new TeamsAdapter(TeamsActivity.this, R.layout.team_item_layout, teams));
            progressIndicator.hide();
        } catch (JSONException e) {
            e.printStackTrace();
            progressIndicator.onLoadError(getString(R.string.we_are_sorry), null);
        }
    }
}
