/*
 * Adds items to the navigation drawer at run time: favourite teams read from a JSON array in the
 * shared preferences, and the first four competitions returned by the server. Each item starts
 * with a default shield icon that Picasso replaces with the logo once it loads, and a tap opens
 * the team or competition screen with the model object as an extra. Within this class,
 * attachFavouredCompetitions calls attachUserFavoritesToDrawer only after an "ok" reply, so the
 * favourites it adds depend on that request succeeding.
 */
package tz.co.soka.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.CompetitionActivity;
import tz.co.soka.app.activity.TeamActivity;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;

public class NavUtils {

    public static void attachUserFavoritesToDrawer(final Context context, NavigationView navigationView) {

        // Stored favourites are a JSON array string; when none are stored, the drawer is left
        // unchanged.
        String userFav = context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_favorites", null);

        if (userFav == null)
            return;

        try {
            // All teams are parsed before the menu is touched, so a malformed entry or a missing
            // field throws before any item is added.
            JSONArray jsonArray = new JSONArray(userFav);
            final ArrayList<Team> teams = new ArrayList<Team>();

            for (int i = 0; i < jsonArray.length(); i++) {

                // Each element must hold a "team" object with id, name, abbr and logo strings.
                Team team = new Team(jsonArray.getJSONObject(i).getJSONObject("team").getString("id"), jsonArray.getJSONObject(i).getJSONObject("team").getString("name"), jsonArray.getJSONObject(i).getJSONObject("team").getString("abbr"), jsonArray.getJSONObject(i).getJSONObject("team").getString("logo"));
                teams.add(team);

            }

            Menu menu = navigationView.getMenu();
            MenuItem navFav = menu.findItem(R.id.item_my_favorite);

            for (int i = 0; i < teams.size(); i++) {

                // Item ids are a fixed base plus the position, so the first three teams get base,
                // base+1 and base+2, which stay distinct within one call.
                final MenuItem item = navFav.getSubMenu().add(Menu.NONE, 26102610 + i, Menu.NONE, teams.get(i).getName());
                item.setIcon(R.drawable.ic_shield_default_dark_24dp);

                // Copied into a final local so the listener opens the team at this position.
                final int index = i;
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {


                        Intent intent = new Intent(context, TeamActivity.class);
                        // The Team is passed through the extra as Serializable.
                        intent.putExtra("team", teams.get(index));
                        context.startActivity(intent);


                        return true;
                    }
                });

                // The stored logo value is appended to the team-logo image path.
                String url_thumb = "http://api.football.example/images/logo-teams/" + teams.get(i).getLogo();
                Picasso.get().load(url_thumb).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        // Swaps the default shield for the loaded logo; a failed load keeps the
                        // default icon.
                        item.setIcon(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void attachFavouredCompetitions(final Context context, final NavigationView navigationView) {

        // The response is read as text and parsed here, so malformed JSON reaches the
        // JSONException handler rather than Volley's error listener.
        StringRequest request = new StringRequest(Request.Method.GET, "https://app.football.example/competitions", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.v("RESPONSEEEE", response);

                try {
                    JSONObject res = new JSONObject(response);
                    String status = res.getString("status");

                    if (status.equals("ok")) {

                        JSONArray jsonArray = res.getJSONArray("data");

                        // Favourites are added before the competitions, and only when the status
                        // is "ok".
                        attachUserFavoritesToDrawer(context, navigationView);

                        // At most four competitions are shown: a list of seven adds items for
                        // indices 0 to 3, and a list of two adds both.
                        int limit = jsonArray.length();

                        if (jsonArray.length() > 4) {
                            limit = 4;
                        }

                        Menu menu = navigationView.getMenu();
                        MenuItem compItem = menu.findItem(R.id.nav_all_competitions);

                        for (int i = 0; i < limit; i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Each entry needs id, name, logo, type and abbr; a missing one throws
                            // and stops the loop, and items already added stay in place.
                            final Competition competition = new Competition(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("logo"), jsonObject.getString("type"));
                            competition.setAbbr(jsonObject.getString("abbr"));

                            // Competition ids use their own fixed base plus the index, so a list
                            // of four gets base to base+3.
                            final MenuItem item = compItem.getSubMenu().add(Menu.NONE, 14011995 + i, Menu.NONE, jsonObject.getString("name"));
                            item.setIcon(R.drawable.ic_shield_default_dark_24dp);
                            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {

                                    Intent intent = new Intent(context, CompetitionActivity.class);
                                    intent.putExtra("competition", competition);
                                    context.startActivity(intent);

                                    return true;
                                }
                            });

                            // Here the logo value is appended directly to the host, while team
                            // logos go under a fixed image folder.
                            String compUrl = "http://api.football.example" + jsonObject.getString("logo");

                            Picasso.get().load(compUrl).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    item.setIcon(new BitmapDrawable(bitmap));
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including an error status code, only shows a toast, and no
                // items are added.
                Toast.makeText(context, "Something went wrong, Probably there is no Internet!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The token is read from the preferences when the headers are built and is sent as
                // a Bearer token.
                header.put("Authorization", "Bearer " + context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null));

                return header;

            }
        };

        MySingleton.getInstance(context).addToRequestQue(request);
    }
}
