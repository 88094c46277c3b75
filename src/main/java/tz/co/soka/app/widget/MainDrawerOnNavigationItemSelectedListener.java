/*
 * Handles taps in the main navigation drawer: most items start an activity, while the language and
 * theme items open dialogs that save the choice to the shared preferences as soon as a radio
 * button changes. The quiz item first makes sure a user name is stored. When no name is stored,
 * checkUserName asks for one and sendDetailsToServer sends it in a PUT request with the stored
 * access token; only an "ok" reply saves the name and opens the quiz. The activity, the progress
 * indicator and the last entered name are kept in fields so the request callbacks and the retry
 * can reach them. Every selection ends by closing the drawer.
 */
package tz.co.soka.app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.AboutActivity;
import tz.co.soka.app.activity.CompetitionsActivity;
import tz.co.soka.app.activity.ContactUsActivity;
import tz.ac.eastc.soka.QuickFavSetupActivity;
import tz.co.soka.app.activity.ProfileActivity;
import tz.co.soka.app.activity.QuizActivity;
import tz.co.soka.app.activity.TeamsActivity;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.utils.ThemeHelper;

public class MainDrawerOnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {

    private AppCompatActivity activity;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Progress indicator found in the view passed to the constructor; it is shown while the name
     * is sent and is used to report errors and offer a retry.
     */
    private ProgressIndicator pi;
    /**
     * Last name entered in the dialog, set before the first send and reused by the network-error
     * retry; it starts as the text "null", the same text checkUserName treats as no name.
     */
    private String fname = "null";

    /**
     * The view must contain the R.id.pi indicator, because sendDetailsToServer uses the field
     * directly.
     */
    public MainDrawerOnNavigationItemSelectedListener(AppCompatActivity activity, View view) {
        this.activity = activity;

        // The sign-in options ask for an ID token for the web client id from the string resources,
        // and for the email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        pi = view.findViewById(R.id.pi);
    }

