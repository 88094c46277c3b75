/*
 * Opens match "13" on its lineups tab and checks that both starting elevens are drawn as table
 * rows, each with a name and a position, and that the home "no lineup" notice stays hidden.
 * Device.boot runs before each test and MatchScreens.close after it, so each test starts on a
 * booted device and leaves no match screen open.
 */
package tz.co.soka.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.activity.MatchScreens;

@RunWith(RobolectricTestRunner.class)
public class LineupsFragmentTest {
    @After
    public void closeMatchScreens() {
        MatchScreens.close();
    }

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void theLineupsTabListsBothStartingElevens() {
        MatchActivity match = MatchScreens.open("13");
        View root = MatchScreens.tab(match, R.string.lineup_cap, LineupsFragment.class).getView();
        TableLayout home = root.findViewById(R.id.home_starters), away = root.findViewById(R.id.away_starters);
        // The rows arrive after the screen shows, so the test waits up to 10 seconds for the home
        // table to get any child; otherwise the counts below could read an empty table.
        assertTrue(Device.runUntil(() -> home.getChildCount() > 0, 10000));
        assertEquals(11, home.getChildCount());
        assertEquals(11, away.getChildCount());
        // Mnazi Rovers at home, Bahari United away
        assertEquals("I.Kimaro", ((TextView) home.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Goalkeeper", ((TextView) away.getChildAt(0).findViewById(R.id.position)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.home_no_lineup).getVisibility());
    }
}
