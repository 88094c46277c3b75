package tz.co.soka.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tz.co.soka.app.R;
import tz.co.soka.app.fragment.VideosFragment;
import tz.co.soka.app.model.NewsCategory;
import tz.co.soka.app.model.NewsItem;

/**
 * Plays the "video" extra (a NewsItem with a YouTube video id) in YouTube's embedded player, with
 * the other videos listed beneath it.
 */
public class YoutubeVideoPlayerActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video_player);

        NewsItem video = (NewsItem) getIntent().getSerializableExtra("video");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(video.getTitle());

        // The embedded player needs JavaScript, and a chrome client for full screen.
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + video.getVideoId());

        // The list is added once; after a recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.videos, VideosFragment.newInstance(
                            new NewsCategory("videos", getString(R.string.videos)), "videos", video))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Destroying the WebView stops the playback.
     */
    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
