/*
 * Shows the quiz home: a greeting with the user's avatar, the total points and two topic lists
 * loaded from the server. onCreate sets up both RecyclerViews, then getTopics sends an authorised
 * GET whose reply comes back to this activity, which is its own success and error listener.
 * onResponse reads the "data" object into the full topic list and the top-topics list, fills the
 * header texts and sets one adapter per list. Parse failures and network errors both end in the
 * indicator's retry prompt, which calls getTopics again. Leaving by the back key or the toolbar
 * arrow always opens MainActivity.
 */
package tz.co.soka.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hbb20.GThumb;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.TopicsRecyclerAdapter;
import tz.co.soka.app.model.Topics;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * The class implements the raw Response.Listener, so onResponse receives an Object and converts it
 * to a String before parsing.
 */
public class QuizActivity extends AppCompatActivity implements Response.ErrorListener, Response.Listener {
    private ListView mLv;
    private Context mContext;
    private LinearLayout frame;
    private StringRequest request;
    private ProgressIndicator progressIndicator;
    private RecyclerView rv_my_topics, rv_top_topics;
    private TextView hello,totalPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Quiz");

        setSupportActionBar(toolbar);
        // The toolbar arrow goes through onBackPressed, so it follows the same route back to
        // MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // requireNonNull throws if no action bar is set; the setSupportActionBar call above
        // provides one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        hello=findViewById(R.id.textView7);
        totalPoints=findViewById(R.id.textView2);
        rv_my_topics = findViewById(R.id.rv_my_topics);
        rv_top_topics = findViewById(R.id.rv_top_topics);
        setUpRecyclerView(rv_my_topics);
        setUpRecyclerView(rv_top_topics);
        progressIndicator = findViewById(R.id.pi);
        GThumb displayPicture=findViewById(R.id.dp);
        // The avatar comes from the stored user name, or from an empty string when none is stored.
        displayPicture.loadThumbForName(null,getSharedPreferences("tz.co.soka.app.prefs",MODE_PRIVATE).
                getString("tz.co.soka.app.prefs.user_name",""));

        findViewById(R.id.viewAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent allTopics=new Intent(QuizActivity.this,AllTopics.class);
                startActivity(allTopics);
            }
        });


        getTopics();
    }

    /**
     * Each list gets the same setup: fixed size, a LinearLayoutManager, the default animator and a
     * custom divider. The divider follows the layout manager's orientation, which is vertical by
     * default. requireNonNull throws if the divider drawable cannot be loaded.
     */
    public void setUpRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                mLayoutManager.getOrientation()
        );
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getBaseContext(), R.drawable.my_custom_divider)));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void getTopics() {
        progressIndicator.show();
        // The activity itself is passed as both listener arguments, and the request stays in a
        // field until the next call replaces it.
        request = new StringRequest(Request.Method.GET,
                "https://api.quizhub.example/topics", this, this) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read for each request; if no token is stored, the header becomes
                // "Bearer null".
                headers.put("Authorization", "Bearer " + getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null));
                return headers;
            }
        };
        // A 10-second timeout and no retries, so a timeout goes straight to onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQue(request);
    }

    private void showTopics(ArrayList<Topics> my_topics, ArrayList<Topics> top_topics) {
        // Each call creates fresh adapters that replace any earlier ones, so a successful retry
        // redraws both lists; each list's adapter is tagged "my" or "top".
        rv_my_topics.setAdapter(new TopicsRecyclerAdapter(this, my_topics, "my"));
        rv_top_topics.setAdapter(new TopicsRecyclerAdapter(this, top_topics, "top"));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v("error", error.toString());
        // Turns the indicator into an error message whose retry sends the whole topics request
        // again.
        progressIndicator.onLoadError(getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                getTopics();
            }
        });
    }

    @Override
    public void onResponse(Object response) {
        Log.v("TOPICS_RES", response.toString());
        try {
            JSONObject result = new JSONObject(response.toString());
            // Any status other than "ok" skips every update and leaves the indicator showing.
            if (result.getString("status").equals("ok")) {
                ArrayList<Topics> my_topics = new ArrayList<>();
                ArrayList<Topics> top_topics = new ArrayList<>();
                // Entries in "allTopics" are flat objects with an id, a name and an optional icon;
                // optString gives "" when "icon" is missing.
                for (int i = 0; i < result.getJSONObject("data").getJSONArray("allTopics").length(); i++) {
                    JSONObject topic = result.getJSONObject("data").getJSONArray("allTopics").getJSONObject(i);
                    Topics topic1 = new Topics(topic.getString("id"), topic.getString("name"), topic.optString("icon"));
                    my_topics.add(topic1);
                }
                for (int i = 0; i < result.getJSONObject("data").getJSONArray("topTopics").length(); i++) {
                    JSONObject topic = result.getJSONObject("data").getJSONArray("topTopics").getJSONObject(i);
                    // Entries in "topTopics" hold the topic under "topic" and carry "attempts" as
                    // a string. For example, {"topic":{"id":"3","name":"Cup"},"attempts":"12"}
                    // gives a topic with id "3", name "Cup" and attempts "12".
                    Topics topic1 = new Topics(topic.getJSONObject("topic").getString("id"), topic.getJSONObject("topic").getString("name"), topic.getJSONObject("topic").optString("icon"));
                    topic1.setAttempts(topic.getString("attempts"));
                    top_topics.add(topic1);
                }
                // The greeting joins the localised hello text and the stored name in upper case,
                // so a stored "sam" appears as SAM after the greeting.
                hello.setText(MessageFormat.format("{0} {1}", getString(R.string.hello), getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_name", "").toUpperCase()));
                totalPoints.setText(result.getJSONObject("data").getString("totalPoints"));
                // The indicator is hidden only after both lists and the header texts are built; a
                // JSONException thrown earlier goes to onErrorResponse instead.
                progressIndicator.hide();
                showTopics(my_topics, top_topics);
            }
        } catch (JSONException e) {
            // Wrapping the parse error in a VolleyError reuses the network-error path, so a
            // malformed reply also offers a retry.
            onErrorResponse(new VolleyError(e));
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started and this activity finished, so
        // back always leads to MainActivity.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
