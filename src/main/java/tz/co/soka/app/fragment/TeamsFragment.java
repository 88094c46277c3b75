/*
 * Loads the teams of one competition and lists them. `newInstance` puts the competition id into
 * the arguments, `onCreate` reads it back, and `onCreateView` binds the views and calls
 * `fetchTeams`. The fragment is its own Volley listener. `onResponse` builds `Team` objects for
 * `TeamsAdapter`, and both network and parse failures end in `onErrorResponse`, which offers a
 * retry. The stored request is cancelled in `onDestroy`.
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

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.TeamsAdapter;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TeamsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TeamsFragment extends Fragment implements Response.ErrorListener, Response.Listener<String> {
    // the fragment initialization parameters
    private static final String ARG_COMPETITION_ID = "param1";
    /**
     * Set in `onAttach` and used for preferences, the queue, the adapter and strings.
     */
    private Context mContext;
    private ListView mLv;
    /**
     * The competition id from the arguments. The first load and every retry use it.
     */
    private String competitionId;
    private ProgressIndicator progressIndicator;
    /**
     * Replaced on each fetch, so only the latest request is cancelled on destroy.
     */
    private StringRequest request;

    public TeamsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param competitionId Parameter 1.
     * @return A new instance of fragment TeamsFragment.
     */
    public static TeamsFragment newInstance(String competitionId) {
        TeamsFragment fragment = new TeamsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMPETITION_ID, competitionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            competitionId = getArguments().getString(ARG_COMPETITION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_teams, container, false);
        progressIndicator = rootView.findViewById(R.id.pi);
        mLv = rootView.findViewById(R.id.lv);
        // The request is sent each time the view is created.
        fetchTeams(competitionId);
        return rootView;
    }

    private void fetchTeams(final String compId) {
        progressIndicator.show();
        Constants.getServerUrl(mContext, "teams/"+compId);
        // The competition id is appended to the query string unchanged. The headers below are
        // built at send time with the stored access token as a Bearer value.
        request = new StringRequest(Request.Method.GET, "https://app.scores.example/teams?filter[competition_id]="+compId, this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences prefs = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String token = prefs.getString("tz.co.soka.app.prefs.access_token", null);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("error", error.toString());
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                fetchTeams(competitionId);
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("response", response);
        try {
            ArrayList<Team> teams = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            // Each entry needs id, name and logo. `abbr` is optional and falls back to an empty
            // string.
            for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                JSONObject aTeam = json.getJSONArray("data").getJSONObject(i);
                Team team = new Team(aTeam.getString("id"), aTeam.getString("name"), aTeam.optString("abbr"), aTeam.getString("logo"));
                teams.add(team);
            }
            // The list is swapped in whole, replacing any earlier adapter.
            mLv.setAdapter(new TeamsAdapter(mContext, R.layout.team_item_layout, teams));
            progressIndicator.hide();
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures are routed through `onErrorResponse`, so the user gets the same
            // network-error text and Retry button as for a failed request.
            onErrorResponse(new VolleyError(e));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps Volley from delivering a response to a destroyed fragment.
        if (request != null) {
            request.cancel();
        }
    }

}
