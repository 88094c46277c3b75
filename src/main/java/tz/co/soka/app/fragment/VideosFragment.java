/*
 * Shows a paged list of videos for one category and opens a tapped video in the player activity.
 * onCreateView asks for the first page with no page parameter. onResponse reads currentPage,
 * totalPages and nextPage from the reply, then either builds the list through showFirstPage or
 * adds rows through appendPage. The scroll listener asks for nextPage when the user drags to the
 * bottom, and onErrorResponse rolls currentPage back and offers a retry of the same page. Both
 * page builders insert null rows as ad slots, and when a video was passed in, that video is left
 * out of every page.
 */
package tz.co.soka.app.fragment;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.YoutubeVideoPlayerActivity;
import tz.co.soka.app.adapter.NewsAdapter;
import tz.co.soka.app.model.AdsModel;
import tz.co.soka.app.model.NewsCategory;
import tz.co.soka.app.model.NewsItem;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

/**
 * The fragment is both the success and the error listener of every request it sends, so one pair
 * of callbacks serves the first page and later pages alike.
 */
public class VideosFragment extends Fragment implements Response.Listener<String>, Response.ErrorListener{

    private Context mContext;
    private NewsCategory category;
    private String mFrom;
    private ListView mLV;
    private StringRequest request;
    /**
     * These are the rows the adapter shows, null ad slots included. It stays null until
     * showFirstPage builds it, and appendPage grows the same list object afterwards.
     */
    private ArrayList<NewsItem> mItems;
    private TextView emptyView;
    private ProgressBar pg;
    private ProgressIndicator progressIndicator;
    private NewsAdapter adapter;
    private String mParam1;
    private NewsItem newsItem;
    private String mParam2;
    /**
     * currentPage is bumped by the scroll listener when a page is requested and then overwritten
     * by each reply. lastPage holds the reply's totalPages, and nextPage is the number the server
     * reports as coming next.
     */
    private int currentPage;
    private int lastPage;
    private int nextPage;
    private ArrayList<AdsModel> adsModels;
    private String comments;
    public static String TAG = "OME";

    public VideosFragment() {}

