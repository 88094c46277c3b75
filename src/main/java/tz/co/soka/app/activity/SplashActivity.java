/*
 * Shows a splash screen after applying the saved theme and language, then routes to a screen
 * chosen by the "type" extra of the launching intent, such as one set by a notification. "news"
 * and "match" open the news or match screen with item_id passed on as "id". Any other non-null
 * type opens MainActivity with the title and body extras. With no type, MainActivity opens with no
 * extras. Routing runs once from a delayed runnable on a handler, and onDestroy clears it.
 */
package tz.co.soka.app.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

import tz.co.soka.app.R;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.ThemeHelper;

public class SplashActivity extends AppCompatActivity {
    /**
     * The handler is created with the activity on the main thread, so the delayed routing runs
     * there too, and keeping one handler lets onDestroy remove all of its pending work.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setting the saved theme ("dark" when none is saved) before the view is made; set after
        // super.onCreate, a change would recreate the splash and route twice
        ThemeHelper.applyTheme(getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.app_theme", "dark"));
        super.onCreate(savedInstanceState);
        // Allows vector drawables to be loaded from resources by AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_splash);

        // setting the language
        Constants.switchLanguage(this);
        // getting the notification data type from bundle
        final String type = getIntent().getStringExtra("type");



        // The splash stays up for 1800 ms before routing. finish() then removes it so back does
        // not return here. A splash destroyed before then (back, or a rotation that makes a new
        // one) routes nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // check for the type of the Intent coming
                if (type != null) {
                    Log.d("NOTIFICATION_TYPE", type);
                    switch (type) {

                        case "news":
                            // getting to the news Activity
                            Intent newsIntent = new Intent(SplashActivity.this, ReadNewsActivity.class);
                            newsIntent.putExtra("id", getIntent().getStringExtra("item_id"));
                            startActivity(newsIntent);
                            break;
                        case "match":
                            Log.d("NOTIFICATION_TYPE", "Match_id: " + getIntent().getStringExtra("item_id"));

                            // getting to the Match Activity
                            Intent gotoMatch = new Intent(SplashActivity.this, MatchActivity.class);
                            gotoMatch.putExtra("id", getIntent().getStringExtra("item_id"));
                            startActivity(gotoMatch);
                            break;
                        default:
                            // For any other type, title and body are forwarded as they are, so
                            // missing extras arrive in MainActivity as null.
                            Log.d("NOTIFICATION_TYPE", "Title: " + getIntent().getStringExtra("title"));
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            intent.putExtra("title", getIntent().getStringExtra("title"));
                            intent.putExtra("body", getIntent().getStringExtra("body"));
                            startActivity(intent);
                            break;
                    }
                } else {
                    Log.d("NOTIFICATION_TYPE", "NOTHING!");


                    // only main activity
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                // closing the splash activity
                finish();
            }
        }, 1800);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token matches every pending callback and message on this handler, not only the
        // routing runnable.
        handler.removeCallbacksAndMessages(null);
    }

    private void doBounceAnimation(View targetView) {
        // Moves the view from 100 pixels above its place through 20 above to rest, bouncing at the
        // end. It starts after 600 ms and runs 1000 ms, so it finishes at 1600 ms, before the 1800
        // ms routing.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationY", -100, -20, 0);
        animator.setInterpolator(new BounceInterpolator());
        animator.setStartDelay(600);
        animator.setDuration(1000);
        animator.setRepeatCount(0);
        animator.start();
    }

    private void doRotateAnimation(View targetView) {
        // Turns the view from -100 degrees to 0 about its own centre, since 0.5 relative on each
        // axis is the middle, once over 700 ms with a bounce at the end.
        RotateAnimation anim = new RotateAnimation(-100.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setRepeatCount(0);
        anim.setRepeatMode(Animation.RESTART);
        anim.setDuration(700);

        anim.setInterpolator(new BounceInterpolator());

        targetView.startAnimation(anim);
    }

    private void goToQuickSetup() {
        // Setting the package limits the link to this app's own activities that handle the URL in
        // the browsable category; startActivity throws if none of them matches.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://scores.example/quick-setup"));
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(intent);
    }

    @SuppressLint("NewApi")
    public void setLanguageLocal() {

        SharedPreferences sharedPref = this.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
        String lang = sharedPref.getString("tz.co.soka.app.prefs.app_lan", "sw");
        Locale locale = new Locale(lang);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }
}
