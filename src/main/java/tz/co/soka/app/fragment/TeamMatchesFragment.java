/*
 * Loads the matches of one team from the server and shows them in a list. `newInstance` puts the
 * `Team` into the fragment arguments, and `onCreate` reads it back. `onAttach` keeps the context,
 * and `onCreateView` binds the views and starts `getMatches`. Volley then calls this fragment's
 * `onResponse` or `onErrorResponse`. A good response is parsed into `Match` objects and handed to
 * `showMatches`; a failure shows an error with a Retry button that sends the same request again.
 * The last request is kept so that `onDestroy` can cancel it.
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
import tz.co.soka.app.adapter.TeamMatchesAdapter;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TeamMatchesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TeamMatchesFragment extends Fragment implements Response.ErrorListener, Response.Listener<String>{
    // the fragment initialization parameters
    private static final String ARG_TEAM = "param1";
    private ListView mLv;
    /**
     * Holds the team from the arguments. Its id filters the request, and the same object is passed
     * to the adapter with every list.
     */
    private Team team;
    /**
     * Set in `onAttach` and used afterwards for shared preferences, the request queue, the adapter
     * and string lookups, so those steps run only once the fragment is attached.
     */
    private Context mContext;
    private ProgressIndicator progressIndicator;
    /**
     * Each call to `getMatches` replaces this reference, so `onDestroy` cancels only the most
     * recent request.
     */
    private StringRequest request;

    public TeamMatchesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param team Parameter 1.
     * @return A new instance of fragment TeamMatchesFragment.
     */
    public static TeamMatchesFragment newInstance(Team team) {
        TeamMatchesFragment fragment = new TeamMatchesFragment();
        Bundle args = new Bundle();
        // Putting the team in as a Serializable argument lets the framework rebuild the fragment
        // with the same team through the empty constructor.
        args.putSerializable(ARG_TEAM, team);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments `team` stays null, and `onCreateView` needs it to read the team id.
        if (getArguments() != null) {
            team = (Team) getArguments().getSerializable(ARG_TEAM);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_team_matches, container, false);
        mLv = rootView.findViewById(R.id.lv);
        progressIndicator = rootView.findViewById(R.id.pi);
        // The request is sent each time the view is created, so a recreated view loads the list
        // again.
        getMatches(team.getId());
        return rootView;
    }

    private void getMatches(final String id) {
        progressIndicator.show();
        // The fragment is both the success and the error listener. The team id is appended to the
        // query string unchanged.
        request = new StringRequest(Request.Method.GET, "https://app.scores.example/matches?filter[team_id]="+id, this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences prefs = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String token = prefs.getString("tz.co.soka.app.prefs.access_token", null);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // The request goes onto the queue held by `MySingleton`, and the result arrives later
        // through the listener methods.
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    private void showMatches(ArrayList<Match> matches) {
        TeamMatchesAdapter adapter = new TeamMatchesAdapter(mContext, 0, matches, team);
        mLv.setAdapter(adapter);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Retry calls `getMatches` again, which shows the progress indicator again and replaces
        // `request`.
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                getMatches(team.getId());
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("TEAM_MATCHES",response);
        try {
            JSONObject json = new JSONObject(response);
            ArrayList<Match> matches = new ArrayList<>();
            // Each element must have id, status, time, competition_id, homeTeam and awayTeam (each
            // with id, name and logo), and results with homeGoals and awayGoals. `abbr` is read
            // with `optString`, so a missing abbr becomes an empty string. Any other missing key
            // throws, and then no match is shown at all.
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                Match match = new Match(
                        jsonArray.getJSONObject(i).getString("id"),
                        new Team(
                                jsonArray.getJSONObject(i).getJSONObject("homeTeam").getString("id"),
                                jsonArray.getJSONObject(i).getJSONObject("homeTeam").getString("name"),
                                jsonArray.getJSONObject(i).getJSONObject("homeTeam").optString("abbr"),
                                jsonArray.getJSONObject(i).getJSONObject("homeTeam").getString("logo")),
                        new Team(
                                jsonArray.getJSONObject(i).getJSONObject("awayTeam").getString("id"),
                                jsonArray.getJSONObject(i).getJSONObject("awayTeam").getString("name"),
                                jsonArray.getJSONObject(i).getJSONObject("awayTeam").optString("abbr"),
                                jsonArray.getJSONObject(i).getJSONObject("awayTeam").getString("logo")),
                        null, null,
                        jsonArray.getJSONObject(i).getString("status"));
                // The two nulls in the constructor are filled in here with the scores read from
                // the results object.
                match.setHomeScore(jsonArray.getJSONObject(i).getJSONObject("results").getString("homeGoals"));
                match.setAwayScore(jsonArray.getJSONObject(i).getJSONObject("results").getString("awayGoals"));
                match.setTime(jsonArray.getJSONObject(i).getString("time"));
                Log.v("TIME_MATCHES",jsonArray.getJSONObject(i).getString("time"));
                match.setCompetitionId(jsonArray.getJSONObject(i).getString("competition_id"));
                matches.add(match);
            }
            showMatches(matches);
            // The indicator is hidden only after the adapter is set, so a failed parse leaves it
            // visible for the error message.
            progressIndicator.hide();
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure shows a fixed message without the Retry option that
            // `onErrorResponse` gives.
            progressIndicator.showErrorMsg("Something went wrong! We are sorry.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            // Cancelling stops Volley from calling the listeners after the fragment is destroyed.
            request.cancel();
        }
    }

}