    /**
     * Puts the category, the caller tag and the optional current video into the arguments, so that
     * onCreate reads them back instead of relying on constructor fields.
     */
    public static VideosFragment newInstance(NewsCategory category, String from, NewsItem newsItem) {
        VideosFragment fragment = new VideosFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        args.putSerializable("param1", category);
        args.putSerializable("param2", newsItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = (NewsCategory) getArguments().getSerializable("param1");
            mFrom = getArguments().getString("from");
            // newsItem may be null. When it is set, onResponse drops that video from every page
            // and showFirstPage passes "videos" as the adapter's last argument.
            newsItem = (NewsItem) getArguments().getSerializable("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_news, container, false);
        mLV = view.findViewById(R.id.lv);
        pg = view.findViewById(R.id.pg);
        emptyView = view.findViewById(R.id.emptyView);
        progressIndicator = view.findViewById(R.id.pi);
        // Page 0 tells fetchCategoryNews to use the full-screen indicator and to leave the page
        // parameter off the URL.
        nextPage = 0;
        fetchCategoryNews(nextPage);
        implementScrollListener();
        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null rows are ad slots added by showFirstPage and appendPage, so tapping one opens nothing.
                if (parent.getItemAtPosition(position) == null) return;

                Intent i = new Intent(mContext, YoutubeVideoPlayerActivity.class);
                i.putExtra("video", (NewsItem)parent.getItemAtPosition(position));
                mContext.startActivity(i);
            }
        });
        return view;
    }

    /**
     * Builds the category URL for the given page and shows the matching spinner: the full-screen
     * indicator for page 0, the small pg bar for later pages. It then queues an authorized GET
     * whose reply goes to onResponse or onErrorResponse. category must already be set from the
     * arguments.
     */
    private void fetchCategoryNews(int pageToFetch) {
        String url;
        Log.v("Category_",category.getId());
        // Only later pages carry a page parameter, e.g. page 2 gives ".../<id>?page=2".
        if(pageToFetch == 0){
            progressIndicator.show();
            url = "https://app.example/"+category.getId();
        }
        else{
            pg.setVisibility(View.VISIBLE);
            url = "https://app.example/"+category.getId()+"?page="+pageToFetch;
        }


        Log.v("NEWS_URL",url);
        request = new StringRequest(Request.Method.GET, url, this, this){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String,String> map = new HashMap<>();
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String access_token = sharedPreferences.getString("tz.co.soka.app.prefs.access_token", null);
                map.put("Authorization","Bearer "+access_token);
                return map;
            }
        };
        // A 50-second timeout with zero retries means a slow or failed request goes straight to
        // onErrorResponse and is not sent again by the queue.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    @Override
    public void onResponse(String response) {
        Log.v("NEWS_RESP",response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getString("status").equals("ok")){

                // The currentPage sent by the server picks the branch below: 0 replaces the whole
                // list, and any other value, such as 2, appends to it.
                currentPage = Integer.parseInt(jsonObject.getString("currentPage"));
                lastPage = Integer.parseInt(jsonObject.getString("totalPages"));
                nextPage = Integer.parseInt(jsonObject.getString("nextPage"));
                ArrayList<NewsItem> items = new ArrayList<>();
                NewsItem item;
                // Each entry needs id, title, link and videoId. One missing key sends the whole
                // reply to the catch, and no rows from that page are added.
                for(int i = 0; i < jsonObject.getJSONArray("data").length(); i++){
                    JSONObject object = jsonObject.getJSONArray("data").getJSONObject(i);

                    // skip the video that is currently being played
                    if(newsItem != null)
                        if(newsItem.getVideoId().equals(object.getString("videoId"))) continue;

                    item = new NewsItem(
                            object.getString("id"),
                            object.getString("title"),
                            object.getString("link"),
                            object.getString("videoId")
                    );
                    items.add(item);
                }
                if(currentPage == 0) {
                    showFirstPage(items);
                    progressIndicator.hide();
                }
                else {
                    pg.setVisibility(View.GONE);
                    appendPage(items);
                }

                // When currentPage is 0, showFirstPage has already set mItems by this point. The
                // empty view then appears only if the first page held no items after filtering.
                if(items.size() <= 0 && mItems.size() <= 0) emptyView.setVisibility(View.VISIBLE);
            }
            else onErrorResponse(new VolleyError(response));
        } catch (JSONException e) {
            e.printStackTrace();
            // asking again would bring the same reply, so the message comes without a retry
            pg.setVisibility(View.GONE);
            progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), null);
        }
    }

    /**
     * Replaces both the list and the adapter. With 7 items the rows are i0 i1 i2 null i3 i4 i5
     * null i6, nine in all.
     */
    private void showFirstPage(ArrayList<NewsItem> items) {
        mItems = new ArrayList<>();

        // a null entry after every third item leaves a slot for an ad
        for(int i = 0; i < items.size(); i++) {
            if (i > 0 && i%3 == 0) mItems.add(null);
            mItems.add(items.get(i));
        }

        if(newsItem != null) adapter = new NewsAdapter(mContext, 0, mItems, "videos", "videos");
        else adapter = new NewsAdapter(mContext, 0, mItems, "videos", null);

        mLV.setAdapter(adapter);
    }

    /**
     * Adds a later page after a 5-second delay, posted to the calling thread's looper, and keeps
     * pg visible until then. The slot counter restarts for each page, so 4 new items add a b c
     * null d, and no null separates the old last row from the new first row.
     */
    private void appendPage(final ArrayList<NewsItem> items) {
        pg.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < items.size(); i++) {
                    if (i > 0 && i%3 == 0) mItems.add(null);
                    mItems.add(items.get(i));
                }

                // mItems is the same list object that showFirstPage gave the adapter, so the grown
                // list is passed back in here.
                adapter.refreshDataSet(mItems);
                pg.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * This is also reached from onResponse when status is not "ok". For example, if page 2 fails,
     * nextPage is still 2 from the previous reply, so currentPage becomes 1 and the retry asks for
     * page 2 again. If the first request fails, nextPage is 0, currentPage becomes -1 and the
     * retry asks for page 0.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // the failed page counts as not asked for, so reaching the end asks for it again
        currentPage = nextPage - 1;
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                fetchCategoryNews(nextPage);
            }
        });
    }

    /**
     * Only a touch drag sets this flag, so onScroll calls caused by layout or by appended rows do
     * not start a load on their own. It is cleared at each bottom hit.
     */
    boolean userScrolled = false;
    private void implementScrollListener() {
        mLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sum equals totalItemCount when the last row, ad slots included, is on
                // screen.
                if (userScrolled && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    userScrolled = false;
                    // With totalPages 3, the loads after the first request pages while currentPage
                    // is 0 and then 1. They stop once currentPage is 2, because 2+1 equals 3.
                    // currentPage equals nextPage from the moment that page is asked for until its reply
                    if(currentPage+1 != lastPage && currentPage < nextPage) {
                        currentPage++;
                        Log.v("PAGE",""+currentPage);
                        fetchCategoryNews(nextPage);
                    }
                }
            }
        });
    }

    /**
     * Logs the trim level by name and frees nothing.
     */
    public void onTrimMemory(int level) {
        Log.v(TAG, "onTrimMemory("+ level + ")");
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                Log.v(TAG, "TRIM_MEMORY_RUNNING_MODERATE");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                Log.v(TAG, "TRIM_MEMORY_BACKGROUND");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                Log.v(TAG, "TRIM_MEMORY_COMPLETE");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                Log.v(TAG, "TRIM_MEMORY_MODERATE");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                Log.v(TAG, "TRIM_MEMORY_RUNNING_LOW");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                Log.v(TAG, "TRIM_MEMORY_RUNNING_CRITICA");
                break;

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                Log.v(TAG, "TRIM_MEMORY_UI_HIDDEN");
                break;

            default:
                Log.v(TAG, "default");
                break;
        }
    }

    static Parcelable state;
}
