/*
 * Loads and lists the players of one team. The team comes in through the arguments, and
 * onCreateView sends an authorized GET filtered by its id, with a longer timeout and retries.
 * onResponse turns each entry of "data" into a Player with position and nationality and sets a new
 * adapter. On failure, the progress indicator offers a retry that sends the request again. The
 * latest request is kept so onDestroy can cancel it.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.PlayersAdapter;
import tz.co.soka.app.model.Country;
import tz.co.soka.app.model.Player;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

public class PlayersFragment extends Fragment
        implements
            com.android.volley.Response.ErrorListener,
            Response.Listener<String>
{
    private static final String ARG_TEAM = "param1";

    private Team team;

    /**
     * Holds only the most recent request; a retry overwrites it, so onDestroy cancels the one
     * still pending.
     */
    private StringRequest request;

    private Context mContext;

    private ProgressIndicator progressIndicator;

    private ListView mLv;

    public PlayersFragment() {
        // Required empty public constructor
    }

    public static PlayersFragment newInstance(Team team) {
        PlayersFragment fragment = new PlayersFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TEAM, team);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            team = (Team) getArguments().getSerializable(ARG_TEAM);
        }
    }

    /**
     * Kept for the request headers, the error text and the adapter, all used after attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_players, container, false);

        mLv = v.findViewById(R.id.lv);
        progressIndicator = v.findViewById(R.id.pi);

        // Runs on each view creation, so coming back to the fragment fetches the players again.
        fetchPlayer(team.getId());

        return v;
    }

    private void fetchPlayer(final String id) {
        progressIndicator.show();
        request = new StringRequest(Request.Method.GET,
                "https://api.football.example/players?&filter[team_id]="+ id,
                this,
                this)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Read inside getHeaders, so every attempt and retry uses the token stored at send
                // time.
                SharedPreferences sp = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String token = sp.getString("tz.co.soka.app.prefs.access_token", null);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // 10000 ms first timeout, up to 3 retries, backoff 2.0: Volley grows the timeout by
        // timeout × 2 each retry, giving 10 s, 30 s, 90 s, 270 s over at most four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                2.0F));

        MySingleton.getInstance(mContext)
                .addToRequestQue(request);
    }

    private void showPlayers(ArrayList<Player> players) {
        PlayersAdapter adapter = new PlayersAdapter(mContext, 0, players);
        mLv.setAdapter(adapter);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("error", error.toString());

        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text),
                new ProgressIndicator.OnLoadErrorListener() {

                    @Override
                    public void onRetry() {
                        // Repeats the fetch for the same team, which shows the indicator again and
                        // replaces the stored request.
                        fetchPlayer(team.getId());
                    }
                });
    }

    @Override
    public void onResponse(String response) {
        Log.v("response", response);

        try {
            ArrayList<Player> players = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            for(int i = 0; i < json.getJSONArray("data").length(); i++) {
                JSONObject playerObj = json.getJSONArray("data").getJSONObject(i);
                // fname, mname and sname must be present or the whole parse fails; image is
                // optional and becomes an empty string when missing. Every player gets this
                // fragment's team, not one from the entry.
                Player player = new Player(
                        playerObj.getString("id"),
                        playerObj.getString("fname"),
                        playerObj.getString("mname"),
                        playerObj.getString("sname"),
                        team,
                        playerObj.optString("image")
                );
                // In Android's org.json, getString on a JSON null returns the text "null", so a
                // null position is shown as "-"; a missing position key still throws.
                String position = "-";
                if(!playerObj.getString("position").equals("null"))
                {
                    position = playerObj.getString("position");
                }
                player.setPosition(position);

                // Country id and name are required, abbr is optional, and the fourth argument is
                // always null here.
                Country country = new Country(
                        playerObj.getJSONObject("country").getString("id"),
                        playerObj.getJSONObject("country").getString("name"),
                        playerObj.getJSONObject("country").optString("abbr"),
                        null
                );
                player.setNationality(country);
                players.add(player);
            }
            showPlayers(players);

            // The indicator is hidden only after a full parse. On a JSONException the stack trace
            // is printed and the error with its retry is shown.
            progressIndicator.hide();

        } catch (JSONException e) {
            e.printStackTrace();
            onErrorResponse(new VolleyError(e));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // request stays null if no view was ever created; cancelling stops Volley from delivering
        // callbacks that would touch views after destroy.
        if(request != null) {
            request.cancel();
        }
    }
}
