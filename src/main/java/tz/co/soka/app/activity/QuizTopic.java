/*
 * Runs a timed multiple-choice quiz for one topic. Questions are read from a JSON array cached in
 * shared preferences, shuffled, and shown one at a time with four answer rows. Each question
 * starts a 100 ms tick that drains a 150-step progress bar. Tapping a row, or letting the bar run
 * out, goes through checkAnswer, which scores the pick and, when it was wrong or missing, blinks
 * the correct row before revealing the next button. The next button advances through
 * showNextQuestion until every question has been shown, and then postScores sends the points to
 * the server and opens the summary screen. State such as questionCounter, counter, answered and
 * the four clicked flags is shared by the UI thread and the timer callbacks, which run through
 * runOnUiThread, and it is saved and restored when the activity is recreated.
 */
package tz.co.soka.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Answers;
import tz.co.soka.app.model.Questions;
import tz.co.soka.app.model.Topics;
import tz.co.soka.app.utils.Animations;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

public class QuizTopic extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bundle keys for the state saved in onSaveInstanceState and read back in onCreate; points and
     * the clicked answer use literal keys instead.
     */
    private static final String KEY_SCORE = "keyScore";
    private static final String KEY_QUESTION_COUNT = "keyQuestionCount";
    private static final String KEY_Counter = "keyCounter";
    private static final String KEY_Answered = "keyAnswered";
    private static final String KEY_Question_List = "keyQuestionList";
    private long backPressedTime;
    private TextView qn;
    private TextView qn_no;
    private TextView qn_points;
    private TextView score_;
    private CardView card;
    private CardView card1;
    private ImageView image_qn;
    private RecyclerView rv;
    /**
     * Questions in play order after shuffling; the whole list is saved so that a recreated
     * activity keeps the same order.
     */
    private ArrayList<Questions> qns = new ArrayList<>();
    private TextView ans1;
    private TextView ans2;
    private TextView ans3;
    private TextView ans4;
    private TextView btnText;
    private LinearLayout btn;
    private LinearLayout ly1;
    private LinearLayout ly2;
    private LinearLayout ly3;
    private LinearLayout ly4;
    private ColorStateList colorStateListDefault;
    /**
     * Number of loaded questions; the question label and the finish check compare questionCounter
     * against it.
     */
    private int questionCountTotal;
    private Questions currentQuestion;
    /**
     * Count of correctly answered questions, while points holds the time-weighted total.
     */
    private int score;
    /**
     * Set by checkAnswer and cleared when a question is shown; the tick only times a question out
     * while this is false.
     */
    private boolean answered;
    /**
     * Remaining ticks of 100 ms for the current question: 150 ticks is 15 seconds, and the value
     * is both the progress bar position and the weight of the points earned.
     */
    private int counter = 150;
    private float points;
    /**
     * Points per 100 remaining ticks: an answer at counter 150 earns 10 * 1.5 = 15 points.
     */
    private float qnPoint = 10;
    /**
     * Blink ticks of 100 ms left before the revealed answer settles; 20 ticks is 2 seconds.
     */
    private int time = 20;
    private TextView qn1;
    private TextView qn_no1;
    private Animation anim;
    private Animation animation;
    private Timer progressTimer;
    private Timer blinkTimer;
    private Topics topic;
    /**
     * Index of the answer whose correct flag is "true", set by showNextQuestion and read by
     * setCorrectAnswer.
     */
    private int position;
    private int factor;
    private int numberOfSeconds;
    private long timeLeftInMillis;
    /**
     * Copied into timeLeftInMillis for each question; the tick and the scoring run on counter, not
     * on this value.
     */
    private static final long COUNTDOWN_IN_MILLIS = 10000;
    private CountDownTimer countDownTimer;
    private int seconds;
    private ProgressIndicator pi;
    /**
     * Which row was tapped for the current question; at most one is set, since onClick disables
     * all rows before setting its flag.
     */
    private boolean clicked1;
    private boolean clicked2;
    private boolean clicked3;
    private boolean clicked4;
    /**
     * Number of questions shown so far; because showNextQuestion increments it after reading, its
     * value before that increment is the index of the question to show.
     */
    private int questionCounter;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_topic);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Quiz Topic");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        // The topic arrives as a serializable extra; its id is posted with the score, and it is
        // passed on to the Topic and summary screens.
        topic = (Topics) getIntent().getSerializableExtra("topic");
        anim = Animations.blinkAnim();
        pi = findViewById(R.id.pi);
        pb = findViewById(R.id.progress);
        card = findViewById(R.id.card);
        image_qn = findViewById(R.id.image_qn);
        qn = findViewById(R.id.qn);
        qn_no = findViewById(R.id.qn_no);
        card1 = findViewById(R.id.card1);
        qn1 = findViewById(R.id.qn1);
        qn_no1 = findViewById(R.id.qn_no1);
        ans1 = findViewById(R.id.answer1);
        ans2 = findViewById(R.id.answer2);
        ans3 = findViewById(R.id.answer3);
        ans4 = findViewById(R.id.answer4);
        btn = findViewById(R.id.btn);
        btnText = findViewById(R.id.btn_text);
        ly1 = findViewById(R.id.ly1);
        ly2 = findViewById(R.id.ly2);
        ly3 = findViewById(R.id.ly3);
        ly4 = findViewById(R.id.ly4);
        qn_points = findViewById(R.id.qn_points);
        score_ = findViewById(R.id.score);
        // All four rows and the next button share this activity's onClick, which tells them apart
        // by view id.
        ly1.setOnClickListener(this);
        ly2.setOnClickListener(this);
        ly3.setOnClickListener(this);
        ly4.setOnClickListener(this);
        btn.setOnClickListener(this);
        // Remembers the theme color of the answer text so that showNextQuestion can restore it
        // after a row was recolored.
        colorStateListDefault = ans1.getTextColors();
        // A saved count of zero means no question had been shown yet, so the quiz loads from
        // preferences afresh.
        if (savedInstanceState != null && savedInstanceState.getInt(KEY_QUESTION_COUNT) > 0) {
            // Recreated (e.g. rotated): the same questions in the same order, at the question shown
            qns = savedInstanceState.getParcelableArrayList(KEY_Question_List);
            questionCountTotal = qns.size();
            // The saved count was already incremented past the shown question; for example, a
            // saved 3 becomes index 2, and showNextQuestion shows that third question and moves
            // the count back to 3.
            questionCounter = savedInstanceState.getInt(KEY_QUESTION_COUNT) - 1;
            showNextQuestion();
            // showNextQuestion reset the tick to 150 and started a new timer; overwriting counter
            // here makes that timer resume from the saved time.
            counter = savedInstanceState.getInt(KEY_Counter);
            updateCountDownProgressbar();
            if (savedInstanceState.getBoolean(KEY_Answered)) {
                // The string is only saved when answered is true; an empty string means the timer
                // ran out, which leaves all flags false so that checkAnswer takes the timeout
                // path.
                String clicked = savedInstanceState.getString("clicked");
                this.clicked1 = clicked.equals("clicked1");
                this.clicked2 = clicked.equals("clicked2");
                this.clicked3 = clicked.equals("clicked3");
                this.clicked4 = clicked.equals("clicked4");
                ly1.setClickable(false);
                ly2.setClickable(false);
                ly3.setClickable(false);
                ly4.setClickable(false);
                // Marks the answer as it was; the score and points below are the saved ones
                checkAnswer("timer");
            }
            score = savedInstanceState.getInt(KEY_SCORE);
            points = savedInstanceState.getFloat("keyPoints");
            // A zero score leaves the labels as laid out, matching a quiz that has not scored yet.
            if (score > 0) {
                score_.setText(MessageFormat.format("Score {0}/{1}", score, questionCountTotal));
                qn_points.setText(MessageFormat.format("{0} Pts", points));
            }
        } else {
            getQns();
        }
        showAds();
    }

    /**
     * Shows the question image and hides the padding spacers when the current question has an
     * image path, or does the reverse when the path is empty or the text "null"; it uses the same
     * test as showNextQuestion.
     */
    private void showResults() {
        if (!currentQuestion.getImage().equals("null") && !TextUtils.isEmpty(currentQuestion.getImage())) {
            image_qn.setVisibility(View.VISIBLE);
            findViewById(R.id.paddingTop).setVisibility(View.GONE);
            findViewById(R.id.paddingBottom).setVisibility(View.GONE);
        } else {
            image_qn.setVisibility(View.GONE);
            findViewById(R.id.paddingTop).setVisibility(View.VISIBLE);
            findViewById(R.id.paddingBottom).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds qns from the JSON array cached under the topic questions key. Each element needs id,
     * content, image and an answers array whose items carry id, content and a correct flag. The
     * list is shuffled, so question order differs on each run, while answer order stays as stored.
     */
    private void getQns() {
        pi.show();
        String topic_questions_key = "tz.co.soka.app.prefs.topic_questions";
        SharedPreferences prefs = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE);
        String topic_questions = prefs.getString(topic_questions_key, null);
        if (topic_questions != null) {
            try {
                JSONArray qns_array = new JSONArray(topic_questions);
                for (int i = 0; i < qns_array.length(); i++) {
                    JSONObject obj = qns_array.getJSONObject(i);
                    // getString turns a JSON null into the text "null", which is why the image
                    // checks compare against that string.
                    Questions q = new Questions(obj.getString("id"), obj.getString("content"), obj.getString("image"));
                    for (int y = 0; y < obj.getJSONArray("answers").length(); y++) {
                        JSONObject answer_obj = obj.getJSONArray("answers").getJSONObject(y);
                        Answers ans = new Answers(answer_obj.getString("id"), answer_obj.getString("content"), answer_obj.getString("correct"));
                        q.getAnswers().add(ans);
                    }
                    qns.add(q);

                }
                questionCountTotal = qns.size();
                Collections.shuffle(qns);
                showNextQuestion();
                pi.hide();
            } catch (JSONException e) {
                // Any missing or malformed field lands here, and retry parses the same cached
                // string again.
                pi.onLoadError(QuizTopic.this.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
                    @Override
                    public void onRetry() {
                        getQns();
                    }
                });
            }
        } else {
            // With no cached array there is nothing to play, so the quiz goes back through
            // onBackPressed, which asks for confirmation.
            pi.hide();
            QuizTopic.this.onBackPressed();
        }
    }


    /**
     * Resets the four rows to their default look, hides the next button and re-enables taps. Then,
     * if questions remain, it fills in the next one and starts its 15-second tick. It expects at
     * least four answers per question, since it reads indexes 0 to 3 directly.
     */
    private void showNextQuestion() {
        ly1.setBackgroundResource(R.drawable.default_answer_color_bg);
        ly2.setBackgroundResource(R.drawable.default_answer_color_bg);
        ly3.setBackgroundResource(R.drawable.default_answer_color_bg);
        ly4.setBackgroundResource(R.drawable.default_answer_color_bg);
        ans1.setTextColor(colorStateListDefault);
        ans2.setTextColor(colorStateListDefault);
        ans3.setTextColor(colorStateListDefault);
        ans4.setTextColor(colorStateListDefault);
        btn.setVisibility(View.GONE);
        ly1.setClickable(true);
        ly2.setClickable(true);
        ly3.setClickable(true);
        ly4.setClickable(true);
        // When all questions have been shown, only the reset above happens and no new tick starts.
        if (questionCounter < questionCountTotal) {
            currentQuestion = qns.get(questionCounter);
            // Question text is rendered as HTML; answer texts are shown as plain text.
            qn.setText(Html.fromHtml(currentQuestion.getContent()));
            ans1.setText(currentQuestion.getAnswers().get(0).getContent());
            ans2.setText(currentQuestion.getAnswers().get(1).getContent());
            ans3.setText(currentQuestion.getAnswers().get(2).getContent());
            ans4.setText(currentQuestion.getAnswers().get(3).getContent());
            Log.v("ImageURL", currentQuestion.getImage());
            // Image paths are relative and are joined to the API host; an empty path or the text
            // "null" means the question has none, and the padding spacers take its place.
            if (!currentQuestion.getImage().equals("null") && !TextUtils.isEmpty(currentQuestion.getImage())) {
                image_qn.setVisibility(View.VISIBLE);
                Picasso.get().load("http://api.quizapp.example" + currentQuestion.getImage()).placeholder(R.drawable.ns).into((ImageView) findViewById(R.id.image_qn));
                findViewById(R.id.paddingTop).setVisibility(View.GONE);
                findViewById(R.id.paddingBottom).setVisibility(View.GONE);
            } else {
                image_qn.setVisibility(View.GONE);
                findViewById(R.id.paddingTop).setVisibility(View.VISIBLE);
                findViewById(R.id.paddingBottom).setVisibility(View.VISIBLE);
            }
            // Incremented here, so the label is 1-based: the first question shows as 1 of the
            // total.
            questionCounter++;
            qn_no.setText(MessageFormat.format("{0}{1}/{2}", getString(R.string.question), questionCounter, questionCountTotal));
            answered = false;
            this.clicked1 = false;
            this.clicked2 = false;
            this.clicked3 = false;
            this.clicked4 = false;
            // If several answers are flagged "true", the last one wins; if none is, position keeps
            // its value from the previous question.
            for (int i = 0; i < currentQuestion.getAnswers().size(); i++) {
                if (currentQuestion.getAnswers().get(i).getCorrect().equals("true")) {
                    position = i;
                }
            }
            // The tick restarts from 150 for every question, whatever time was left on the
            // previous one.
            timeLeftInMillis = COUNTDOWN_IN_MILLIS;
            counter = 150;
            startProgressCounter();
        }
        // Hides the loading indicator shown by getQns.
        pi.hide();
    }


    /**
     * Blinks ly with the shared blink animation for 20 ticks of 100 ms (2 seconds), then leaves it
     * lit with the correct-answer colors and shows the next button. Until then the player cannot
     * advance after a wrong or timed-out answer.
     */
    private void startBlinkTimer(final LinearLayout ly, final TextView txt) {
        if (anim != null) {
            // Cancelling first lets the shared animation object start over when the previous
            // reveal used it.
            anim.cancel();
        }
        ly.startAnimation(anim);
        time = 20;
        blinkTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // Timer runs its task on a background thread, so view changes are posted to the UI
                // thread; time is only touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time--;
                        // After the blink period, settle on the highlighted correct answer
                        if (time == 0) {
                            ly.clearAnimation();
                            ly.setAlpha(1);
                            txt.setTextColor(getResources().getColor(R.color.selectedTab));
                            ly.setBackgroundResource(R.drawable.collect_answer_bg);
                            btn.setVisibility(View.VISIBLE);
                            blinkTimer.cancel();
                        }
                    }
                });
            }
        };
        blinkTimer.schedule(task, 0, 100);
    }

    /**
     * Starts a fresh Timer that decrements counter every 100 ms on the UI thread; a full bar of
     * 150 takes 15 seconds.
     */
    private void startProgressCounter() {
        pb.setProgressDrawable(getResources().getDrawable(R.drawable.quiz_progress));
        pb.setMax(150);
        pb.setProgress(150);
        progressTimer = new Timer();
        Log.v("COUNTER_", "" + counter * 100 / 10000);

        TimerTask task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        counter--;
                        // Only an unanswered question times out; at zero the timer stops and
                        // checkAnswer reveals the correct answer.
                        if (counter == 0 && !answered) {
                            progressTimer.cancel();
                            checkAnswer("timer");
                        }
                        updateCountDownProgressbar();
                    }
                });
            }
        };
        // There is no initial delay, so the first tick fires at once and the bar drops to 149
        // straight away.
        progressTimer.schedule(task, 0, 100);
    }

    /**
     * Pushes counter into the progress bar and switches to the danger drawable below 40 ticks,
     * which is the last 4 seconds.
     */
    private void updateCountDownProgressbar() {
        seconds = (int) (timeLeftInMillis / 100) % 60;
        pb.setProgress(counter);
        if (counter < 40) {
            pb.setProgressDrawable(getResources().getDrawable(R.drawable.quiz_danger_progress));
        } else {
            pb.setProgressDrawable(getResources().getDrawable(R.drawable.quiz_progress));
        }
    }

    /**
     * Disables all four rows before anything else so that only the first tap on a question counts;
     * the tapped row sets its flag, and checkAnswer scores it against the remaining ticks.
     */
    @Override
    public void onClick(View view) {
        ly1.setClickable(false);
        ly2.setClickable(false);
        ly3.setClickable(false);
        ly4.setClickable(false);

        switch (view.getId()) {
            case R.id.ly1:
                this.clicked1 = true;
                checkAnswer(null);
                break;
            case R.id.ly2:
                this.clicked2 = true;
                checkAnswer(null);
                break;
            case R.id.ly3:
                this.clicked3 = true;
                checkAnswer(null);
                break;
            case R.id.ly4:
                this.clicked4 = true;
                checkAnswer(null);
                break;
            // The next button stops any running animations before moving on.
            case R.id.btn:
                if (anim != null) {
                    anim.cancel();
                }
                if (animation != null) {
                    animation.cancel();
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                onNextClicked();
        }
    }

    /**
     * Moves to the next question while any remain. Once questionCounter equals the total, meaning
     * the last question is on screen, the same button posts the score instead. The toast covers an
     * attempt to advance while the question is neither answered nor tapped.
     */
    private void onNextClicked() {
        if (questionCounter < questionCountTotal) {
            if (!answered) {
                if (this.clicked1 || this.clicked2 || this.clicked3 || this.clicked4) {
                    if (anim != null) {
                        anim.cancel();
                    }
                    showNextQuestion();
                } else {
                    Toast.makeText(this, "Please choose answer...", Toast.LENGTH_LONG).show();
                }
            } else {
                showNextQuestion();
            }
        } else {
            postScores();
        }
    }

    /**
     * Marks the current question as answered, stops its tick, then scores the tapped row. A
     * correct tap adds one to score and qnPoint times counter/100 to points, and shows the next
     * button at once. A wrong tap marks that row and reveals the correct one, which shows the
     * button only after its blink. With no tap, reason "timer" just reveals the correct answer.
     */
    private void checkAnswer(String reason) {
        answered = true;
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (this.clicked1) {
            String correct = currentQuestion.getAnswers().get(0).getCorrect();
            if (correct.equals("true")) {
                score++;
                // counter * 100 is an int product divided by a float, so the result keeps its
                // fraction: 75 remaining ticks give 10 * 0.75 = 7.5 points.
                points += qnPoint * (counter * 100 / 10000.0F);
                Log.v("COUNTER_", "" + points);
                score_.setText(MessageFormat.format("Score {0}/{1}", score, questionCountTotal));
                qn_points.setText(MessageFormat.format("{0} Pts", points));
                ans1.setTextColor(getResources().getColor(R.color.body));
                ly1.setBackgroundResource(R.drawable.collect_selected_answer_bg);
                btn.setVisibility(View.VISIBLE);
            } else {
                ans1.setTextColor(getResources().getColor(R.color.body));
                ly1.setBackgroundResource(R.drawable.wrong_answer_bg);
                setCorrectAnswer();
            }
        } else if (this.clicked2) {
            String correct = currentQuestion.getAnswers().get(1).getCorrect();
            ans2.setTextColor(getResources().getColor(R.color.body));
            if (correct.equals("true")) {
                ly2.setBackgroundResource(R.drawable.collect_selected_answer_bg);
                score++;

                points += qnPoint * (counter * 100 / 10000.0F);
                Log.v("COUNTER_", "" + points);
                score_.setText(MessageFormat.format("Score {0}/{1}", score, questionCountTotal));
                qn_points.setText(MessageFormat.format("{0} Pts", points));
                btn.setVisibility(View.VISIBLE);
            } else {
                ly2.setBackgroundResource(R.drawable.wrong_answer_bg);
                setCorrectAnswer();
            }
        } else if (this.clicked3) {
            String correct = currentQuestion.getAnswers().get(2).getCorrect();
            ans3.setTextColor(getResources().getColor(R.color.body));
            if (correct.equals("true")) {
                ly3.setBackgroundResource(R.drawable.collect_selected_answer_bg);
                score++;
                points += qnPoint * (counter * 100 / 10000.0F);
                Log.v("COUNTER_", "" + points);
                Log.v("COUNTER_", "" + counter * 100 / 10000);
                score_.setText(MessageFormat.format("Score {0}/{1}", score, questionCountTotal));
                qn_points.setText(MessageFormat.format("{0} Pts", points));
                btn.setVisibility(View.VISIBLE);
            } else {
                ly3.setBackgroundResource(R.drawable.wrong_answer_bg);
                setCorrectAnswer();
            }
        } else if (this.clicked4) {
            String correct = currentQuestion.getAnswers().get(3).getCorrect();
            ans4.setTextColor(getResources().getColor(R.color.body));
            if (correct.equals("true")) {
                ly4.setBackgroundResource(R.drawable.collect_selected_answer_bg);
                score++;
                points += qnPoint * (counter * 100 / 10000.0F);
                Log.v("COUNTER_", "" + points);
                score_.setText(MessageFormat.format("Score {0}/{1}", score, questionCountTotal));
                qn_points.setText(MessageFormat.format("{0} Pts", points));
                btn.setVisibility(View.VISIBLE);
            } else {
                ly4.setBackgroundResource(R.drawable.wrong_answer_bg);
                setCorrectAnswer();
            }
        } else if (reason.equals("timer")) {
            setCorrectAnswer();
        }
        // Because questionCounter was incremented when this question was shown, equality means
        // this was the last question, and the button reads as finish.
        if (questionCounter < questionCountTotal) {
            btnText.setText(R.string.next_qn);
        } else {
            btnText.setText(R.string.finish);
        }
    }


    /**
     * Disables the rows, lights up the answer at position and then blinks it; a position outside 0
     * to 3 leaves every row unmarked.
     */
    private void setCorrectAnswer() {
        ly1.setClickable(false);
        ly2.setClickable(false);
        ly3.setClickable(false);
        ly4.setClickable(false);
        if (position == 0) {
            ans1.setTextColor(getResources().getColor(R.color.selectedTab));
            ly1.setBackgroundResource(R.drawable.collect_answer_bg);
            animateCorrectAns(ly1, ans1);
        } else if (position == 1) {
            ans2.setTextColor(getResources().getColor(R.color.selectedTab));
            ly2.setBackgroundResource(R.drawable.collect_answer_bg);
            animateCorrectAns(ly2, ans2);
        } else if (position == 2) {
            ans3.setTextColor(getResources().getColor(R.color.selectedTab));
            ly3.setBackgroundResource(R.drawable.collect_answer_bg);
            animateCorrectAns(ly3, ans3);
        } else if (position == 3) {
            ans4.setTextColor(getResources().getColor(R.color.selectedTab));
            ly4.setBackgroundResource(R.drawable.collect_answer_bg);
            animateCorrectAns(ly4, ans4);
        }
    }

    /**
     * Delegates the blink reveal to startBlinkTimer.
     */
    public void animateCorrectAns(final LinearLayout ly, final TextView txt) {
        startBlinkTimer(ly, txt);
    }

    /**
     * Replaces the default back action with a confirmation dialog. Confirming stops the tick and
     * the blink animation, returns to the Topic screen for the same topic and finishes this
     * activity without posting any points.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.subscribe_confirm, null);
        final AlertDialog alertDialog = dialogBuilder.create();

        ((TextView) dialogView.findViewById(R.id.buttonSubmit)).setText("YES");
        ((TextView) dialogView.findViewById(R.id.buttonCancel)).setText("NO");
        ((TextView) dialogView.findViewById(R.id.textView)).setText("Warning!");

        ((TextView) dialogView.findViewById(R.id.message)).setText("No point will be added if you cancel the quiz. Are you sure you want to cancel the quiz?");

        dialogView.findViewById(R.id.buttonSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                if (anim != null) {
                    anim.cancel();
                }
                Intent intent = new Intent(QuizTopic.this, Topic.class);
                intent.putExtra("topic", topic);
                QuizTopic.this.startActivity(intent);
                QuizTopic.this.finish();
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(dialogView);
        // The dialog cannot be cancelled, so only its two buttons close it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Timer threads keep running after the activity is gone unless they are cancelled, so the tick
     * is stopped here along with the animation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (anim != null) {
            anim.cancel();
        }
    }

    /**
     * Builds a banner ad view in code, sends its ad request immediately and adds it to the
     * layout's ad container, filling it.
     */
    private void showAds() {
        LinearLayout ad_container = findViewById(R.id.adView);
        AdView mAdView = new AdView(QuizTopic.this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        ad_container.addView(mAdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sends the earned points and the topic id as a JSON POST with a bearer token read from
     * preferences. On success it stores score, rounded points and the question total as strings
     * for the summary screen, then opens that screen. On failure the indicator offers a retry that
     * sends the request again.
     */
    private void postScores() {
        pi.show();
        JSONObject data;
        try {
            data = new JSONObject();
            // Posted points are truncated while the stored ones are rounded: 27.6 is sent as 27
            // and stored as 28.
            data.put("points", (int) points);
            data.put("topic_id", topic.getId());
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://app.quizapp.example/attempts", data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v("SUBMIT_RES", response.toString());
                    SharedPreferences prefs = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE);
                    String score_key = "tz.co.soka.app.prefs.quiz_score";
                    String points_key = "tz.co.soka.app.prefs.quiz_points";
                    String total_qns_key = "tz.co.soka.app.prefs.quiz_total_qns";
                    prefs.edit().putString(score_key, score + "").putString(points_key, Math.round(points) + "").putString(total_qns_key, questionCountTotal + "").apply();
                    Intent intent = new Intent(QuizTopic.this, QuizSummary.class);
                    intent.putExtra("topic", topic);
                    startActivity(intent);
                    QuizTopic.this.finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.v("error", error.toString());
                    pi.onLoadError(QuizTopic.this.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
                        @Override
                        public void onRetry() {
                            postScores();
                        }
                    });
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    String access_token_key = "tz.co.soka.app.prefs.access_token";
                    SharedPreferences prefs = getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE);
                    // The token is read when Volley asks for headers; with no stored token the
                    // concatenation yields "Bearer null".
                    String access_token = prefs.getString(access_token_key, null);
                    params.put("Authorization", "Bearer " + access_token);
                    return params;
                }
            };
            // Ten-second timeout and no automatic retries; retrying is left to the error
            // indicator's button.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(QuizTopic.this).addToRequestQue(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves everything onCreate needs to resume the same question: scores, remaining ticks, shown
     * count, answered flag and the shuffled list, which relies on Questions being Parcelable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SCORE, this.score);
        outState.putFloat("keyPoints", this.points);
        outState.putInt(KEY_Counter, this.counter);
        outState.putInt(KEY_QUESTION_COUNT, questionCounter);
        outState.putBoolean(KEY_Answered, this.answered);
        outState.putParcelableArrayList(KEY_Question_List, qns);
        // The tapped row is stored by flag name only once the question is answered; a timeout
        // stores an empty string.
        if (answered) {

            String clicked = "";
            if (this.clicked1) {
                clicked = "clicked1";
            } else if (this.clicked2) {
                clicked = "clicked2";
            } else if (this.clicked3) {
                clicked = "clicked3";
            } else if (this.clicked4) {
                clicked = "clicked4";
            }
            outState.putString("clicked", clicked);
        }

    }

}
