/*
 * Lets a user record events for one match handed in through the launching intent: goals, yellow
 * and red cards, kick-off and full time. Each event is posted to the server with Volley. onCreate
 * reads the match and four JSON-encoded player id/name lists. A swap control flips isHome, which
 * decides the team that later dialogs use. Goal and card taps open showDialog, whose submit leads
 * to confirmReportDialog, and its Confirm button calls addGoal or sendCard. Every request,
 * including the start and end calls from matchStatus, returns to this activity's onResponse or
 * onErrorResponse, which hide the progress bar and close the screen on an "ok" reply.
 */
package tz.co.soka.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;

/**
 * One instance serves as the success and error listener for every request it sends and as the
 * click listener for the five event views, so all replies share one handler.
 */
public class ReportMatchActivity extends AppCompatActivity implements Response.Listener<String>,
        Response.ErrorListener, View.OnClickListener {
    private    Match match;
    /**
     * The general lists point at the home or away lists rather than copying them, and they are
     * read by index on submit, so each team's ids and names must have the same length and order.
     */
    private List<String> homePlayerIds, awayPlayerIds,generalPlayerIds;
    private ArrayList<String> homePlayerNames, awayPlayerNames,generalPlayerNames;

    private ImageView iv_goal, iv_whistle;
    private TextView txtFullTime;
    private LinearLayout yellowCardLyt, redCardLyt, eventsCardLyt;
    private ProgressBar progressBar;
    /**
     * True while the home team is displayed; showDialog reads it to choose players, and submit
     * reads it to choose the team id.
     */
    private boolean isHome;
    /**
     * Rebuilt whenever the player list switches, because each ArrayAdapter is bound to one backing
     * list.
     */
    private ArrayAdapter<String> generalAdapter;
    // selected positions in the goal type and player spinners
    private int goalTypePosition;
    private int playerPosition;
    // parsing Types
    private Type idsType = new TypeToken<List<String>>() {
    }.getType();
    /**
     * Two tokens are needed because Gson builds the declared type, and the name fields are typed
     * ArrayList while the id fields are typed List.
     */
    private Type namesType = new TypeToken<ArrayList<String>>() {
    }.getType();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_match);
        setTitle("Add Event");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initializing
        homePlayerIds = new ArrayList<>();
        // These empty lists are replaced below by the parsed intent extras and only hold until
        // then.
        homePlayerNames = new ArrayList<>();
        awayPlayerIds = new ArrayList<>();
        awayPlayerNames = new ArrayList<>();
        // getting match form intent
        match = (Match) getIntent().getSerializableExtra("match");
        // Requires the "match" extra; without it, match is null and this line throws.
        Log.v("MATCH_ID", match.getId());
        // initializing views
        iv_goal = findViewById(R.id.iv_goal);
        yellowCardLyt = findViewById(R.id.yellowCardLyt);
        redCardLyt = findViewById(R.id.redCardLyt);
        iv_whistle = findViewById(R.id.iv_whistle);
        txtFullTime = findViewById(R.id.txtFullTime);
        progressBar = findViewById(R.id.progressBar);
        final TextView txtTeamName = findViewById(R.id.txtTeamName);
        final TextView txtHomeAway = findViewById(R.id.txtHomeAway);

        isHome = true; // home team is shown first

        // parse players ids and names
        homePlayerIds = new Gson().fromJson(getIntent().getStringExtra("h_ids"), idsType);
        // Each extra is a JSON array of strings, for example h_ids ["12","7"] paired with two
        // names in h_names, so index 1 links id "7" to the second name.
        homePlayerNames = new Gson().fromJson(getIntent().getStringExtra("h_names"), namesType);
        awayPlayerIds = new Gson().fromJson(getIntent().getStringExtra("a_ids"), idsType);
        awayPlayerNames = new Gson().fromJson(getIntent().getStringExtra("a_names"), namesType);

        // intial team team values
        txtTeamName.setText(match.getHomeTeam().getName());
        txtHomeAway.setText("Home");
        // The logo URL is a fixed image path plus the team's logo file name, and the placeholder
        // shield shows until the image loads or if loading fails.
        Picasso.get()
                .load("http://api.scores.example/images/logo-teams/" + match.getHomeTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into((ImageView) findViewById(R.id.iv_team_logo));

        // Handling team swapping
        findViewById(R.id.iv_swap_teams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips isHome and redraws the name, the Home/Away label and the logo, so
                // dialogs opened afterwards use the other team.
                if (isHome) {
                    isHome = false;
                    txtTeamName.setText(match.getAwayTeam().getName());
                    txtHomeAway.setText("Away");
                    Picasso.get()
                            .load("http://api.scores.example/images/logo-teams/" + match.getAwayTeam().getLogo())
                            .placeholder(R.drawable.ic_shield_default_dark_24dp)
                            .into((ImageView) findViewById(R.id.iv_team_logo));

                } else {
                    isHome = true;
                    txtTeamName.setText(match.getHomeTeam().getName());
                    txtHomeAway.setText("Home");
                    Picasso.get()
                            .load("http://api.scores.example/images/logo-teams/" + match.getHomeTeam().getLogo())
                            .placeholder(R.drawable.ic_shield_default_dark_24dp)
                            .into((ImageView) findViewById(R.id.iv_team_logo));

                }
            }
        });
        // checking match status
        if (match.getStatus() == Match.Status.PLAYED || match.getStatus() == Match.Status.LIVE) {
            // Once the match is LIVE or PLAYED, the kick-off whistle is hidden so a start cannot
            // be sent again, while the full-time text stays clickable.
            iv_whistle.setVisibility(View.GONE);
        }
        // Views onClickListeners
        txtFullTime.setOnClickListener(this);
        iv_whistle.setOnClickListener(this);
        iv_goal.setOnClickListener(this);
        yellowCardLyt.setOnClickListener(this);
        redCardLyt.setOnClickListener(this);
    }

    /**
     * Sends a POST with no body to start_match/{id}, or to end_match/{id} when endStatus is true;
     * for example, id "55" with true gives "livescore/end_match/55" before Constants.getServerUrl
     * completes it. The progress bar stays up until a listener hides it.
     */
    private void matchStatus(String matchId, boolean endStatus) {
        progressBar.setVisibility(View.VISIBLE);
        // endpoint
        String url = Constants.getServerUrl(this, "livescore/start_match/" + matchId);
        if (endStatus) {
            url = Constants.getServerUrl(this, "livescore/end_match/" + matchId);
        }
        // making request
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, this, this);

        MySingleton.getInstance(this).addToRequestQue(strReq);
    }


    /**
     * Posts to addYellowCard, or to addRedCard when isRed is true. minute must not be null because
     * isEmpty is called on it; from the dialog it is always the EditText text.
     */
    private void sendCard(final String playerId, final String matchId, final String teamId, final String minute, final boolean isRed) {

        progressBar.setVisibility(View.VISIBLE);
        Log.d("CARD_PARAM", "Player_ID: " + playerId + " match_ID: " + matchId + " team_ID: " + teamId);
        // endpoint
        String url = Constants.getServerUrl(this, "addYellowCard");
        if (isRed) {
            url = Constants.getServerUrl(this, "addRedCard");
        }
        // making request
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the form body, so the values come from the
                // final arguments captured here, and an empty minute is left out.
                Map<String, String> params = new HashMap<>();
                params.put("player_id", playerId);
                params.put("match_id", matchId);
                params.put("team_id", teamId);
                if (!minute.isEmpty()) {
                    params.put("minute", minute);
                }
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQue(strReq);
    }

    /**
     * The match id goes in the URL path, not the form; goal_minute and player_id are sent only
     * when they are not empty.
     */
    private void addGoal(
            final String goalType,
            String matchId,
            final String teamId,
            final String minute,
            final String playerId
    ) {

        progressBar.setVisibility(View.VISIBLE);
        // endpoint
        String url = Constants.getServerUrl(this, "livescore/" + matchId);

        // making request
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, this, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("goal_type", goalType);
                params.put("team_id", teamId);
                if (!minute.isEmpty()) {
                    params.put("goal_minute", minute);
                }
                if (!playerId.isEmpty()) {
                    params.put("player_id", playerId);
                }
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQue(strReq);
    }

    @Override
    public void onResponse(String response) {
        // Shared by the goal, card and start/end requests. Only a JSON reply whose "response" is
        // "ok" shows its msg and/or message toasts (both, if both keys exist) and closes the
        // screen. Any other value leaves the screen open with no toast. A reply that is not JSON
        // or lacks "response" throws a JSONException, which is caught here, and the raw reply is
        // logged in every case.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("response").equals("ok")) {
                if (jsonObject.has("msg")) {
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                if (jsonObject.has("message")) {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // closing the activity  if successful
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("MATCH_RESPONSE", response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // Any Volley failure, such as a timeout or an HTTP error status, gives the same toast and
        // leaves the screen open so the user can try again.
        Log.d("MATCH_REP_ER", error.toString());
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "Internet Problems", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The section strings "goal", "y_card" and "r_card" are the keys that showDialog and
        // confirmReportDialog compare against.
        switch (v.getId()) {
            case R.id.iv_goal:
                showDialog("goal");
                break;
            case R.id.yellowCardLyt:
                showDialog("y_card");
                break;
            case R.id.redCardLyt:
                showDialog("r_card");

                break;
            case R.id.iv_whistle:
                // start match
                matchStatus(match.getId(), false);
                break;
            case R.id.txtFullTime:
                // end match
                matchStatus(match.getId(), true);
                break;
        }
    }

    /**
     * Builds a new dialog on every call; cards reuse the goal layout with the goal type controls
     * hidden.
     */
    private void showDialog(final String section) {
        // dialog control
        final Dialog goalDialog = new Dialog(this);
        goalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated without a parent, so its root layout parameters are ignored;
        // setLayout then makes the window full width.
        goalDialog.setContentView(getLayoutInflater().inflate(R.layout.add_goal_dialog_layout, null));
        goalDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // views
        final Spinner scorerSpinner = goalDialog.findViewById(R.id.scorerSpinner);
        final Spinner goalTypeSpinner = goalDialog.findViewById(R.id.goalSpinner);
        final EditText etMinute = goalDialog.findViewById(R.id.etMinute);
        TextView submitButton = goalDialog.findViewById(R.id.txtSubmit);
        TextView cancelButton = goalDialog.findViewById(R.id.txtCancel);
        TextView headerText = goalDialog.findViewById(R.id.txtHeader);
        TextView goalTypeLabel = goalDialog.findViewById(R.id.labelGoalType);
        TextView playerLabel = goalDialog.findViewById(R.id.labelPlayer);


        // modifying views in case of cards
        if (section.equals("y_card") || section.equals("r_card")) {
            // For cards, goalTypePosition keeps its earlier value and a goal code is still
            // computed on submit, but confirmReportDialog uses it only for goals.
            goalTypeSpinner.setVisibility(View.GONE);
            goalTypeLabel.setVisibility(View.GONE);
            headerText.setText("Card");
            playerLabel.setText("Player");
        }

        // initial spinner values
        if (isHome) {
            // The first player list follows the side currently shown.
            generalPlayerIds = homePlayerIds;
            generalPlayerNames = homePlayerNames;
            generalAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_expandable_list_item_1,
                    homePlayerNames);
        } else {
            generalPlayerIds = awayPlayerIds;
            generalPlayerNames = awayPlayerNames;
            generalAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_expandable_list_item_1,
                    awayPlayerNames);
        }
        // goalTypePosition and playerPosition are fields, so they keep the last dialog's values
        // until these spinners report a selection.
        scorerSpinner.setAdapter(generalAdapter);
        // dialog buttons listeners
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goalDialog.dismiss();
            }
        });

        // handling spinner values in case of own goal or penalty
        goalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                goalTypePosition = position;
                // Spinner position 0 is a normal goal, 1 is an own goal and any other position is
                // a penalty, the same mapping submit uses. For an own goal the list switches to
                // the other team's players, but submit still sends the displayed side's team id;
                // for example, with isHome set, away players are listed and team_id is the home
                // id.
                if (position == 1 && isHome) { // Own goal and isHome (Populates spinner with only opposition/away team's players
                    generalPlayerIds = awayPlayerIds;
                    generalPlayerNames = awayPlayerNames;
                    generalAdapter = new ArrayAdapter<>(ReportMatchActivity.this,
                            android.R.layout.simple_expandable_list_item_1,
                            awayPlayerNames);
                } else if (position == 1 && !isHome) {
                    generalPlayerIds = homePlayerIds;
                    generalPlayerNames = homePlayerNames;
                    generalAdapter = new ArrayAdapter<>(ReportMatchActivity.this,
                            android.R.layout.simple_expandable_list_item_1,
                            homePlayerNames);

                } else if (isHome) {

                    generalPlayerIds = homePlayerIds;
                    generalPlayerNames = homePlayerNames;
                    generalAdapter = new ArrayAdapter<>(ReportMatchActivity.this,
                            android.R.layout.simple_expandable_list_item_1,
                            homePlayerNames);

                } else {
                    generalPlayerIds = awayPlayerIds;
                    generalPlayerNames = awayPlayerNames;
                    generalAdapter = new ArrayAdapter<>(ReportMatchActivity.this,
                            android.R.layout.simple_expandable_list_item_1,
                            awayPlayerNames);
                }
                // updating the player spinner for the selected goal type
                scorerSpinner.setAdapter(generalAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        scorerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This index is used for both generalPlayerIds and generalPlayerNames, so it must
                // match the adapter that the list currently holds.
                playerPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the trimmed length is tested: "95" passes, "105" is refused with the toast
                // and the dialog stays open. An empty minute passes and is later left out of the
                // request, and the untrimmed text is what gets forwarded.
                if (!etMinute.getText().toString().trim().isEmpty() && etMinute.getText().toString().trim().length() > 2) {
                    Toast.makeText(ReportMatchActivity.this, "minutes limit is 90", Toast.LENGTH_SHORT).show();
                    return;
                }

                // converting to codes
                String goalTypeCode;
                // For example, position 2 gives "PN", and any position above 1 gives the same
                // code.
                if (goalTypePosition == 0) {
                    goalTypeCode = "GO";
                } else if (goalTypePosition == 1) {
                    goalTypeCode = "OG";
                } else {
                    goalTypeCode = "PN";
                }

                // The team id is always the side shown on screen, including for own goals and
                // cards.
                String teamId = (isHome ? match.getHomeTeam().getId() : match.getAwayTeam().getId());

                // making sure there is valid playerids for the team
                if (generalPlayerIds.size() > 0) {
                    // The three branches differ only in the confirmType string; the player id and
                    // name come from the same index in the paired lists.
                    switch (section) {
                        case "goal":
                            // confirming the goal
                            confirmReportDialog(goalTypeCode, match.getId(), teamId, etMinute.getText().toString(), generalPlayerIds.get(playerPosition), "goal", generalPlayerNames.get(playerPosition));
                            break;
                        case "y_card":
                            confirmReportDialog(goalTypeCode, match.getId(), teamId, etMinute.getText().toString(), generalPlayerIds.get(playerPosition), "y_card", generalPlayerNames.get(playerPosition));
                            break;
                        default:
                            confirmReportDialog(goalTypeCode, match.getId(), teamId, etMinute.getText().toString(), generalPlayerIds.get(playerPosition), "r_card", generalPlayerNames.get(playerPosition));
                            break;
                    }

                } else {
                    Toast.makeText(ReportMatchActivity.this, "No players, Try to go back and reload", Toast.LENGTH_SHORT).show();
                }

                // the dialog is dismissed whatever the outcome
                goalDialog.dismiss();

            }
        });


        goalDialog.show();
    }

    // checking if the user truly want to carry out the insertion action
    private void confirmReportDialog(final String goalType,
                                     final String matchId,
                                     final String teamId,
                                     final String minutes,
                                     final String playerId,
                                     final String confirmType,
                                     String playerName) {

        // Nothing is sent until Confirm is pressed; NO only closes the prompt and leaves the event
        // unsent.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReportMatchActivity.this);

        // The title comes from confirmType, and for goals the message also depends on the code:
        // "GO" says a goal, "OG" says an own goal and any other code says a penalty.
        switch (confirmType) {
            case "goal":
                // setting title
                alertDialog.setTitle("Confirm Adding goal");

                switch (goalType) {
                    case "GO":
                        alertDialog.setMessage(playerName + " has scored a Goal");
                        break;
                    case "OG":
                        alertDialog.setMessage(playerName + " has scored own Goal");
                        break;
                    default:
                        alertDialog.setMessage(playerName + " has scored a penalty");
                        break;
                }
                break;
            case "y_card":
                alertDialog.setTitle("Confirm Yellow card");
                alertDialog.setMessage(playerName + " has a yellow card");
                break;
            default:
                alertDialog.setTitle("Confirm Red card");
                alertDialog.setMessage(playerName + " has a red card");
                break;
        }
        // setting confirm button
        alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirm sends the matching request; its reply reaches onResponse, which closes
                // this screen on success.
                switch (confirmType) {
                    case "goal":
                        // goal insertion
                        addGoal(goalType, matchId, teamId, minutes, playerId);
                        break;
                    case "y_card":
                        // yellow card insertion
                        sendCard(playerId, matchId, teamId, minutes, false);
                        break;
                    default:
                        // red card insertion
                        sendCard(playerId, matchId, teamId, minutes, true);
                        break;
                }
            }
        });
        // no button
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show dialog
        alertDialog.show();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key, and the item is still passed to the
        // superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
