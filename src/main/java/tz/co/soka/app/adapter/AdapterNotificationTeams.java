/*
 * Shows a list of Team objects in a RecyclerView, one row per team with its logo, name and a
 * checkbox. Rows come from team_picker_item_layout and are filled in onBindViewHolder, which loads
 * the logo through Picasso from a fixed image path plus the team's logo value. A click on a row's
 * checkbox goes to the listener set through setOnItemClickListener, along with the team and its
 * position. The adapter itself keeps no checked state.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Team;

public class AdapterNotificationTeams extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads that
     * list directly and shows its changes only after the caller notifies the adapter.
     */
    private ArrayList<Team> items = new ArrayList<>();
    private Context ctx;
    private OnItemClickListener onItemClickListener;

    public AdapterNotificationTeams(Context context, ArrayList<Team> items) {
        this.items = items;
        ctx = context;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public CheckBox checkbox;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.logo);
            name = v.findViewById(R.id.name);
            checkbox = v.findViewById(R.id.checkbox);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_picker_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder always makes this ViewHolder type, so every row passes this check.
        if (holder instanceof ViewHolder) {
            final ViewHolder view = (ViewHolder) holder;

            final Team team = items.get(position);

            view.name.setText(team.getName());
            Picasso.get().
                    load("http://api.scores.example/images/logo-teams/" + team.getLogo())
                    .placeholder(R.drawable.ic_shield_default_dark_24dp)
                    .into(view.image);

            // Only a click on the checkbox reaches the listener, not a click elsewhere on the row.
            // The position passed is the one captured when the row was bound.
            view.checkbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // With no listener set, the click does nothing more, though the checkbox still
                    // toggles on its own.
                    if (onItemClickListener == null) {
                        return;
                    }
                    onItemClickListener.onItemClick(v, team, position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Team obj, int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Like ArrayList.get, this throws IndexOutOfBoundsException for pos outside 0 to
     * getItemCount()-1.
     */
    public Team getItem(int pos) {
        return items.get(pos);
    }

}
