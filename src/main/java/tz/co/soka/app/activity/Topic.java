/*
 * Shows one quiz topic: its name and icon come from the intent extra, and the user's rank, player
 * count and points come from the server. getTopic sends the request, and onResponse fills the
 * stats. It also stores the topic's questions as JSON in shared preferences and only then builds
 * two TopicFragment tabs, this week and all time. Any failure shows an error with Retry, which
 * calls getTopic again. The play button opens StartQuizCountDown and closes this screen, and back
 * goes to QuizActivity.
 */
package tz.co.soka.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.fragment.DataCallback;
import tz.co.soka.app.fragment.TopicFragment;
import tz.co.soka.app.model.NewsCategory;
import tz.co.soka.app.model.Topics;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

public class Topic extends AppCompatActivity implements DataCallback, Response.ErrorListener, Response.Listener<String> {

    private ViewPager mViewPager;
    private TabLayout tabLayout;

    private Topics topic;

    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Topic");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // requireNonNull throws if no support action bar is set, which setSupportActionBar just
        // above provides.
        Objects.requireNonNull(getSupportActionBar()).setElevation(2);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra must be present: a null topic throws as soon as its name is read below.
        topic = (Topics) getIntent().getSerializableExtra("topic");

        from = getIntent().getStringExtra("from");

        ((TextView) findViewById(R.id.textView2)).setText(topic.getName());
        // The icon path is appended directly to the host, so it must carry its own leading slash.
        Picasso.get().load("http://api.footballapp.example" + topic.getIcon())
                .placeholder(R.drawable.ic_shield_default_dark_24dp)
                .into(((ImageView) findViewById(R.id.imageView2)));

        tabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.view_pager);

        findViewById(R.id.buttonPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Topic.this, StartQuizCountDown.class);
                intent.putExtra("topic", topic);
                startActivity(intent);
                // Must follow startActivity to replace the default transition with the push-up
                // animation.
                Topic.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                // Finishing here is why the countdown's back handler starts Topic again instead of
                // returning to it.
                finish();
            }
        });

        getTopic();
    }

    private void getTopic(){
        Log.v("TOPICS_", "https://app.footballapp.example/topics/" + topic.getId());
        ((ProgressIndicator) findViewById(R.id.pi)).show();
        StringRequest request = new StringRequest(Request.Method.GET, "https://app.footballapp.example/topics/" + topic.getId(), this, this){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> header = new HashMap<>();

                SharedPreferences prefs = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE);

                header.put("Authorization", "Bearer " + prefs.getString("tz.co.soka.app.prefs.access_token", null));
                return header;
            }
        };

        // Each attempt waits 5000 ms, with 2 retries. With the default multiplier the timeout
        // doubles per retry: 5000, then 10000, then 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQue(request);
    }

    /**
     * Runs only after a successful response, so the tabs appear once the stats are shown and the
     * questions are stored.
     */
    private void initView(){
        // Create adapter for view pager
        ArrayList<NewsCategory> items = new ArrayList<>();
        items.add(new NewsCategory("this_week", getResources().getString(R.string.this_week)));
        items.add(new NewsCategory("all_time", getResources().getString(R.string.all_time)));
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), topic, items);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 2 keeps both tab fragments alive while switching between them.
        mViewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ((ProgressIndicator) findViewById(R.id.pi)).onLoadError(getString(R.string.network_error_text),
                new ProgressIndicator.OnLoadErrorListener() {
                    @Override
                    public void onRetry() {
                        getTopic();
                    }
                });

    }

    @Override
    public void onResponse(String response) {
        Log.v("TOPICS_", response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            // Any status other than "ok", or a missing field, shows the error with Retry and builds
            // no tabs.
            if(jsonObject.getString("status").equals("ok")){
                ((TextView) findViewById(R.id.textView5)).setText(jsonObject.getJSONObject("data").getString("rank"));
                ((TextView) findViewById(R.id.textView6)).setText(jsonObject.getJSONObject("data").getString("players"));
                ((TextView) findViewById(R.id.textView3)).setText(jsonObject.getJSONObject("data").getString("userTopicPoints") + " "
                        + getResources().getString(R.string.points));
                // Removes the previous topic's questions, then stores this topic's data.questions
                // array as a JSON string under the same key.
                getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).edit().remove("tz.co.soka.app.prefs.topic_questions").apply();
                getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.topic_questions",
                        jsonObject.getJSONObject("data").getJSONArray("questions").toString()).apply();
                ((ProgressIndicator) findViewById(R.id.pi)).hide();
                initView();
            } else {
                // Wrapping the reply in a VolleyError reuses the same error message and Retry as a
                // network failure.
                onErrorResponse(new VolleyError(response));
            }

        } catch (JSONException e) {
            onErrorResponse(new VolleyError(e));
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then QuizActivity is started explicitly and finish is called
        // again.
        super.onBackPressed();
        startActivity(new Intent(this, QuizActivity.class));
        finish();
    }

    @Override
    public JSONObject getData() {
        return null;
    }

    /**
     * Static, so it holds only the FragmentManager, topic and tab list it is given. Each page gets
     * the topic and its tab id ("this_week" or "all_time").
     */
    public static class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<NewsCategory> items;
        final Topics topics;

        public SectionsPagerAdapter(FragmentManager fm, Topics topics, ArrayList<NewsCategory> items) {
            super(fm);
            this.topics = topics;
            this.items = items;
        }
        @Override
        public Fragment getItem(int position) {
            return TopicFragment.newInstance(this.topics, items.get(position).getId());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getName();
        }
    }
}
