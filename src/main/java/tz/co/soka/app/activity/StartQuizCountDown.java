/*
 * Shows a short countdown before a quiz and then opens QuizTopic, passing on the topic it was
 * started with. A Timer schedules a tick every second, and each tick is posted to the UI thread. A
 * tick lowers counter, shows the new number and fades its color to transparent. The tick that
 * reaches zero starts the quiz, cancels the timer and closes this screen. Back and onDestroy both
 * cancel the timer, so no further ticks are scheduled once the screen is leaving.
 */
package tz.co.soka.app.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import tz.co.soka.app.R;
import tz.co.soka.app.model.Topics;
import tz.co.soka.app.utils.Animations;

public class StartQuizCountDown extends AppCompatActivity {

    private static final long COUNTDOWN_IN_MILLIS = 4000;

    private TextView countText;

    private Animation anim;

    private CountDownTimer countDownTimer;

    private long timeLeftInMillis;

    /**
     * Starts one above the first number shown, because each tick decrements before it displays.
     */
    private int counter = 4;

    private Timer timer;
    private Topics topic;

    /**
     * Holds the fade of the number currently shown, so the next tick can stop it before starting
     * its own.
     */
    private ObjectAnimator textColorAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_quiz_count_down);
        topic = (Topics) getIntent().getSerializableExtra("topic");
        anim = Animations.blinkAnim();
        countText = findViewById(R.id.countText);
        timeLeftInMillis = COUNTDOWN_IN_MILLIS;
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so counter and all view work are posted to the
        // UI thread, one tick after another. With counter at 4 and ticks every 1000 ms starting at
        // 0 ms, the screen shows 3, 2, 1, and at 3000 ms the count reaches 0 and the quiz opens.
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        counter --;
                        if(textColorAnim != null){
                            // The fade lasts as long as a tick, so the previous one may still be
                            // running and would keep setting the color of the new number.
                            textColorAnim.cancel();
                        }
                        if(counter == 0){
                            Intent intent = new Intent(StartQuizCountDown.this, QuizTopic.class);
                            intent.putExtra("topic", topic);
                            startActivity(intent);
                            // Without this the timer keeps firing and counter drops below zero, so
                            // the zero branch would not run again.
                            timer.cancel();
                            finish();
                        } else {
                            countText.setText(String.format(Locale.getDefault(), "%d", counter));
                            textColorAnim = ObjectAnimator.ofInt(countText, "textColor",
                                    getResources().getColor(R.color.darkJungle), Color.TRANSPARENT);
                            textColorAnim.setDuration(1000);
                            // ArgbEvaluator blends each color channel separately; a plain int
                            // interpolation of two packed colors would pass through unrelated
                            // colors.
                            textColorAnim.setEvaluator(new ArgbEvaluator());
                            textColorAnim.setRepeatCount(0);
                            textColorAnim.setRepeatMode(ValueAnimator.REVERSE);
                            textColorAnim.start();
                        }
                    }
                });

            }
        };
        // A delay of 0 makes the first number appear as soon as the screen opens.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onBackPressed() {
        if(timer != null){
            timer.cancel();
        }
        // Topic finishes itself when it launches this screen, so back has to open it again
        // explicitly, with the same topic.
        Intent intent = new Intent(StartQuizCountDown.this, Topic.class);
        intent.putExtra("topic", topic);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(timer != null){
            timer.cancel();
        }
    }
}
