/*
 * Loads the lineups of one match over HTTP with Volley and fills two tables, home and away, with
 * one row per player. onAttach keeps the context and requires the host to implement DataCallback,
 * onCreate reads the Match from the arguments, and onCreateView inflates the layout and calls
 * getLineups, which shows the progress indicator and queues a GET request. The fragment is its own
 * success and error listener: onResponse parses the JSON through extractAndShow into showLineups,
 * while onErrorResponse offers a retry that calls getLineups again.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;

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
import tz.co.soka.app.adapter.LineupsAdapter;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Player;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

public class LineupsFragment extends Fragment implements Response.ErrorListener, Response.Listener<String>{
    /**
     * Bundle key under which newInstance stores the Match and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private Match mMatch;

    /**
     * The host activity cast to DataCallback, held only between onAttach and onDetach.
     */
    private DataCallback dataCallback;
    private Context mContext;
    /**
     * Latest lineup request, kept so that getLineups can cancel it before it sends another one.
     */
    private StringRequest request;


    private ProgressIndicator progressIndicator;
    private View rootView;

    /**
     * onCreateView calls mMatch.getId(), so the fragment has to be created here, where the Match
     * is passed through the Bundle as a Serializable.
     */
    public static LineupsFragment newInstance(Match match) {
        LineupsFragment fragment = new LineupsFragment();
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
        rootView = inflater.inflate(R.layout.fragment_lineup, container, false);

        progressIndicator = rootView.findViewById(R.id.pi);

        // The fetch runs on every view creation, so a view rebuilt from the back stack loads the
        // lineups again.
        getLineups(mMatch.getId());

        return rootView;
    }

    private void getLineups(String matchId) {
        // show the Progress Dialog before beginning fetching the lineups
        progressIndicator.show();

        // an earlier view's request still pending would add its rows to this view as well
        if (request != null) request.cancel();
        // Passing this twice makes the fragment both the Response.Listener and the ErrorListener,
        // so the result arrives in onResponse or onErrorResponse.
        request = new StringRequest(
                Request.Method.GET,
                "https://api.scores.example/matches/" + matchId + "/lineups",
                this,
                this) {
            // Volley calls getHeaders when it sends the request, so the token is read at send
            // time. With no stored token, the header becomes "Bearer null".
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                SharedPreferences prefs = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE); //0 - for private mode
                String access_token = prefs.getString("tz.co.soka.app.prefs.access_token", null);

                headers.put("Authorization", "Bearer " + access_token);

                return headers;
            }
        };

        // 10000 ms timeout and 0 retries, so a single timeout or failure goes straight to
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    /**
     * LineupsAdapter serves only as a row factory: each getView call with a null convertView
     * builds a row that is appended to the TableLayout. Existing rows are kept, not replaced.
     */
    private void showLineups(ArrayList<Player> homeLineup, ArrayList<Player> awayLineup) {
        LineupsAdapter adapter = new LineupsAdapter(mContext, 0, homeLineup);

        TableLayout list = rootView.findViewById(R.id.home_starters);

        for (int i = 0; i < adapter.getCount(); i++)
            list.addView(adapter.getView(i, null, list));

        // away starters
        adapter = new LineupsAdapter(mContext, 0, awayLineup);
        list = rootView.findViewById(R.id.away_starters);

        for (int i = 0; i < adapter.getCount(); i++)
            list.addView(adapter.getView(i, null, list));

        // show the "no lineup" notes for empty lineups
        rootView.findViewById(R.id.home_no_lineup).setVisibility(homeLineup.isEmpty() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.away_no_lineup).setVisibility(awayLineup.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley error shows the network error text. Retry calls getLineups with the same
        // match id, which shows progress again.
        progressIndicator.onLoadError(
                mContext.getString(R.string.network_error_text),
                new ProgressIndicator.OnLoadErrorListener() {
                    @Override
                    public void onRetry() {
                        getLineups(mMatch.getId());
                    }
                });
    }

    @Override
    public void onResponse(String response) {
        Log.v("response", response);

        try {
            // The body must be an object with a "data" object, or a JSONException goes to the
            // catch below.
            JSONObject result = new JSONObject(response);
            // extract the lineups and show them
            extractAndShow(result.getJSONObject("data"));
            // Reached only after both tables are filled, since a parse failure jumps to the catch
            // first.
            progressIndicator.hide();//end the progress since is not required any more.
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v("ERRRROOOOO", e.toString());

            // A malformed body gets the apology message rather than a retry. No rows are added,
            // because showLineups runs only after both lists parse completely.
            progressIndicator.showSuccessMsg(mContext.getString(R.string.we_are_sorry));
        }
    }

    /**
     * "homeLineups" and "awayLineups" are both optional, and a missing one gives an empty list and
     * its "no lineup" note. Each entry needs a "player" object with fname, mname and sname, plus a
     * "position"; one bad entry aborts the whole parse. Fields the response lacks are given to
     * Player as empty strings or null.
     */
    private void extractAndShow(JSONObject response) throws JSONException {
        ArrayList<Player> homePlayers = new ArrayList<Player>();

        if (response.has("homeLineups")) {
            for (int i = 0; i < response.getJSONArray("homeLineups").length(); i++) {
                JSONObject player = response.getJSONArray("homeLineups").getJSONObject(i);


                Player r_player =new Player(
                        "",
                        player.getJSONObject("player").getString("fname"),
                        player.getJSONObject("player").getString("mname"),
                        player.getJSONObject("player").getString("sname"),
                        null,
                        "");

                // set his position
                r_player.setPosition(player.getString("position"));

                homePlayers.add(r_player);
            }
        }

        ArrayList<Player> awayPlayers = new ArrayList<Player>();
        if (response.has("awayLineups")) {
            for (int i = 0; i < response.getJSONArray("awayLineups").length(); i++) {
                JSONObject player = response.getJSONArray("awayLineups").getJSONObject(i);

                Player r_player = new Player(
                        "",
                        player.getJSONObject("player").getString("fname"),
                        player.getJSONObject("player").getString("mname"),
                        player.getJSONObject("player").getString("sname"),
                        null,
                        "");

                // set his position
                r_player.setPosition(player.getString("position"));

                awayPlayers.add(r_player);
            }
        }

        showLineups(homePlayers, awayPlayers);
    }

    /**
     * mContext is set here before any request can read it in getHeaders or a callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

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
}
