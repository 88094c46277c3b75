package tz.co.soka.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.activity.MainActivity;
import tz.co.soka.app.activity.ReadNewsActivity;
import tz.co.soka.app.activity.YoutubeVideoPlayerActivity;
import tz.co.soka.app.model.NewsCategory;
import tz.co.soka.app.model.NewsItem;

@RunWith(RobolectricTestRunner.class)
public class NewsListsTest {
    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void theNewsTabListsTheCategoriesAndVideosPagedAndOpensTheTappedItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the bottom bar answers once the home screen is up
        assertTrue(Device.runUntil(() -> main.findViewById(R.id.view_pager) != null, 15000));
        main.findViewById(R.id.news).performClick();
        assertTrue(Device.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("news") != null, 5000));
        Fragment news = main.getSupportFragmentManager().findFragmentByTag("news");
        TabLayout tabs = news.getView().findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        int[] titles = {R.string.latest, R.string.transfer, R.string.other_sports, R.string.videos};
        for (int i = 0; i < 4; i++) assertEquals(main.getString(titles[i]), tabs.getTabAt(i).getText().toString());

        // the pages are the news fragment's own children, all four loaded at once
        ListView latest = list(news, "filter[top]=1"), transfer = list(news, "filter[transfer]=1"),
                other = list(news, "filter[other_news]=1"), videos = list(news, "videos");
        assertTrue(Device.runUntil(() -> latest.getCount() > 0 && transfer.getCount() > 0
                && other.getCount() > 0 && videos.getCount() > 0, 10000));
        // each category asks the server for its own news
        List<String> top = ids(latest), tr = ids(transfer), ot = ids(other);
        assertEquals(6, top.size());
        assertTrue(top.stream().noneMatch(tr::contains) && top.stream().noneMatch(ot::contains) && tr.stream().noneMatch(ot::contains));

        // the first item large, an ad row before the fourth item, counts shown as the server's flags say
        assertNull(latest.getItemAtPosition(3));
        assertNotNull(row(latest, 3).findViewById(R.id.adView));
        assertTrue(row(latest, 0).getMeasuredHeight() > row(latest, 1).getMeasuredHeight() * 3 / 2);
        NewsItem first = (NewsItem) latest.getItemAtPosition(0);
        TextView views = row(latest, 0).findViewById(R.id.tv_news_views);
        assertEquals(View.VISIBLE, views.getVisibility());
        assertEquals(first.getViews(), views.getText().toString());
        assertEquals(View.VISIBLE, row(latest, 1).findViewById(R.id.tv_news_comments).getVisibility());
        assertTrue(Device.runUntil(() -> ((ImageView) latest.getChildAt(0).findViewById(R.id.iv_news_image)).getDrawable() != null, 5000));

        // the end of the list loads the next page, once even when the end is reached again
        // before its reply (the main looper does not run between the drags, so no reply comes)
        dragToEnd(latest);
        drag(latest, 0.5f);
        dragToEnd(latest);
        Device.run(1000);
        nextPageAdded(latest);
        assertEquals(14, latest.getCount());
        assertEquals(1, ShadowLog.getLogsForTag("NEWS_URL").stream().filter(l -> l.msg.endsWith("filter[top]=1&page=1")).count());
        // pages count from 0: after the third and last one no page is asked for
        swipeToEnd(latest);
        nextPageAdded(latest);
        swipeToEnd(latest);
        Device.run(500);
        assertTrue(ShadowLog.getLogsForTag("NEWS_URL").stream().anyMatch(l -> l.msg.endsWith("filter[top]=1&page=2")));
        assertFalse(ShadowLog.getLogsForTag("NEWS_URL").stream().anyMatch(l -> l.msg.endsWith("filter[top]=1&page=3")));

        latest.performItemClick(null, 3, 3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        latest.performItemClick(null, 0, 0);
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadNewsActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(first.getId(), ((NewsItem) read.getSerializableExtra("news")).getId());

        // videos: play icons, no counts; a tap opens the player
        assertEquals(View.VISIBLE, row(videos, 0).findViewById(R.id.playIcon).getVisibility());
        assertEquals(View.GONE, row(videos, 0).findViewById(R.id.tv_news_views).getVisibility());
        videos.performItemClick(null, 0, 0);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YoutubeVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(((NewsItem) videos.getItemAtPosition(0)).getVideoId(), ((NewsItem) play.getSerializableExtra("video")).getVideoId());
    }

    @Test
    public void theNextPageIsRequestedOnceAndTheLastPageNotAgain() {
        NewsItem playing = new NewsItem("2", "Highlights", "https://www.youtube.com/watch?v=sokaVid0002", "sokaVid0002");
        YoutubeVideoPlayerActivity player = Robolectric.buildActivity(YoutubeVideoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YoutubeVideoPlayerActivity.class).putExtra("video", playing)).setup().get();
        ListView lv = player.findViewById(R.id.lv);
        assertTrue(Device.runUntil(() -> lv.getCount() > 0, 10000));
        View bar = player.findViewById(R.id.pg);
        swipeToEnd(lv);
        assertTrue(Device.runUntil(() -> bar.getVisibility() == View.VISIBLE, 3000));
        // the end reached again while the page waits to be added
        lv.setSelection(0);
        Device.run(100);
        swipeToEnd(lv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the end of the last page
        swipeToEnd(lv);
        Device.run(500);
        List<String> urls = ShadowLog.getLogsForTag("NEWS_URL").stream().map(l -> l.msg).collect(Collectors.toList());
        List<String> expected = new ArrayList<>();
        expected.add("https://app.example/videos");
        expected.add("https://app.example/videos?page=1");
        assertEquals(expected, urls);
        // all nine videos but the one playing, each once
        List<String> ids = ids(lv);
        assertEquals(8, ids.size());
        assertEquals(8, new HashSet<>(ids).size());
    }

    private static ListView list(Fragment news, String categoryId) {
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            NewsCategory c = (NewsCategory) f.getArguments().getSerializable(f instanceof VideosFragment ? "param1" : "news_category");
            if (c.getId().equals(categoryId)) return f.getView().findViewById(R.id.lv);
        }
        throw new AssertionError("no page for " + categoryId);
    }

    /** The row the list's adapter draws at this position, measured at the list's width. */
    private static View row(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        row.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return row;
    }

    /** The ids of the list's items, ad rows left out. */
    private static List<String> ids(ListView lv) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            NewsItem item = (NewsItem) lv.getItemAtPosition(i);
            if (item != null) ids.add(item.getId());
        }
        return ids;
    }

    /** Waits for the next page's reply (the small bar shows), then for the 5 s the list waits to add it. */
    private static void nextPageAdded(ListView lv) {
        View bar = ((View) lv.getParent()).findViewById(R.id.pg);
        Device.runUntil(() -> bar.getVisibility() == View.VISIBLE, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** As swipeToEnd, without running the main looper between the drags. */
    private static void dragToEnd(ListView lv) {
        for (int n = 0; n < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; n++) drag(lv, -0.8f);
    }

    /** One drag of the finger by this part of the list's height (upwards when negative), held still before it lifts. */
    private static void drag(ListView lv, float part) {
        long t = SystemClock.uptimeMillis();
        float x = lv.getWidth() / 2f, y = lv.getHeight() * (part < 0 ? 0.9f : 0.1f);
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * lv.getHeight() * part / 8, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + lv.getHeight() * part, 0));
    }

    /** Drags the list upwards with a finger until its last row shows, as a user reads down to the end. */
    static void swipeToEnd(ListView lv) {
        for (int n = 0; n < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; n++) {
            drag(lv, -0.8f);
            Device.run(100);
        }
    }
}
