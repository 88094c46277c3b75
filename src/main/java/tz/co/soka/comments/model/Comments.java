/*
 * Connects a comment input box to a ListView of comments and to a remote comments endpoint through
 * Volley. with() finds the input field and send button inside the TextBoxView, and into() stores
 * the list and sends a GET whose reply this object handles by building a fresh CommentsAdapter.
 * Sending adds the comment to that adapter before POSTing it, while deleting removes it only after
 * the DELETE succeeds. Calls must go with() then into(), and sending or deleting relies on the
 * load reply having already set the adapter. replyTo puts a mention in front of the input and
 * locks that prefix until the next send.
 */
package tz.co.soka.comments.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.comments.R;
import tz.co.soka.comments.adapter.CommentsAdapter;
import tz.co.soka.comments.widget.TextBoxView;

public final class Comments implements Response.ErrorListener, Response.Listener<String> {

    private User user;

    private EditText mInput;

    private FloatingActionButton mSendFAB;

    private Context context;

    private ListView mLv;
    private TextBoxView mInputBox;

    /**
     * Colours each match of each fixed mention blue after every edit; each mention is compiled as
     * a regular expression, so its "@" matches itself.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String[] mentions = new String[] {"@sample_user", "@any_name"};

            for (String mention : mentions) {
                Pattern pattern = Pattern.compile(mention);
                Matcher matcher = pattern.matcher(s.toString());

                System.out.println(">>" + s.toString());

                // For "Hi @any_name", find() hits once at 3..12 and that range gets the span;
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of it.
                while (matcher.find()) {
                    s.setSpan(new ForegroundColorSpan(Color.BLUE), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }

            }
        }
    };

    /**
     * Fields are set before init() because init reads mInputBox.
     */
    public static Comments with(Context context, TextBoxView view, User user) {
        final Comments comments = new Comments();
        comments.context = context;
        comments.mInputBox = view;
        comments.user = user;
        comments.init();
        return comments;
    }

    /**
     * Looks up R.id.input and R.id.send among the children that TextBoxView inflates in its
     * constructors.
     */
    private void init() {
        mInput = mInputBox.findViewById(R.id.input);
        mSendFAB = mInputBox.findViewById(R.id.send);

        mInput.addTextChangedListener(mTextWatcher);
        mSendFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptToSend();
            }
        });
    }

    /**
     * Returns this for chaining; the adapter is set later, when the GET reply reaches onResponse.
     */
    public Comments into(ListView listView) {
        mLv = listView;
        load();
        return this;
    }

    private void load() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.comments.example/api/news_comments/1",
                this,
                this);
        // A 5000 ms initial timeout, two retries and the default backoff multiplier; each request
        // in this class uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        MySingleton.getInstance(context).addToRequestQue(stringRequest);
    }

    private void attemptToSend() {
        // Input that is empty or only whitespace is dropped; the same trimmed text is what gets
        // sent.
        if (mInput.getText().toString().trim().isEmpty()) return;

        if (user == null) {
            Toast.makeText(context, "Send me to login", Toast.LENGTH_SHORT).show();
        } else {
            send(user.getId(), mInput.getText().toString().trim());
            // the reply's "@name " lock ends with the comment it was for
            mInput.setFilters(new InputFilter[0]);
            // The filters are cleared before the text is, so the reply filter, which moves any
            // edit to start at or after its prefix length, does not act on this reset.
            mInput.setText("");
        }
    }

    private void send(final String userId, final String s) {
        // Appended at once with an empty id and the time "Now"; the server reply is only shown as
        // a toast and does not update this item.
        Comment comment = new Comment("", s, "Now");
        comment.setUser(user);
        ((CommentsAdapter) mLv.getAdapter()).add(comment);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.comments.example/api/news_comments/1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("comment", s);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        MySingleton.getInstance(context).addToRequestQue(stringRequest);
    }

    public void replyTo(Comment comment) {
        // The prefix is "@", the name and a space, followed by whatever was already typed: for the
        // name Ana and input "hi" it is "@Ana hi", seven characters, and all of them become
        // locked.
        final String name = "@" + comment.getUser().getName() + " " + mInput.getText().toString();

        // Set before the filter is installed, so this text is not clamped.
        mInput.setText(name);


        // The caret goes to the end so typing continues after the prefix.
        mInput.setSelection(mInput.getText().toString().length());
        // keep the "@name " prefix from being edited
        mInput.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // mStart and mStop are max(dstart, prefix length) and max(dend, prefix
                        // length): with a five-character prefix, a backspace over 4..5 becomes an
                        // empty replacement at 5..5 and leaves the text unchanged, while typing at
                        // 7 passes through as is.
                        int mStart = dstart > name.length() ? dstart : name.length();
                        int mStop = dend > name.length() ? dend : name.length();

                        // Returning null accepts the edit unchanged, which happens only when the
                        // whole range already lies at or past the prefix.
                        if (mStart == dstart && mStop == dend) return null;

                        SpannableStringBuilder tmpSpannable = new SpannableStringBuilder(dest);
                        tmpSpannable.replace(mStart, mStop, source);

                        // copy the spans if source is spanned
                        if (source instanceof Spanned) {
                            TextUtils.copySpansFrom((Spanned) source, 0, source.length(), null, tmpSpannable, mStart);
                        }

                        // The caret lands after the inserted text, at the clamped position.
                        Selection.setSelection(tmpSpannable, mStart + source.length());

                        return tmpSpannable;
                    }
                }
        });
    }

    /**
     * The comment leaves the adapter only when the DELETE succeeds; on error a toast shows
     * Volley's message and the list is unchanged.
     */
    public void delete(final Comment comment) {
        final StringRequest stringRequest = new StringRequest(Request.Method.DELETE, "http://api.comments.example/api/news_comments/1/" + comment.getId(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        CommentsAdapter adapter = (CommentsAdapter) mLv.getAdapter();
                        adapter.remove(comment);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        MySingleton.getInstance(context).addToRequestQue(stringRequest);
    }

    private void report(final String userId, final Comment comment) {
        // Unlike send, this request does not override getParams, so the POST carries no form
        // fields.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.comments.example/api/news_comments/1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Toast.makeText(context, "The comment have been reported and its under review!", Toast.LENGTH_SHORT).show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        MySingleton.getInstance(context).addToRequestQue(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Handles the GET sent by load: it expects a "comments" array whose items each wrap a
     * "comment" object with id, comment, time and a user holding id, fname and sname. Each reply
     * replaces the whole adapter, so comments added locally are dropped in favour of the server
     * list.
     */
    @Override
    public void onResponse(String response) {
        Log.v("response", response);
        try {
            JSONObject json = new JSONObject(response);
            ArrayList<Comment> comments = new ArrayList<>();
            for (int i = 0; i < json.getJSONArray("comments").length(); i++) {
                JSONObject comment = json.getJSONArray("comments").getJSONObject(i).getJSONObject("comment");
                Comment item = new Comment(comment.getString("id"), comment.getString("comment"), comment.getString("time"));
                // The display name is fname and sname joined by a space; fname alone is passed as
                // the third argument.
                item.setUser(new User(comment.getJSONObject("user").getString("id"), comment.getJSONObject("user").getString("fname") + " " +comment.getJSONObject("user").getString("sname"), comment.getJSONObject("user").getString("fname")));
                comments.add(item);
            }

            mLv.setAdapter(new CommentsAdapter(context, R.layout.comment_item_layout, comments, user));

        } catch (JSONException e) {
            // A missing key or malformed JSON stops parsing before the adapter is set, so the list
            // keeps what it showed before.
            e.printStackTrace();
        }

    }
}
