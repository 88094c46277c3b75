/*
 * Lists Player objects, each row showing the player's short name and position from
 * lineup_row_item. getView reuses a recycled row when one is given and sets both text fields on
 * every call, so no text from a previous player remains. It reads from the same list the
 * constructor passes to ArrayAdapter.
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

public class LineupsAdapter extends ArrayAdapter<Player> {
    private final Context context;
    private final ArrayList<Player> players;


    public LineupsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Player> objects) {
        super(context, resource, objects);

        this.players = objects;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View item = convertView;

        if (item == null) {
            // With a null parent, the layout params on the root of lineup_row_item are not
            // applied.
            item = LayoutInflater.from(context).inflate(R.layout.lineup_row_item, null);
        }

        TextView name = item.findViewById(R.id.name);
        name.setText(players.get(position).getShortName());

        TextView playerPosition = item.findViewById(R.id.position);
        playerPosition.setText(players.get(position).getPosition());

        return item;
    }
}
