/*
 * Shows past matches grouped by team as one flat list, where each team contributes a header row
 * followed by one row per match. The constructor records where each team's block starts and the
 * total row count. getView finds the block that holds a position and inflates a header or match
 * layout. It fills the header with the team name and logo, or the match row with both teams,
 * score, date and logos. Tapping a match row passes that Match to the listener.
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
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MyDateFormats;

public class PastMatchesAdapter extends ArrayAdapter<Team> {

    private final Context context;
    private final OnItemClickedListener onItemClickedListener;
    /**
     * Total row count: the sum over all teams of their matches plus one header each.
     */
    private int count;
    private ArrayList<WrappedMatches> wrappedMatches = new ArrayList<>();

    public PastMatchesAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Team> items, OnItemClickedListener onItemClickedListener) {
        super(context, resource, items);
        this.context = context;
        this.onItemClickedListener = onItemClickedListener;

        // Example: team A with 2 matches and team B with 3 give A a start of 0, B a start of 3,
        // and a count of 7. Rows 0 and 3 are headers, rows 1–2 are A's matches and rows 4–6 are
        // B's. These offsets are computed once, so later changes to the team list or its matches
        // are not reflected.
        for (int i = 0; i < items.size(); i++) {
            wrappedMatches.add(new WrappedMatches(count, items.get(i)));
            count += items.get(i).getMatches().size() + 1;
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Nullable
    @Override
    public Team getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull ViewGroup parent) {
        View view;
        WrappedMatches current = null;

        // Blocks do not overlap, so at most one WrappedMatches is in range for any position below
        // count.
        for (int i = 0; i < wrappedMatches.size(); i++) {
            if (wrappedMatches.get(i).isInRange(position)) {
                current = wrappedMatches.get(i);
            }
        }

        // A fresh view is inflated on each call because header rows and match rows use different
        // layouts.
        view = LayoutInflater.from(context).
                inflate(current.isHeader(position) ? R.layout.header_item_competition : R.layout.match_item_main,
                        null);

        if (!current.isHeader(position)) {
            // The minus one skips the header. Row 5 in the example above gives 5 - 3 - 1 = 1,
            // which is B's second match.
            final Match match = current.team.getMatches().get(position - current.startIndex - 1);

            ((TextView) view.findViewById(R.id.tv_home_team_name)).setText(match.getHomeTeam().getName());
            ((TextView) view.findViewById(R.id.tv_away_team_name)).setText(match.getAwayTeam().getName());
            ((TextView) view.findViewById(R.id.tv_time_or_score)).setText(match.getHomeScore() + " - " + match.getAwayScore());


            ((TextView) view.findViewById(R.id.match_date)).setText(MyDateFormats.dayMonthYear(match.getDate()));
            view.findViewById(R.id.match_date).setVisibility(View.VISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onMatchItemClicked(match);
                    }
                }
            });
            Picasso.get()
                    .load("http://api.scores.example/images/logo-teams/" + match.getAwayTeam().getLogo())
                    .placeholder(R.drawable.ic_shield_default_dark_24dp)
                    .into(((ImageView) view.findViewById(R.id.iv_away_team_logo)));

            Picasso.get().
                    load("http://api.scores.example/images/logo-teams/" + match.getHomeTeam().getLogo())
                    .placeholder(R.drawable.ic_shield_default_dark_24dp)
                    .into(((ImageView) view.findViewById(R.id.iv_home_team_logo)));

        } else {
            Team team = current.team;
            ((TextView) view.findViewById(R.id.tv_competition_name)).setText(team.getName().toUpperCase());
            Picasso.get()
                    .load("http://api.scores.example/images/logo-teams/" + team.getLogo())
                    .placeholder(R.drawable.ic_shield_default_dark_24dp)
                    .into((ImageView) view.findViewById(R.id.logo));
        }
        return view;
    }

    public interface OnItemClickedListener {
        void onMatchItemClicked(Match match);
    }

    private static class WrappedMatches {
        int startIndex;
        Team team;

        WrappedMatches(int startIndex, Team team) {
            this.startIndex = startIndex;
            this.team = team;
        }

        public boolean isInRange(int position) {
            // Inclusive at both ends because a block is size + 1 rows long: the header plus the
            // matches.
            return startIndex <= position && team.getMatches().size() + startIndex >= position;
        }

        public boolean isHeader(int position) {
            return startIndex == position;
        }
    }
}
