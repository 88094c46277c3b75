/*
 * Shows the matches of one competition as a tabbed pager, with one page per round or stage.
 * newInstance packs the competition id, a round list and a type label into the arguments, and
 * onCreate unpacks them. Once the views exist, onCreateView starts a GET for the competition's
 * details. onResponse copies the server's stage list into the shared competition object and only
 * then builds the pager, whose inner adapter reads that list and the type label for page count,
 * titles and page fragments. Network, status and parse failures all end in onErrorResponse, which
 * offers a retry that repeats the same request.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * Acts as its own Volley success and error listener, so both callbacks run against this instance's
 * views and fields.
 */
public class CompetitionMatchesFragment extends Fragment implements Response.ErrorListener, Response.Listener<String> {

    private static final String ARG_COMPETITION_ID = "competition_id";
    private Competition competition;
    private Context mContext;
    private ProgressIndicator progressIndicator;

    FragmentManager fm;

    /**
     * Holds "league", "cup" or "i_friendly" as set by newInstance; the pager compares it with
     * "league" to choose numbered titles.
     */
    private String competitionType;

    public CompetitionMatchesFragment() {
        // Required empty public constructor
    }

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private String mCompetitionId;
    private TabLayout tabLayout;
    /**
     * Round names decoded from the arguments; the pager reads the competition's rounds, which
     * onResponse replaces, not this list.
     */
    private ArrayList<String> cRounds;

    public static CompetitionMatchesFragment newInstance(String competitionId, ArrayList<String> rounds, Competition competition) {
        CompetitionMatchesFragment fragment = new CompetitionMatchesFragment();

        String type;

        // LEAGUE maps to "league" and CUP to "cup"; every other type, including a null type, falls
        // through to "i_friendly".
        if(competition.getType() == Competition.Type.LEAGUE){
            type = "league";
        }else if(competition.getType() == Competition.Type.CUP){
            type = "cup";
        }else{
            type = "i_friendly";
        }

        Bundle args = new Bundle();
        args.putString(ARG_COMPETITION_ID, competitionId);
        // Rounds travel as a JSON string, so onCreate must decode them with a matching
        // ArrayList<String> type.
        args.putString("rounds", new Gson().toJson(rounds));
        args.putSerializable("competition", competition);

        args.putString("type", type);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCompetitionId = getArguments().getString(ARG_COMPETITION_ID);
            // The anonymous TypeToken subclass keeps the generic element type, which a plain class
            // literal would lose to erasure.
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            cRounds = new Gson().fromJson(getArguments().getString("rounds"), type);

            // This is the competition object that onResponse later fills with rounds and the
            // adapter reads from.
            competition = (Competition) getArguments().getSerializable("competition");
            competitionType = getArguments().getString("type");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both are captured here because onAttach runs before onCreateView starts the request, and
        // the headers and adapter need the context.
        mContext = context;
        // Using the child manager makes the round pages nested fragments owned by this fragment
        // rather than by the activity.
        fm = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_competition_matches, container, false);

        progressIndicator = view.findViewById(R.id.pi);
        tabLayout = view.findViewById(R.id.tabs);
        mViewPager = view.findViewById(R.id.view_pager);

        // Must follow the view lookups, because fetchCompetitionDetails shows progressIndicator
        // straight away.
        fetchCompetitionDetails(mCompetitionId);

        return view;
    }

    private void fetchCompetitionDetails(String id) {

        progressIndicator.show();

        String url = "https://app.scores.example/competitions/" + id;
        Log.d("STANDING_URL", url);

        StringRequest request = new StringRequest(Request.Method.GET, url, CompetitionMatchesFragment.this, CompetitionMatchesFragment.this) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> hashMap = new HashMap<>();
                // The token is read from private preferences each time Volley asks for headers,
                // under the same preference file and key as the other screens.
                hashMap.put("Authorization", "Bearer " + mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null));
                return hashMap;
            }
        };

        // Allows 10000 ms per attempt and zero retries, so a slow reply fails once and lands in
        // onErrorResponse, where the user can retry by hand.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0 , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance(getActivity()).addToRequestQue(request);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                // Retrying reuses the id from the arguments, so the same competition is requested
                // again.
                fetchCompetitionDetails(mCompetitionId);
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("COMPETITION_DETAILS", response);
        try {
            JSONObject json = new JSONObject(response);

            // Any status other than "ok" is turned into an error by wrapping the raw body in a
            // VolleyError, so the user sees the retry prompt.
            if(json.getString("status").equals("ok")){

                ArrayList<String> rounds = new ArrayList<>();

                // Copies each entry of data.stages as a string in server order; an empty array
                // gives zero rounds and so a pager with no pages.
                for (int i = 0; i < json.getJSONObject("data").getJSONArray("stages").length(); i++) {
                    rounds.add(json.getJSONObject("data").getJSONArray("stages").getString(i));
                }

                // Must happen before initView, because the adapter's constructor and getItem read
                // the rounds from this competition.
                competition.setCompetitionRound(rounds);

                initView();
                progressIndicator.hide();

            } else {
                onErrorResponse(new VolleyError(response));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed bodies also go to the retry prompt rather than leaving the indicator
            // spinning.
            onErrorResponse(new VolleyError(e));
        }
    }

    private void initView() {
        // Create the adapter that will return a fragment for each round of the competition.
        mSectionsPagerAdapter = new SectionsPagerAdapter(fm);

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Keeps up to four pages on each side of the current one alive, so nearby rounds are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(4);
        // Tabs take their labels from getPageTitle, so they follow the items list built by the
        // adapter.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Inner class, so it reads the outer competition, type label, context and id directly.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> items = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            // Titles are fixed when the adapter is built: for a league the entry at i is the round
            // string resource followed by i + 1, so the third stage gets that text plus 3; other
            // types use the server's stage name. A null round list leaves items empty and getCount
            // zero.
            if (competition.getCompetitionRound() != null) {
                for (int i = 0; i < competition.getCompetitionRound().size(); i++) {
                    if (competitionType.equals("league")) {
                        items.add(mContext.getString(R.string.round) + (i + 1));
                    } else {
                        items.add(competition.getCompetitionRound().get(i));
                    }
                }
            }
        }

        /**
         * Each page gets a Match that carries only the round name at this position, the
         * competition id and status "P". Positions line up with items because both come from the
         * same round list.
         */
        @Override
        public Fragment getItem(int position) {

            // getItem is called to instantiate the fragment for the given page.
            Match match = new Match("", null, null, competition.getCompetitionRound().get(position), null, "P");
            match.setCompetitionId(mCompetitionId);

            return RoundMatchesFragment.newInstance(match);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles are upper-cased only for display; items keeps the original text.
            return items.get(position).toUpperCase();
        }
    }

}
