/*
 * Shows match events on the left or right of the list by choosing a home or away row layout for
 * each event. An event gets the home layout when its team id matches the match's home team,
 * ignoring case, and its side is "home". It gets the away layout when its team matches the away
 * team and its side is "away". An "o.goal" event is drawn on the opposite side. The event's short
 * name then picks the icon, and its short name, description and minute fill the text fields.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.model.MatchEvent;

public class MatchEventsAdapter extends ArrayAdapter<MatchEvent> {

    private final Context context;
    private final ArrayList<MatchEvent> matchEvents;
    /**
     * The match whose home and away team ids decide which side each event is drawn on.
     */
    private final Match match;

    public MatchEventsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<MatchEvent> matchEvents, Match match) {
        super(context, resource, matchEvents);
        this.context = context;
        this.matchEvents = matchEvents;
        this.match = match;
        Log.v("MATCHEVENT", matchEvents.toString());
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        convertView = null; // a recycled row may carry the other side's layout, so each row is inflated for its side
        if (convertView == null) {
            // Both the team id and the side string have to agree. For example, a home-team event
            // with side "home" and short name "y.card" gets the home row, while the same event
            // named "o.goal" gets the away row.
            if (match.getHomeTeam().getId().equalsIgnoreCase(matchEvents.get(position).getTeam().getId()) && matchEvents.get(position).getSide().equals("home")) {
                Log.v("HOME_ID", matchEvents.get(position).getShortName());
                if (matchEvents.get(position).getShortName().equalsIgnoreCase("o.goal")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.match_event_away_item, null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.match_event_home_row_item, null);
                }

            } else if (match.getAwayTeam().getId().equalsIgnoreCase(matchEvents.get(position).getTeam().getId()) && matchEvents.get(position).getSide().equals("away")) {
                Log.v("AWAY_ID", "home...");
                Log.v("AWAY_ID", matchEvents.get(position).getShortName());

                // Mirrors the home branch: an away team's "o.goal" is placed in the home row
                // layout.
                if (matchEvents.get(position).getShortName().equalsIgnoreCase("o.goal")) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.match_event_home_row_item, null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.match_event_away_item, null);
                }
            }
        }

        // Short names are compared ignoring case, so "Y.CARD" and "y.card" both get ic_ye_card.
        // Any name not matched below, "o.goal" included, falls through to ic_s_ball.
        if (matchEvents.get(position).getShortName().equalsIgnoreCase("y.card")) {
            ((ImageView) convertView.findViewById(R.id.event_icon)).
                    setImageDrawable(parent.getContext().getResources().getDrawable(R.drawable.ic_ye_card));
        } else if (matchEvents.get(position).getShortName().equalsIgnoreCase("r.card")) {
            ((ImageView) convertView.findViewById(R.id.event_icon)).
                    setImageDrawable(parent.getContext().getResources().getDrawable(R.drawable.ic_re_card));
        } else if (matchEvents.get(position).getShortName().equalsIgnoreCase("p.goal")) {
            ((ImageView) convertView.findViewById(R.id.event_icon)).
                    setImageDrawable(parent.getContext().getResources().getDrawable(R.drawable.ic_001_football));
        } else {
            ((ImageView) convertView.findViewById(R.id.event_icon)).
                    setImageDrawable(parent.getContext().getResources().getDrawable(R.drawable.ic_s_ball));
        }
        Log.d("AWAY_EVENTS", matchEvents.get(position).getDescription());
        ((TextView) convertView.findViewById(R.id.event_name)).setText(matchEvents.get(position).getShortName());
        ((TextView) convertView.findViewById(R.id.description)).setText(matchEvents.get(position).getDescription());
        ((TextView) convertView.findViewById(R.id.minute)).setText(matchEvents.get(position).getMinute());

        if (matchEvents.get(position).getType() == MatchEvent.Type.FULLTIME || matchEvents.get(position).getType() == MatchEvent.Type.KICKOFF) {
        }

        return convertView;
    }
}
