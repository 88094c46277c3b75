/*
 * Checks the article screen against the news server. An article opened only by id shows its title,
 * two content parts, views and comments; one opened from a list item fills its header at once and
 * shows the empty note when it has no comments. Posting a comment with no stored name first asks
 * for a name once, then posts the comment and lists it, and a post the server refuses keeps the
 * typed text. Each test builds ReadNewsActivity through open and reads or seeds the app's
 * preferences through prefs.
 */
package tz.co.soka.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import device.Device;
import tz.co.soka.app.ProfileSteps;
import tz.co.soka.app.R;
import tz.co.soka.app.model.NewsItem;

@RunWith(RobolectricTestRunner.class)
public class ReadNewsActivityTest {
    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void aNotificationsArticleShowsItsPartsCountsAndComments() {
        // the news list saved the server's flags
        prefs().edit().putString("tz.co.soka.app.prefs.show_comments", "true")
                .putString("tz.co.soka.app.prefs.show_views", "true").apply();
        ReadNewsActivity read = open(new Intent().putExtra("id", "1"));
        RecyclerView list = read.findViewById(R.id.recyclerView);
        // The image loads separately from the comments, so the test waits for both the adapter and
        // the drawable.
        assertTrue(Device.runUntil(() -> list.getAdapter() != null && ((ImageView) read.findViewById(R.id.image)).getDrawable() != null, 10000));

        assertEquals("Tanga Sailors beat Mnazi Rovers 1-0", text(read, R.id.tv_news_title));
        assertFalse(text(read, R.id.tv_news_posted_date).isEmpty());
        assertEquals("Tanga Sailors and Mnazi Rovers met in the Coastal Premier League and the score ended 1-0.", text(read, R.id.tv_news_content_1).trim());
        assertEquals("Goals came from Cedric Ndikumana.", text(read, R.id.tv_news_content_2).trim());
        assertEquals("5751", text(read, R.id.tv_news_views));
        assertEquals(View.VISIBLE, read.findViewById(R.id.tv_news_views).getVisibility());
        // the seed's three comments (and any posted since), newest first, and their count
        int count = list.getAdapter().getItemCount();
        // The seed has three comments, but comments posted in earlier runs can add more, so only a
        // lower bound is checked.
        assertTrue(count >= 3);
        // The comment count field shows exactly the number of rows in the adapter.
        assertEquals(String.valueOf(count), text(read, R.id.tv_news_comments));
        assertEquals(View.VISIBLE, read.findViewById(R.id.tv_news_comments).getVisibility());
        assertEquals(View.VISIBLE, read.findViewById(R.id.comm).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.empty).getVisibility());
        // Newest first puts the three seeded comments in the last three rows.
        assertEquals("Asha", ((TextView) list.getChildAt(count - 3).findViewById(R.id.name)).getText().toString());
        assertEquals("What a result!", ((TextView) list.getChildAt(count - 1).findViewById(R.id.body)).getText().toString());
    }

    @Test
    public void anArticleFromTheListWithoutCommentsShowsTheEmptyNote() {
        NewsItem item = new NewsItem("3", "Pwani City fall to Bahari United 0-1", "2024-01-01 10:00:00");
        item.setImage("/images/news/3.jpg");
        // The item comes in under "news" in place of "id", so its title can be shown before any
        // request returns.
        ReadNewsActivity read = open(new Intent().putExtra("news", item));
        // the list's item fills the header before the server answers
        assertEquals("Pwani City fall to Bahari United 0-1", text(read, R.id.tv_news_title));
        RecyclerView list = read.findViewById(R.id.recyclerView);
        assertTrue(Device.runUntil(() -> list.getAdapter() != null, 10000));
        // With no comments, the empty note is shown and the comment section is hidden.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, read.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.comm).getVisibility());
        // The content arrives only from the server, so it is checked after the wait.
        assertFalse(text(read, R.id.tv_news_content_1).isEmpty());
    }

    @Test
    public void aUserWithoutANameNamesThemselfThenTheCommentIsPostedAndListed() throws Exception {
        // A uuid based on nanoTime gives a new user on every run; only the token and id are
        // stored, with no user_name, which is what makes the name dialog appear.
        JSONObject user = ProfileSteps.call("POST", "http://app.newsapp.example/login", null, "{\"uuid\":\"news-test-" + System.nanoTime() + "\"}").getJSONObject("data");
        prefs().edit().putString("tz.co.soka.app.prefs.access_token", user.getString("accessToken"))
                .putString("tz.co.soka.app.prefs.user_id", user.getString("id")).apply();
        ReadNewsActivity read = open(new Intent().putExtra("id", "7"));
        RecyclerView list = read.findViewById(R.id.recyclerView);
        assertTrue(Device.runUntil(() -> list.getAdapter() != null, 10000));
        EditText input = read.findViewById(R.id.add_comment);

        // an empty comment is not sent: not even the name is asked for
        input.setText("   ");
        read.findViewById(R.id.buttonSubmit).performClick();
        Device.run(200);
        // getLatestDialog stays null, so no dialog was shown at all.
        assertNull(ShadowDialog.getLatestDialog());

        // nanoTime suffixes keep both the comment and the name unique, so the first row and the
        // stored comment can be matched to this run.
        String comment = "Well played " + System.nanoTime(), name = "Zawadi" + System.nanoTime() % 1000;
        input.setText(comment);
        read.findViewById(R.id.buttonSubmit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // an empty name is refused with its message
        ask.findViewById(R.id.buttonSubmit).performClick();
        Device.run(300);
        assertTrue(ask.isShowing());
        // The message is looked for among the dialog's own views, since it is shown inside the
        // dialog.
        assertNotNull(findText(ask.getWindow().getDecorView(), read.getString(R.string.write_username_msg)));

        ((EditText) ask.findViewById(R.id.edt_comment)).setText(name);
        ask.findViewById(R.id.buttonSubmit).performClick();
        // A valid name closes the dialog as soon as it is submitted.
        assertFalse(ask.isShowing());
        assertTrue(Device.runUntil(() -> list.getChildCount() > 0 && comment.equals(body(list, 0)), 10000));
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("", input.getText().toString());
        assertEquals(name, prefs().getString("tz.co.soka.app.prefs.user_name", null));
        // The server's list is read without a token; its first entry must be the new comment, with
        // the user's fname set to the new name.
        JSONObject stored = ProfileSteps.call("GET", "http://app.newsapp.example/news/7/comments", null, null).getJSONArray("data").getJSONObject(0);
        assertEquals(comment, stored.getString("comment"));
        assertEquals(name, stored.getJSONObject("user").getString("fname"));

        // the name is kept: the next comment goes straight out
        input.setText("And again " + comment);
        read.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(Device.runUntil(() -> ("And again " + comment).equals(body(list, 0)), 10000));
        // The same dialog is still the latest and is hidden, so no second name prompt was shown.
        assertTrue(ShadowDialog.getLatestDialog() == ask && !ask.isShowing());
    }

    @Test
    public void aCommentTheServerRefusesStopsTheWheelAndKeepsTheText() {
        // a stored name but no login token: the server answers 401
        prefs().edit().putString("tz.co.soka.app.prefs.user_name", "Neema").apply();
        ReadNewsActivity read = open(new Intent().putExtra("id", "5"));
        RecyclerView list = read.findViewById(R.id.recyclerView);
        assertTrue(Device.runUntil(() -> list.getAdapter() != null, 10000));
        View wheel = read.findViewById(R.id.progress);
        EditText input = read.findViewById(R.id.add_comment);
        input.setText("Great preview");
        read.findViewById(R.id.buttonSubmit).performClick();
        // The wheel shows as soon as the post is sent, before any response.
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertTrue(Device.runUntil(() -> wheel.getVisibility() == View.GONE, 10000));
        // The text stays in the field, and the network error toast is shown.
        assertEquals("Great preview", input.getText().toString());
        assertEquals(read.getString(R.string.network_error_text), ShadowToast.getTextOfLatestToast());
    }

    private static ReadNewsActivity open(Intent extras) {
        // The given extras are copied onto an explicit intent for ReadNewsActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadNewsActivity.class).putExtras(extras);
        return Robolectric.buildActivity(ReadNewsActivity.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tz.co.soka.app.prefs", 0);
    }

    private static String text(ReadNewsActivity read, int id) {
        return ((TextView) read.findViewById(id)).getText().toString();
    }

    private static String body(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // Returns null when that row is not laid out yet, so a runUntil predicate keeps polling
        // instead of throwing.
        return child == null ? null : ((TextView) child.findViewById(R.id.body)).getText().toString();
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the given
     * string, or null when there is none.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
