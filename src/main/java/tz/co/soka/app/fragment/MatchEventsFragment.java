/*
 * Shows one match's events, or the fan-prediction and betting cards before kickoff, and lets a
 * reporter delete or correct events. onCreateView calls getEvents, and onResponse parses the
 * server reply into a sorted MatchEvent list or the prediction figures. When the match_key flag is
 * set, both squads are loaded into paired name and id lists, which feed the tap-an-event dialogs
 * and the ReportMatchActivity launch. The goal-edit and card-delete requests also use onResponse
 * as their listener, and so do broadcast updates while the fragment is resumed. The percentage
 * fields are shared by onResponse, sendPrediction and showPredictions.
 */
package tz.co.soka.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.ReportMatchActivity;
import tz.co.soka.app.adapter.MatchEventsAdapter;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.MatchEvent;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * A simple {@link Fragment} subclass.
 */
public class MatchEventsFragment extends Fragment implements Response.ErrorListener,
        Response.Listener<String>, View.OnClickListener {
    private static final String ARG_MATCH = "match";
    private ListView mLv;
    private Match match;
    private CardView predictionCard, predictionCard2;
    private ProgressIndicator pi;
    private TextView txtNoEvents, homeTeamAbbr, awayTeamAbbr;
    private Context mContext;
    private LinearLayout layoutHome, layoutAway, layoutDraw;
    private ProgressBar homeBar, awayBar, drawBar;
    private TextView homeName, awayName, drawName, totalVotes, homePercent, awayPercent, drawPercent;
    /**
     * Whole-number vote percentages for home win, draw and away win, plus the vote total they are
     * taken from. onResponse or sendPrediction sets them before showPredictions draws them.
     */
    private int hwPer, dwPer, awPer, total;
    /**
     * For each team the names line up index for index with the matching id list, because each
     * loaded player appends one name and one id. generalPlayerNames and generalPlayerIds are not
     * copies: they point at whichever team's pair showActionDialog chose.
     */
    private ArrayList<String> homePlayerNames, awayPlayerNames, generalPlayerNames;
    private List<String> homePlayerIds, awayPlayerIds, generalPlayerIds;
    private String side;
    /**
     * Spinner position of the scorer picked in the edit-goal dialog. It indexes both
     * generalPlayerIds and generalPlayerNames.
     */
    private int playerPosition;
    /**
     * Read from the "match_key" argument. When it is true the action button, the squad loading and
     * the tap-an-event dialogs are turned on.
     */
    private boolean matchKey;
    /**
     * Set the first time the squads are requested, so recreating the view does not append each
     * squad to the lists a second time.
     */
    private boolean squadsRequested;
    private View betView, betView1;
    private LinearLayout ly_bet, ly_bet1;
    private ImageView betLogo, betLogo1;
    private TextView betText, betText1;
    /**
     * Address opened by the betting logos and texts. It starts as a default and is replaced by the
     * server's betting-client link when one arrives.
     */
    private String betUrl = "http://www.betting-partner.example";


    private FloatingActionButton btnMatchActions;
    /**
     * Host activity set in onAttach and cleared in onDetach. The broadcast receiver pulls fresh
     * match JSON from it.
     */
    private DataCallback dataCallback;
    /**
     * Request code for ReportMatchActivity. onActivityResult reloads the events when a result with
     * this code comes back.
     */
    public static final int REPORT_MATCH_CODE = 20012;

    /**
     * Puts the Serializable match and the reporter flag into the arguments bundle, so onCreate can
     * read them back after the system recreates the fragment.
     */
    public static MatchEventsFragment newInstance(Match match, boolean userKey) {
        MatchEventsFragment fragment = new MatchEventsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH, match);
        args.putBoolean("match_key", userKey);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchEventsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, match stays null and the first getEvents call in onCreateView would
        // fail on match.getId().
        if (getArguments() != null) {
            match = (Match) getArguments().getSerializable(ARG_MATCH);
            matchKey = getArguments().getBoolean("match_key", false);
        }

        // These lists are created once per fragment instance. The player loaders only append to
        // them, so the squads are requested once per fragment, not each time its view is made.
        homePlayerIds = new ArrayList<>();
        homePlayerNames = new ArrayList<>();
        awayPlayerIds = new ArrayList<>();
        awayPlayerNames = new ArrayList<>();
    }

    /**
     * Binds every view, then starts the event load. Only for reporters does it also load the
     * squads once, wire the action button and make list rows tappable.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_match_events, container, false);
        mLv = root.findViewById(R.id.lv);
        predictionCard = root.findViewById(R.id.prediction_card);
        predictionCard2 = root.findViewById(R.id.prediction_card2);
        pi = root.findViewById(R.id.pi);
        txtNoEvents = root.findViewById(R.id.txtNoEvents);
        homeTeamAbbr = root.findViewById(R.id.homeTeamAbbr);
        awayTeamAbbr = root.findViewById(R.id.awayTeamAbbr);
        layoutHome = root.findViewById(R.id.layoutHomeTeam);
        layoutAway = root.findViewById(R.id.layoutAwayTeam);
        layoutDraw = root.findViewById(R.id.layoutDraw);
        homeName = root.findViewById(R.id.HomeTeamName);
        awayName = root.findViewById(R.id.awayTeamName);
        drawName = root.findViewById(R.id.draw);
        totalVotes = root.findViewById(R.id.totalVotes);
        homePercent = root.findViewById(R.id.homePercent);
        awayPercent = root.findViewById(R.id.awayPercent);
        drawPercent = root.findViewById(R.id.drawPercent);
        homeBar = root.findViewById(R.id.HomeBar);
        awayBar = root.findViewById(R.id.awayBar);
        drawBar = root.findViewById(R.id.drawBar);
        //betView and logo
        betView = root.findViewById(R.id.bet_view);
        betView1 = root.findViewById(R.id.bet_view1);
        betLogo = root.findViewById(R.id.betting_logo);
        betLogo1 = root.findViewById(R.id.betting_logo1);
        betText = root.findViewById(R.id.betting_txt);
        betText1 = root.findViewById(R.id.betting_txt1);
        ly_bet = root.findViewById(R.id.ly_bet);
        ly_bet1 = root.findViewById(R.id.ly_bet1);

        // Runs each time the view is created, so returning to the fragment always refetches the
        // events. The shared progress indicator is shown until onResponse or onErrorResponse
        // settles it.
        getEvents(match.getId());
        btnMatchActions = root.findViewById(R.id.btnMatchActions);
        // Non-reporters never see the action button, and their list rows get no click listener.
        if (!matchKey) {
            btnMatchActions.setVisibility(View.GONE);
        } else {
            btnMatchActions.setOnClickListener(this);
            // Both squads load in parallel. getHomePlayers also disables the action button until
            // the home squad arrives.
            if (!squadsRequested) {
                squadsRequested = true;
                getHomePlayers();
                getAwayPlayers();
            }
            // A tap on an event opens the action dialog with that event's type, id and player. An
            // event whose side is "home" uses the home squad and any other side uses the away
            // squad.
            mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    MatchEvent event = (MatchEvent) adapterView.getItemAtPosition(position);
                    if (event != null) {
                        // The null check covers header and footer rows (kickoff and fulltime),
                        // which have no MatchEvent item.
                        showActionDialog(event.getShortName(), event.getId(), event.getSide().equals("home"), event.getPlayer_id());
                    }
                }
            });
        }
        return root;
    }

    /**
     * GET of one match by id. The fragment itself is both the success listener (onResponse) and
     * the error listener.
     */
    private void getEvents(final String match_id) {
        pi.show();

        Log.v("EVENT_RESPONSE", "https://app.matchday.example/matches/" + match_id);
        StringRequest request = new StringRequest(
                StringRequest.Method.GET,
                "https://app.matchday.example/matches/" + match_id,
                this,
                this) {
            // Volley asks for the headers when it sends the request. The bearer token is read from
            // private preferences at that moment, and if none is stored the header value becomes
            // "Bearer null".
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                SharedPreferences preferences =
                        mContext.getSharedPreferences("tz.co.soka.app.prefs",
                                Context.MODE_PRIVATE);
                String access_token =
                        preferences.getString("tz.co.soka.app.prefs.access_token", null);

                params.put("Authorization", "Bearer " + access_token);
                return params;
            }
        };

        // Queued on the app-wide Volley queue held by MySingleton, so the reply is delivered on
        // the main thread after this method returns.
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    /**
     * Used by getEvents and editGoal. Whichever failed, the retry button reloads the match events.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        pi.onLoadError(mContext.getString(R.string.network_error_text),
                new ProgressIndicator.OnLoadErrorListener() {
                    @Override
                    public void onRetry() {
                        getEvents(match.getId());
                    }
                });
    }

    /**
     * Parses a match reply and rebuilds the screen. Replies to editGoal and deleteCard and
     * broadcast payloads also come through here, and any reply whose status is not "ok" only hides
     * the progress indicator.
     */
    @Override
    public void onResponse(String response) {
        Log.v("EVENT_RESPONSE", response);
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getString("status").equals("ok")) {
                // The status is stored on the shared match first, because the checks below branch
                // on the updated value.
                match.setStatus(obj.getJSONObject("data").getString("status"));

                JSONArray events = obj.getJSONObject("data").getJSONArray("events");
                String player_name;
                ArrayList<MatchEvent> mMatchEvents = new ArrayList<>();
                // For each event: the player name is filled only when a player object exists, the
                // side comes from isHomeEvent, and the event is tagged with its Team.
                for (int i = 0; i < events.length(); i++) {
                    // Reset for each event, so an event without a player gets an empty name rather
                    // than the previous event's name.
                    player_name = "";
                    String event_type = events.getJSONObject(i).getString("name");
                    // optJSONObject returns null when "player" is missing or is not an object,
                    // which skips the name lookup instead of throwing.
                    if(events.getJSONObject(i).optJSONObject("player") != null)
                        player_name = events.getJSONObject(i).getJSONObject("player").getString("fname") + " " +
                            events.getJSONObject(i).getJSONObject("player").getString("sname");

                    String team_side;
                    Team team;
                    // getString turns a JSON boolean into "true", so both boolean and string forms
                    // work. Anything other than true counts as an away event.
                    if (events.getJSONObject(i).getString("isHomeEvent").equalsIgnoreCase("true")) {
                        team_side = "home";
                        team = match.getHomeTeam();
                    } else {
                        team_side = "away";
                        team = match.getAwayTeam();
                    }

                    // The event's "name" is passed twice, once as the name and once as the type,
                    // so the dialogs later match on this same text.
                    MatchEvent mEvent = new MatchEvent(
                            events.getJSONObject(i).getString("id"),
                            events.getJSONObject(i).getString("name"),
                            player_name,
                            events.getJSONObject(i).getString("minute"),
                            event_type,
                            team_side);
                    mEvent.setTeam(team);
                    // The player id is set only when there is a player object. Card deletion sends
                    // this id.
                    if (events.getJSONObject(i).optJSONObject("player") != null)
                        mEvent.setPlayer_id(events.getJSONObject(i).getJSONObject("player").getString("id"));
                    mMatchEvents.add(mEvent);
                    // Orders events by numeric minute after dropping apostrophes: "45'" gives 45
                    // and "7'" gives 7, so 7 comes first. A blank minute or one that won't parse,
                    // such as "45+2'", compares equal and keeps its place.
                    Collections.sort(mMatchEvents, new Comparator<MatchEvent>() {
                        @Override
                        public int compare(MatchEvent me1, MatchEvent me2) {
                            if (me1.getMinute().trim().isEmpty() || me2.getMinute().trim().isEmpty()){
                                return 0;
                            }else{
                                int minute1;
                                int minute2;
                                try{
                                    minute1 = Integer.parseInt(me1.getMinute().replace("'",""));
                                    minute2 = Integer.parseInt(me2.getMinute().replace("'",""));
                                }catch(Exception e){
                                    e.printStackTrace();
                                    return 0;
                                }
                                return minute1 - minute2;
                            }
                        }
                    });
                }
                Log.v("EVENT_RESPONSE__", match.getStatus().toString());
                // The kickoff header and fulltime footer are added only while the list reports no
                // rows, so a reload of a live or played match does not stack extra copies.
                if ((match.getStatus() == Match.Status.LIVE ||
                        match.getStatus() == Match.Status.PLAYED) &&
                        mLv.getCount() <= 0) {
                    mLv.addHeaderView(LayoutInflater.from(mContext).
                            inflate(R.layout.kickoff_match_event_item, mLv, false));
                    mLv.addFooterView(LayoutInflater.from(mContext).
                            inflate(R.layout.fulltime_match_event_item, mLv, false));
                }

                // Before kickoff the event list is hidden. The screen shows betting, if the server
                // sent a betting client, and either the voting card or the results.
                if (match.getStatus() == Match.Status.NOT_PLAYED) {
                    mLv.setVisibility(View.GONE);

                    // The client's name, logo path and link are all read from the same
                    // bettingClient object. The logo path is appended to the API host for the
                    // image load.
                    if(obj.getJSONObject("data").optJSONObject("bettingClient") != null){
                        betText.setText(MessageFormat.format("Bet now with {0}",obj.getJSONObject("data").optJSONObject("bettingClient").getString("name")));
                        betText1.setText(MessageFormat.format("Bet now with {0}",obj.getJSONObject("data").optJSONObject("bettingClient").getString("name")));
                        Picasso.get()
                                .load("http://api.matchday.example"
                                        + obj.getJSONObject("data").optJSONObject("bettingClient").getString("logo"))
                                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                                .into(betLogo);
                        Picasso.get()
                                .load("http://api.matchday.example"
                                        + obj.getJSONObject("data").optJSONObject("bettingClient").getString("logo"))
                                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                                .into(betLogo1);
                        // This link replaces the default, so the click handlers set up in
                        // showBetting open the client's own page.
                        betUrl = obj.getJSONObject("data").optJSONObject("bettingClient").getString("link");
                        showBetting();
                    }
                    // An empty userPrediction, or a JSON null (getString turns it into "null"),
                    // means this user hasn't voted, so the voting card is shown. Otherwise the
                    // results are shown with the user's own pick highlighted.
                    if (obj.getJSONObject("data").getJSONObject("predictions")
                            .getString("userPrediction").isEmpty() ||
                            obj.getJSONObject("data").getJSONObject("predictions")
                                    .getString("userPrediction").equals("null")) {
                        setPredictions();
                    } else {
                        // Integer division truncates. With HW 1, AW 1 and D 1 out of total 3, each
                        // percentage is 33, and the three add up to 99.
                        total = obj.getJSONObject("data").getJSONObject("predictions").getInt("total");
                        hwPer = (obj.getJSONObject("data").getJSONObject("predictions").getInt("HW") * 100) / total;
                        awPer = (obj.getJSONObject("data").getJSONObject("predictions").getInt("AW") * 100) / total;
                        dwPer = (obj.getJSONObject("data").getJSONObject("predictions").getInt("D") * 100) / total;

                        showPredictions(obj.getJSONObject("data").getJSONObject("predictions")
                                .getJSONObject("userPrediction").getString("prediction"));
                    }
                } else {
                    // Once the match is live or played, both prediction cards are hidden and a new
                    // adapter over the freshly sorted events replaces any earlier one.
                    predictionCard.setVisibility(View.GONE);
                    predictionCard2.setVisibility(View.GONE);
                    mLv.setVisibility(View.VISIBLE);
                    mLv.setAdapter(new MatchEventsAdapter(mContext, 0, mMatchEvents, match));
                }
            }
            pi.hide();
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply leaves the indicator in its error state with no retry action.
            pi.onLoadError("An error occurred", null);
        }

    }

    /**
     * Shows both betting banners. Clicks on either logo or text reach onClick, which opens betUrl.
     */
    private void showBetting() {
        betView.setVisibility(View.VISIBLE);
        betView1.setVisibility(View.VISIBLE);
        ly_bet.setVisibility(View.VISIBLE);
        ly_bet1.setVisibility(View.VISIBLE);
        betLogo.setOnClickListener(this);
        betLogo1.setOnClickListener(this);
        betText.setOnClickListener(this);
        betText1.setOnClickListener(this);
    }

    /**
     * Fills in the team abbreviations and makes the home, away and draw blocks clickable. onClick
     * maps these blocks to HW, AW and D predictions.
     */
    private void setPredictions() {
        homeTeamAbbr.setText(match.getHomeTeam().getAbbr());
        awayTeamAbbr.setText(match.getAwayTeam().getAbbr());

        layoutHome.setOnClickListener(this);
        layoutAway.setOnClickListener(this);
        layoutDraw.setOnClickListener(this);
        predictionCard.setVisibility(View.VISIBLE);
    }

    /**
     * Dialog for one tapped event. Delete is always offered, and the update button appears for
     * "goal" and "o.goal". The squad used by the edit dialog is chosen here by side.
     */
    private void showActionDialog(final String section, final String matchEventId, boolean home_event, final String player_id) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.type_alert_event_dialog, null));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        TextView txtConfirm = dialog.findViewById(R.id.btnDelete);
        TextView txtUpdate = dialog.findViewById(R.id.btnUpdate);

        // Points the shared general lists at one team's lists without copying them. showDialog and
        // its confirm handler read them later.
        if(home_event){
            generalPlayerNames = homePlayerNames;
            generalPlayerIds = homePlayerIds;
        }else{
            generalPlayerNames = awayPlayerNames;
            generalPlayerIds = awayPlayerIds;
        }
        if(section.equalsIgnoreCase("goal") || section.equalsIgnoreCase("o.goal"))
            txtUpdate.setVisibility(View.VISIBLE);

        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goals of every kind are deleted through editGoal with isDelete set. "y.card"
                // removes a yellow card, and every other type is handled as a red card.
                switch (section.toLowerCase()){ // event types are matched in lower case
                    case "o.goal":
                        editGoal(matchEventId, "", "", true);
                        break;
                    case "p.goal":
                    case "goal":
                        editGoal(matchEventId, "", "", true);
                        break;
                    case "y.card":
                        deleteCard(player_id, false);
                        break;
                    default:
                        deleteCard(player_id, true);
                }
                dialog.dismiss();
            }
        });
        // The edit handler is attached only when the type is "goal". It opens showDialog to pick a
        // new scorer and minute.
        if(section.equalsIgnoreCase("goal")){
            txtUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(section, matchEventId);
                    dialog.dismiss();
                }
            });
        }
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Edit dialog that reuses the add-goal layout. The goal-type picker is hidden, and the scorer
     * spinner lists the names of the team chosen in showActionDialog.
     */
    private void showDialog(final String goal_type, final String matchEventId) {

        final Dialog goal_dialog = new Dialog(mContext);
        goal_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goal_dialog.setContentView(getLayoutInflater().inflate(R.layout.add_goal_dialog_layout, null));
        goal_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final Spinner mScorerSpinner = goal_dialog.findViewById(R.id.scorerSpinner);
        final Spinner mGoalTypeSpinner = goal_dialog.findViewById(R.id.goalSpinner);
        final EditText mGoalMinuteEdText = goal_dialog.findViewById(R.id.etMinute);
        final TextView mConfirmTxt = goal_dialog.findViewById(R.id.txtSubmit);
        final TextView mCancelTxt = goal_dialog.findViewById(R.id.txtCancel);

        TextView txtHeader = goal_dialog.findViewById(R.id.txtHeader);
        TextView label_goal_type = goal_dialog.findViewById(R.id.labelGoalType);
        TextView labelPlayer = goal_dialog.findViewById(R.id.labelPlayer);
        txtHeader.setText(R.string.edit_goal);
        mGoalTypeSpinner.setVisibility(View.GONE);
        label_goal_type.setVisibility(View.GONE);

        // For card types the dialog becomes a delete prompt: the minute field, the submit button
        // and the scorer picker are hidden.
        if (goal_type.equalsIgnoreCase("y.card") || goal_type.equalsIgnoreCase("r.card")) {
            txtHeader.setText(R.string.delete_card);
            labelPlayer.setText(R.string.delete_conformation);
            mGoalMinuteEdText.setVisibility(View.GONE);
            mConfirmTxt.setVisibility(View.GONE);
            mScorerSpinner.setVisibility(View.GONE);
            goal_dialog.findViewById(R.id.labelMinute).setVisibility(View.GONE);
        }

        // Backed directly by generalPlayerNames, so spinner positions match indexes in
        // generalPlayerIds.
        mScorerSpinner.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_expandable_list_item_1, generalPlayerNames));

        mCancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goal_dialog.dismiss();
            }
        });
        // playerPosition is the spinner position, not a server id. It indexes generalPlayerIds,
        // which lines up with generalPlayerNames because names and ids are appended in pairs when
        // players load.
        mScorerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                playerPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mConfirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (goal_type.toLowerCase()) { // event types are matched in lower case
                    case "goal":
                        // With an empty squad nothing is sent and a toast appears. Otherwise the
                        // id and name at playerPosition go to the confirmation step with the typed
                        // minute.
                        if (generalPlayerIds.size() > 0) {
                            confirmReportDialog(mGoalMinuteEdText.getText().toString(),
                                    generalPlayerIds.get(playerPosition),
                                    "goal",
                                    generalPlayerNames.get(playerPosition),
                                    matchEventId, false);

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_player), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                goal_dialog.dismiss();
            }
        });
        goal_dialog.show();
    }

    /**
     * Asks for confirmation before a change is sent. "goal" calls editGoal with the given delete
     * flag, "y.card" deletes a yellow card, and any other type deletes a red card.
     */
    private void confirmReportDialog(final String minutes, final String playerId, final String confirmType, String playerName, final String matchEventId, final boolean deleteMatchEvent) {

        // Built on getActivity(), so it needs the fragment to be attached when it is called.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (confirmType) {
            case "goal":
                builder.setTitle("Confirm Goal Details");
                break;
            case "y.card":
                builder.setTitle("Confirm Yellow card");
                builder.setMessage(playerName + " has a yellow card");
                break;
            default:
                builder.setTitle("Confirm Red card");
                builder.setMessage(playerName + " has a red card");
                break;
        }

        // The minute, player and event id were captured when the dialog was built, so later
        // changes to playerPosition do not affect this send.
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (confirmType) {
                    case "goal":
                        editGoal(matchEventId, minutes, playerId, deleteMatchEvent);
                        break;
                    case "y.card":
                        deleteCard(playerId, false);
                        break;
                    default:
                        deleteCard(playerId, true);
                        break;
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * POSTs the player and match ids to the yellow-card or red-card delete endpoint. The reply
     * goes to onResponse, and a failure offers a retry with the same arguments.
     */
    private void deleteCard(final String playerId, final boolean isRedCard) {

        Log.d("CARD_PARAM", "Player_ID: " + playerId + " match_ID: " + match.getId());

        // The path key is turned into a full address by Constants.getServerUrl, and the red-card
        // key replaces it when isRedCard is set.
        String server_url = Constants.getServerUrl(getActivity(), "deleteYellowCard");
        if (isRedCard) {
            server_url = Constants.getServerUrl(getActivity(), "deleteRedCard");
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, server_url,
                this, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pi.onLoadError("Problem with internet connectivity!", new ProgressIndicator.OnLoadErrorListener() {
                    @Override
                    public void onRetry() {
                        deleteCard(playerId, isRedCard);
                    }
                });
            }
        }) {
            // Form parameters are built when Volley sends the request, reading the match id from
            // the shared match at that time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> postParam = new HashMap<>();
                postParam.put("player_id", playerId);
                postParam.put("match_id", match.getId());
                return postParam;
            }
        };
        MySingleton.getInstance(mContext).addToRequestQue(stringRequest);
    }

    /**
     * One request serves both edits and deletes. The delete endpoint gets only match_event_id,
     * while editScorer also gets player_id and, when present, goal_minute.
     */
    private void editGoal(final String matchEventId, final String minute,
                          final String player_id, final boolean isDelete) {

        String server_url = Constants.getServerUrl(mContext, "editScorer");

        if (isDelete) {
            server_url = Constants.getServerUrl(mContext, "deleteGoal");
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, server_url, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> postParam = new HashMap<>();
                postParam.put("match_event_id", matchEventId);

                // From the edit dialog, a blank minute field gives "", so the request carries no
                // goal_minute key and only the scorer changes.
                if (!isDelete) {
                    postParam.put("player_id", player_id);

                    if (!minute.isEmpty()) {
                        postParam.put("goal_minute", minute);
                    }
                }

                return postParam;
            }
        };
        MySingleton.getInstance(getActivity()).addToRequestQue(stringRequest);
    }

    /**
     * Keeps the context for views, preferences and requests. The host must implement DataCallback,
     * and a host that does not is rejected here with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof DataCallback) {
            dataCallback = (DataCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement Callback");
        }
    }

    /**
     * Any return from ReportMatchActivity refetches the events, whatever the result code, so
     * reported changes appear.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REPORT_MATCH_CODE) {
            getEvents(match.getId());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dataCallback = null;
    }

    /**
     * Fed by update broadcasts. It asks the host for the latest match JSON and sends it through
     * onResponse as if it came from the server, and a null payload is ignored.
     */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject response = dataCallback.getData();
            if (response != null) {
                onResponse(response.toString());
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so updates arrive only while the fragment is
        // resumed. The action is the package name plus ".update_match_details".
        mContext.registerReceiver(br,
                new IntentFilter(mContext.getPackageName() + ".update_match_details"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(br);
    }

    // Loads the home team's players from the server
   private void getHomePlayers(){
        // The action button stays disabled until the home squad loads with an "ok" reply, so a
        // reporter cannot open ReportMatchActivity with an empty home squad.
        btnMatchActions.setEnabled(false);
        pi.show();

        // Player list for the home team id. Each player adds one full name and one id, in the same
        // order, to the home lists.
        StringRequest request = new StringRequest(Constants.getServerUrl(getActivity(), "players/" + match.getHomeTeam().getId()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pi.hide();
                        Log.v("HOME_P_RES", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A reply whose "response" is not "ok", or that fails to parse, adds
                            // nothing and leaves the button disabled.
                            if (object.getString("response").equals("ok")) {
                                JSONArray players = object.getJSONObject("team").getJSONArray("players");
                                for (int i = 0; i < players.length(); i++) {
                                    JSONObject player = players.getJSONObject(i);
                                    homePlayerNames.add(player.getString("fname") + " " + player.getString("sname"));
                                    homePlayerIds.add(player.getString("id"));
                                }
                                btnMatchActions.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.v("MATCH_RESPONSE", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pi.onLoadError("Problem with internet connectivity!", new ProgressIndicator.OnLoadErrorListener() {
                    @Override
                    public void onRetry() {
                        getHomePlayers();
                    }
                });
            }
        });
        // 15-second timeout with zero retries, so one failed attempt goes straight to the retry
        // prompt.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getActivity()).addToRequestQue(request);
    }

    /**
     * Same flow as getHomePlayers for the away team, except that it never changes the action
     * button. Its replies fill the away name and id lists.
     */
    private void getAwayPlayers(){
        pi.show();

        StringRequest request = new StringRequest(Constants.getServerUrl(getActivity(), "players/" + match.getAwayTeam().getId()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pi.hide();
                        Log.v("AWAY_P_RES", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if(object.getString("response").equals("ok")) {
                                JSONArray players = object.getJSONObject("team").getJSONArray("players");
                                for (int i = 0; i < players.length(); i++) {
                                    JSONObject player = players.getJSONObject(i);
                                    awayPlayerNames.add(player.getString("fname") + " " + player.getString("sname"));
                                    awayPlayerIds.add(player.getString("id"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.v("MATCH_RESPONSE", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pi.onLoadError("Problem with internet connectivity!", new ProgressIndicator.OnLoadErrorListener() {
                    @Override
                    public void onRetry() {
                        getAwayPlayers();
                    }
                });
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getActivity()).addToRequestQue(request);
    }

    /**
     * Routes every click registered to this fragment: the prediction blocks send a vote, the
     * betting views open betUrl, and the action button opens the reporting screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layoutHomeTeam) {
            sendPrediction("HW");
        } else if (id == R.id.layoutAwayTeam) {
            sendPrediction("AW");
        } else if (id == R.id.layoutDraw) {
            sendPrediction("D");
        } else if (id == R.id.betting_txt || id == R.id.betting_logo
                || id == R.id.betting_txt1 || id == R.id.betting_logo1) {
            // A browsable VIEW intent, so betUrl opens in whatever app handles that address.
            Intent browse = new Intent();

            browse.setAction( Intent.ACTION_VIEW );
            browse.addCategory( Intent.CATEGORY_BROWSABLE );
            browse.setData(Uri.parse(betUrl));
            startActivity(browse);
        } else if (id == R.id.btnMatchActions) {
            // the reporter's tools, with the match and both squads; the events reload on return
            Intent report = new Intent(mContext, ReportMatchActivity.class);
            report.putExtra("match", match);
            // Each list is sent as a Gson JSON array string. The names and ids keep their paired
            // order, so the receiving screen can match them by index.
            report.putExtra("h_ids", new Gson().toJson(homePlayerIds));
            report.putExtra("h_names", new Gson().toJson(homePlayerNames));
            report.putExtra("a_ids", new Gson().toJson(awayPlayerIds));
            report.putExtra("a_names", new Gson().toJson(awayPlayerNames));
            startActivityForResult(report, REPORT_MATCH_CODE);
        }
    }

    /**
     * Posts this user's vote as a JSON body with the bearer token. The reply holds new totals,
     * which are turned into percentages and shown with the vote highlighted.
     */
    private void sendPrediction(final String prediction) {
        pi.show();

        try {
            JSONObject postParam = new JSONObject();
            postParam.put("match_id", match.getId());
            postParam.put("prediction", prediction);

            JsonObjectRequest predictionRequest = new JsonObjectRequest(
                    StringRequest.Method.POST,
                    "https://app.matchday.example/match-predictions",
                    postParam,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v("PREDICTIONS_RES", response.toString());
                            try {
                                if (response.getString("status").equals("ok")) {
                                    // Same truncating integer math as onResponse. For example, HW
                                    // 3, AW 1, D 0 with total 4 gives 75, 25 and 0.
                                    total = response.getJSONObject("data").getInt("total");
                                    hwPer = (response.getJSONObject("data").getInt("HW") * 100) / total;
                                    awPer = (response.getJSONObject("data").getInt("AW") * 100) / total;
                                    dwPer = (response.getJSONObject("data").getInt("D") * 100) / total;

                                    showPredictions(prediction);

                                    pi.hide();
                                } else {
                                    pi.onLoadError("An error occurred", null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                pi.onLoadError("An error occurred", null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pi.onLoadError(mContext.getString(R.string.network_error_text),
                                    new ProgressIndicator.OnLoadErrorListener() {
                                        @Override
                                        public void onRetry() {
                                            sendPrediction(prediction);
                                        }
                                    }
                            );
                        }
                    }) {
                // Same bearer-token header as getEvents, read from preferences when the request is
                // sent.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    SharedPreferences preferences =
                            mContext.getSharedPreferences("tz.co.soka.app.prefs",
                                    Context.MODE_PRIVATE);
                    String access_token =
                            preferences.getString("tz.co.soka.app.prefs.access_token", null);

                    params.put("Authorization", "Bearer " + access_token);

                    return params;
                }
            };

            MySingleton.getInstance(mContext).addToRequestQue(predictionRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights the bar, name and percentage of the chosen outcome. "HW" and "AW" pick home and
     * away, and any other value highlights the draw. Then it writes all three percentages and the
     * total, and swaps the voting card for the results card.
     */
    private void showPredictions(String prediction) {
        if (prediction.equalsIgnoreCase("HW")) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.selected_progresbar, null);
            homeBar.setProgressDrawable(drawable);
            homeName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.barFrontColor, null));
            homePercent.setTextColor(ResourcesCompat.getColor(getResources(), R.color.barFrontColor, null));

        } else if (prediction.equalsIgnoreCase("AW")) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.selected_progresbar, null);
            awayBar.setProgressDrawable(drawable);
            awayName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.barFrontColor, null));
            awayPercent.setTextColor(ResourcesCompat.getColor(getResources(), R.color.barFrontColor, null));

        } else {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.selected_progresbar, null);
            drawBar.setProgressDrawable(drawable);
            drawName.setTextColor(ResourcesCompat.getColor(getResources(), R.color.barFrontColor, null));
            drawPercent.setTextColor(ResourcesCompat.getColor(getResources(), R.color.barFrontColor, null));

        }

        Log.v("PERCENTAGES_", hwPer + " " + awPer + " " + dwPer);
        homePercent.setText(MessageFormat.format("{0}%", String.valueOf(hwPer)));
        awayPercent.setText(MessageFormat.format("{0}%", String.valueOf(awPer)));
        drawPercent.setText(MessageFormat.format("{0}%", String.valueOf(dwPer)));

        totalVotes.setText(MessageFormat.format("Total votes: {0}", getFormatNumber(total)));

        // Each bar is set to the same whole-number percentage shown in its label.
        homeBar.setProgress(hwPer);
        awayBar.setProgress(awPer);
        drawBar.setProgress(dwPer);

        homeName.setText(match.getHomeTeam().getShortName());
        awayName.setText(match.getAwayTeam().getShortName());

        // Hiding the voting card here keeps the user from voting again on this screen once results
        // are shown.
        predictionCard.setVisibility(View.GONE);
        predictionCard2.setVisibility(View.VISIBLE);
    }

    /**
     * Formats with US grouping, so 12345 votes show as "12,345" whatever the device locale.
     */
    private String getFormatNumber(int totalVotes) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        return numberFormat.format(totalVotes);
    }
}
