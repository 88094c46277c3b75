/*
 * Shows the past matches of both teams of one match as a list, and opens a match screen when a
 * listed match is tapped. The match arrives serialized in the arguments, and onCreateView sends an
 * authorized GET whose success and error callbacks are both this fragment. onResponse refills the
 * home and away teams' match lists from the "homePastMatches" and "awayPastMatches" arrays and
 * hands both teams to a new adapter. On a network or parse failure, the progress indicator shows
 * an error with a retry that repeats the same request.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.adapter.PastMatchesAdapter;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * One instance serves as the request's success listener, its error listener and the adapter's
 * click listener, so all three paths share the fields below.
 */
public class PastMatchesFragment extends Fragment implements
        Response.ErrorListener,
        Response.Listener<String>,
        PastMatchesAdapter.OnItemClickedListener
{
    /**
     * Key under which newInstance stores the match and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    private Match mMatch;

    private Context mContext;

    private DataCallback dataCallback;

    private ProgressIndicator progressIndicator;

    private ListView mLv;

    public PastMatchesFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the match through the arguments Bundle, not a field, keeps it available when the
     * fragment is recreated from saved state.
     */
    public static PastMatchesFragment newInstance(Match match) {
        PastMatchesFragment fragment = new PastMatchesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMatch = (Match) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_past_matches, container, false);

        mLv = v.findViewById(R.id.lv);
        progressIndicator = v.findViewById(R.id.pi);

        // Runs on every view creation, so returning to this fragment after its view was destroyed
        // reloads the list.
        getPastMeetings(mMatch.getId());

        return v;
    }

    private void getPastMeetings(String matchId) {
        progressIndicator.show();

        // Request the past matches of both teams
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://api.football.example/matches/"+ matchId +"/past",
                this, this)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Headers are built when the request is performed, so each attempt, a retry
                // included, reads the token stored at that moment.
                SharedPreferences sp = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String token = sp.getString("tz.co.soka.app.prefs.access_token", null);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };

        // Each call, a retry too, goes through the app's one request queue.
        MySingleton.getInstance(mContext)
                .addToRequestQue(stringRequest);

    }

    private void showPastMatches(ArrayList<Team> teams) {
        // A fresh adapter replaces any earlier one, so a reload shows only the newest data.
        PastMatchesAdapter adapter = new PastMatchesAdapter(mContext,
                0, teams, this);
        mLv.setAdapter(adapter);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The retry goes back through getPastMeetings, which shows the indicator again and queues
        // a new request for the same match id.
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text),
                new ProgressIndicator.OnLoadErrorListener() {

                    @Override
                    public void onRetry() {
                        getPastMeetings(mMatch.getId());
                    }
                });
    }

    @Override
    public void onResponse(String response) {
        Log.v("pastMatches_res", response);

        try {
            int i;
            // Expected shape: {"data":{"homePastMatches":[...],"awayPastMatches":[...]}}, each
            // entry with id, homeTeam and awayTeam (id, name, logo, optional abbr), results
            // (homeGoals, awayGoals) and time; any missing required key throws JSONException.
            JSONObject json = new JSONObject(response);

            ArrayList<Team> data = new ArrayList<>();

            // This is the Team object held by mMatch, so its match list is emptied and refilled in
            // place; without the clear, each reload or retry would append a second copy of every
            // match.
            Team homeTeam = mMatch.getHomeTeam();

            if(!homeTeam.getMatches().isEmpty()) {
                homeTeam.getMatches().clear();
            }

            JSONArray array = json.getJSONObject("data").getJSONArray("homePastMatches");

            for (i = 0; i < array.length(); i++) {
                String id = array.getJSONObject(i).getString("id");
                String homeId = array.getJSONObject(i).getJSONObject("homeTeam").getString("id");
                String homeName = array.getJSONObject(i).getJSONObject("homeTeam").getString("name");
                // optString yields an empty string when abbr is absent, where getString would
                // throw and abort the whole parse.
                String homeAbbr = array.getJSONObject(i).getJSONObject("homeTeam").optString("abbr");
                String homeLogo = array.getJSONObject(i).getJSONObject("homeTeam").getString("logo");
                Team home = new Team(homeId, homeName, homeAbbr, homeLogo);

                String awayId = array.getJSONObject(i).getJSONObject("awayTeam").getString("id");
                String awayName = array.getJSONObject(i).getJSONObject("awayTeam").getString("name");
                String awayAbbr = array.getJSONObject(i).getJSONObject("awayTeam").optString("abbr");
                String awayLogo = array.getJSONObject(i).getJSONObject("awayTeam").getString("logo");
                Team away = new Team(awayId, awayName, awayAbbr, awayLogo);

                // The competition is not read from the entry; each past match takes the shown
                // match's competition id, set below.
                Match match = new Match(id, home, away, null, null, "P");

                // Scores are kept as the strings the response gives, not parsed to numbers.
                String homeScore = array.getJSONObject(i).getJSONObject("results").getString("homeGoals");
                String awayScore = array.getJSONObject(i).getJSONObject("results").getString("awayGoals");
                match.setHomeScore(homeScore);
                match.setAwayScore(awayScore);

                String time = array.getJSONObject(i).getString("time");
                match.setTime(time);
                match.setCompetitionId(mMatch.getCompetitionId());

                homeTeam.getMatches().add(match);
            }
            // data always ends with exactly two teams, home first and away second, and that order
            // reaches the adapter.
            data.add(homeTeam);

            Team awayTeam = mMatch.getAwayTeam();

            // Clearing an empty list does nothing, so this unconditional clear matches the guarded
            // clear used for the home team.
            awayTeam.getMatches().clear();

            array = json.getJSONObject("data").getJSONArray("awayPastMatches");

            for (i = 0; i < array.length(); i++) {
                String id = array.getJSONObject(i).getString("id");
                String homeId = array.getJSONObject(i).getJSONObject("homeTeam").getString("id");
                String homeName = array.getJSONObject(i).getJSONObject("homeTeam").getString("name");
                String homeAbbr = array.getJSONObject(i).getJSONObject("homeTeam").optString("abbr");
                String homeLogo = array.getJSONObject(i).getJSONObject("homeTeam").getString("logo");
                Team home = new Team(homeId, homeName, homeAbbr, homeLogo);

                String awayId = array.getJSONObject(i).getJSONObject("awayTeam").getString("id");
                String awayName = array.getJSONObject(i).getJSONObject("awayTeam").getString("name");
                String awayAbbr = array.getJSONObject(i).getJSONObject("awayTeam").optString("abbr");
                String awayLogo = array.getJSONObject(i).getJSONObject("awayTeam").getString("logo");
                Team away = new Team(awayId, awayName, awayAbbr, awayLogo);

                Match match = new Match(id, home, away, null, null, "P");

                String homeScore = array.getJSONObject(i).getJSONObject("results").getString("homeGoals");
                String awayScore = array.getJSONObject(i).getJSONObject("results").getString("awayGoals");
                match.setHomeScore(homeScore);
                match.setAwayScore(awayScore);

                String time = array.getJSONObject(i).getString("time");
                match.setTime(time);
                match.setCompetitionId(mMatch.getCompetitionId());

                awayTeam.getMatches().add(match);
            }
            data.add(awayTeam);

            // A JSONException partway through leaves the team lists partly refilled and keeps the
            // old adapter; the catch below shows the error with its retry.
            showPastMatches(data);

            // Hidden only after the adapter is set, so the indicator stays up until the list is
            // filled.
            progressIndicator.hide();

        } catch (JSONException e) {
            // A malformed response is shown as a failed request, with its retry
            onErrorResponse(new ParseError(e));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement DataCallback; attaching to any other context throws at once.
        if (context instanceof DataCallback) {
            dataCallback = (DataCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement Callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dataCallback = null;
    }

    @Override
    public void onMatchItemClicked(Match match) {
        // The tapped match travels as the serializable extra "match" to MatchActivity.
        Intent intent = new Intent(getActivity(), MatchActivity.class);
        intent.putExtra("match", match);
        startActivity(intent);
    }
}
