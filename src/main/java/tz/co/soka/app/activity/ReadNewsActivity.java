/*
 * Shows one news article with its comment thread, and lets the signed-in user post a comment.
 * onCreate fills the header from the "news" extra if one was passed, then fetch loads the full
 * article; its response (onResponse) fills the page and calls load, which replaces the comment
 * list. Posting goes from checkUserName either straight to send, or first to a username dialog and
 * sendDetailsToServer, which calls send once the server accepts the name. A successful send calls
 * load again. Every request reads the access token from the "tz.co.soka.app.prefs" preferences and
 * sends it as a Bearer header.
 */
package tz.co.soka.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.hbb20.GThumb;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.RecyclerViewAdapter;
import tz.co.soka.app.model.NewsItem;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;
import tz.co.soka.comments.model.Comment;
import tz.co.soka.comments.model.Comments;
import tz.co.soka.comments.model.User;

/**
 * The activity is itself the success and error listener for the article request built in fetch.
 * Comment requests use their own anonymous listeners, so an error on those never reaches
 * onErrorResponse here.
 */
public class ReadNewsActivity extends AppCompatActivity implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Spinner for the article request: fetch shows it, onResponse hides it, and onErrorResponse
     * turns it into a retry prompt.
     */
    private ProgressIndicator progressIndicator;
    private StringRequest request;

    private TextView tv_news_comments;
    private GThumb dp;
    private ImageView submitcomment;
    private EditText add_comment;
    private RelativeLayout relativeLayout;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * A new adapter is built on every load, so any reference to an older adapter goes stale after
     * the comments reload.
     */
    RecyclerViewAdapter recyclerViewAdapter;
    private NewsItem newsItem;
    private String newsId;

    private String userId;
    private Context context;
    private ProgressIndicator progress;
    private String name;
    private String commentUserId;
    private String fname;
    private TextView comm;
    private TextView empty,view_all_comments;
    /**
     * Holds the last comment parsed by load; loadMore appends copies of this same object.
     */
    private Comment c;
    private ArrayList<Comment> comments;
    RecyclerView recyclerView;
    /**
     * List backing the adapter: load clears and refills it, and loadMore adds and removes a null
     * placeholder at its end.
     */
    List<Comment> rowsArrayList = new ArrayList<>();
    SharedPreferences pref;
    /**
     * Stops the scroll listener from starting loadMore again while the 2000 ms delayed append is
     * still pending.
     */
    boolean isLoading = false;
    boolean isHidden = true;
    private ProgressDialog mProgressDialog;
    private String permission;
    private Comments mComments;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        LinearLayout adLayout = findViewById(R.id.adView);
        // The banner goes into the container before anything else is set up, so ad loading starts
        // as soon as the activity is created.
        adsMob(adLayout);

        this.context = this;

        // An empty string if no id is stored; that id ends up in the username update URL and is
        // given to the adapter.
        userId = getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_id", "");

        pref = getApplicationContext().getSharedPreferences("Pref", Context.MODE_PRIVATE);

        mProgressDialog = new ProgressDialog(this);
        progressIndicator = findViewById(R.id.pi);
        progress = findViewById(R.id.progress);
        tv_news_comments = findViewById(R.id.tv_news_comments);
        empty = findViewById(R.id.empty);
        comm = findViewById(R.id.comm);


        recyclerView = findViewById(R.id.recyclerView);
        relativeLayout = findViewById(R.id.relativeLayout);
        add_comment = findViewById(R.id.add_comment);
        submitcomment = findViewById(R.id.buttonSubmit);

        dp=findViewById(R.id.dp);
        String userNamed=getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_name", "");

        // The avatar is drawn from the stored user name, with no image URL; sendDetailsToServer
        // redraws it after a rename.
        dp.loadThumbForName(null,userNamed);


        // The list's own size doesn't depend on how many comments the adapter holds, so adapter
        // changes don't force a full relayout.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail at startup instead of drawing no
        // divider.
        itemDecorator.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getBaseContext(), R.drawable.my_custom_divider)));
        recyclerView.addItemDecoration(itemDecorator);

        // When the "news" extra is missing, newsItem is null and the first call on it throws; the
        // catch then reads the plain "id" extra, which is the path used when only an id is passed.
        try {
            this.newsItem = (NewsItem) getIntent().getSerializableExtra("news");
            // The header is filled from the passed item first, so title and date show before fetch
            // returns; onResponse later overwrites them with server values.
            Picasso.get().load("http://api.newsapp.example" + newsItem.getImage()).into((ImageView) findViewById(R.id.image));
            ((TextView) findViewById(R.id.tv_news_title)).setText(newsItem.getTitle());
            ((TextView) findViewById(R.id.tv_news_posted_date)).setText(Constants.nicefy(newsItem.getDate()));
            // newsId is assigned after fetch is queued; the response handlers use newsId, for load
            // and for retry, so it must be set before a response is handled.
            fetch(newsItem.getId());
            newsId = newsItem.getId();
        } catch (Exception e) {
            newsId = getIntent().getStringExtra("id");
            fetch(newsId);
        }

        submitcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is ignored, so nothing is sent and no
                // dialog opens.
                if (!add_comment.getText().toString().trim().isEmpty()) {
                    checkUserName();
                }
            }
        });

    }


    /**
     * Posts the typed comment, but first asks for a username if none is stored. Callers only reach
     * here with non-blank comment text.
     */
    public void checkUserName(){

        String userName = getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_name", "null");
        // The default "null" is the literal string, so the dialog opens when no name has been
        // saved or when the saved name is exactly "null"; any other stored value, including "",
        // takes the direct-send path.
        if (Objects.equals(userName, "null") && !TextUtils.isEmpty(userName)) {

            final AlertDialog dialogBuilder = new AlertDialog.Builder(context).create();


            LayoutInflater inflater = LayoutInflater.from(context);
            // No parent is passed because the dialog window holds the view; setView below attaches
            // it.
            @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.username_dialog, null);
            final EditText editText = dialogView.findViewById(R.id.edt_comment);
            final TextView submitButton = dialogView.findViewById(R.id.buttonSubmit);
            final TextView cancelButton = dialogView.findViewById(R.id.buttonCancel);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Whitespace-only input counts as non-empty here, but trim then sends an empty
                    // name; for input "  ", sendDetailsToServer receives "".
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        Snackbar.make(editText, R.string.write_username_msg, Snackbar.LENGTH_SHORT).show();
                    } else {
                        // The comments spinner stays visible through the name update and the
                        // comment post; send's or load's handlers hide it later.
                        progress.show();
                        fname = editText.getText().toString().trim();
                        sendDetailsToServer(fname);
                        dialogBuilder.dismiss();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogBuilder.dismiss();
                }
            });

            dialogBuilder.setView(dialogView);
            // Back presses and outside taps don't close the dialog, so only Submit or Cancel ends
            // it; Cancel drops the pending comment without sending it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        } else {

            Log.v("USER_NAME", "JINA-"+userName);
            progress.show();
            // The comment text and newsId are read now, at send time, so the text must still be in
            // the input field.
            send(add_comment.getText().toString().trim(),newsId);
            // Hides the keyboard after the send is queued, so the user sees the list reload.
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(add_comment.getWindowToken(), 0);
        }

    }
    /**
     * Saves a display name for userId with a PUT and, on success, posts the pending comment. The
     * name is stored locally only after the server answers "ok", so a failed update leaves
     * checkUserName asking again next time.
     */
    private void sendDetailsToServer(final String fName) {
        try {
            JSONObject data = new JSONObject();
            data.put("username", fName);

            // The URL ends with userId; with no stored id the path ends in "users/".
            @SuppressLint("DefaultLocale") JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, String.format("https://app.newsapp.example/users/%s", userId), data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v("USERNAME_", response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String status = jsonObject.getString("status");
                        // Only an "ok" status saves the name and posts; any other status is only
                        // logged.
                        if (status.equals("ok")) {
                            dp.loadThumbForName(null,fName);
                            getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit()
                                    .putString("tz.co.soka.app.prefs.user_name", fName)
                                    .apply();
                            // Reads the input field again when the server answers, so edits made
                            // meanwhile are what gets posted.
                            send(add_comment.getText().toString().trim(),newsId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progress.hide();
                    Toast.makeText(context, R.string.network_error_text, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // With no stored token, string concatenation sends the header "Bearer null".
                    String accessToken = getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null);
                    params.put("Authorization", "Bearer " + accessToken);
                    return params;
                }
            };

            // One 10-second attempt with no retries, so a slow server gives the network error
            // toast instead of a repeated PUT.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts comment text s for article news_id and reloads the thread on success. The body holds
     * target "news", the article id and the content.
     */
    private void send(final String s,final String news_id) {
        JSONObject data = new JSONObject();
        try {
            data.put("target", "news");
            data.put("id", news_id);
            data.put("content", s);
            Constants.getServerUrl(ReadNewsActivity.this, "insert_news_comment");
            Log.v("COMMENT_", data.toString());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app.newsapp.example/comments", data,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v("COMMENT_", response.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                // On "ok", load refreshes the list and hides the spinner; the
                                // input is cleared only here, so a failed post keeps the typed
                                // text.
                                if (jsonObject.getString("status").equals("ok")) {
                                    load(news_id);
                                    add_comment.setText("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed post hides the spinner here, since load never runs to hide it.
                    progress.hide();
                    Toast.makeText(context,R.string.network_error_text,Toast.LENGTH_SHORT).show();
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    String accessToken = getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null);
                    params.put("Authorization", "Bearer " + accessToken);
                    return params;
                }
            };
            // Timeouts grow under Volley's default backoff multiplier of 1: 5000 ms, then 10000,
            // then 20000 ms over the two retries.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(context).addToRequestQue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Loads the full article for id and stores the request in a field; the activity's own
     * onResponse or onErrorResponse handles the result.
     */
    private void fetch(String id) {
        progressIndicator.show();
        // The two `this` arguments route success and failure to this activity's listener methods.
        this.request = new StringRequest(Request.Method.GET, String.format("https://app.newsapp.example/news/%s", id), this, this) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                String accessToken = getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null);
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }
        };
        // A single attempt with a 50-second timeout, because the error retry prompt lets the user
        // try again.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQue(request);
    }

    /**
     * Fills the page from the article response. Any status other than "ok" leaves the page as set
     * in onCreate, with the spinner already hidden.
     */
    @Override
    public void onResponse(String response) {
        progressIndicator.hide();
        Log.v("RESP", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("status").equals("ok")) {
                // The image comes from the first "media" entry; an article without media has none.
                if (jsonObject.getJSONObject("data").getJSONArray("media").length() > 0)
                    Picasso.get().load("http://api.newsapp.example" + jsonObject.getJSONObject("data").getJSONArray("media").getJSONObject(0).getString("media")).into((ImageView) findViewById(R.id.image));
                // The comment count and view count stay hidden unless their flags are stored as
                // the exact string "true"; a missing flag falls back to "false".
                if(Objects.equals(this.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.show_comments", "false"), "true")){
                    findViewById(R.id.tv_news_comments).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_news_comments).setVisibility(View.VISIBLE);
                }
                if(Objects.equals(this.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.show_views", "false"), "true")) {
                    findViewById(R.id.tv_news_views).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_news_views).setVisibility(View.VISIBLE);
                }
                ((TextView) findViewById(R.id.tv_news_title)).setText(jsonObject.getJSONObject("data").getString("title"));
                ((TextView) findViewById(R.id.tv_news_posted_date)).setText(Constants.nicefy(Constants.dateFormat(jsonObject.getJSONObject("data").getString("created_at"))));
                ((TextView) findViewById(R.id.tv_news_views)).setText(jsonObject.getJSONObject("data").getString("viewsCount"));
                ((TextView) findViewById(R.id.tv_news_content_1)).setText(Html.fromHtml(jsonObject.getJSONObject("data").getJSONObject("contentParts").getString("part1")));
                ((TextView) findViewById(R.id.tv_news_content_2)).setText(Html.fromHtml(jsonObject.getJSONObject("data").getJSONObject("contentParts").getString("part2")));


                // Comments load only after the article succeeds, using newsId and not an id read
                // from the response.
                load(newsId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole comment list for news_id. Each success clears rowsArrayList, rebuilds it
     * from "data" and attaches a new adapter; the retry prompt from the error handler calls load
     * again.
     */
    private void load(final String news_id){
        progress.show();
        Log.v("URRRLLL", Constants.getServerUrl(ReadNewsActivity.this, "news_comments/" + news_id));
        StringRequest request =
                new StringRequest(Request.Method.GET, String.format("https://app.newsapp.example/news/%s/comments", news_id),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.v("response", response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    comments = new ArrayList<>();
                                    // Clearing before parsing stops a reload after a new post from
                                    // showing earlier comments twice.
                                    rowsArrayList.clear();

                                    // An empty "data" array shows the empty view and runs the loop
                                    // zero times, so the count text keeps whatever it showed
                                    // before.
                                    if (jsonObject.getJSONArray("data").length() <= 0) {
                                        comm.setVisibility(View.GONE);
                                        empty.setVisibility(View.VISIBLE);

                                    } else {
                                        comm.setVisibility(View.VISIBLE);
                                        empty.setVisibility(View.GONE);
                                    }
                                    for (int i = 0; i < jsonObject.getJSONArray("data").length(); i++) {
                                        JSONObject data = jsonObject.getJSONArray("data").getJSONObject(i);
                                        String id = data.getString("id");
                                        String comment = data.getString("comment");
                                        // The "time" value goes through Constants.dateFormat
                                        // before it is stored on the Comment.
                                        c = new Comment(id, comment, Constants.dateFormat(data.getString("time")));

                                        commentUserId = data.getJSONObject("user").getString("id");
                                        String userName = data.getJSONObject("user").getString("fname");


                                        User user = new User(commentUserId, userName, null);
                                        c.setUser(user);
                                        // Set once per comment, always to the same total; with 4
                                        // comments it is written 4 times as "4".
                                        tv_news_comments.setText(MessageFormat.format("{0}", jsonObject.getJSONArray("data").length()));
                                        rowsArrayList.add(c);

                                    }
                                    // The adapter gets userId as well, so it can compare each
                                    // comment's author with the current user.
                                    recyclerViewAdapter = new RecyclerViewAdapter(rowsArrayList, ReadNewsActivity.this,userId);
                                    recyclerView.setAdapter(recyclerViewAdapter);
                                    progress.hide();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After the retry policy's attempts are used up, the comments area shows
                        // the error, and its retry issues the whole request again.
                        progress.onLoadError(getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
                            @Override
                            public void onRetry() {
                                load(news_id);
                            }
                        });
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        String accessToken = getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null);
                        params.put("Authorization", "Bearer " + accessToken);
                        return params;
                    }
                };

        // Same policy as send: up to three attempts, with timeouts of 5, 10 and then 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).addToRequestQue(request);
    }

    /**
     * Adds a listener that calls loadMore when the last item in rowsArrayList becomes fully
     * visible.
     */
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The cast depends on the LinearLayoutManager that onCreate installs; the null
                // check covers a list with no layout manager.
                if (!isLoading && linearLayoutManager != null) {
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == rowsArrayList.size() - 1) {
                        //bottom of list!
                        loadMore();
                        // Set right after loadMore, on the same thread, so no further scroll event
                        // can start a second append before the delayed task clears it.
                        isLoading = true;
                    }
                }
            }
        });
    }

    /**
     * Shows a null row as a loading placeholder, then after 2000 ms takes it away and appends
     * copies of c.
     */
    private void loadMore() {
        // The null entry is the placeholder row, announced to the adapter as a single insert at
        // the end.
        rowsArrayList.add(null);
        recyclerViewAdapter.notifyItemInserted(rowsArrayList.size() - 1);

        // The Handler is bound to the calling thread, so the delayed task runs on the UI thread
        // that owns the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //remove loading view
                rowsArrayList.remove(rowsArrayList.size() - 1);

                // After removing the placeholder, the list size is the removed row's old index;
                // with 5 real items the placeholder sat at index 5, so notifyItemRemoved(5).
                int scrollPosition = rowsArrayList.size();
                recyclerViewAdapter.notifyItemRemoved(scrollPosition);
                int currentSize = scrollPosition;
                int nextLimit = currentSize + 3;

                // Starting at currentSize 5 with nextLimit 8, the loop runs while currentSize - 1
                // < 8, for 5, 6, 7 and 8, so it adds four copies of c.
                while (currentSize - 1 < nextLimit) {
                    rowsArrayList.add(c);
                    currentSize++;
                }

                // A full refresh, because four items were appended without a range notification.
                recyclerViewAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        }, 2000);
    }


    /**
     * Returns true so the options menu is shown, but adds no items to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (getIntent().getStringExtra("id") != null && item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Article request failure: shows the Volley error text in the article spinner, and its retry
     * calls fetch again with newsId.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        progressIndicator.onLoadError(error.toString(), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                fetch(newsId);
            }
        });

    }


    /**
     * Creates a banner ad in code and adds it to adLayout, full width with its own height.
     */
    public void adsMob(LinearLayout adLayout){
        //ADMob
        Log.v("CALL__", "response");
        AdView adView = new AdView(this);
        // LARGE_BANNER is the fixed size asked for; the container takes its height from the ad
        // view.
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adLayout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
