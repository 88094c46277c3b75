/*
 * Lists the matches of one competition round. newInstance stores a Match in the arguments,
 * onCreate restores it, and onCreateView builds a round header and starts a GET for that round,
 * filtered by the match's competition id. The fragment is its own Volley listener. onResponse
 * turns the first "data" entry's matches into Match objects, copying the round and competition id
 * from the argument match, and hands them to RoundMatchesAdapter. onErrorResponse offers a retry
 * that repeats the same request. onAttach requires the host to implement DataCallback and keeps
 * the context used for strings, the token and the queue.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DataCallback} interface.
 */
public class RoundMatchesFragment extends Fragment implements Response.ErrorListener, Response.Listener<String> {
    private static final String ARG_MATCH = "param1";

    /**
     * Restored from the arguments in onCreate. onCreateView and the retry dereference it, so the
     * fragment must be created through newInstance.
     */
    private Match mMatch;
    private ListView mLv;
    private ProgressIndicator progressIndicator;
    /**
     * Holds the latest request so onDestroy can cancel it; each call to getMatches replaces it.
     */
    private StringRequest request;
    private DataCallback dataCallback;
    private Context mContext;

    private String url;

    public RoundMatchesFragment() {
        // Required empty public constructor
    }

    /**
     * The Match goes into the arguments as a Serializable, so it is restored after the fragment is
     * recreated.
     */
    public static RoundMatchesFragment newInstance(Match match) {
        RoundMatchesFragment fragment = new RoundMatchesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH, match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMatch = (Match) getArguments().getSerializable(ARG_MATCH);
      }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_past_matches, container, false);
        mLv = view.findViewById(R.id.lv);
        progressIndicator = view.findViewById(R.id.pi);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_item_competition, null);
        TextView stage = header.findViewById(R.id.tv_competition_name);
        // The regex "[0-9]*" accepts only digits or an empty string. Round "5" shows the round
        // label followed by "5", and round "Final" leaves the header blank.
        stage.setText(mMatch.getRound().matches("[0-9]*") ? mContext.getString(R.string.round) + mMatch.getRound() : "");

        // The header is added only when the argument match has an away team. It is added before
        // showMatches sets the adapter, which older ListView versions require.
        if (mMatch.getAwayTeam() != null) {
            mLv.addHeaderView(header);
        }

        // The request is sent here; its callbacks later fill mLv through showMatches.
        getMatches(mMatch.getCompetitionId(), mMatch.getRound());

        return view;
    }

    /**
     * Puts the round in the path and the competition id in the filter[competition_id] query
     * parameter. Every call shows the indicator again, including retries.
     */
    private void getMatches(String id, String round){
        progressIndicator.show();
        Log.v("MATCH_ROUND_URL", "https://app.footballfeed.example/matches/stage/"+round+"?filter[competition_id]="+id);
        request = new StringRequest(Request.Method.GET, "https://app.footballfeed.example/matches/stage/"+round+"?filter[competition_id]="+id, this, this){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The token is read when Volley asks for headers, so a retry uses the token stored
                // at that moment.
                String token = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null);
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };
        // No retry policy is set, so Volley's default timeout and retry count apply.
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    private void showMatches(ArrayList<Match> matches) {
        RoundMatchesAdapter adapter = new RoundMatchesAdapter(mContext, 0, matches);
        mLv.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The host must implement DataCallback; any other host throws RuntimeException as soon as
        // the fragment attaches.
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
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops Volley from delivering a response to a destroyed fragment's views.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The retry rebuilds the request from the same argument match.
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                getMatches(mMatch.getCompetitionId(), mMatch.getRound());
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("RoundMatchRes",response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only the first entry of "data" is read. An empty "data" shows "No data...", while a
            // first entry with no matches shows an empty list.
            JSONArray array = jsonObject.getJSONArray("data");
            if (array.length() >0){
                JSONObject jo;
                Match match;

                ArrayList<Match> matches = new ArrayList<>();
                for (int i = 0; i< array.getJSONObject(0).getJSONArray("matches").length(); i++){
                    jo =  array.getJSONObject(0).getJSONArray("matches").getJSONObject(i);
                    // Each match needs id, status, and id, name and logo for both teams; abbr is
                    // optional through optString. The round comes from the argument match, and the
                    // fifth argument is null.
                    match = new Match(
                            jo.getString("id"),
                            new Team(
                                    jo.getJSONObject("homeTeam").getString("id"),
                                    jo.getJSONObject("homeTeam").getString("name"),
                                    jo.getJSONObject("homeTeam").optString("abbr"),
                                    jo.getJSONObject("homeTeam").getString("logo")),
                            new Team(
                                    jo.getJSONObject("awayTeam").getString("id"),
                                    jo.getJSONObject("awayTeam").getString("name"),
                                    jo.getJSONObject("awayTeam").optString("abbr"),
                                    jo.getJSONObject("awayTeam").getString("logo")),
                            mMatch.getRound(),
                            null,
                            jo.getString("status"));
                    match.setCompetitionId(mMatch.getCompetitionId());
                    // Scores are kept as strings. Missing "results" goals or "time" throws, and
                    // the whole list is replaced by the error message.
                    match.setHomeScore(jo.getJSONObject("results").getString("homeGoals"));
                    match.setAwayScore(jo.getJSONObject("results").getString("awayGoals"));
                    match.setTime(jo.getString("time"));
                    matches.add(match);
                }

                progressIndicator.hide();
                showMatches(matches);
            }else {
                progressIndicator.showSuccessMsg("No data...");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors show a message without a retry, unlike network errors.
            progressIndicator.showErrorMsg(mContext.getString(R.string.we_are_sorry));
        }
    }
}
