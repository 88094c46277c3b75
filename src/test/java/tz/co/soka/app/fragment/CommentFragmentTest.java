/*
 * Exercises the comments tab of a match screen. It checks that the tab lists the match's comments,
 * asks for a name before posting, and shows the posted comment under that name. It also checks
 * that a blank comment is not posted. Each test logs in and opens a match through MatchScreens,
 * which are closed afterwards. Rows are read by rendering each adapter position.
 */
package tz.co.soka.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.activity.MatchScreens;

@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {
    @After
    public void closeMatchScreens() {
        MatchScreens.close();
    }

    @Before
    public void boot() throws Exception {
        Device.boot();
        // Logs in before each test so that the match and its comments can load.
        MatchScreens.login();
    }

    @Test
    public void theCommentsTabListsTheMatchsCommentsAndPostsANewOneUnderTheNameAskedFirst() {
        View root = MatchScreens.tab(MatchScreens.open("19"), R.string.comments, CommentFragment.class).getView();
        ListView lv = root.findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null, 10000));
        assertTrue(bodies(lv).contains("Come on, keep pressing!"));

        // A random suffix keeps the text unique, so finding it in the list shows that this post
        // arrived rather than an earlier one.
        String text = "Two more goals please " + UUID.randomUUID();
        EditText input = root.findViewById(R.id.add_comment);
        input.setText(text);
        root.findViewById(R.id.buttonSubmit).performClick();
        // a new user has no name yet: it is asked for before the comment goes
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edt_comment)).setText("Baraka");
        // Confirming the name sends the comment that is waiting. The list is then polled until the
        // text shows.
        ask.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(Device.runUntil(() -> bodies(lv).contains(text), 10000));
        // The new row is found by its text, and its name view must show the name just entered.
        int mine = bodies(lv).indexOf(text);
        assertEquals("Baraka", ((TextView) lv.getAdapter().getView(mine, null, lv).findViewById(R.id.name)).getText().toString());
        // The input box is cleared after a successful post.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void anEmptyCommentIsNotPosted() throws Exception {
        View root = MatchScreens.tab(MatchScreens.open("1"), R.string.comments, CommentFragment.class).getView();
        ListView lv = root.findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getAdapter() != null, 10000));
        // The server's count of comments is read before and after the attempt, so any post would
        // show as a change.
        int before = MatchScreens.call("https://app.matchday.example/matches/1/comments", null).getJSONArray("data").length();
        ((EditText) root.findViewById(R.id.add_comment)).setText("   ");
        root.findViewById(R.id.buttonSubmit).performClick();
        Device.run(1000);
        // After a second of running, no toast has appeared: blank input is dropped without any
        // message.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(before, MatchScreens.call("https://app.matchday.example/matches/1/comments", null).getJSONArray("data").length());
    }

    private static List<String> bodies(ListView lv) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        // A null adapter yields an empty list instead of an error, so polling can call this before
        // loading ends.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, lv).findViewById(R.id.body)).getText().toString());
        }
        return out;
    }
}
