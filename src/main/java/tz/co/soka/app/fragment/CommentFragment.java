/*
 * Runs the comments tab of a match. onCreateView wires the submit button and starts load(), which
 * fetches the match's comments with the bearer token. This fragment is both the Volley listener
 * and the error listener, and it parses the reply into a MatchCommentAdapter. Submitting first
 * checks for a stored user name. With none, askName collects one and sendName saves it before send
 * posts the comment. An accepted post clears the input and reloads. mContext, set in onAttach,
 * backs every preference read and request, and progressIndicator shows the loading, empty, error
 * and retry states.
 */
package tz.co.soka.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.MatchCommentAdapter;
import tz.co.soka.app.model.Comment;
import tz.co.soka.app.model.Match;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;
import tz.co.soka.comments.model.User;

/**
 * The comments tab of a match: lists the match's comments and posts a new one. A user with no
 * name yet is asked for one first, as the article's comment box does. After a post is accepted the
 * list is loaded again and the input cleared.
 */
public class CommentFragment extends Fragment implements Response.ErrorListener, Response.Listener<String> {
    private static final String ARG_MATCH = "match";
    private Match mMatch;
    private Context mContext;
    private ListView mLv;
    private EditText input;
    private ProgressIndicator progressIndicator;
    /**
     * The latest comments request from load(), kept so onDestroy can cancel it; it stays null
     * until load() runs.
     */
    private StringRequest request;

    /**
     * The match goes into the arguments bundle, so it is restored when the system recreates the
     * fragment.
     */
    public static CommentFragment newInstance(Match match) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH, match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for preference reads, dialogs, toasts and Volley. It is set before onCreateView,
        // which already calls load().
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A fragment created without newInstance has no match here, and load(), send and
            // onResponse all need it.
            mMatch = (Match) getArguments().getSerializable(ARG_MATCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_comments, container, false);
        mLv = view.findViewById(R.id.lv);
        input = view.findViewById(R.id.add_comment);
        progressIndicator = view.findViewById(R.id.pi);

        view.findViewById(R.id.buttonSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only input does nothing: no dialog opens and nothing is
                // sent.
                if (input.getText().toString().trim().isEmpty()) return;
                // The stored name defaults to the text "null". A missing name and a name stored as
                // "null" both lead to the name dialog.
                if (mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE)
                        .getString("tz.co.soka.app.prefs.user_name", "null").equals("null")) {
                    askName();
                } else {
                    send(input.getText().toString().trim());
                }
            }
        });

        // Runs each time the view is created, so coming back to the tab fetches the list again.
        load();
        return view;
    }

    private void load() {
        progressIndicator.show();
        // Anonymous subclass so the headers are built at send time from the token stored at that
        // moment.
        request = new StringRequest(Request.Method.GET,
                "https://app.matchday.example/matches/" + mMatch.getId() + "/comments", this, this) {
            @Override
            public Map<String, String> getHeaders() {
                return authorization();
            }
        };
        // Every request in this fragment goes to the queue held by MySingleton; Volley delivers
        // the replies on the main thread.
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    /**
     * The name dialog: an accepted name is sent to the user's record, stored, and the comment is
     * posted after it.
     */
    private void askName() {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.username_dialog, null);
        final EditText editText = dialogView.findViewById(R.id.edt_comment);
        dialogView.findViewById(R.id.buttonSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    Snackbar.make(editText, R.string.write_username_msg, Snackbar.LENGTH_SHORT).show();
                } else {
                    // The dialog closes at once. The comment is posted later, and only after the
                    // server accepts the name.
                    sendName(editText.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });
        dialogView.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
        // Back presses and outside taps cannot close the dialog; only a non-blank name or the
        // cancel button can.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void sendName(final String name) {
        JSONObject data = new JSONObject();
        try {
            data.put("username", name);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String userId = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE)
                .getString("tz.co.soka.app.prefs.user_id", "");
        queue(Request.Method.PUT, "https://app.matchday.example/users/" + userId, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a reply with status "ok" stores the name and posts the comment.
                        // Otherwise nothing is saved, and the next submit asks for a name again.
                        if (response.optString("status").equals("ok")) {
                            mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit()
                                    .putString("tz.co.soka.app.prefs.user_name", name).apply();
                            // Posts whatever the input holds when the name is accepted, which may
                            // differ from the text at the time of the tap.
                            send(input.getText().toString().trim());
                        }
                    }
                });
    }

    /**
     * An empty text is not posted.
     */
    private void send(String text) {
        if (text.isEmpty()) return;

        JSONObject data = new JSONObject();
        try {
            // Example body for match id "42" and text "Goal!":
            // {"target":"match","id":"42","content":"Goal!"}.
            data.put("target", "match");
            data.put("id", mMatch.getId());
            data.put("content", text);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        queue(Request.Method.POST, "https://app.matchday.example/comments", data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any other reply leaves the text in the input, so the user can send it
                        // again.
                        if (response.optString("status").equals("ok")) {
                            input.setText("");
                            // Reloading fetches the whole list again, so the new comment appears
                            // with the server's time.
                            load();
                        }
                    }
                });
    }

    /**
     * Sends data as the user; a failure shows a toast.
     */
    private void queue(int method, String url, JSONObject data, Response.Listener<JSONObject> done) {
        // Network and HTTP failures reach this error listener and show the toast. A reply whose
        // status is not "ok" arrives in done instead and shows nothing.
        JsonObjectRequest request = new JsonObjectRequest(method, url, data, done, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, R.string.network_error_text, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return authorization();
            }
        };
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    private Map<String, String> authorization() {
        Map<String, String> headers = new HashMap<>();
        // Read on every call, so each request carries the token currently stored.
        String token = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE)
                .getString("tz.co.soka.app.prefs.access_token", null);
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The retry button calls load() again, which shows the indicator and replaces the stored
        // request.
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                load();
            }
        });
    }

    /**
     * Expects {"status":"ok","data":[{id, comment, time, user:{id, fname}}]}.
     */
    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getString throws when "status" is missing, which lands in the catch block and shows
            // the sorry message.
            if (json.getString("status").equals("ok")) {
                ArrayList<Comment> comments = new ArrayList<>();
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    Comment comment = new Comment(object.getString("id"), object.getString("comment"),
                            Constants.dateFormat(object.getString("time")));
                    // Only the author's id and first name are read from the reply; the third User
                    // value is null.
                    comment.setUser(new User(object.getJSONObject("user").getString("id"),
                            object.getJSONObject("user").getString("fname"), null));
                    comments.add(comment);
                }
                String userId = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE)
                        .getString("tz.co.soka.app.prefs.user_id", "");
                // A new adapter replaces the old one on each load, so the list always shows the
                // latest reply. This holds even when that reply is empty.
                mLv.setAdapter(new MatchCommentAdapter(mContext, 0, comments, userId, null));
                if (comments.isEmpty()) {
                    progressIndicator.showNoItemsMsg(mContext.getString(R.string.match_no_comments));
                } else {
                    progressIndicator.hide();
                }
            } else {
                progressIndicator.showErrorMsg(mContext.getString(R.string.we_are_sorry));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressIndicator.showErrorMsg(mContext.getString(R.string.we_are_sorry));
        }
    }

    /**
     * Cancelling keeps Volley from calling back into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            // Null when no view was ever created, because only load() assigns it.
            request.cancel();
        }
    }
}
