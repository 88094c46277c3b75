/*
 * Runs a settings-style screen where every row of fragment_profile goes through one onClick
 * switch. Most rows open an activity. Two rows open radio dialogs that write the language or theme
 * into the "tz.co.soka.app.prefs" preferences and apply it at once. The quiz row goes through
 * checkUserName, which opens QuizActivity when a user name is stored. Otherwise it asks for a
 * name, and sendDetailsToServer PUTs it with the stored user id and bearer token; only an "ok"
 * status stores the name and opens the quiz. Every preference read, dialog and activity start uses
 * the Context saved in onAttach, so clicks need the fragment to be attached.
 */
package tz.co.soka.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.AboutActivity;
import tz.co.soka.app.activity.ContactUsActivity;
import tz.ac.eastc.soka.QuickFavSetupActivity;
import tz.co.soka.app.activity.PrivacyPolicy;
import tz.co.soka.app.activity.QuizActivity;
import tz.co.soka.app.activity.TermsActivity;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.utils.ThemeHelper;
import tz.co.soka.app.widget.ProgressIndicator;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Host context saved in onAttach. The language and theme handlers cast it to Activity, so the
     * host must be an Activity.
     */
    private Context activity;
    private ProgressIndicator pi;
    /**
     * Holds the last name submitted in the user-name dialog and starts as the text "null". The
     * network-error retry resends this value, not the method argument.
     */
    private String fname = "null";

    /**
     * Takes no arguments, so there is no Bundle to restore.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Each id registered here needs a case in onClick, because the default branch throws
        // IllegalStateException.
        view.findViewById(R.id.notifications).setOnClickListener(this);
        view.findViewById(R.id.change_theme).setOnClickListener(this);
        view.findViewById(R.id.terms).setOnClickListener(this);
        view.findViewById(R.id.policy).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);
        view.findViewById(R.id.website).setOnClickListener(this);
        view.findViewById(R.id.contact).setOnClickListener(this);
        view.findViewById(R.id.change_language).setOnClickListener(this);
        view.findViewById(R.id.quiz).setOnClickListener(this);

        pi = view.findViewById(R.id.pi);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.terms:
                activity.startActivity(new Intent(activity, TermsActivity.class));
                break;
            case R.id.notifications:
                Intent intent = new Intent(activity, QuickFavSetupActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.change_language:
                // Because the dialog is not cancelable, the back button does not close it; only
                // Cancel, OK or choosing the other option does.
                final Dialog dialog = new Dialog(activity);
                dialog.setCancelable(false);
                // Android requires window features to be requested before setContentView, so this
                // line must stay above the next one.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.language_options_dialog, null));
                // The width is set after the content so the dialog fills the screen width and
                // wraps its height.
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                final RadioButton swahiliLan = dialog.findViewById(R.id.swahiliLan);
                final RadioButton englishLan = dialog.findViewById(R.id.englishLan);
                final RadioGroup group = dialog.findViewById(R.id.radioGroup);

                // Preselects from the stored language, which defaults to "sw". Any stored value
                // other than "sw" (case-insensitive) checks English: "en" gives English, and a
                // missing key reads "sw" and gives Swahili.
                if (activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.app_lan", "sw") != null) {
                    if(activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.app_lan", "sw").equalsIgnoreCase("sw")){
                        swahiliLan.setChecked(true);
                    }else{
                        englishLan.setChecked(true);
                    }
                }else {
                    swahiliLan.setChecked(true);
                }

                Button cancel = dialog.findViewById(R.id.btnCancel);
                Button okay = dialog.findViewById(R.id.btnOkay);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                okay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The preselection above runs before the change listener below is attached, so
                // opening the dialog saves nothing.
                dialog.show();

                // RadioGroup only reports a change of selection, so tapping the option that is
                // already checked saves nothing; only Cancel or OK closes the dialog then.
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        if (englishLan.isChecked()) {
                            dialog.dismiss();
                            // apply() writes in the background but updates the in-memory
                            // preferences at once, so setLanguage and later reads see "en".
                            activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.app_lan", "en").apply();
                            Constants.setLanguage((Activity) activity,"en");
                        } else {
                            dialog.dismiss();
                            activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.app_lan", "sw").apply();
                            Constants.setLanguage((Activity) activity,"sw");
                        }
                    }
                });
                break;
            case R.id.change_theme:
                final Dialog themeDialog = new Dialog(activity);
                themeDialog.setCancelable(false);
                themeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                themeDialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.theme_options_dialog, null));
                themeDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                final RadioButton light = themeDialog.findViewById(R.id.light);
                final RadioButton dark = themeDialog.findViewById(R.id.dark);
                final RadioGroup themeGroup = themeDialog.findViewById(R.id.radioGroup);

                // Same preselection rule for the theme, with "dark" as the default: any stored
                // value other than "dark" checks Light.
                if (activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.app_theme", "dark") != null) {
                    if(activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.app_theme", "dark").equalsIgnoreCase("dark")){
                        dark.setChecked(true);
                    }else{
                        light.setChecked(true);
                    }
                }else {
                    dark.setChecked(true);
                }

                Button cancelTheme = themeDialog.findViewById(R.id.btnCancel);
                Button okayTheme = themeDialog.findViewById(R.id.btnOkay);

                cancelTheme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        themeDialog.dismiss();
                    }
                });
                okayTheme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        themeDialog.dismiss();
                    }
                });
                themeDialog.show();

                // A new choice is saved first, then applied through ThemeHelper, then the host
                // activity is restarted through Constants, and the dialog is dismissed last.
                themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        if (light.isChecked()) {
                            activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.app_theme", "light").apply();
                            ThemeHelper.applyTheme("light");
                        } else {
                            activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.app_theme", "dark").apply();
                            ThemeHelper.applyTheme("dark");
                        }
                        Constants.restartActivity((Activity) activity);
                        themeDialog.dismiss();
                    }
                });
                break;
            case R.id.policy:
                activity.startActivity(new Intent(activity, PrivacyPolicy.class));
                break;
            case R.id.about:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.website:
                break;
            case R.id.contact:
                activity.startActivity(new Intent(activity, ContactUsActivity.class));
                break;
            case R.id.quiz:
                checkUserName();
                break;
            // Any view that routes clicks here without a case above crashes the screen.
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    /**
     * The stored name defaults to the text "null", so null, empty and the literal "null" all count
     * as having no name and open the name dialog.
     */
    public void checkUserName(){
        String username = activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_name", "null");
        if (username == null || username.equals("null") || TextUtils.isEmpty(username)) {

            final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            final View dialogView = inflater.inflate(R.layout.username_dialog, null);

            final EditText editText = dialogView.findViewById(R.id.edt_comment);
            TextView submit = dialogView.findViewById(R.id.buttonSubmit);
            TextView cancel = dialogView.findViewById(R.id.buttonCancel);

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The input is trimmed: "  Ana " becomes "Ana", and input that is only spaces
                    // shows the Snackbar and keeps the dialog open.
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        Snackbar.make(editText, R.string.username_error, Snackbar.LENGTH_SHORT).show();
                    } else {
                        // Stored in fname before sending so the network-error retry can resend the
                        // same name.
                        fname = editText.getText().toString().trim();
                        sendDetailsToServer(fname);
                        // The dialog closes at once; the server result is handled later in the
                        // Volley listeners.
                        dialog.dismiss();
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setView(dialogView);
            // Only Cancel, or Submit with a non-blank name, closes this dialog.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // A name is already stored, so the quiz opens without a server call.
            activity.startActivity(new Intent(activity, QuizActivity.class));
        }
    }

    /**
     * Sends the chosen name as {"username": name} in a PUT to the users path, with the stored user
     * id appended. When no id is stored, the id defaults to empty.
     */
    private void sendDetailsToServer(final String userName) {
        try {
            Log.v("USERNAME_",userName);
            pi.show();

            String id = activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_id", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userName);
            final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.PUT, "https://app.footballfeed.example/users/" + id, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v("USERNAME_",response.toString());
                            try {
                                // Only an "ok" status stores the name, which lets later quiz taps
                                // skip the dialog, and then opens the quiz. Any other status shows
                                // an error with no retry.
                                if (response.getString("status").equals("ok")) {
                                    pi.hide();
                                    activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.user_name", userName).apply();
                                    activity.startActivity(new Intent(activity, QuizActivity.class));
                                } else {
                                    // the server refused the name: the same name again would not help
                                    pi.onLoadError(activity.getString(R.string.we_are_sorry), null);
                                }
                            } catch (JSONException e) {
                                // A response without a "status" key ends here and is only printed.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures show a retry. The retry calls this method
                            // again with fname, which equals userName because submit set it first.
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
                    Map<String, String> params = new HashMap<>();
                    // The token is read when Volley asks for headers, so each retry uses the token
                    // stored at that moment.
                    String token = activity.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null);
                    params.put("Authorization", "Bearer " + token);
                    return params;
                }
            };
            // Sets a 10000 ms timeout and zero automatic retries, so there is one attempt per
            // send; further tries come only from the retry in the error view.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the shared request queue from MySingleton; the response arrives
            // asynchronously.
            MySingleton.getInstance(activity).addToRequestQue(postRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
