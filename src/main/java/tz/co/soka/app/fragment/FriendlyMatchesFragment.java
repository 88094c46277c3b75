/*
 * Loads the matches of one competition by its id and lists them in a ListView through
 * RoundMatchesAdapter. newInstance stores the competition in the arguments, onCreate reads it
 * back, and onCreateView finds the views and calls getMatches, which shows the indicator and
 * queues an authorised GET. onResponse turns each entry of the data array into a Match with both
 * teams, the scores and the time, hides the indicator and hands the list to showMatches. A network
 * error offers a retry, while a parse error shows a fixed message with no retry. The host must
 * implement DataCallback, and the last queued request is cancelled when the fragment is destroyed.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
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
import tz.co.soka.app.adapter.RoundMatchesAdapter;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FriendlyMatchesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FriendlyMatchesFragment extends Fragment implements  Response.ErrorListener, Response.Listener<String> {

    private static final String ARG_COMPETITION = "param1";

    private Competition mCompetition;

    /**
     * Set in onAttach from the host and cleared in onDetach.
     */
    private DataCallback dataCallback;
    private ListView mLv;
    private Context mContext;
    private ProgressIndicator progressIndicator;

    public FriendlyMatchesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FriendlyMatchesFragment.
     */
    public static FriendlyMatchesFragment newInstance(Competition competition) {
        FriendlyMatchesFragment fragment = new FriendlyMatchesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COMPETITION, competition);
        fragment.setArguments(args);

        // getId is called here, so a null competition fails at creation time.
        Log.v("FRIENDLY_MATCH_URL", competition.getId());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCompetition = (Competition) getArguments().getSerializable(ARG_COMPETITION);
        }
    }
    /**
     * Kept so onDestroy can cancel the latest queued request; each getMatches call replaces it.
     */
    private StringRequest request;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friendly_matches, container, false);

        Log.v("FRIENDLY_MATCH_URL", mCompetition.getId());

        mLv = view.findViewById(R.id.lv);
        progressIndicator = view.findViewById(R.id.pi);

        // Must follow the view lookups, because getMatches shows progressIndicator at once.
        getMatches(mCompetition.getId());

        return view;
    }

    private void getMatches(String comp) {

        progressIndicator.show();

        Log.v("FRIENDLY_MATCH_URL", "https://app.scores.example/matches?filter[competition_id]="+comp);

        // The competition id is appended as the value of a filter query parameter.
        request = new StringRequest(Request.Method.GET, "https://app.scores.example/matches?filter[competition_id]="+comp, this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Authorization", "Bearer " + mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null));
                return hashMap;
            }
        };

        MySingleton.getInstance(mContext).addToRequestQue(request);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressIndicator.onLoadError("Something went wrong, Probably there is no Internet!", new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                // Retrying requests the same competition again.
                getMatches(mCompetition.getId());
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("FRIENDLY_MATCH_RES", response);
        try {
            // No status field is checked here; the body must hold a data array, or a JSONException
            // is raised.
            JSONObject json = new JSONObject(response);

                ArrayList<Match> matches = new ArrayList<>();
                JSONArray data = json.getJSONArray("data");

                for (int i = 0; i < data.length(); i++) {
                    // abbr is read with optString, so a missing abbreviation becomes an empty
                    // string, while a missing id, name, logo or status throws and ends the whole
                    // parse.
                    Match match = new Match(
                            data.getJSONObject(i).getString("id"),
                            new Team(
                                    data.getJSONObject(i).getJSONObject("homeTeam").getString("id"),
                                    data.getJSONObject(i).getJSONObject("homeTeam").getString("name"),
                                    data.getJSONObject(i).getJSONObject("homeTeam").optString("abbr"),
                                    data.getJSONObject(i).getJSONObject("homeTeam").getString("logo")
                            ),
                            new Team(
                                    data.getJSONObject(i).getJSONObject("awayTeam").getString("id"),
                                    data.getJSONObject(i).getJSONObject("awayTeam").getString("name"),
                                    data.getJSONObject(i).getJSONObject("awayTeam").optString("abbr"),
                                    data.getJSONObject(i).getJSONObject("awayTeam").getString("logo")
                            ),
                            null,
                            null,
                            data.getJSONObject(i).getString("status")
                    );

                    match.setCompetitionId(mCompetition.getId());
                    // results is read for every match whatever its status, so an entry without
                    // results or without either goal field aborts the list and shows the error
                    // message.
                    match.setHomeScore(data.getJSONObject(i).getJSONObject("results").getString("homeGoals"));
                    match.setAwayScore(data.getJSONObject(i).getJSONObject("results").getString("awayGoals"));
                    match.setTime(data.getJSONObject(i).getString("time"));

                    matches.add(match);
                }

                // Hidden before the list is shown, so the indicator does not cover the results.
                progressIndicator.hide();

                showMatches(matches);


        } catch (JSONException e) {
            e.printStackTrace();

            // Parse errors only show a message, with no retry action, unlike onErrorResponse.
            progressIndicator.showErrorMsg("Something went wrong! We are sorry.");
        }
    }

    private void showMatches(ArrayList<Match> matches) {

        Log.v("FRIENDLY_MATCH_RES", matches.toString());

        // The adapter receives the resource id 0 together with the built list.
        RoundMatchesAdapter adapter =new RoundMatchesAdapter(mContext, 0, matches);
        mLv.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Attaching to a host without DataCallback fails at once with a RuntimeException.
        if (context instanceof DataCallback) {
            dataCallback = (DataCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement Callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dataCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(request != null){
            // Cancelling keeps Volley from delivering the reply, so neither listener runs once the
            // fragment is destroyed.
            request.cancel();
        }
    }
}
