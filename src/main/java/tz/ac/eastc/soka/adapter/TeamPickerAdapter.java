/*
 * Lets the user tick favourite teams in a list, each row backed by a TeamPick that pairs a Team
 * with a ticked flag. The constructor pre-ticks teams already present in the saved favourites JSON
 * in shared preferences. getView binds each row's checkbox to its TeamPick, and unticking a team
 * found in those saved favourites unsubscribes the device from that team's messaging topics.
 * getPickedTeams reads the flags back out in list order.
 */
package tz.ac.eastc.soka.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tz.ac.eastc.soka.R;
import tz.co.soka.app.model.Team;

public class TeamPickerAdapter extends ArrayAdapter<Team> {

    private final Context context;
    /**
     * Built in the constructor with one TeamPick per Team, in the order of the list given to
     * super, so a row position indexes both lists.
     */
    private final ArrayList<TeamPick> teams;


    private String isShown = "t";

    private LinearLayout ly;


    public TeamPickerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Team> objects) {
        super(context, resource, objects);

        this.context = context;
        this.teams = new ArrayList<>();

        SharedPreferences pref = context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);

        // Null when nothing has been saved yet; then every team starts unticked.
        String favs = pref.getString("tz.co.soka.app.prefs.user_favorites", null);



        for(int m = 0; m < objects.size(); m++){

            TeamPick teamPick = new TeamPick();
            teamPick.setTeam(objects.get(m));



            // PRE-FILL CHECKBOX WITH OLD USER DATA
            if(favs != null){
                // The saved string is parsed again for each team. A JSONException stops the scan
                // of the remaining entries for this team, leaving it unticked unless an earlier
                // entry matched.
                try {
                    JSONArray favArr = new JSONArray(favs);
                    for(int n = 0; n < favArr.length(); n++){
                        // Two entry shapes match: one with a nested team object whose id is
                        // compared, and a flat one whose type is team in any case and whose own id
                        // is compared. An entry with neither a team key nor a type key throws and
                        // ends the scan.
                        if(favArr.getJSONObject(n).has("team")){
                            if (favArr.getJSONObject(n).getJSONObject("team").getString("id").equals(objects.get(m).getId())){
                                // Flags are only ever set to true here, so several matching
                                // entries give the same result.
                                teamPick.setPicked(true);
                            }
                        } else if(favArr.getJSONObject(n).getString("type").equalsIgnoreCase("team")){
                            if(favArr.getJSONObject(n).getString("id").equals(objects.get(m).getId())){
                                teamPick.setPicked(true);
                            }
                        }



                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }





            teams.add(teamPick);
        }



    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.team_picker_item_layout_, null);


        // Further down, the checkbox listener is cleared before setChecked so that restoring a
        // recycled row's state does not fire the previous row's listener and change another
        // position's flag.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ((CheckBox) convertView.findViewById(R.id.checkbox)).setOnCheckedChangeListener(null);
        ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(teams.get(position).isPicked());
        ((CheckBox) convertView.findViewById(R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences pref = context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);

                String favs = pref.getString("tz.co.soka.app.prefs.user_favorites", null);
                // With no saved favourites, or when this team is not among them, no topic is
                // touched and only the flag below changes.
                if(favs != null){
                    try {
                        Log.v("NOTIFICATION_TYPE", favs);
                        JSONArray favArr = new JSONArray(favs);
                        for(int n = 0; n < favArr.length(); n++){


                            if(favArr.getJSONObject(n).has("team")){
                                if (favArr.getJSONObject(n).getJSONObject("team").getString("id").equals(teams.get(position).getTeam().getId())){
                                        // Only unticking acts here; ticking a box makes no
                                        // subscription in this adapter.
                                        if(!isChecked){
                                            // The topic prefix is the team name with all
                                            // whitespace removed and lowercased, so Red Stars
                                            // gives redstars-kick_off, redstars-news,
                                            // redstars-goals and redstars-linups; the general news
                                            // topic is dropped too.
                                            String team = teams.get(position).getTeam().getName().replaceAll("\\s", "").toLowerCase();
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic(team + "-kick_off");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic(team + "-news");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic(team + "-goals");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic(team + "-linups");

                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                                        }
                                }
                            } else if(favArr.getJSONObject(n).getString("type").equalsIgnoreCase("team")){
                                // Same handling for the flat entry shape, so a team saved in
                                // either form is unsubscribed.
                                if(favArr.getJSONObject(n).getString("id").equals(teams.get(position).getTeam().getId())){
                                    if(!isChecked){
                                        String team = teams.get(position).getTeam().getName().replaceAll("\\s", "").toLowerCase();
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(team + "-kick_off");
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(team + "-news");
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(team + "-goals");
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(team + "-linups");

                                        FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                                    }
                                }
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }




                // Set after the topic calls and whatever the saved data held, so getPickedTeams
                // follows the box even when parsing failed.
                teams.get(position).setPicked(isChecked);
            }
        });

        ((TextView) convertView.findViewById(R.id.name)).setText(teams.get(position).getTeam().getName());

        // Picasso shows the default shield while the logo loads and replaces any pending load on a
        // recycled ImageView, so a row does not end up with another team's logo.
        Picasso.get()
                .load("http://api.football-app.example/images/logo-teams/" + teams.get(position).getTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into((ImageView) convertView.findViewById(R.id.logo));


        return convertView;
    }


    // GET SELECTED FAVORITES TEAMS
    public ArrayList<Team> getPickedTeams(){
        // Returns a new list holding only ticked teams, in adapter order; empty when none are
        // ticked.
        ArrayList<Team> favs = new ArrayList<>();
        for(int n = 0; n < this.teams.size(); n++){
            if(teams.get(n).isPicked()){
                favs.add(teams.get(n).getTeam());
            }
        }

        return favs;
    }

    /**
     * Inner class holding a team and whether its box is ticked; the adapter changes picked in
     * place as boxes are toggled.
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
