/*
 * Shows a leaderboard in a RecyclerView as one header row followed by one row per LeaderBoard
 * entry, with rank, user name and points. getItemCount adds one row for the header and
 * getItemViewType marks position 0 as the header. onBindViewHolder then shifts every later
 * position down by one to index the entries list. The rank shown is the position itself, so it
 * follows the list's order rather than any value stored in the entry.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import tz.co.soka.app.R;
import tz.co.soka.app.model.LeaderBoard;

public class LeaderBoardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private Context mContext;
    private List<LeaderBoard> boards;


    public LeaderBoardRecyclerAdapter(Context context, List<LeaderBoard> boards) {
        this.mContext = context;
        this.boards = boards;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);

        }

    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView rank;
        public TextView name;
        public TextView points;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.rank);
            name = itemView.findViewById(R.id.name);
            points = itemView.findViewById(R.id.points);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType returns only the header or item type, so every position other than 0
        // gets an item row.
        if (viewType == TYPE_HEADER) {
            View header = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leader_board_header,
                    viewGroup, false);
            return new HeaderViewHolder(header);
        } else {
            View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item,
                    viewGroup, false);
            return new ItemViewHolder(item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Header rows need no binding because their holder keeps no views.
        if (!(viewHolder instanceof HeaderViewHolder)) {
            if (viewHolder instanceof ItemViewHolder) {
                // position 0 is the header, so board entries start at index 1
                LeaderBoard leaderBoard = boards.get(i - 1);
                Log.v("USER_NAME", i + " " + leaderBoard.getUser().getName());

                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                // The rank is the adapter position. For example, the first entry sits at position
                // 1 and shows "1", and the third shows "3".
                itemViewHolder.rank.setText(String.format(Locale.getDefault(),"%d", i));
                itemViewHolder.name.setText(leaderBoard.getUser().getName());
                itemViewHolder.points.setText(leaderBoard.getPoints());
            }
        }
    }


    @Override
    public int getItemCount() {
        // With an empty list this is 1, so the header still shows on its own.
        return boards.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }
}