    /**
     * Each branch only starts work. Every path, including ids that match no branch, reaches the
     * drawer-closing code below and returns true, which marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_competitions) {

            Intent i = new Intent(activity, CompetitionsActivity.class);
            activity.startActivity(i);

        } else if (id == R.id.nav_quiz) {

            // The quiz needs a stored user name, so opening it goes through checkUserName.
            checkUserName();

        } else if (id == R.id.nav_teams) {
            Intent i = new Intent(activity, TeamsActivity.class);
            activity.startActivity(i);
        } else if (id == R.id.nav_news) {


            // With setPackage set to this app's own package, the view intent resolves only to an
            // activity of this app that accepts the link.
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://app.football.example/news"));
            i.setPackage(activity.getPackageName());
            i.addCategory(Intent.CATEGORY_BROWSABLE); // this should not open chrome client

            activity.startActivity(i);

        } else if (id == R.id.nav_about) {

            Intent i = new Intent(activity, AboutActivity.class);
            activity.startActivity(i);

        } else if (id == R.id.nav_contact) {
            Intent i = new Intent(activity, ContactUsActivity.class);
            activity.startActivity(i);
        } else if (id == R.id.nav_language) {

            // Not cancelable, so back presses and outside taps leave it open; it closes through
            // its buttons or a new language choice.
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            // The no-title feature has to be requested before setContentView; Android rejects the
            // request once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.language_options_dialog, null));

            Window window = dialog.getWindow();
            // Makes the dialog as wide as the screen and as tall as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final RadioButton swahiliLBtn, englishLBtn;
            final RadioGroup radioGroup;
            swahiliLBtn = dialog.findViewById(R.id.swahiliLan);
            englishLBtn = dialog.findViewById(R.id.englishLan);
            radioGroup = dialog.findViewById(R.id.radioGroup);



            // The stored language picks the preselected button: "sw" in any letter case, or no
            // stored value, selects Swahili, and any other stored text selects English.
            if(activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.app_lan", "sw") != null){
                if(activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.app_lan", "sw").equalsIgnoreCase("sw")){
                    swahiliLBtn.setChecked(true);

                }else{
                    englishLBtn.setChecked(true);

                }

            }else{
                swahiliLBtn.setChecked(true);
            }

            Button cancelBtn = dialog.findViewById(R.id.btnCancel);
            Button okBtn = dialog.findViewById(R.id.btnOkay);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // OK only closes the dialog; the choice has already been saved by the radio group
            // listener.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            // Attached after the preselection above, so checking the current language does not
            // fire it. Only a change by the user saves the new code and passes it to
            // Constants.setLanguage.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (englishLBtn.isChecked()) {
                        dialog.dismiss();
                        activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.app_lan", "en").apply();
                        Constants.setLanguage(activity, "en");

                    } else {
                        dialog.dismiss();
                        activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.app_lan", "sw").apply();
                        Constants.setLanguage(activity, "sw");

                    }


                }
            });

        } else if (id == R.id.nav_manage_fav_teams) {

            Intent i = new Intent(activity, QuickFavSetupActivity.class);
            activity.startActivity(i);

        } else if (id == R.id.nav_profile) {

            Intent i = new Intent(activity, ProfileActivity.class);
            activity.startActivity(i);

        } else if (id == R.id.nav_theme) {

            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.theme_options_dialog, null));

            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final RadioButton light, dark;
            final RadioGroup radioGroup;
            light = dialog.findViewById(R.id.light);
            dark = dialog.findViewById(R.id.dark);
            radioGroup = dialog.findViewById(R.id.radioGroup);

            // Same rule as for the language: "dark" in any letter case, or no stored value,
            // selects Dark, and anything else selects Light.
            if(activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.app_theme", "dark") != null){
                if(activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.app_theme", "dark").equalsIgnoreCase("dark")){
                    dark.setChecked(true);

                }else{
                    light.setChecked(true);

                }

            }else{
                dark.setChecked(true);
            }

            Button cancelBtn = dialog.findViewById(R.id.btnCancel);
            Button okBtn = dialog.findViewById(R.id.btnOkay);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            // A change by the user saves the theme, applies it through ThemeHelper, restarts the
            // activity through Constants.restartActivity and then closes the dialog. Like the
            // language listener, it does not fire for the preselection.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (light.isChecked()) {
                        activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.app_theme", "light").apply();
                        ThemeHelper.applyTheme("light");
                        Constants.restartActivity(activity);

                    } else {
                        activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.app_theme", "dark").apply();
                        ThemeHelper.applyTheme("dark");
                        Constants.restartActivity(activity);
                    }
                    dialog.dismiss();
                }
            });

        }

        // Runs after every branch; the activity's layout must have a drawer with the id
        // drawer_layout.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    public void checkUserName() {

        // The default is the text "null", not a null reference, so a missing name is caught by the
        // equals check below.
        String userName = activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_name", "null");
        Log.v("FIRSTNAME", userName);

        // A name counts as present only if it is not null, not the literal text "null" and not
        // empty; for example, the default "null" leads to the dialog.
        if (userName != null && !userName.equals("null") && !TextUtils.isEmpty(userName)) {

            Intent i = new Intent(activity, QuizActivity.class);
            activity.startActivity(i);

        } else {

            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.username_dialog, null);

            final EditText editText = dialogView.findViewById(R.id.edt_comment);
            final TextView buttonSubmit = dialogView.findViewById(R.id.buttonSubmit);
            final TextView buttonCancel = dialogView.findViewById(R.id.buttonCancel);

            buttonSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Blank or space-only input shows an error and keeps the dialog open.
                    // Otherwise the trimmed name is sent and the dialog closes without waiting for
                    // the reply.
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        Snackbar.make(editText, R.string.username_error, Snackbar.LENGTH_SHORT).show();
                    } else {
                        fname = editText.getText().toString().trim();
                        sendDetailsToServer(fname);
                        dialog.dismiss();
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.setView(dialogView);
            // Not cancelable, so the dialog closes only through Cancel or a valid submit.
            dialog.setCancelable(false);
            dialog.show();

        }


    }

    private void sendDetailsToServer(final String fName) {

        try {

            // The indicator is shown before the request. The "ok" branch hides it, and the error
            // branches switch it to an error message.
            pi.show();
            // The stored user id is appended to the users URL, naming the record whose username
            // the PUT body changes.
            String userId = activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_id", "");
            JSONObject post_dict = new JSONObject();
            post_dict.put("username", fName);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, "https://app.football.example/users/" + userId, post_dict, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v("USERNAME_", response.toString());

                    try {
                        String status = response.getString("status");
                        // Only status "ok" saves the name locally and opens the quiz, so after any
                        // other reply the name dialog appears again on the next quiz tap.
                        if (status.equals("ok")) {

                            pi.hide();
                            activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.user_name", fName).apply();

                            Intent i = new Intent(activity, QuizActivity.class);
                            activity.startActivity(i);

                        } else {
                            // the server refused the name: the same name again would not help
                            pi.onLoadError(activity.getString(R.string.we_are_sorry), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures offer a retry, which sends the name held in fname, the
                    // value set when the dialog was submitted.
                    pi.onLoadError(activity.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
                        @Override
                        public void onRetry() {
                            sendDetailsToServer(fname);
                        }
                    });
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    // The token is read from the preferences each time the headers are built and
                    // is sent as a Bearer token.
                    headers.put("Authorization", "Bearer " + activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null));
                    return headers;
                }
            };
            // A ten-second timeout with zero retries, so Volley makes one attempt and any further
            // attempt comes from the user's retry.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            MySingleton.getInstance(activity).addToRequestQue(request);

        } catch (JSONException e) {
            // Only the put on the JSON body can throw here; the stack trace is printed and no
            // request is queued.
            e.printStackTrace();
        }

    }
}
