package tz.co.soka.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.TeamActivity;
import tz.co.soka.app.model.Team;

/**
 * Team list. Tapping a row opens TeamActivity with the Team under "team".
 */
public class TeamsAdapter extends ArrayAdapter<Team> {

    private final ArrayList<Team> teams;
    private final Context context;

    public TeamsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Team> teams) {
        super(context, resource, teams);
        this.teams = teams;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.team_item_layout, null);
        }

        // Rebound on every bind so a recycled view opens the team at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TeamActivity.class);
                intent.putExtra("team", teams.get(position));
                context.startActivity(intent);
            }
        });

        ((TextView)convertView.findViewById(R.id.name)).setText(teams.get(position).getName());
        Picasso.get().load(
                teams.get(position).getLogo().startsWith("http://")?
                        teams.get(position).getLogo():
                "http://api.league-app.example/images/logo-teams/"+teams.get(position).getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp).into(
                        ((ImageView)convertView.findViewById(R.id.logo)
                        ));

        return convertView;
    }
}
