/*
 * Renders one group's league table as a title over a TableLayout. The table's first row is a fixed
 * header, and the remaining rows are built by StandingAdapter from the standing's entries.
 * invalidateGroupView rebuilds everything from the current standing and the detail flag, and the
 * constructor, setStanding and the show-more toggle all go through it. Highlight ids and the
 * promotion and relegation values are fixed at construction and passed to each new adapter.
 */
package tz.co.soka.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.StandingAdapter;
import tz.co.soka.app.model.Standing;
import tz.co.soka.app.model.StandingEntry;

@SuppressLint("ViewConstructor")
public class StandingView extends LinearLayout {
    Context mContext;
    private Standing standing;
    private boolean showDetailed = true;
    private ArrayList<String> idsToHighlight;
    private String toBePromoted;
    private String toBeRelegated;

    public StandingView(Context context, Standing standing, ArrayList<String> ids,String toBePromoted,String toBeRelegated) {
        super(context);
        this.standing = standing;
        this.idsToHighlight = ids;
        this.toBePromoted = toBePromoted;
        this.toBeRelegated = toBeRelegated;
        mContext = context;
        // The layout must be added before invalidateGroupView runs, because every lookup there
        // searches this view's children.
        addView(inflate(context, R.layout.group_standing, null));
        setOrientation(VERTICAL);
        invalidateGroupView();


        findViewById(R.id.show_detailed).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips between the full table and the compact one and rebuilds.
                showDetailed =!showDetailed;
                invalidateGroupView();
            }
        });
    }


    /**
     * With detail off, table columns 3 to 6 are collapsed and the other columns stay visible; the
     * toggle's label is updated to match.
     */
    private void invalidateGroupView() {

        if (standing!=null) {
            ((TextView) findViewById(R.id.group_name)).setText(standing.getTitle());
            // INVISIBLE instead of GONE keeps the title row's height when the title is null or
            // empty.
            findViewById(R.id.group_name).setVisibility((standing.getTitle() != null
                    && !standing.getTitle().isEmpty()) ? VISIBLE : INVISIBLE);


            showStanding(standing.getStandingEntries(),idsToHighlight);
        }else {
            ((TextView) findViewById(R.id.group_name)).setText("");
            // keep the header row, drop the entry rows
            if (((TableLayout) findViewById(R.id.table)).getChildCount() > 0){
                ((TableLayout) findViewById(R.id.table)).removeViews(1,
                        ((TableLayout) findViewById(R.id.table)).getChildCount() - 1);
            }
        }

        ((TableLayout) findViewById(R.id.table)).setColumnCollapsed(3,!showDetailed);
        ((TableLayout) findViewById(R.id.table)).setColumnCollapsed(4,!showDetailed);
        ((TableLayout) findViewById(R.id.table)).setColumnCollapsed(5,!showDetailed);
        ((TableLayout) findViewById(R.id.table)).setColumnCollapsed(6,!showDetailed);
        ((TextView) findViewById(R.id.show_detailed)).setText(showDetailed?"Show less":"Show more");

    }

    /**
     * Drops every row after the header at index 0, then appends one row per entry; getView gets a
     * null convertView, so each row is created fresh rather than reused.
     */
    private void showStanding(ArrayList<StandingEntry> entries,ArrayList<String> ids){
        if (((TableLayout) findViewById(R.id.table)).getChildCount()>1){
            ((TableLayout) findViewById(R.id.table)).removeViews(1,
                    ((TableLayout) findViewById(R.id.table)).getChildCount()-1);
        }

        StandingAdapter adapter = new StandingAdapter(mContext,0,entries,
                ids,toBePromoted,toBeRelegated);

        for(int i = 0; i< adapter.getCount(); i++){
            ((TableLayout) findViewById(R.id.table)).addView(adapter.getView(i,null,
                    findViewById(R.id.table)));
        }

    }

    public Standing getStanding() {
        return standing;
    }




    public void setStanding(Standing standing) {
        this.standing = standing;
        invalidateGroupView();
    }
}
