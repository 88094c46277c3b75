/*
 * Lists players, reusing a recycled row when one is given and filling it with the player's name,
 * position and nationality abbreviation.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Player;

public class PlayersAdapter extends ArrayAdapter<Player> {

    /**
     * Same list passed to the superclass; getView indexes into it by position.
     */
    private final ArrayList<Player> players;
    private final Context context;

    public PlayersAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Player> players) {
        super(context, resource, players);
        this.players = players;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates only when there is no row to reuse; because there is a single row layout, any
        // recycled view fits.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.player_row_item, null);
        }

        ((TextView) convertView.findViewById(R.id.name)).setText(players.get(position).getName());
        ((TextView) convertView.findViewById(R.id.position)).setText(players.get(position).getPosition());

        // Setting empty text for a missing nationality clears any abbreviation a recycled row
        // still shows from an earlier player.
        if (players.get(position).getNationality() != null) {
            ((TextView) convertView.findViewById(R.id.nationality)).setText(players.get(position).getNationality().getAbbr());
        } else {
            ((TextView) convertView.findViewById(R.id.nationality)).setText("");
        }


        return convertView;
    }
}
