/*
 * Loads a standings table from either the competition or the team standings endpoint and shows it
 * as one StandingView per group. The request carries a bearer token read from shared preferences.
 * The fragment itself receives both the success and the error callbacks. The lifecycle sets up its
 * state in order: onAttach stores the context and host callbacks, onCreate reads the id and source
 * kind, and onCreateView binds the container and progress indicator and then starts the request.
 * onResponse parses the promotion and relegation rules into fields before showStanding reads them,
 * and a share menu item captures the filled container.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.model.Standing;
import tz.co.soka.app.model.StandingEntry;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.utils.Share;
import tz.co.soka.app.widget.LegendItemView;
import tz.co.soka.app.widget.ProgressIndicator;
import tz.co.soka.app.widget.StandingView;

/**
 * Shows the standings table for one competition or one team, and is its own Volley success and
 * error listener. It needs the id and the source kind, so create it through newInstance.
 */
public class StandingFragment extends Fragment implements Response.ErrorListener, Response.Listener<String> {
    /**
     * Bundle keys shared by newInstance and onCreate; from goes under ARG_FROM and id under
     * ARG_ID.
     */
    private static final String ARG_FROM = "param1";
    private static final String ARG_ID = "param2";
    private String mId;
    private String mFrom;

    private LinearLayout container;
    private TableLayout table;
    private LegendItemView promoted, relegated;
    private String promoted1, relegated1;
    private Context mContext;
    private StringRequest request;
    private HighlightProvider highlightProvider;
    /**
     * Set in onAttach only when the host implements DataCallback, and cleared again in onDetach.
     */
    private DataCallback dataCallback;
    private ProgressIndicator progressIndicator;
    /**
     * Filled from the response's rules array on each successful parse; they stay "" when no rule
     * matches, and they are handed to every StandingView.
     */
    private String toBePromoted, toBeRelegated;

    private View viewToCapture;


