/*
 * Shows a competition's top-scorer table with a share action. newInstance stores the competition
 * id, and onCreateView starts a GET for that competition's top scorers and adds a column header.
 * The fragment is its own Volley listener: onResponse turns each "data" entry into a Player with a
 * goal count and hands the list to ScorersAdapter. A parse failure is routed to onErrorResponse,
 * so both kinds of failure show the same retry. The share menu item captures the frame layout
 * through Share.viewCapture.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.ScorersAdapter;
import tz.co.soka.app.model.Player;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.utils.Share;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ScorersFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ScorersFragment extends Fragment implements Response.ErrorListener, Response.Listener<String> {
    private static final String ARG_COMPETITION_ID = "param1";

    private String mCompetitionId;
    private ListView mLv;
    private StringRequest request;
    private ProgressIndicator progressIndicator;
    private Context mContext;
    /**
     * The layout captured as the shared image when the share item is chosen.
     */
    private LinearLayout frame;

    public ScorersFragment() {
        // Required empty public constructor
    }

    public static ScorersFragment newInstance(String competitionId) {
        ScorersFragment fragment = new ScorersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMPETITION_ID, competitionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the share item does not
        // appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mCompetitionId = getArguments().getString(ARG_COMPETITION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scorers, container, false);

        frame = view.findViewById(R.id.frame);
        mLv = view.findViewById(R.id.lv);
        progressIndicator = view.findViewById(R.id.pi);

        // Volley delivers responses on the main thread after this method returns, so the header
        // added below is in place before showScorers sets the adapter.
        getScorers(mCompetitionId);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_item_scorer, null);
        mLv.addHeaderView(header);

        return view;
    }

    /**
     * Requests the top scorers for the given competition id. Each call replaces the stored
     * request, so onDestroy cancels only the latest one.
     */
    private void getScorers(String id) {
        progressIndicator.show();
        request = new StringRequest(Request.Method.GET, "https://app.footballfeed.example/competitions/" + id + "/topScorers", this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String token = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null);
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };
        // Sets a 10000 ms timeout and zero automatic retries, so there is a single attempt;
        // further tries come only from the retry in the error view.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getActivity()).addToRequestQue(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    private void showScorers(ArrayList<Player> players) {
        ScorersAdapter adapter = new ScorersAdapter(mContext, 0, players);
        mLv.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            try {
                // A capture failure is only printed, and the item still counts as handled.
                Share.viewCapture(mContext, frame);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("error", error.toString());
        // The retry requests the same competition id again.
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                getScorers(mCompetitionId);
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("response", response);
        try {
            ArrayList<Player> players = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            // Each entry needs id, fname, mname, sname, goals and team id, name and logo. Abbr and
            // profile_pic are optional. One missing required field throws, so no scorers are
            // shown, and the error with its retry is shown instead.
            for (int i =0; i<jsonObject.getJSONArray("data").length(); i++){
                JSONObject o = jsonObject.getJSONArray("data").getJSONObject(i);
                Player player = new Player(
                        o.getString("id"),
                        o.getString("fname"),
                        o.getString("mname"),
                        o.getString("sname"),
                        new Team(
                                o.getJSONObject("team").getString("id"),
                                o.getJSONObject("team").getString("name"),
                                o.getJSONObject("team").optString("abbr"),
                                o.getJSONObject("team").getString("logo")
                        ),
                        o.optString("profile_pic")
                );
                // getInt also accepts a numeric string, so "7" and 7 both give 7 goals; text that
                // is not a number throws.
                player.setGoals(o.getInt("goals"));
                players.add(player);
            }
            // An empty "data" array shows an empty list under the header, with no message.
            showScorers(players);

            progressIndicator.hide();

        } catch (JSONException e) {
            e.printStackTrace();
            // Wrapping the parse error in a VolleyError reuses the network-error path, so the user
            // gets a retry.
            onErrorResponse(new VolleyError(e));
        }
    }
}
