/*
 * Shows the result of a finished quiz on one topic and offers three actions: quit, share and play
 * again. onCreate reads the topic from the launching intent, and the score, question count and
 * points as integer strings from shared preferences. Play again fetches the topic's questions,
 * stores them in preferences and opens StartQuizCountDown with the same topic. Quit and the
 * toolbar close icon return to the Topic screen. Share captures the result layout as an image and
 * sends it with text that includes the points.
 */
package tz.co.soka.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Topics;
import tz.co.soka.app.utils.BitmapUtils;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * The activity listens both for the question request and for the three action cards; onClick
 * chooses the action by view id.
 */
public class QuizSummary extends AppCompatActivity implements Response.Listener<String>, Response.ErrorListener, View.OnClickListener {
    private Topics topic;
    private int points;
    private File imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_summary);

        // The topic must arrive as a Serializable extra; it is used in the questions URL and
        // passed on to the next screen.
        topic = (Topics) getIntent().getSerializableExtra("topic");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Quiz Topic");
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(2f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_close_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The score and question count must be stored as integer strings, since Integer.parseInt
        // throws NumberFormatException on anything else, including the "-" default. With a score
        // of "7" and a total of "10", incorrectAns is "3".
        int score = Integer.parseInt(getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.quiz_score", "-"));
        int totalQns = Integer.parseInt(getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.quiz_total_qns", "-"));
        String incorrectAns = String.valueOf(totalQns - score);
        ((TextView) findViewById(R.id.correctAns)).setText(getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.quiz_score", "-"));
        ((TextView) findViewById(R.id.incorrectAns)).setText(incorrectAns);

        // Points are kept in a field because the share text needs them later; on screen they read
        // as, for example, "40 Pts".
        points = Integer.parseInt(getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.quiz_points", "-"));
        ((TextView) findViewById(R.id.points)).setText(MessageFormat.format("{0} Pts", points));

        findViewById(R.id.cardQuit).setOnClickListener(this);
        findViewById(R.id.cardShare).setOnClickListener(this);
        findViewById(R.id.cardPlay).setOnClickListener(this);
    }

    /**
     * Shows the indicator and requests the topic's details; the reply goes to this activity's
     * onResponse or onErrorResponse.
     */
    private void getTopic() {
        ProgressIndicator pi = findViewById(R.id.pi);
        pi.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.quizhub.example/topics/" + topic.getId(), this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // A missing token gives the header "Bearer null".
                headers.put("Authorization", "Bearer " + getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null));
                return headers;
            }
        };
        // Uses the shared queue with Volley's default retry policy, not the 10-second policy used
        // elsewhere.
        MySingleton.getInstance(this).addToRequestQue(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ProgressIndicator pi = findViewById(R.id.pi);
        pi.hide();
    }

    @Override
    public void onResponse(String response) {
        Log.v("TOPICS_", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("ok")) {
                // The remove and the put are separate edits applied in order, so the key ends up
                // holding the new questions array as JSON text before StartQuizCountDown starts.
                getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).edit().remove("tz.co.soka.app.prefs.topic_questions").apply();
                getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.topic_questions", jsonObject.getJSONObject("data").getJSONArray("questions").toString()).apply();
                ProgressIndicator pi = findViewById(R.id.pi);
                pi.hide();
                Intent intent = new Intent(this, StartQuizCountDown.class);
                intent.putExtra("topic", topic);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                // The next screen gets the same topic, and finish removes this summary from the
                // back stack.
                finish();
            } else {
                // A status other than "ok" and a malformed body both go through onErrorResponse,
                // so every failure ends with the indicator hidden.
                onErrorResponse(new VolleyError(response));
            }
        } catch (JSONException e) {
            onErrorResponse(new VolleyError(e));
        }
    }

    /**
     * Back and Quit both reopen the Topic screen for the current topic and close this one, in
     * place of the default back navigation.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, Topic.class);
        i.putExtra("topic", topic);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cardPlay) {
            getTopic();
        } else if (id == R.id.cardQuit) {
            onBackPressed();
        } else if (id == R.id.cardShare) {
            // A failed capture is only logged, and nothing is shared.
            try {
                shareIt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void shareIt() throws IOException {
        // The image file is the one at the path returned by captureScreen for the container view.
        imagePath = new File(BitmapUtils.captureScreen(this, findViewById(R.id.container)));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        // If no file exists at that path, nothing is shared and no message is shown.
        if (imagePath.exists()) {
            // The file is exposed through a content URI whose authority is the package name plus
            // ".file.provider", which has to match the FileProvider declared for the app;
            // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
            Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".file.provider", imagePath);
            // The share text includes the current points value.
            String shareBody = "Nimepata pointi " + points + " kwenye Soka Quiz, Pakua app ya Soka sasa ushiriki chemsha bongo na mashabiki wengine wa Soka!" + "\n\n https://play.google.com/store/apps/details?id=tz.co.soka.app" + "\n\n";
            String shareSubject = "My Soka score";

            share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            share.putExtra(Intent.EXTRA_STREAM, photoURI);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share via"));
        }
    }
}
