/*
 * Shows matches in a ListView. Each match gets a freshly inflated row with both team names and
 * logos, the match day, and either the score or the kick-off time. The middle text and the status
 * views depend on Match.Status. Tapping a row starts MatchActivity with the match as its "match"
 * extra. Logos load asynchronously through Picasso, with a default shield until they arrive.
 */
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.utils.MyDateFormats;

/**
 * Lists the matches of one round or competition with their date. A tap opens the match.
 */
public class RoundMatchesAdapter extends ArrayAdapter<Match> {
    /**
     * The same list given to ArrayAdapter, read directly by getView for the match at each
     * position.
     */
    private final Context context;
    private final ArrayList<Match> matches;

    public RoundMatchesAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Match> matches) {
        super(context, resource, matches);
        this.context = context;
        this.matches = matches;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new row every time, so the status views start from the layout's defaults (hidden).
        View view = LayoutInflater.from(context).inflate(R.layout.match_item_main, parent, false);
        // Final so the click listener below can capture it; each row's listener holds its own
        // match.
        final Match match = matches.get(position);

        ((TextView) view.findViewById(R.id.tv_home_team_name)).setText(match.getHomeTeam().getName());
        ((TextView) view.findViewById(R.id.tv_away_team_name)).setText(match.getAwayTeam().getName());
        ((TextView) view.findViewById(R.id.match_date)).setText(MyDateFormats.dayMonthYear(match.getDate()));
        view.findViewById(R.id.match_date).setVisibility(View.VISIBLE);

        // Played and live matches show the score, with "FT" or the live marker under it. The
        // others show the kick-off time, and a postponed one says so.
        TextView timeOrScore = view.findViewById(R.id.tv_time_or_score);
        TextView status = view.findViewById(R.id.tv_status);
        // Example: a LIVE match with scores "2" and "1" shows "2 - 1" plus the status view with
        // its layout text. A PLAYED match shows "2 - 1" with the full-time marker instead.
        if (match.getStatus() == Match.Status.PLAYED || match.getStatus() == Match.Status.LIVE) {
            timeOrScore.setText(match.getHomeScore() + " - " + match.getAwayScore());
            if (match.getStatus() == Match.Status.PLAYED) {
                view.findViewById(R.id.full_time).setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.VISIBLE);
            }
        } else {
            // getKickOff parses the stored time, so a not-played match at "yyyy-MM-dd 16:00:00"
            // shows "16:00". A match without a time cannot be shown this way.
            timeOrScore.setText(match.getKickOff());
            if (match.getStatus() == Match.Status.POSTPONED) {
                status.setText(R.string.match_status_postponed);
                status.setVisibility(View.VISIBLE);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MatchActivity.class);
                // Match is Serializable, so the whole object, teams included, travels in the
                // intent.
                intent.putExtra("match", match);
                context.startActivity(intent);
            }
        });

        // The team's logo value is appended to the image base path. The shield placeholder shows
        // while the image loads.
        Picasso.get().load("http://api.scores.example/images/logo-teams/" + match.getHomeTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into((ImageView) view.findViewById(R.id.iv_home_team_logo));
        Picasso.get().load("http://api.scores.example/images/logo-teams/" + match.getAwayTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into((ImageView) view.findViewById(R.id.iv_away_team_logo));
        return view;
    }
}
