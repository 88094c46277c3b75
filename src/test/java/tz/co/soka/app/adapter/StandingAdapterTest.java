/*
 * Checks how StandingAdapter draws league table rows. The position cell is coloured by the
 * promotion and relegation counts, teams whose ids are in the highlight list get a highlighted
 * background, and a tapped team name shows a loading dialog. Each row is built through getView
 * with no view to reuse, in the app theme over the application context. The rows are read back
 * through their backgrounds.
 */
package tz.co.soka.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.model.StandingEntry;

@RunWith(RobolectricTestRunner.class)
public class StandingAdapterTest {
    /**
     * ARGB colours expected on the position cell: promoted, relegated, and neither.
     */
    private static final int GREEN = 0xFF43A047, RED = 0xFFE34343, GREY = 0xFFAEAEAE;

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void theTopRowsArePromotedTheBottomRowsRelegatedAndTheTeamsRowHighlighted() {
        // Five teams, two promoted and one relegated: positions 1 and 2 are green, 3 and 4 grey, 5
        // red. T3 in the highlight list matches the id t3.
        StandingAdapter adapter = adapter(5, new ArrayList<>(Arrays.asList("T3")), "2", "1");
        assertEquals(Arrays.asList(GREEN, GREEN, GREY, GREY, RED), colours(adapter));
        // team ids compare ignoring case
        assertEquals(R.drawable.horizontal_bottom_line_highlight_bg, background(adapter, 2));
        // Row index 1, team t2, is not in the highlight list, so it keeps the plain bottom line.
        assertEquals(R.drawable.horizontal_bottom_line_bg, background(adapter, 1));
    }

    @Test
    public void aMissingOrEmptyRuleColoursNoZoneAndPromotionWinsWhereTheZonesOverlap() {
        // Null and empty counts colour no rows. A relegation count of 1 still colours the last row
        // red when promotion is empty.
        assertEquals(Arrays.asList(GREY, GREY, GREY), colours(adapter(3, new ArrayList<>(), null, "")));
        assertEquals(Arrays.asList(GREY, GREY, RED), colours(adapter(3, new ArrayList<>(), "", "1")));
        // With two teams, two promoted and one relegated, the last row falls in both zones and
        // comes out green.
        assertEquals(Arrays.asList(GREEN, GREEN), colours(adapter(2, new ArrayList<>(), "2", "1")));
    }

    @Test
    public void theDialogOfATappedTeamIsHiddenWhenTheTeamArrivesThoughTheRowsWereBoundAgain() {
        ArrayList<StandingEntry> entries = new ArrayList<>(Arrays.asList(
                new StandingEntry("1", "Bahari United", "bahari-united.png", "3", "1", "1", "1", "2", "2", "0", "4"),
                new StandingEntry("2", "Msasani Eagles", "msasani-eagles.png", "3", "1", "1", "1", "2", "2", "0", "4")));
        StandingAdapter adapter = new StandingAdapter(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                0, entries, new ArrayList<>(), "", "");
        // Tapping a team name shows a loading dialog while the team is fetched; the team screen is
        // started afterwards.
        row(adapter, 0).findViewById(R.id.name).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // a list binds its rows again, as when it scrolls, while the team loads
        row(adapter, 0);
        row(adapter, 1);

        Intent[] team = new Intent[1];
        // The one-element array lets the lambda keep the started intent. The wait ends when the
        // team screen's intent appears, or after 10 seconds.
        assertTrue(Device.runUntil(() -> (team[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        // The dialog from the first tap must be hidden even though the rows were bound again after
        // it.
        assertFalse(loading.isShowing());
    }

    /**
     * Builds teams t1 to tN with equal figures, so only the position rules differ between rows.
     */
    private static StandingAdapter adapter(int teams, ArrayList<String> highlight, String promoted, String relegated) {
        ArrayList<StandingEntry> entries = new ArrayList<>();
        for (int i = 1; i <= teams; i++) {
            entries.add(new StandingEntry("t" + i, "Team " + i, "t" + i + ".png", "3", "1", "1", "1", "2", "2", "0", "4"));
        }
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        return new StandingAdapter(themed, 0, entries, highlight, promoted, relegated);
    }

    private static ArrayList<Integer> colours(StandingAdapter adapter) {
        ArrayList<Integer> colours = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast expects the position cell's background to be a plain colour drawable.
            colours.add(((ColorDrawable) row(adapter, i).findViewById(R.id.sn).getBackground()).getColor());
        }
        return colours;
    }

    private static int background(StandingAdapter adapter, int position) {
        // The resource id the row background was created from, as Robolectric records it.
        return shadowOf(row(adapter, position).getBackground()).getCreatedFromResId();
    }

    private static View row(StandingAdapter adapter, int position) {
        // A fresh row for the position, built with no view to reuse and a TableLayout as its
        // parent.
        return adapter.getView(position, null, new TableLayout(adapter.getContext()));
    }
}
