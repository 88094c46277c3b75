/*
 * Lets the user tick teams as favourites in a list. Each Team is wrapped in a TeamPick whose flag
 * starts from a favourites JSON array in shared preferences, matched on each entry's team.id. Each
 * row binds a checkbox, name and logo. A checkbox click first goes to the listener, which may
 * change the box, and the box's final state is then stored as that team's pick. getPickedTeams
 * collects the picks in list order, and isClicked tells whether any click reached a listener.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Team;

public class TeamPickerAdapter extends ArrayAdapter<Team> {

    /**
     * Parallel to the Team list passed to super: one TeamPick per team, in the same order, so a
     * row position indexes both.
     */
    private final ArrayList<TeamPick> teams;
    private final Context context;
    private OnItemClickedListener mListener;
    private String isShown = "t";
    /**
     * Set to true by the first checkbox click that has a listener and never set back to false in
     * this class.
     */
    private Boolean clicked = false;
    private LinearLayout layout;

    public TeamPickerAdapter(@NonNull Context context, @LayoutRes int resource,
                             @NonNull ArrayList<Team> teams, OnItemClickedListener listener) {
        super(context, resource, teams);
        this.teams = new ArrayList<>();
        this.context = context;
        mListener = listener;

        SharedPreferences preferences = context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
        // A JSON array string, or null when nothing is saved; with null, every team starts
        // unpicked.
        String favourites = preferences.getString("tz.co.soka.app.prefs.user_favorites", null);
       Log.v("FAVOURITES_", favourites+"");

        for (int i = 0; i< teams.size(); i++) {
            TeamPick teamPick = new TeamPick();
            teamPick.setTeam(teams.get(i));

                if (favourites != null)
                {

                    try {
                        // The array is parsed again for each team; each entry must hold a "team"
                        // object with a string "id".
                        JSONArray jsonArray = new JSONArray(favourites);
                        Log.v("NOTIFICATION_TYPE_", jsonArray.toString());
                        for (int j = 0; j < jsonArray.length(); j++) {
                           Log.v("NOTIFICATION_TYPE", jsonArray.getJSONObject(j).getJSONObject("team").getString("id") + " = "+teams.get(i).getId());
                            // Exact, case-sensitive id match; more than one matching entry simply
                            // sets the flag again.
                            if (jsonArray.getJSONObject(j).getJSONObject("team").getString("id").equals(teams.get(i).getId())){
                                teamPick.setPicked(true);
                            }
                        }
                    } catch (JSONException e) {
                        // On malformed JSON, the team keeps whatever pick was set before the
                        // error, and the other teams are still processed.
                        e.printStackTrace();
                    }

                }

            // Added whether picked or not, which keeps the list aligned with the row positions.
            this.teams.add(teamPick);
        }
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.team_picker_item_layout, null);
        }
            // Each bind re-attaches the click handler and then sets the checkbox from the
            // TeamPick, so a recycled row shows this team's pick and not the last one.
            final CheckBox checkBox = convertView.findViewById(R.id.checkbox);


            // The click handler gets the CheckBox itself, so the listener decides its state; the
            // state it leaves is the team's pick.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v("CHECKEDDDD", "ONCLICK");
                    if (mListener != null) {
                        mListener.onClick(teams.get(position).getTeam(), checkBox);
                        clicked = true;
                    }
                    // Runs even without a listener, so a plain toggle is still recorded as the
                    // pick.
                    teams.get(position).setPicked(checkBox.isChecked());
                }
            });

        ((CheckBox)convertView.findViewById(R.id.checkbox)).setOnCheckedChangeListener(null);
        ((CheckBox)convertView.findViewById(R.id.checkbox)).setChecked(teams.get(position).isPicked());
        ((TextView) convertView.findViewById(R.id.name)).setText(teams.get(position).getTeam().getName());
        Picasso.get().load("http://api.league-app.example/images/logo-teams/" + teams.get(position).getTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp).into(((ImageView) convertView.findViewById(R.id.logo)));


        return convertView;
    }

       /**
        * Sets a given checkbox's state; a listener can call this on the box it receives from
        * onClick.
        */
       public void setChecked(CheckBox checkBox, Boolean checked){
           Log.v("CHECKEDDDD", "false");
           checkBox.setChecked(checked);
       }

       /**
        * True once any checkbox click has reached a listener since this adapter was built.
        */
       public Boolean isClicked(){
           Log.v("CHECKEDDDD", "" +clicked);
           return clicked;
       }

    /**
     * The teams picked: the favourites read in the constructor as the user has since ticked and
     * unticked them, in list order.
     */
    public ArrayList<Team> getPickedTeams() {
        ArrayList<Team> picked = new ArrayList<>();
        for (int i = 0; i < teams.size(); i++) {
            if (teams.get(i).isPicked()) {
                picked.add(teams.get(i).getTeam());
            }
        }
        return picked;
    }

    /**
     * Gets the CheckBox itself, so it can change or reset the box before the adapter reads its
     * state.
     */
    public interface OnItemClickedListener {
        void onClick(Team team, CheckBox checkBox);
    }

    /**
     * An inner class, so each instance holds a reference to its adapter; the no-argument form
     * leaves team null and picked false until setters run.
     */
    public class TeamPick {
        private boolean picked;
        private Team team;

        public TeamPick() {

        }

        public TeamPick(Team team, boolean picked) {
            this.picked = picked;
            this.team = team;
        }

        public boolean isPicked() {
            return picked;
        }

        public void setPicked(boolean picked) {
            this.picked = picked;
        }

        public Team getTeam() {
            return team;
        }

        public void setTeam(Team team) {
            this.team = team;
        }
    }
}
