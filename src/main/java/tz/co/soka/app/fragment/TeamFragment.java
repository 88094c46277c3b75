/*
 * Shows a team profile built from the Team passed in arguments plus a details request. onCreate
 * reads the Team, and onCreateView inflates the layout and calls fetchTeamInfo with the team id.
 * onResponse parses the previous matches, an optional next match, and the country, details, coach
 * and stadium fields. It writes those back into the same Team object and then hands everything to
 * showTeamInfo, which fills the inflated layout. A failed request shows a retry action that
 * repeats the fetch for the same team id.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.model.Country;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Stadium;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.utils.MyDateFormats;
import tz.co.soka.app.widget.ProgressIndicator;

public class TeamFragment extends Fragment implements Response.ErrorListener, Response.Listener<String> {
    /**
     * Bundle key under which newInstance stores the Team and onCreate reads it back.
     */
    private static final String ARG_TEAM = "param1";
    private Team team;
    private ProgressIndicator progressIndicator;
    private StringRequest request;
    private Context mContext;
    private Match nextMatch;
    private View rootView;

    public TeamFragment() {
        // Required empty public constructor
    }


    public static TeamFragment newInstance(Team team) {
        TeamFragment fragment = new TeamFragment();
        Bundle args = new Bundle();
        // Team must be Serializable for this call; onResponse later mutates the instance read back
        // in onCreate.
        args.putSerializable(ARG_TEAM, team);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        rootView = inflater.inflate(R.layout.fragment_team, container, false);
        progressIndicator = rootView.findViewById(R.id.pi);

        // Needs a non-null team, which only exists when the fragment was created through
        // newInstance with a Team.
        fetchTeamInfo(team.getId());

        return rootView;
    }

    private void fetchTeamInfo(String id) {
        progressIndicator.show();
        Constants.getServerUrl(mContext, "team/" + id);
        // Example: team id "12" requests .../teams/12.
        String link = "https://app.sportsfeed.example/teams/" + id;
        // Adds the bearer token from shared preferences, read whenever Volley builds the headers.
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
        // No retry policy is set, so Volley's defaults apply.
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    /**
     * Fills the views from the mutated team. The established year defaults to "-" and the trophies
     * text to "0"; the trophies value goes into the sponsor view, and a null country shows empty
     * text.
     */
    private void showTeamInfo(final Team team, ArrayList<Match> previousMatches, final Match nextMatch) {
        ((TextView) rootView.findViewById(R.id.team_name)).setText(team.getName());
        ((TextView) rootView.findViewById(R.id.founded_year)).setText(team.getEstablished());
        ((TextView) rootView.findViewById(R.id.manager)).setText(team.getCoachName());
        if (team.getCountry() != null)
            ((TextView) rootView.findViewById(R.id.country_name)).setText(team.getCountry().getName());
        else
            ((TextView) rootView.findViewById(R.id.country_name)).setText("");
        ((TextView) rootView.findViewById(R.id.sponsor)).setText(team.getTrophies());
        // With a next match, the block shows names, date, kick-off and logos, and a tap opens
        // MatchActivity with the match as an extra; without one, the whole block is removed.
        if (nextMatch != null) {
            ((TextView) rootView.findViewById(R.id.tv_home_team_name)).setText(nextMatch.getHomeTeam().getName());
            ((TextView) rootView.findViewById(R.id.tv_away_team_name)).setText(nextMatch.getAwayTeam().getName());

            ((TextView) rootView.findViewById(R.id.match_date)).setText(MyDateFormats.dayMonthYear(nextMatch.getDate()));

            rootView.findViewById(R.id.match_date).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.match_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MatchActivity.class);
                    intent.putExtra("match", nextMatch);
                    startActivity(intent);
                }
            });
            ((TextView) rootView.findViewById(R.id.tv_time_or_score)).setText(nextMatch.getKickOff());
            // Logo file names are appended to the image base URL, and the shield drawable shows
            // while each image loads.
            Picasso.get().load("http://api.sportsfeed.example/images/logo-teams/" + nextMatch.getAwayTeam().getLogo()).placeholder(R.drawable.ic_shield_default_dark_24dp).into(((ImageView) rootView.findViewById(R.id.iv_away_team_logo)));
            Picasso.get().load("http://api.sportsfeed.example/images/logo-teams/" + nextMatch.getHomeTeam().getLogo()).placeholder(R.drawable.ic_shield_default_dark_24dp).into(((ImageView) rootView.findViewById(R.id.iv_home_team_logo)));
        } else {
            ((LinearLayout) rootView.findViewById(R.id.linearNextmatch)).setVisibility(View.GONE);
        }
        // Form slots m1 to m5 get one result each, following the order of previousMatches.
        int[] matchIds = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5};

        for (int i = 0; i < previousMatches.size(); i++) {

            // Equal score strings give D. Otherwise W needs the team to be away with more away
            // goals, or home with more home goals; anything else is L. Example: team id "7"
            // playing away, home "1", away "2" gives W.
            if (previousMatches.get(i).getAwayScore().equalsIgnoreCase(previousMatches.get(i).getHomeScore())) {
                ((TextView) rootView.findViewById(matchIds[i])).setText("D");
                rootView.findViewById(matchIds[i]).setBackgroundResource(R.drawable.circle_draw_bg);
            } else if (((Integer.parseInt(previousMatches.get(i).getAwayScore()) > Integer.parseInt(previousMatches.get(i).getHomeScore())) && team.getId().equalsIgnoreCase(previousMatches.get(i).getAwayTeam().getId())
                    || (Integer.parseInt(previousMatches.get(i).getAwayScore()) < Integer.parseInt(previousMatches.get(i).getHomeScore())) && team.getId().equalsIgnoreCase(previousMatches.get(i).getHomeTeam().getId()))) {
                ((TextView) rootView.findViewById(matchIds[i])).setText("W");
                rootView.findViewById(matchIds[i]).setBackgroundResource(R.drawable.circle_win_bg);
            } else {
                ((TextView) rootView.findViewById(matchIds[i])).setText("L");
                rootView.findViewById(matchIds[i]).setBackgroundResource(R.drawable.circle_lose_bg);
            }

        }
        // Unused slots become INVISIBLE rather than GONE, so they keep their layout space.
        // Example: 3 matches hide m4 and m5.
        for (int i = previousMatches.size(); i < matchIds.length; i++) {
            rootView.findViewById(matchIds[i]).setVisibility(View.INVISIBLE);
        }
        // Without a stadium the whole stadium card is removed; otherwise the image path is
        // appended to the API base URL.
        if (team.getStadium() != null) {
            ((TextView) rootView.findViewById(R.id.stadium_name)).setText(team.getStadium().getName());
            ((TextView) rootView.findViewById(R.id.stadium_location)).setText(team.getStadium().getLocation());
            Picasso.get().load("http://api.sportsfeed.example/" + team.getStadium().getImage()).placeholder(R.drawable.stadium_placeholder).into(((ImageView) rootView.findViewById(R.id.stadium_image)));
        } else
            rootView.findViewById(R.id.cv_stadium).setVisibility(View.GONE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                // Retry refetches with the same team id and shows the indicator again.
                fetchTeamInfo(team.getId());
            }
        });
    }

    @Override
    public void onResponse(String response) {
        // Hidden before parsing, so a JSON error leaves the layout unfilled with no retry action.
        progressIndicator.hide();
        try {
            JSONObject jsonObject = new JSONObject(response);

            Log.v("TEAM_INFO", jsonObject.toString());
            ArrayList<Match> previousMatches = new ArrayList<>();

            // data.previousMatches is required; a missing key throws and skips everything below.
            JSONArray previousMatchesArray = jsonObject.getJSONObject("data").getJSONArray("previousMatches");
            for (int i = 0; i < previousMatchesArray.length(); i++) {

                // Arguments: match id, home team, away team, round ("" when absent via optString),
                // null, then status. Team abbr values are optional, while the ids, names and logos
                // are required.
                Match match = new Match(
                        previousMatchesArray.getJSONObject(i).getString("id"),
                        new Team(
                                previousMatchesArray.getJSONObject(i).getJSONObject("homeTeam").getString("id"),
                                previousMatchesArray.getJSONObject(i).getJSONObject("homeTeam").getString("name"),
                                previousMatchesArray.getJSONObject(i).getJSONObject("homeTeam").optString("abbr"),
                                previousMatchesArray.getJSONObject(i).getJSONObject("homeTeam").getString("logo")
                        ),
                        new Team(
                                previousMatchesArray.getJSONObject(i).getJSONObject("awayTeam").getString("id"),
                                previousMatchesArray.getJSONObject(i).getJSONObject("awayTeam").getString("name"),
                                previousMatchesArray.getJSONObject(i).getJSONObject("awayTeam").optString("abbr"),
                                previousMatchesArray.getJSONObject(i).getJSONObject("awayTeam").getString("logo")
                        ),
                        previousMatchesArray.getJSONObject(i).optString("round"),
                        null,
                        previousMatchesArray.getJSONObject(i)
                                .getString("status")
                );
                // Scores are kept as strings from the results object; showTeamInfo compares and
                // parses them for the form slots.
                match.setHomeScore(previousMatchesArray.getJSONObject(i).getJSONObject("results").getString("homeGoals"));
                match.setAwayScore(previousMatchesArray.getJSONObject(i).getJSONObject("results").getString("awayGoals"));
                // The raw time string is converted through Constants.dateFormat before being
                // stored.
                match.setTime(Constants.dateFormat(previousMatchesArray.getJSONObject(i).getString("time")));
                previousMatches.add(match);

            }
            // A next match counts only when the object exists and its id is non-empty; optString
            // returns "" for a missing id.
            if (jsonObject.getJSONObject("data").optJSONObject("nextMatch") != null && !jsonObject.getJSONObject("data").optJSONObject("nextMatch").optString("id").isEmpty()) {

                this.nextMatch = new Match(
                        jsonObject.getJSONObject("data").getJSONObject("nextMatch").getString("id"),
                        new Team(
                                jsonObject.getJSONObject("data").getJSONObject("nextMatch").getJSONObject("homeTeam").getString("id"),
                                jsonObject.getJSONObject("data").getJSONObject("nextMatch").getJSONObject("homeTeam").getString("name"),
                                jsonObject.getJSONObject("data").getJSONObject("nextMatch").getJSONObject("homeTeam").optString("abbr"),
                                jsonObject.getJSONObject("data").getJSONObject("nextMatch").getJSONObject("homeTeam").getString("logo")
                        ),
                        new Team(
                                jsonObject.getJSONObject("data").getJSONObject("nextMatch").getJSONObject("awayTeam").getString("id"),
                                jsonObject.getJSONObject("data").getJSONObject("nextMatch").getJSONObject("awayTeam").getString("name"),
                                jsonObject.getJSONObject("data").getJSONObject("nextMatch").getJSONObject("awayTeam").optString("abbr"),
                                jsonObject.getJSONObject("data").getJSONObject("nextMatch").getJSONObject("awayTeam").getString("logo")

                        ),
                        jsonObject.getJSONObject("data").getJSONObject("nextMatch").optString("round"),
                        null,
                        jsonObject.getJSONObject("data").getJSONObject("nextMatch")
                                .getString("status")
                );
                nextMatch.setTime(Constants.dateFormat(jsonObject.getJSONObject("data").getJSONObject("nextMatch").getString("time")));
            } else {
                // Cleared explicitly so a retry's response cannot leave a stale next match in the
                // field.
                nextMatch = null;
            }
            // The country's name and abbr are required, while id and flag may be absent; a missing
            // country object throws and skips the rest.
            team.setCountry(new Country(jsonObject.getJSONObject("data").getJSONObject("country").optString("id"), jsonObject.getJSONObject("data").getJSONObject("country").getString("name"), jsonObject.getJSONObject("data").getJSONObject("country").getString("abbr"), jsonObject.getJSONObject("data").getJSONObject("country").optString("flag")));

            String est = "-";
            String trophies = "0";
            // The details value may be something other than an object, and the instanceof guard
            // then keeps the defaults; the key itself is still required.
            Object teamDetails = jsonObject.getJSONObject("data").get("details");
            if (teamDetails instanceof JSONObject) {
                // optString renders a JSON null as the text "null", which is why that text is
                // rejected here and the default kept.
                if (!jsonObject.getJSONObject("data").getJSONObject("details").optString("established").equals("null"))
                    est = jsonObject.getJSONObject("data").getJSONObject("details").optString("established");
                if (!jsonObject.getJSONObject("data").getJSONObject("details").optString("major_league_trophies").equals("null"))
                    trophies = jsonObject.getJSONObject("data").getJSONObject("details").optString("major_league_trophies");
            }
            team.setEstablished(est);
            team.setTrophies(trophies);

            // The coach name joins fname, mname and sname with spaces, and missing parts become
            // "". Example: fname "A", no mname, sname "B" gives "A  B". Without a coach the name
            // is left unchanged.
            if (jsonObject.getJSONObject("data").optJSONObject("coach") != null && !jsonObject.getJSONObject("data").optJSONObject("coach").optString("id").isEmpty())
                team.setCoachName(jsonObject.getJSONObject("data").getJSONObject("coach").optString("fname") + " " + jsonObject.getJSONObject("data").getJSONObject("coach").optString("mname") + " " + jsonObject.getJSONObject("data").getJSONObject("coach").optString("sname"));

            // A stadium is set only when its object has a non-empty id; its id, name and region
            // are required, and its image is optional.
            if (jsonObject.getJSONObject("data").optJSONObject("stadium") != null && !jsonObject.getJSONObject("data").optJSONObject("stadium").optString("id").isEmpty()) {
                team.setStadium(new Stadium(jsonObject.getJSONObject("data").getJSONObject("stadium").getString("id"), jsonObject.getJSONObject("data").getJSONObject("stadium").getString("name"), jsonObject.getJSONObject("data").getJSONObject("stadium").getString("region"), jsonObject.getJSONObject("data").getJSONObject("stadium").optString("image")));
            }

            // Passes the mutated team together with the parsed matches; nextMatch may be null
            // here.
            showTeamInfo(team, previousMatches, nextMatch);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops Volley from calling onResponse or onErrorResponse after the fragment is
        // destroyed.
        if (request != null)
            request.cancel();
    }
}
