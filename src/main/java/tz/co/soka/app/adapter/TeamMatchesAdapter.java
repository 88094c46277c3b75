/*
 * Binds a team's list of matches from the viewpoint of the Team given to the constructor. Each row
 * shows both team names, the date and logos. Live or played matches show the score, other matches
 * show the kick-off time. Played matches also get a W, D or L badge for that team. Tapping a row
 * opens MatchActivity with the row's Match.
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
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.utils.MyDateFormats;

public class TeamMatchesAdapter extends ArrayAdapter<Match> {
    private final Context context;
    /**
     * The same list handed to the superclass, so getCount and getView read the data that the
     * adapter holds.
     */
    private ArrayList<Match> matches;
    /**
     * The team whose result the W/D/L badge shows; compared by id, ignoring case.
     */
    private final Team team;

    public TeamMatchesAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Match> matches,
                              Team team) {
        super(context, resource, matches);
        this.context = context;
        this.matches = matches;
        this.team = team;
    }

    @Override
    public int getCount() {
        // Counts the field list directly; since it is the list passed to super, this agrees with
        // super.getItem.
        return this.matches.size();
    }

    @Nullable
    @Override
    public Match getItem(int position) {
        return super.getItem(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.match_item_team, null);
        }

        // Final so the click listener below can capture this row's Match.
        final Match match = matches.get(position);

        ((TextView) convertView.findViewById(R.id.tv_home_team_name)).setText(match.getHomeTeam().getName());
        ((TextView) convertView.findViewById(R.id.tv_away_team_name)).setText(match.getAwayTeam().getName());
        ((TextView) convertView.findViewById(R.id.match_date)).setText(MyDateFormats.dayMonthYear(match.getDate()));
        // Set visible on every bind, so a recycled row never keeps a hidden date.
        convertView.findViewById(R.id.match_date).setVisibility(View.VISIBLE);

        // Both live and played matches show "home - away", for example "2 - 1"; scores are strings
        // here.
        if (match.getStatus() == Match.Status.LIVE ||
                match.getStatus() == Match.Status.PLAYED) {
            ((TextView) convertView.findViewById(R.id.tv_time_or_score))
                    .setText(MessageFormat.format("{0} - {1}", match.getHomeScore(), match.getAwayScore()));
            if (match.getStatus() == Match.Status.LIVE) {
                // Live matches show the live marker and hide the result badge. The other branches
                // hide the marker, so recycled rows are reset.
                convertView.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.result_status).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.tv_status).setVisibility(View.GONE);
                convertView.findViewById(R.id.result_status).setVisibility(View.VISIBLE);
                // A draw is found by comparing the score strings, before any parsing, so "1" and
                // "1" give D.
                if (match.getAwayScore().equalsIgnoreCase(match.getHomeScore())) {
                    ((TextView) convertView.findViewById(R.id.result_status)).setText("D");
                    convertView.findViewById(R.id.result_status).setBackgroundResource(R.drawable.circle_draw_bg);
                } else if ((Integer.parseInt(match.getAwayScore()) > Integer.parseInt(match.getHomeScore()) &&
                        team.getId().equalsIgnoreCase(match.getAwayTeam().getId()))
                        || (Integer.parseInt(match.getAwayScore()) < Integer.parseInt(match.getHomeScore()) &&
                        team.getId().equalsIgnoreCase(match.getHomeTeam().getId()))) {
                    ((TextView) convertView.findViewById(R.id.result_status)).setText("W");
                    convertView.findViewById(R.id.result_status).setBackgroundResource(R.drawable.circle_win_bg);
                } else {
                    ((TextView) convertView.findViewById(R.id.result_status)).setText("L");
                    convertView.findViewById(R.id.result_status).setBackgroundResource(R.drawable.circle_lose_bg);
                }
            }
        } else {
            ((TextView) convertView.findViewById(R.id.tv_time_or_score)).setText(match.getKickOff());
            // Hidden for unplayed matches so a recycled row does not keep an old badge or marker.
            convertView.findViewById(R.id.tv_status).setVisibility(View.GONE);
            convertView.findViewById(R.id.result_status).setVisibility(View.GONE);
        }
        // Replaced on every bind, so it always opens the Match last bound to this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent matchIntent = new Intent(context, MatchActivity.class);
                matchIntent.putExtra("match",  match);
                context.startActivity(matchIntent);
            }
        });

        // Logo file names are appended to a fixed logo path; the placeholder shows while each
        // image loads.
        Picasso.get().load("http://api.league-app.example/images/logo-teams/" + match.getAwayTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into((ImageView) convertView.findViewById(R.id.iv_away_team_logo));
        Picasso.get().load("http://api.league-app.example/images/logo-teams/" + match.getHomeTeam().getLogo())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into((ImageView) convertView.findViewById(R.id.iv_home_team_logo));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so list views cannot tell rows apart by id.
        return 0L;
    }

}
