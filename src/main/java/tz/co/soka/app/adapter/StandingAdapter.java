/*
 * Binds each league-table row: position number, team short name, the stats columns, team logo and
 * row background. The position cell is coloured by promotion and relegation zone sizes, given as
 * count strings, and rows whose team id is in the highlight list get a highlighted background.
 * Tapping a team name shows the adapter's one progress dialog and queues an authorised GET for
 * that team through the shared request queue. The adapter is both the success and the error
 * listener: success hides the dialog and opens TeamActivity with a Team built from the reply, and
 * error hides it and shows a toast.
 */
package tz.co.soka.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.TeamActivity;
import tz.co.soka.app.model.StandingEntry;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;

public class StandingAdapter extends ArrayAdapter<StandingEntry> implements Response.ErrorListener, Response.Listener<String> {

    private final Context context;
    private final ArrayList<StandingEntry> standingEntries;
    /**
     * Holds the latest team request; each tap on a name replaces it.
     */
    StringRequest request;
    private ProgressDialog progressDialog;
    /**
     * Team ids to highlight, matched ignoring case; must be non-null, as shouldBeHighlighted walks
     * it on every bind.
     */
    private final ArrayList<String> toHighlight;
    private String toBeRelegated;
    private String toBePromoted;

    /**
     * toBePromoted and toBeRelegated are zone sizes as decimal strings; null or empty turns that
     * zone off, and any other value must parse as an int or getView throws NumberFormatException.
     */
    public StandingAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<StandingEntry> standingEntries,
                           ArrayList<String> toHighlight, String toBePromoted, String toBeRelegated) {
        super(context, resource, standingEntries);
        this.standingEntries = standingEntries;
        this.context = context;
        this.toHighlight = toHighlight;
        this.toBeRelegated = toBeRelegated;
        this.toBePromoted = toBePromoted;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.standing_row_item, null);
        }
        // One dialog for the adapter, made at the first bind, so the response hides the one that
        // fetchTeamInfo showed even when rows are bound again meanwhile.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);
        ((TextView)convertView.findViewById(R.id.sn)).setText((position+1)+"");

        // Zone colouring, for example with 16 rows, toBePromoted "3" and toBeRelegated "2":
        // positions 0 to 2 get the promoted colour, 14 and 15 (16 - 2 = 14) get the relegated
        // colour, and 3 to 13 get grey. Promotion is tested first, so if the zones overlap, the
        // promoted colour wins.
        if (toBePromoted != null && !toBePromoted.equals("")) {
            if (position < Integer.parseInt(toBePromoted)) {
                convertView.findViewById(R.id.sn).setBackgroundColor(ContextCompat.getColor(context, R.color.standing_promoted));
            } else {
                if (toBeRelegated != null && !toBeRelegated.equals("")) {
                    // The relegation zone is the last N positions, counted from the list size at
                    // bind time.
                    if (position >= standingEntries.size() - Integer.parseInt(toBeRelegated))
                        convertView.findViewById(R.id.sn).setBackgroundColor(ContextCompat.getColor(context, R.color.standing_relegated));
                    else
                        convertView.findViewById(R.id.sn).setBackgroundColor(Color.parseColor("#aeaeae"));
                } else {
                    convertView.findViewById(R.id.sn).setBackgroundColor(Color.parseColor("#aeaeae"));
                }
            }
        } else {
            // No promotion zone, so only the relegation test decides between the relegated colour
            // and grey.
            if (toBeRelegated != null && !toBeRelegated.equals("")) {
                if (position >= standingEntries.size() - Integer.parseInt(toBeRelegated))
                    convertView.findViewById(R.id.sn).setBackgroundColor(ContextCompat.getColor(context, R.color.standing_relegated));
                else
                    convertView.findViewById(R.id.sn).setBackgroundColor(Color.parseColor("#aeaeae"));
            } else {
                convertView.findViewById(R.id.sn).setBackgroundColor(Color.parseColor("#aeaeae"));
            }
        }
        ((TextView)convertView.findViewById(R.id.name)).setText(standingEntries.get(position).getTeamShortName());
        ((TextView)convertView.findViewById(R.id.p)).setText(standingEntries.get(position).getPlayed());
        ((TextView)convertView.findViewById(R.id.w)).setText(standingEntries.get(position).getWon());
        ((TextView)convertView.findViewById(R.id.l)).setText(standingEntries.get(position).getLose());
        ((TextView)convertView.findViewById(R.id.d)).setText(standingEntries.get(position).getDrawn());
        ((TextView)convertView.findViewById(R.id.gs)).setText(standingEntries.get(position).getGoalsScored());
        ((TextView)convertView.findViewById(R.id.ga)).setText(standingEntries.get(position).getGoalsAllowed());
        ((TextView)convertView.findViewById(R.id.gd)).setText(standingEntries.get(position).getGoalsDifference());
        ((TextView)convertView.findViewById(R.id.pts)).setText(standingEntries.get(position).getPoints());

        // Only the logo file name is stored, so it is appended to a fixed logo path; the shield
        // placeholder shows while the image loads.
        Picasso.get().load("http://api.league-app.example/images/logo-teams/"+standingEntries.get(position).getTeamLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into(((ImageView)convertView.findViewById(R.id.logo)));

        // Both branches set a background, so a recycled row never keeps another team's highlight.
        if (shouldBeHighlighted(position))
            convertView.setBackgroundResource(R.drawable.horizontal_bottom_line_highlight_bg);
        else
            convertView.setBackgroundResource(R.drawable.horizontal_bottom_line_bg);

        // A new listener is set on every bind and replaces the one from the row's earlier
        // position.
        convertView.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the team id from the list when the click happens, for the position this
                // row was last bound to.
                fetchTeamInfo(standingEntries.get(position).getTeamId());
            }
        });

        return convertView;
    }

    /**
     * Linear scan of the highlight list; an empty list gives false for every row.
     */
    private boolean shouldBeHighlighted(int position) {
        for (int i = 0; i < toHighlight.size(); i++) {
            if (standingEntries.get(position).getTeamId().equalsIgnoreCase(toHighlight.get(i)))
                return true;
        }
        return false;
    }

    private void fetchTeamInfo(String id) {
        // Shown before the request is queued; only onResponse and onErrorResponse hide it again.
        progressDialog.show();

        request = new StringRequest(Request.Method.GET,
                "https://app.league-app.example/teams/" + id, this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read from the app's preference file each time headers are built, so
                // a token saved after the request was made is still sent.
                SharedPreferences preferences = context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                headers.put("Authorization", "Bearer " +
                        preferences.getString("tz.co.soka.app.prefs.access_token", null));
                return headers;
            }
        };

        // Volley calls back on this adapter, because the adapter was passed as both listeners when
        // the request was made.
        MySingleton.getInstance(context).addToRequestQue(request);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        progressDialog.hide();
        Toast.makeText(context, R.string.network_error_text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(String response) {
        try {
            // Hidden before parsing, so a body that fails to parse still clears the dialog.
            progressDialog.hide();
            Log.v("RESPONSSSSS", response);
            JSONObject jsonObject = new JSONObject(response);
            // Expects a "data" object with string fields id, name, abbr and logo; a missing one
            // throws JSONException, and then no activity is opened.
            Team team = new Team(jsonObject.getJSONObject("data").getString("id"),
                    jsonObject.getJSONObject("data").getString("name"),
                    jsonObject.getJSONObject("data").getString("abbr"),
                    jsonObject.getJSONObject("data").getString("logo"));
            Intent intent = new Intent(context, TeamActivity.class);
            // putExtra accepts this only because Team is Serializable or Parcelable; TeamActivity
            // reads it back under the key "team".
            intent.putExtra("team", team);
            context.startActivity(intent);

        } catch (JSONException e) {
            // Parse failures are only logged; the user sees no message, unlike a network error.
            e.printStackTrace();
        }
    }
}
