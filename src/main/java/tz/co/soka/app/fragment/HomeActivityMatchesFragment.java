/*
 * Shows all matches on one date, grouped by competition, in a single ListView driven by
 * MainMatchesAdapter. newInstance stores the date, onCreate reads it, and onCreateView finds the
 * views and calls fetchMatches, which queues an authorised GET asking for matches wrapped in their
 * competitions. onResponse builds one Competition per data entry, fills its match list with Match
 * objects and interleaved "hype" placeholder entries, and hands the result to the adapter with
 * this fragment as the click listener. Taps on a match or a competition open MatchActivity or
 * CompetitionActivity with the chosen object as an extra. The host must implement Callback, or
 * attaching fails.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.CompetitionActivity;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.adapter.MainMatchesAdapter;
import tz.co.soka.app.model.AdsModel;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * Receives clicks from MainMatchesAdapter as well as both Volley callbacks, so all three paths act
 * on this instance.
 */
public class HomeActivityMatchesFragment extends Fragment implements MainMatchesAdapter.OnItemClickedListener, Response.ErrorListener, Response.Listener<String> {

    private static final String ARG_DATE = "date";

    private ListView mLv;
    private Context mContext;
    private ProgressIndicator progressIndicator;

    /**
     * Date string from the arguments, placed unchanged into the request's date filter.
     */
    String date;

    private Callback mCallback;

    private LinearLayout adview;
    private AdView adView;
    private LinearLayout.LayoutParams params;
    private ArrayList<AdsModel> adsModels;

    public HomeActivityMatchesFragment() {
        // Required empty public constructor
    }

    /**
     * Host contract that onAttach enforces; the host must provide competitions for a given date.
     */
    public interface Callback {
        ArrayList<Competition> getMatches(String date);
    }

    public static HomeActivityMatchesFragment newInstance(String date) {
        HomeActivityMatchesFragment fragment = new HomeActivityMatchesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            date = getArguments().getString(ARG_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.home_activity_matches_fragment, null);

        mLv = view.findViewById(R.id.lv);
        progressIndicator = view.findViewById(R.id.pi);

        setHasOptionsMenu(true);
        // Runs after the views are found, since fetchMatches shows progressIndicator straight
        // away.
        fetchMatches();

        return view;

    }

    private void fetchMatches(){
        progressIndicator.show();

        Log.v("DATES_ZIMEFIKA", " :- " + date);

        // wrapInCompetition=1 asks for each data entry to be a competition holding its own matches
        // array, which onResponse relies on.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://app.scores.example/matches?filter[date]=" + date + "&wrapInCompetition=1", this, this){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Authorization", "Bearer " + mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null));
                return hashMap;
            }
        };

        MySingleton.getInstance(mContext).addToRequestQue(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The check comes before the cast, so a host without Callback gets a clear
        // ClassCastException.
        if (!(context instanceof Callback)){
            throw new ClassCastException("Activity must implement the Callback interface");
        }

        mCallback = (Callback) context;

    }

    @Override
    public void onMatchItemClicked(Match match, View viewClicked) {

        // Called by the adapter on a tap; both teams must be set, which onResponse does for every
        // real match.
        Log.v("MATCH_CLICKED", match.getHomeTeam().getName() + " - " + match.getAwayTeam().getName());

        Intent intent = new Intent(mContext, MatchActivity.class);
        intent.putExtra("match", match);
        startActivity(intent);
    }

    @Override
    public void onCompetitionItemClicked(Competition competition) {
        Intent intent = new Intent(mContext, CompetitionActivity.class);
        // The selected competition goes to CompetitionActivity under the "competition" extra key.
        intent.putExtra("competition", competition);
        startActivity(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                // Retrying refetches the same date.
                fetchMatches();
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("MATCH_DATE", response);

        try {
            JSONObject json = new JSONObject(response);

            // A status other than "ok" shows the sorry message, with no retry.
            if(json.getString("status").equals("ok")){
                Log.v("response", "JsonResponse " + json.toString());
                ArrayList<Competition> competitions = new ArrayList<>();
                JSONArray data = json.getJSONArray("data");

                for (int i = 0; i < data.length(); i++) {
                    Competition competition = new Competition(
                            data.getJSONObject(i).getString("id"),
                            data.getJSONObject(i).getString("name"),
                            data.getJSONObject(i).getString("logo"),
                            data.getJSONObject(i).getString("type")
                    );

                    JSONArray matches = data.getJSONObject(i).getJSONArray("matches");

                    for (int j = 0; j < matches.length(); j++) {

                        // A "hype" placeholder item goes after every third match
                        if (j > 0 && j % 3 == 0) {
                            // Example with 7 matches: j = 3 and j = 6 each put a placeholder
                            // before that match, giving m0 m1 m2 H m3 m4 m5 H m6; j = 0 is
                            // skipped, so a list never starts with one.
                            competition.getMatches().add(new Match("hype"));
                        }

                        Match match = new Match(
                                matches.getJSONObject(j).getString("id"),
                                new Team(
                                        matches.getJSONObject(j).getJSONObject("homeTeam").getString("id"),
                                        matches.getJSONObject(j).getJSONObject("homeTeam").getString("name"),
                                        matches.getJSONObject(j).getJSONObject("homeTeam").optString("abbr"),
                                        matches.getJSONObject(j).getJSONObject("homeTeam").getString("logo")
                                ),
                                new Team(
                                        matches.getJSONObject(j).getJSONObject("awayTeam").getString("id"),
                                        matches.getJSONObject(j).getJSONObject("awayTeam").getString("name"),
                                        matches.getJSONObject(j).getJSONObject("awayTeam").optString("abbr"),
                                        matches.getJSONObject(j).getJSONObject("awayTeam").getString("logo")
                                ),
                                null,
                                null,
                                matches.getJSONObject(j).getString("status")
                        );
                        match.setTime(matches.getJSONObject(j).getString("time"));
                        match.setCompetitionId(competition.getId());

                        // Scores are read only for played or live matches, so other statuses need
                        // no results object and keep their scores unset.
                        if(match.getStatus() == Match.Status.PLAYED || match.getStatus() == Match.Status.LIVE){
                            match.setHomeScore(matches.getJSONObject(j).getJSONObject("results").getString("homeGoals"));
                            match.setAwayScore(matches.getJSONObject(j).getJSONObject("results").getString("awayGoals"));
                        }

                        competition.getMatches().add(match);

                        // Short lists get a single placeholder at the end
                        if(matches.length() <= 3){
                            // With 1 to 3 matches the check above never fires, so one placeholder
                            // goes after the last match, e.g. 3 matches give m0 m1 m2 H; 4 or more
                            // get none at the end, and an empty list gets none at all.
                            if (j == matches.length() - 1) {
                                competition.getMatches().add(new Match("hype"));
                            }
                        }

                    }

                    Log.v("COMPETITION_MATCHES", competition.getMatches().toString());

                    // Competitions keep server order, and so does the list the adapter shows.
                    competitions.add(competition);

                }

                progressIndicator.hide();
                // Passing this fragment lets the adapter route match and competition taps back to
                // the handlers above; adsModels is passed as the field holds it.
                mLv.setAdapter(new MainMatchesAdapter(mContext, 0, competitions, this, adsModels));
            } else {
                progressIndicator.showErrorMsg(mContext.getString(R.string.we_are_sorry));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures show the same sorry message as a bad status.
            progressIndicator.showErrorMsg(mContext.getString(R.string.we_are_sorry));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The indicator is hidden again when the fragment is destroyed.
        progressIndicator.hide();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The indicator is also hidden on detach.
        progressIndicator.hide();
    }
}
