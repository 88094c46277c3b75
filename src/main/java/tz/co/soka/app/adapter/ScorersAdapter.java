/*
 * Fills each top-scorer row with the player's name, team name, goal count and team logo, reusing a
 * recycled row when the ListView offers one. Every field is set on every call, so a reused row
 * never keeps a previous player's values.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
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
import tz.co.soka.app.model.Player;

/**
 * Top scorers in the columns of header_item_scorer: player, team (logo and name), goals.
 */
public class ScorersAdapter extends ArrayAdapter<Player> {
    private final Context context;
    private final ArrayList<Player> players;

    public ScorersAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Player> players) {
        super(context, resource, players);
        this.context = context;
        this.players = players;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scorer_row_item, parent, false);
        }
        Player player = players.get(position);

        ((TextView) convertView.findViewById(R.id.name)).setText(player.getName());
        ((TextView) convertView.findViewById(R.id.team)).setText(player.getTeam().getName());
        ((TextView) convertView.findViewById(R.id.goals)).setText(String.valueOf(player.getGoals()));
        // The shield placeholder stays visible until the team logo image has loaded.
        Picasso.get().load("http://api.football.example/images/logo-teams/" + player.getTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into((ImageView) convertView.findViewById(R.id.logo));
        return convertView;
    }
}