    public static StandingFragment newInstance(String from, String id) {
        StandingFragment fragment = new StandingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FROM, from);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);

        // from is stored under param1 and id under param2; onCreate reads them back under the
        // same keys.
        Log.v("FROM_", id + " " + from);
        return fragment;
    }

    public StandingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's onCreateOptionsMenu is called and can add the share item.
        setHasOptionsMenu(true);


        // The defaults "1" and "competitions" apply only when the bundle exists but lacks the key.
        // Without any arguments, mId and mFrom stay null and getStanding reaches mFrom.equals.
        if (getArguments() != null) {
            mId = getArguments().getString(ARG_ID, "1");
            mFrom = getArguments().getString(ARG_FROM, "competitions");
            Log.v("FROM_OnCreate", mId + " " + mFrom);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standing, container, false);
        this.container = view.findViewById(R.id.ll);
        this.progressIndicator = view.findViewById(R.id.pi);

        promoted = view.findViewById(R.id.promoted);
        relegated = view.findViewById(R.id.relegation);

        // Runs on every view creation, so a recreated view fetches again and fills its own fresh
        // container.
        getStanding(mId);

        return view;
    }


    private void getStanding(String id) {
        Log.v("STANDING_URL", id);
        progressIndicator.show();
        // Example: mId "5" with mFrom "competitions" gives .../competitions/5/standing, while
        // mFrom "team" switches to .../teams/5/standing; the comparison is case-sensitive.
        String link = "https://app.sportsfeed.example/competitions/" + id + "/standing";

        if (mFrom.equals("team")) {
            link = "https://app.sportsfeed.example/teams/" + id + "/standing";
        }

        Log.v("STANDING_URL", link);
        // The anonymous subclass supplies the Authorization header; the token is read from
        // preferences whenever Volley asks for headers, not when the request object is built.
        request = new StringRequest(Request.Method.GET, link, this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String accessToken = sharedPreferences.getString("tz.co.soka.app.prefs.access_token", null);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        // Sets a 10-second timeout with zero retries, so a single timeout goes straight to
        // onErrorResponse and its retry button.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    /**
     * Highlight ids come from the host when it implements HighlightProvider, else an empty list;
     * groups are appended in the order the response listed them.
     */
    private void showStanding(ArrayList<Standing> groups) {
        ArrayList<String> toHighlight = new ArrayList<>();
        if (this.highlightProvider != null) {
            toHighlight = this.highlightProvider.getIdsToHighlight();
        }
        for (int i = 0; i < groups.size(); i++) {
            StandingView st = new StandingView(mContext, groups.get(i), toHighlight, toBePromoted, toBeRelegated);
            container.addView(st);
        }


        // After each layout pass, finds the widest child. Example: children 420 and 380 px wide in
        // a 360 px container gives max 420, which exceeds 360, so the horizontal scroll bar is
        // enabled.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int max = 0;

                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    if (max < ((ViewGroup) v).getChildAt(i).getWidth()) {
                        max = ((ViewGroup) v).getChildAt(i).getWidth();
                    }
                }

                Log.d("standing", "max width " + max + " container width " + container.getWidth());

                if (container.getWidth() < max) {
                    Log.d("standing", "Setting horizontal scrollable");
                    container.setHorizontalScrollBarEnabled(true);
                }
            }
        });

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item is offered only when the host is not a MatchActivity.
        if (!(mContext instanceof MatchActivity)) {
            inflater.inflate(R.menu.share, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            try {
                // Captures the whole standings container; on IOException the trace is printed and
                // the item still counts as handled.
                Share.viewCapture(mContext, container);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for preferences, the request queue, string lookup and building StandingViews.
        mContext = context;

        // Host callbacks are optional and picked up by instanceof checks.
        if (mContext instanceof DataCallback)
            dataCallback = (DataCallback) mContext;
        if (mContext instanceof HighlightProvider)
            this.highlightProvider = (HighlightProvider) mContext;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dataCallback = null;
        highlightProvider = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps Volley from delivering a late response or error to a destroyed
        // fragment.
        if (request != null)
            request.cancel();
        this.highlightProvider = null;

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("error", error.toString());
        // Shows the network error text with a retry action in the indicator.
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                // Retry reuses the same mId and mFrom, so it hits the same endpoint.
                getStanding(mId);
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("STANDING_RESPONSE", response);
        try {
            JSONObject object = new JSONObject(response);
            ArrayList<Standing> groups = new ArrayList<>();
            // Any status other than "ok" skips parsing, so nothing is drawn, but the indicator is
            // still hidden below.
            if (object.getString("status").equals("ok")) {
                JSONArray rules = object.getJSONArray("rules");
                toBePromoted = "";
                toBeRelegated = "";
                // A rule named "relegation" (any case) sets toBeRelegated and every other name
                // sets toBePromoted, with later rules overwriting earlier ones. Example:
                // [{promotion,"2"},{Relegation,"3"}] gives promoted "2" and relegated "3".
                for (int i = 0; i < rules.length(); i++) {
                    JSONObject rule = rules.getJSONObject(i);
                    if (rule.getString("name").equalsIgnoreCase("relegation"))
                        toBeRelegated = rule.getString("value");
                    else {
                        toBePromoted = rule.getString("value");
                    }
                }


                // getString turns a JSON boolean true into "true", so both true and "true" select
                // the grouped layout.
                if (object.getString("hasGroups").equals("true")) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String label = jsonArray.getJSONObject(i).getString("groupName");
                        // Example: groupName "A" becomes the title "GROUP A".
                        Standing standing = new Standing("GROUP " + label);
                        standing.getStandingEntries().addAll(entriesFromJSON(jsonArray.getJSONObject(i).getJSONArray("standing")));
                        groups.add(standing);
                        Log.v("STANDING_RESPONSE", "response");

                    }
                } else {
                    // Ungrouped data is a single untitled table whose data array holds the entries
                    // directly.
                    Standing standing = new Standing(null);
                    standing.getStandingEntries().addAll(entriesFromJSON(object.getJSONArray("data")));
                    groups.add(standing);
                }
                showStanding(groups);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        progressIndicator.hide();
    }

    public interface HighlightProvider {
        public ArrayList<String> getIdsToHighlight();
    }

    /**
     * Every field is read with getString, so any missing key throws and aborts the whole response,
     * and numeric values arrive as strings.
     */
    public ArrayList<StandingEntry> entriesFromJSON(JSONArray jsonArray) throws JSONException {
        ArrayList<StandingEntry> entries = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            StandingEntry entry = new StandingEntry(
                    object.getString("id"),
                    object.getString("name"),
                    object.getString("logo"),
                    object.getString("played"),
                    object.getString("wins"),
                    object.getString("looses"),
                    object.getString("draws"),
                    object.getString("GS"),
                    object.getString("GA"),
                    object.getString("GD"),
                    object.getString("points")
            );
            entries.add(entry);
        }
        return entries;
    }
}
