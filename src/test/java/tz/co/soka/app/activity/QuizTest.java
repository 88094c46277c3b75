/*
 * Exercises the quiz flow from end to end against the app's HTTP server: the quiz home with its
 * points and topic lists, searching topics, a topic's two leaderboards and its countdown,
 * answering all six questions, scoring by time left, surviving recreation, leaving with back, and
 * the summary's share, replay and quit actions. Every test but the first signs in a fresh,
 * uniquely named user by calling the login and user endpoints directly and writing the token, id
 * and name into the app's preferences. Screens are built through launch, which records each
 * controller so that stopTimers can destroy it. Started screens are found through nextStarted,
 * which drains the application's queue of started intents.
 */
package tz.co.soka.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import device.Device;
import tz.co.soka.app.ProfileSteps;
import tz.co.soka.app.R;
import tz.co.soka.app.fragment.TopicFragment;
import tz.co.soka.app.model.Topics;
import tz.co.soka.app.utils.Installation;

/**
 * The quiz against the server stand-in. Its countdown and question timers are java.util.Timer
 * threads, so they run on real time: the tests wait real seconds where the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * This is the preferences file name and the prefix that every key in it carries; pref and the
     * direct writes add KEY in front of bare names such as user_name.
     */
    private static final String PREFS = "tz.co.soka.app.prefs", KEY = "tz.co.soka.app.prefs.";

    /**
     * Holds every controller that launch built, in order; stopTimers destroys them all, and the
     * rotation test takes the last one so it can recreate it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void boot() throws Exception {
        Device.boot();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopTimers() {
        // onDestroy cancels the screens' timers, which would otherwise tick into the next test
        for (ActivityController<?> c : opened) c.destroy();
    }

    @Test
    public void theQuizHomeGreetsTheNamedUserWithTheirPointsAndTheTopics() throws Exception {
        // Only this test starts from MainActivity and its drawer, so the name dialog is reached
        // the way the app reaches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the drawer is wired once the login and the match dates are in
        assertTrue(Device.runUntil(() -> main.findViewById(R.id.view_pager) != null
                && ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter() != null, 15000));
        // a fresh install has no name: the drawer's quiz item asks for one first
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quiz, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        // A random four-character suffix keeps this name apart from the names stored by other
        // tests and runs.
        String name = "Zawadi" + UUID.randomUUID().toString().substring(0, 4);
        ((EditText) ask.findViewById(R.id.edt_comment)).setText(name);
        ask.findViewById(R.id.buttonSubmit).performClick();
        // Submitting saves the name asynchronously; polling for the preference waits until that
        // save is done.
        assertTrue(Device.runUntil(() -> name.equals(pref("user_name")), 10000));
        // Posting 37 points on topic 2 gives this new user exactly one attempt, so the home's
        // points field must read 37.
        call("POST", "/attempts", "{\"points\":37,\"topic_id\":\"2\"}");

        // The drawer item started QuizActivity; nextStarted skips the other screens MainActivity
        // started before it.
        QuizActivity home = launch(nextStarted(QuizActivity.class));
        RecyclerView mine = home.findViewById(R.id.rv_my_topics), top = home.findViewById(R.id.rv_top_topics);
        // The top-topics list loads after the screen is set up, so the test waits for rows before
        // reading any text.
        assertTrue(Device.runUntil(() -> top.getAdapter() != null && top.getChildCount() > 0, 10000));
        // The greeting is the hello string, a space, then the name in upper case.
        assertEquals(home.getString(R.string.hello) + " " + name.toUpperCase(), text(home, R.id.textView7));
        assertEquals("37", text(home, R.id.textView2));
        assertEquals(4, mine.getAdapter().getItemCount());
        // the played topics, most attempts first, each with its attempts
        int before = Integer.MAX_VALUE;
        for (int i = 0; i < top.getChildCount(); i++) {
            String players = ((TextView) top.getChildAt(i).findViewById(R.id.totalPlayers)).getText().toString();
            assertTrue(players, players.endsWith(" " + home.getString(R.string.players)));
            // The text reads "<count> <players string>", so the part before the first space is
            // that topic's attempt count.
            int attempts = Integer.parseInt(players.split(" ")[0]);
            assertTrue(attempts > 0 && attempts <= before);
            before = attempts;
        }
        home.findViewById(R.id.viewAll).performClick();
        // nextStarted fails the test unless the view-all tap started AllTopics.
        nextStarted(AllTopics.class);
    }

    @Test
    public void allTopicsFilterByNameIgnoringCaseAndATapOpensTheTopic() throws Exception {
        signIn("Amani");
        AllTopics all = launch(new Intent(app, AllTopics.class));
        ListView list = all.findViewById(R.id.lv);
        Toolbar toolbar = all.findViewById(R.id.toolbar);
        // The search item is added to the toolbar menu after setup, so the test waits for it as
        // well as for the list's adapter.
        assertTrue(Device.runUntil(() -> list.getAdapter() != null && toolbar.getMenu().findItem(R.id.action_search) != null, 10000));
        assertEquals(4, list.getAdapter().getCount());
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // An upper-case query still matches mixed-case names, which shows that the filter ignores
        // case.
        search.setQuery("CUP", false);
        assertEquals(Arrays.asList("World Cup", "Africa Cup of Nations"), names(list));
        // Clearing the query brings back all four topics.
        search.setQuery("", false);
        assertEquals(4, list.getAdapter().getCount());
        search.setQuery("east", false);
        assertEquals(Arrays.asList("East African Football"), names(list));

        // getView builds the first filtered row; clicking it must start Topic with topic id 4.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("4", ((Topics) nextStarted(Topic.class).getSerializableExtra("topic")).getId());
    }

    @Test
    public void aTopicShowsTheUsersRankAndPointsOnBothBoardsAndPlayCountsDownToTheQuiz() throws Exception {
        String name = signIn("Pendo");
        // The user's 41 points on topic 3 must appear in the header and on both boards.
        call("POST", "/attempts", "{\"points\":41,\"topic_id\":\"3\"}");
        Topic topic = launch(topicIntent("3"));
        // Waits until both board fragments exist and each has filled in its own points field.
        assertTrue(Device.runUntil(() -> boards(topic).size() == 2
                && boards(topic).stream().allMatch(b -> b.getView() != null && text(b, R.id.myPoints).length() > 0), 10000));
        assertEquals("41 " + topic.getString(R.string.points), text(topic, R.id.textView3));
        assertTrue(Integer.parseInt(text(topic, R.id.textView6)) >= 3);
        ViewPager pager = topic.findViewById(R.id.view_pager);
        assertEquals(topic.getString(R.string.this_week), pager.getAdapter().getPageTitle(0));
        assertEquals(topic.getString(R.string.all_time), pager.getAdapter().getPageTitle(1));
        for (Fragment board : boards(topic)) {
            // the user's own rank and points on top, the same as their row in the list
            assertEquals(name, text(board, R.id.myName));
            assertEquals("41", text(board, R.id.myPoints));
            List<String[]> rows = rows(board.getView().findViewById(R.id.recyclerview));
            // get() throws if the user's name is missing from a board, which fails the test.
            String[] mine = rows.stream().filter(r -> r[1].equals(name)).findFirst().get();
            assertEquals(mine[0], text(board, R.id.myRanking));
            assertEquals("41", mine[2]);
            // Only the all-time board's rank must equal the rank in the topic header.
            if (board.getArguments().getString("param2").equals("all_time")) assertEquals(mine[0], text(topic, R.id.textView5));
        }

        topic.findViewById(R.id.buttonPlay).performClick();
        StartQuizCountDown countdown = launch(nextStarted(StartQuizCountDown.class));
        // The countdown runs on a real timer: "3" must show within 2 s, "1" within a further 4 s,
        // and then the screen finishes within 3 s and starts QuizTopic with the same topic.
        assertTrue(Device.runUntil(() -> text(countdown, R.id.countText).equals("3"), 2000));
        assertTrue(Device.runUntil(() -> text(countdown, R.id.countText).equals("1"), 4000));
        assertTrue(Device.runUntil(countdown::isFinishing, 3000));
        assertEquals("3", ((Topics) nextStarted(QuizTopic.class).getSerializableExtra("topic")).getId());
    }

    @Test
    public void theQuizAsksEachQuestionInTurnAndPostsTheAttemptAtTheEnd() throws Exception {
        signIn("Imani");
        QuizTopic quiz = startQuiz("1");
        ProgressBar bar = quiz.findViewById(R.id.progress);
        View next = quiz.findViewById(R.id.btn);
        List<String> asked = new ArrayList<>();
        // Each topic holds six questions; the label counts up from 1/6, and the button reads next
        // until the sixth question, where it reads finish.
        for (int i = 1; i <= 6; i++) {
            assertEquals(quiz.getString(R.string.question) + i + "/6", text(quiz, R.id.qn_no));
            // Every question resets the bar to a maximum of 150, which the scoring test reads as
            // tenths of a second.
            assertEquals(150, bar.getMax());
            assertEquals(View.GONE, next.getVisibility());
            asked.add(text(quiz, R.id.qn));
            answer(quiz, true);
            assertEquals(View.VISIBLE, next.getVisibility());
            assertEquals(quiz.getString(i < 6 ? R.string.next_qn : R.string.finish), text(quiz, R.id.btn_text));
            next.performClick();
        }
        // The six question texts are all different, so no question was asked twice.
        assertEquals(6, asked.stream().distinct().count());
        assertTrue(Device.runUntil(quiz::isFinishing, 10000));
        nextStarted(QuizSummary.class);
        // quiz_score counts the right answers, and all six were right.
        assertEquals("6", pref("quiz_score"));
        // stored for this user: the topic now gives them the points (posted truncated, kept rounded)
        int posted = call("GET", "/topics/1", null).getJSONObject("data").getInt("userTopicPoints");
        assertEquals(Integer.parseInt(pref("quiz_points")), posted, 1);
    }

    @Test
    public void aRightAnswerScoresTheTimeLeftAndAWrongOneScoresNothingButShowsTheRightOne() throws Exception {
        signIn("Rehema");
        QuizTopic quiz = startQuiz("2");
        // About one real second passes before the answer, which leaves roughly 140 of the 150
        // tenths.
        Device.run(1000);
        answer(quiz, true);
        // A short pause lets the stopped bar and the points label settle before they are read.
        Device.run(100);
        // the bar stops at the time left (150 tenths of a second at the start): a tenth of it scores
        float points = points(quiz);
        // The points equal progress/10 to within 0.15; for example, progress 140 gives 14.0, and
        // the bounds of 10 to 14.5 allow for slow runs.
        assertEquals(((ProgressBar) quiz.findViewById(R.id.progress)).getProgress() / 10f, points, 0.15f);
        assertTrue(points > 10f && points < 14.5f);
        assertEquals("Score 1/6", text(quiz, R.id.score));

        quiz.findViewById(R.id.btn).performClick();
        TextView right = answer(quiz, false);
        // A wrong answer adds nothing, so the points stay exactly the same (delta 0) and the score
        // stays at 1.
        assertEquals(points, points(quiz), 0f);
        assertEquals("Score 1/6", text(quiz, R.id.score));
        // the right answer blinks, then stays marked and next is offered
        assertTrue(Device.runUntil(() -> quiz.findViewById(R.id.btn).getVisibility() == View.VISIBLE, 4000));
        // The right answer keeps the selectedTab colour after the blinking.
        assertEquals(ContextCompat.getColor(quiz, R.color.selectedTab), right.getCurrentTextColor());
    }

    @Test
    public void aRotatedQuizKeepsItsQuestionScoreAndPointsAndGoesOnToTheEnd() throws Exception {
        signIn("Tumaini");
        startQuiz("2");
        // startQuiz's launch added the last controller, so it holds the QuizTopic just started.
        @SuppressWarnings("unchecked")
        ActivityController<QuizTopic> screen = (ActivityController<QuizTopic>) opened.get(opened.size() - 1);
        Device.run(1000);
        answer(screen.get(), true);
        String question = text(screen.get(), R.id.qn), points = text(screen.get(), R.id.qn_points);
        float first = points(screen.get());

        // answered: the same question, its score and points, and next offered
        screen.recreate();
        // recreate replaces the activity instance, so views must be read through screen.get()
        // again and not through the old reference.
        QuizTopic quiz = screen.get();
        assertEquals(question, text(quiz, R.id.qn));
        assertEquals(quiz.getString(R.string.question) + "1/6", text(quiz, R.id.qn_no));
        assertEquals("Score 1/6", text(quiz, R.id.score));
        assertEquals(points, text(quiz, R.id.qn_points));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.btn).getVisibility());
        // None of the answer rows can be clicked any more, so an answered question cannot be
        // answered again after recreation.
        for (int row : new int[]{R.id.ly1, R.id.ly2, R.id.ly3, R.id.ly4}) {
            assertFalse(quiz.findViewById(row).isClickable());
        }
        quiz.findViewById(R.id.btn).performClick();

        // not yet answered: the same question, its time still running
        String second = text(quiz, R.id.qn);
        screen.recreate();
        QuizTopic rotated = screen.get();
        assertEquals(second, text(rotated, R.id.qn));
        assertEquals(rotated.getString(R.string.question) + "2/6", text(rotated, R.id.qn_no));
        assertEquals(View.GONE, rotated.findViewById(R.id.btn).getVisibility());
        List<String> asked = new ArrayList<>(Arrays.asList(question, second));
        for (int i = 2; i <= 6; i++) {
            // The second question is already in asked, so only questions 3 to 6 are added here.
            if (i > 2) asked.add(text(rotated, R.id.qn));
            answer(rotated, true);
            // the second answer's points add to the first's
            if (i == 2) assertTrue(points(rotated) > first + 10f);
            rotated.findViewById(R.id.btn).performClick();
        }
        assertEquals(6, asked.stream().distinct().count());
        assertTrue(Device.runUntil(rotated::isFinishing, 10000));
        nextStarted(QuizSummary.class);
        assertEquals("6", pref("quiz_score"));
    }

    @Test
    public void nextIsNotOfferedBeforeAnAnswerAndATapOnItIsRefusedWithItsMessage() throws Exception {
        signIn("Juma");
        QuizTopic quiz = startQuiz("4");
        View next = quiz.findViewById(R.id.btn);
        assertEquals(View.GONE, next.getVisibility());
        // performClick calls the listener even though the button is hidden, which is how the
        // refusal is reached.
        next.performClick();
        assertEquals("Please choose answer...", ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the quiz on question 1.
        assertEquals(quiz.getString(R.string.question) + "1/6", text(quiz, R.id.qn_no));
    }

    @Test
    public void backAsksBeforeLeavingTheQuiz() throws Exception {
        signIn("Daudi");
        QuizTopic quiz = startQuiz("1");
        // Back does not leave at once: it shows a warning dialog.
        quiz.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Warning!", ((TextView) ask.findViewById(R.id.textView)).getText().toString());
        ask.findViewById(R.id.buttonCancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(quiz.isFinishing());

        quiz.onBackPressed();
        // Confirming finishes the quiz and returns to Topic with the same topic id.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSubmit).performClick();
        assertTrue(quiz.isFinishing());
        assertEquals("1", ((Topics) nextStarted(Topic.class).getSerializableExtra("topic")).getId());
    }

    @Test
    public void theSummaryShowsTheResultAndSharesPlaysAgainOrQuits() throws Exception {
        signIn("Neema");
        QuizTopic quiz = startQuiz("3");
        // Question 1 is answered wrong and the rest right, which gives 5 correct and 1 incorrect.
        answer(quiz, false);
        // After a wrong answer the blinking delays the next button, so the test waits for it.
        assertTrue(Device.runUntil(() -> quiz.findViewById(R.id.btn).getVisibility() == View.VISIBLE, 4000));
        quiz.findViewById(R.id.btn).performClick();
        for (int i = 2; i <= 6; i++) {
            answer(quiz, true);
            quiz.findViewById(R.id.btn).performClick();
        }
        assertTrue(Device.runUntil(quiz::isFinishing, 10000));
        Intent started = nextStarted(QuizSummary.class);
        QuizSummary summary = launch(started);
        // A short pause lets the summary fill in its fields before they are read.
        Device.run(200);
        assertEquals("5", text(summary, R.id.correctAns));
        assertEquals("1", text(summary, R.id.incorrectAns));
        assertEquals(pref("quiz_points") + " Pts", text(summary, R.id.points));

        summary.findViewById(R.id.cardShare).performClick();
        // Share starts a chooser that wraps a JPEG send intent whose text includes the points.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(pref("quiz_points")));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("tz.co.soka.app.file.provider", image.getAuthority());
        // Querying the FileProvider URI proves that a non-empty image file was written for
        // sharing.
        try (Cursor picture = app.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(picture.moveToFirst());
            assertTrue(picture.getLong(picture.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }

        // topic_questions is emptied first, so the six questions found after replay must have been
        // loaded again.
        app.getSharedPreferences(PREFS, 0).edit().putString(KEY + "topic_questions", "[]").apply();
        summary.findViewById(R.id.cardPlay).performClick();
        assertTrue(Device.runUntil(summary::isFinishing, 10000));
        nextStarted(StartQuizCountDown.class);
        assertEquals(6, new JSONArray(pref("topic_questions")).length());

        // The first summary finished on play, so the same started intent builds a second summary
        // to test quit.
        QuizSummary again = launch(started);
        again.findViewById(R.id.cardQuit).performClick();
        assertEquals("3", ((Topics) nextStarted(Topic.class).getSerializableExtra("topic")).getId());
    }

    @Test
    public void theUpArrowsOfTheQuizHomeAndTheTopicGoBack() throws Exception {
        signIn("Baraka");
        QuizActivity home = launch(new Intent(app, QuizActivity.class));
        upArrow(home).performClick();
        assertTrue(home.isFinishing());
        nextStarted(MainActivity.class);

        Topic topic = launch(topicIntent("2"));
        upArrow(topic).performClick();
        assertTrue(topic.isFinishing());
        nextStarted(QuizActivity.class);
    }

    // ---- helpers ----

    /** Logs in as this install and names the user, as MainActivity and the name dialog do; returns the name. */
    private String signIn(String first) throws Exception {
        // The random suffix keeps each signed-in name distinct across tests and runs.
        String name = first + UUID.randomUUID().toString().substring(0, 4);
        // The token is written to preferences before the PUT, because call reads it from there.
        JSONObject user = call("POST", "/login", "{\"uuid\":\"" + Installation.id(app) + "\"}").getJSONObject("data");
        app.getSharedPreferences(PREFS, 0).edit().putString(KEY + "access_token", user.getString("accessToken"))
                .putString(KEY + "user_id", user.getString("id")).apply();
        // The name is set on the server and in preferences, as the app's name dialog does.
        call("PUT", "/users/" + user.getString("id"), "{\"username\":\"" + name + "\"}");
        app.getSharedPreferences(PREFS, 0).edit().putString(KEY + "user_name", name).apply();
        return name;
    }

    /** The topic screen stores the topic's questions; the countdown then opens the quiz with the topic. */
    private QuizTopic startQuiz(String topicId) throws Exception {
        Intent intent = topicIntent(topicId);
        Topic topic = launch(intent);
        // The pi indicator hides once the topic has loaded, and by then topic_questions must be
        // stored.
        assertTrue(Device.runUntil(() -> topic.findViewById(R.id.pi).getVisibility() != View.VISIBLE, 10000));
        assertNotNull(pref("topic_questions"));
        // QuizTopic gets the Topic screen's extras, the Topics under "topic", and skips the
        // countdown's real-time wait.
        return launch(new Intent(app, QuizTopic.class).putExtras(intent));
    }

    /**
     * Builds the Topics extra from the server's allTopics, so name and icon match the server; an
     * unknown id fails the test.
     */
    private Intent topicIntent(String id) throws Exception {
        JSONArray topics = call("GET", "/topics", null).getJSONObject("data").getJSONArray("allTopics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            if (t.getString("id").equals(id)) {
                return new Intent(app, Topic.class).putExtra("topic", new Topics(id, t.getString("name"), t.getString("icon")));
            }
        }
        throw new AssertionError("no topic " + id);
    }

    /** Taps the right answer or the first wrong one of the question shown; returns the right answer's text view. */
    private TextView answer(QuizTopic quiz, boolean right) throws Exception {
        JSONArray questions = new JSONArray(pref("topic_questions"));
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            // The stored content is HTML, so it is rendered through Html.fromHtml before being
            // compared with the question shown.
            if (!Html.fromHtml(q.getString("content")).toString().equals(text(quiz, R.id.qn))) continue;
            int rightOne = -1, tap = -1;
            // Exactly four answers are scanned: rightOne ends at the last correct index and tap at
            // the first whose correctness equals right. For example, [false, true, false, false]
            // with right false gives tap 0 and rightOne 1.
            for (int a = 0; a < 4; a++) {
                boolean correct = q.getJSONArray("answers").getJSONObject(a).getBoolean("correct");
                if (correct) rightOne = a;
                if (correct == right && tap < 0) tap = a;
            }
            int[] rows = {R.id.ly1, R.id.ly2, R.id.ly3, R.id.ly4}, texts = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};
            quiz.findViewById(rows[tap]).performClick();
            return quiz.findViewById(texts[rightOne]);
        }
        throw new AssertionError("question not found: " + text(quiz, R.id.qn));
    }

    private static float points(QuizTopic quiz) {
        // The label reads like "12.3 Pts", which parses to 12.3.
        return Float.parseFloat(text(quiz, R.id.qn_points).replace(" Pts", ""));
    }

    private static List<Fragment> boards(Topic topic) {
        List<Fragment> out = new ArrayList<>();
        // Only the TopicFragment instances are kept, which are the two leaderboard pages.
        for (Fragment f : topic.getSupportFragmentManager().getFragments()) if (f instanceof TopicFragment) out.add(f);
        return out;
    }

    /** The leaderboard's rows as shown: {rank, name, points}. */
    @SuppressWarnings("unchecked")
    private static List<String[]> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String[]> out = new ArrayList<>();
        for (int i = 1; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.add(new String[]{text(row.itemView, R.id.rank), text(row.itemView, R.id.name), text(row.itemView, R.id.points)});
        }
        return out;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Topics) list.getAdapter().getItem(i)).getName());
        return out;
    }

    private static View upArrow(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The first ImageButton child of the toolbar is taken as its navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        throw new AssertionError("no up arrow");
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String pref(String key) {
        // Returns null when the key has never been written.
        return app.getSharedPreferences(PREFS, 0).getString(KEY + key, null);
    }

    /** Skips the other screens the app started (MainActivity's own) up to one of this type. */
    private Intent nextStarted(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        // fail throws, so the null return is never reached.
        fail("not started: " + type.getSimpleName());
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T launch(Intent intent) {
        try {
            ActivityController<T> c = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            opened.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A call to the stand-in with this install's token, as the app makes it. */
    private JSONObject call(String method, String path, String body) throws Exception {
        // The token comes from preferences, so calls made before signIn or the name dialog carry
        // none.
        return ProfileSteps.call(method, "http://app.quizapp.example" + path, pref("access_token"), body);
    }
}
