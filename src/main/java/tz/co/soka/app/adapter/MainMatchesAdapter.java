/*
 * Flattens a list of competitions into one scrolling list in which each competition gets a header
 * row followed by one row per match, and a match with the id "hype" becomes a banner ad row. The
 * constructor records the flat index of each competition's header and sums the total row count.
 * getView finds the competition whose range holds the position and builds either its header or one
 * of its match rows. Taps on match rows, and on headers of competitions that are not friendlies,
 * go to the OnItemClickedListener passed in. Every getView call inflates a fresh view and ignores
 * convertView.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.model.AdsModel;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.model.Match;

public class MainMatchesAdapter extends ArrayAdapter<Competition> {
    public ArrayList<AdsModel> adsModels;
    private ArrayList<WrappedCompetition> wrappedCompetitions = new ArrayList<>();
    private final Context context;
    /**
     * Total number of flat rows, found by adding each competition's match count plus one.
     */
    private int count;
    private final OnItemClickedListener onItemClickedListener;
    private ArrayList<Match> mItems = new ArrayList<>();
    private final AdRequest adRequest;

    public MainMatchesAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Competition> objects, OnItemClickedListener onItemClickedListener, ArrayList<AdsModel> adsModels) {
        super(context, resource, objects);

        this.context = context;
        this.onItemClickedListener = onItemClickedListener;
        this.adsModels = adsModels;

        // each competition takes one header row followed by one row per match
        for (int i = 0; i < objects.size(); i++) {
            wrappedCompetitions.add(new WrappedCompetition(count, objects.get(i), adsModels));

            // For example, competitions with 2 and 3 matches get start indexes 0 and 3, and count
            // ends at 7. Rows 0 and 3 are headers, rows 1–2 and 4–6 are matches.
            count += objects.get(i).getMatches().size() + 1;
        }

        adRequest = new AdRequest.Builder().build();
    }

    @Override
    public int getCount() {
        // The list asks for this flat row count, not for the number of competitions given to
        // super.
        return count;
    }

    @Nullable
    @Override
    public Competition getItem(int position) {
        // Indexes the competition list passed to the constructor, so flat row positions do not map
        // to it.
        return super.getItem(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private static class WrappedCompetition {
        int startIndex;
        Competition competition;
        /**
         * A new list filled in the constructor, so later additions to or removals from the
         * competition's own list do not change the rows.
         */
        private ArrayList<Match> mItems = new ArrayList<>();
        public ArrayList<AdsModel> adsModels = new ArrayList<>();

        WrappedCompetition(int startIndex, Competition competition, ArrayList<AdsModel> adsModels) {
            this.startIndex = startIndex;
            this.competition = competition;
            this.adsModels = adsModels;

            for (int i = 0; i < competition.getMatches().size(); i++) {
                Log.v("mITEMS_SIZE", "" + mItems.size());
                mItems.add(competition.getMatches().get(i));

            }

        }

        public boolean isInRange(int index) {
            // The range is inclusive at both ends, covering the header at startIndex and the
            // matches at startIndex+1 to startIndex+size. With start 3 and 3 matches, positions 3
            // to 6 are in range.
            return startIndex <= index && mItems.size() + startIndex >= index;
        }

        public boolean isHeader(int index) {
            return startIndex == index;
        }
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View item = null;
        WrappedCompetition currentWC = null;

        // The loop does not stop at the first hit, but the ranges are consecutive and do not
        // overlap, so exactly one competition matches each position below count.
        for(int i = 0; i < wrappedCompetitions.size(); i++) {
            if (wrappedCompetitions.get(i).isInRange(position)) {
                currentWC = wrappedCompetitions.get(i);
            }
        }

        if (!currentWC.isHeader(position)) {
            // Subtracts startIndex and then 1 for the header. For example, position 5 in a
            // competition starting at 3 reads mItems index 1.
            final Match match = currentWC.mItems.get(position - currentWC.startIndex - 1);
            // a match with id "hype" is a placeholder for an ad row
            if (match.getId().equals("hype")){
                View v = LayoutInflater.from(context).inflate(R.layout.admob_layout, null);
                // The ad row returns early, with no click listener and no team views.
                adsMob(v.findViewById(R.id.adView));
                return v;
            }
            // A fresh view is inflated every time rather than reusing convertView, so the status
            // and full-time views start at the layout's default visibility.
            item = LayoutInflater.from(context).inflate(R.layout.match_item_main, null);

            TextView home_team_name = item.findViewById(R.id.tv_home_team_name);
            home_team_name.setText(match.getHomeTeam().getName());

            TextView team_away_name = item.findViewById(R.id.tv_away_team_name);
            team_away_name.setText(match.getAwayTeam().getName());

            // This effectively final copy lets the anonymous listener capture the row.
            View finalItem = item;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickedListener.onMatchItemClicked(match, finalItem.findViewById(R.id.iv_home_team_logo));
                }
            });

            // A match that is neither played nor live shows "Postponed" in red if postponed, or
            // otherwise its kick-off. A played or live match shows "home - away", with the
            // full-time mark only when played and the status label only when live.
            if (match.getStatus() != Match.Status.PLAYED && match.getStatus() != Match.Status.LIVE) {
                if (match.getStatus() == Match.Status.POSTPONED) {
                    item.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                    ((TextView) item.findViewById(R.id.tv_status)).setTextColor(Color.RED);
                    ((TextView) item.findViewById(R.id.tv_status)).setText("Postponed");
                } else {
                    TextView status = item.findViewById(R.id.tv_time_or_score);
                    status.setText(match.getKickOff());
                }
            } else {
                if (match.getStatus() == Match.Status.PLAYED) {
                    item.findViewById(R.id.full_time).setVisibility(View.VISIBLE);
                } else {
                    item.findViewById(R.id.full_time).setVisibility(View.GONE);
                }

                TextView status = item.findViewById(R.id.tv_time_or_score);
                status.setText(match.getHomeScore() + " - " + match.getAwayScore());

                if (match.getStatus() == Match.Status.LIVE) {
                    item.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                }
            }

            Picasso.get().
                    load("http://api.scores.example/images/logo-teams/" + match.getAwayTeam().getLogo())
                    .placeholder(R.drawable.ic_shield_default_dark_24dp)
                    .into((ImageView) item.findViewById(R.id.iv_away_team_logo));

            Picasso.get().
                    load("http://api.scores.example/images/logo-teams/" + match.getHomeTeam().getLogo())
                    .placeholder(R.drawable.ic_shield_default_dark_24dp)
                    .into((ImageView) item.findViewById(R.id.iv_home_team_logo));
        } else {
            item = LayoutInflater.from(context).inflate(R.layout.header_item_competition, null);

            final Competition competition = currentWC.competition;

            TextView competition_name = item.findViewById(R.id.tv_competition_name);
            competition_name.setText(competition.getName().toUpperCase());

            // No slash is added between the host and the logo value, so the value must start with
            // one.
            Picasso.get().
                    load("http://api.scores.example" + competition.getLogo())
                    .placeholder(R.drawable.ic_shield_default_dark_24dp)
                    .into((ImageView) item.findViewById(R.id.logo));

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on club or international friendly headers are ignored, and all other
                    // competitions go to the listener.
                    if (competition.getType() == Competition.Type.CLUB_FRIENDLY || competition.getType() == Competition.Type.INTERNATIONAL_FRIENDLY) {
                        return;
                    }

                    onItemClickedListener.onCompetitionItemClicked(competition);
                }
            });

        }

        return item;
    }

    /**
     * Each call creates a new large banner AdView and its own request, so an ad row that scrolls
     * back into view loads a new ad. The banner is added at full width and wrap-content height.
     */
    public void adsMob(LinearLayout layout) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.loadAd(new AdRequest.Builder().build());
        layout.addView(adView,
                new LinearLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
    }

    public interface OnItemClickedListener {
        void onCompetitionItemClicked(Competition competition);

        void onMatchItemClicked(Match match, View imageView);
    }
}
