/*
 * Opens the video player with one video item. It checks that the player embeds that video in a web
 * view, shows the item's title in the action bar, and lists other videos below once they load.
 */
package tz.co.soka.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;
import tz.co.soka.app.R;
import tz.co.soka.app.model.NewsItem;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoPlayerActivityTest {
    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void playsTheChosenVideoAndListsTheOthersBeneath() {
        // as the videos list builds the tapped item
        NewsItem video = new NewsItem("7", "Highlights: Mwanza Lake FC 0-1 Arusha Highlanders",
                "https://www.youtube.com/watch?v=sokaVid0007", "sokaVid0007");
        // The item travels in the video extra, and the embed address is built from its video id.
        YoutubeVideoPlayerActivity player = Robolectric.buildActivity(YoutubeVideoPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YoutubeVideoPlayerActivity.class).putExtra("video", video)).setup().get();
        WebView web = player.findViewById(R.id.web_view);
        assertEquals("https://www.youtube.com/embed/sokaVid0007", shadowOf(web).getLastLoadedUrl());
        assertEquals(video.getTitle(), player.getSupportActionBar().getTitle().toString());

        ListView others = player.findViewById(R.id.lv);
        // The list fills after a load, so it is polled for up to 10 seconds.
        assertTrue(Device.runUntil(() -> others.getCount() > 0, 10000));
        // the newest six videos but the one playing, an ad row before the fourth
        assertEquals(6, others.getCount());
        // Position 3 must hold a null item, which is the ad row. Every other item must have a
        // video id different from the one playing.
        for (int i = 0; i < others.getCount(); i++) {
            NewsItem item = (NewsItem) others.getItemAtPosition(i);
            assertEquals(i == 3, item == null);
            if (item != null) assertFalse(item.getVideoId().equals("sokaVid0007"));
        }
    }
}
