/*
 * Shows one news category as a paged list fed from the server. onCreateView asks for the first
 * page, and onResponse parses each reply into NewsItem objects; the first page replaces the list
 * and later pages are appended. A scroll listener asks for the next page when the user drags to
 * the bottom. The fields currentPage, nextPage and lastPage, set from each reply, decide whether
 * another request is allowed. Failed or non-ok replies go to onErrorResponse, which shows a retry
 * control that requests the same page again.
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
import tz.co.soka.app.activity.ReadNewsActivity;
import tz.co.soka.app.adapter.NewsAdapter;
import tz.co.soka.app.model.AdsModel;
import tz.co.soka.app.model.NewsCategory;
import tz.co.soka.app.model.NewsItem;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

public class CategoryNewsFragment extends Fragment implements Response.Listener<String>, Response.ErrorListener, ComponentCallbacks2 {
    private ArrayList<AdsModel> adsModels;
    private static final int ITEM_PER_AD = 4;
    static Parcelable state;
    public static String TAG = "OME";

    /**
     * Argument key for the news category shown by this fragment.
     */
    private static final String ARG_CATEGORY = "news_category";

    private NewsCategory category;
    private ListView mLV;
    private NewsAdapter adapter;
    private ProgressBar pg;
    private TextView emptyView;
    private String comments;
    private String url;
    /**
     * Rows given to the adapter: news items with null entries mixed in, created for the first page
     * and grown by appendPage.
     */
    private ArrayList<NewsItem> mItems;
    /**
     * Parsed from each ok reply: the page the server says it returned, its total page count and
     * the page to ask for next.
     */
    private int currentPage, lastPage, nextPage;
    int mVisibleThreshold = 5;
    int mCurrentPage = 0;
    int mPreviousTotal = 0;
    boolean mLoading = true;
    boolean mLastPage = false;
    private Context mContext;
    private String mFrom;
    private ProgressIndicator progressIndicator;
    private StringRequest request;

    /**
     * Returns a new instance of this fragment for the given category
     * and source.
     */
    public static CategoryNewsFragment newInstance(NewsCategory category, String from) {
        CategoryNewsFragment fragment = new CategoryNewsFragment();
        Bundle args = new Bundle();
        // Both arguments are read back in onCreate. fetchCategoryNews calls methods on category
        // and mFrom, so the fragment must be built here rather than by the empty constructor
        // alone.
        args.putString("from", from);
        args.putSerializable(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    public CategoryNewsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = (NewsCategory) getArguments().getSerializable(ARG_CATEGORY);
            mFrom = getArguments().getString("from");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for requests, shared preferences and starting ReadNewsActivity.
        this.mContext = context;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_news, container, false);

        mLV = rootView.findViewById(R.id.lv);
        pg = rootView.findViewById(R.id.pg);
        emptyView = rootView.findViewById(R.id.emptyView);
        progressIndicator = rootView.findViewById(R.id.pi);
        // The views must be found before this call, since fetchCategoryNews shows
        // progressIndicator for page 0 and the reply fills mLV.
        nextPage = 0;
        fetchCategoryNews(nextPage);
        implementScrollListener();
        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null rows are the spacer entries inserted every three items, so a tap on one
                // opens nothing.
                if (parent.getItemAtPosition(position) == null) return;
                Intent slideIntent = new Intent(mContext, ReadNewsActivity.class);
                slideIntent.putExtra("news", (NewsItem) parent.getItemAtPosition(position));
                mContext.startActivity(slideIntent);
            }
        });
        return rootView;
    }

    /**
     * Fills adsModels only when the reply status is success; any other status leaves adsModels as
     * it was. Network errors go to this fragment's onErrorResponse, the same handler the news
     * requests use.
     */
    private void fetchAds() {
        Log.v("LOADING_ADs", "IMEFIKA");
        progressIndicator.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://ads.newsportal.example/api/ads?filter[banner_type_id]=2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.v("ADS_PATH", response);
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("success")) {
                        adsModels = new ArrayList<>();
                        for (int i = 0; i < obj.getJSONArray("data").length(); i++) {
                            JSONObject index = obj.getJSONArray("data").getJSONObject(i);
                            AdsModel ads = new AdsModel(index.getString("path"), index.getString("link"), index.getString("id"));
                            adsModels.add(ads);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);

        // Each attempt waits 5000 ms, and Volley makes up to two retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance(mContext).addToRequestQue(stringRequest);
    }

    private void fetchCategoryNews(int pageToFetch) {
        Log.v("Category_", category.getId());
        String url;
        // Page 0 uses the full-screen progressIndicator and later pages the small pg bar. A source
        // of competition filters by competition id; otherwise the category id is appended directly
        // as the query string.
        if (pageToFetch == 0) {
            progressIndicator.show();
            url = "https://app.newsportal.example/news?" + category.getId();
            if (mFrom.equals("competition"))
                url = "https://app.newsportal.example/news?filter[competition_id]=" + category.getId();
        } else {
            pg.setVisibility(View.VISIBLE);
            url = "https://app.newsportal.example/news?" + category.getId() + "&page=" + pageToFetch;
            if (mFrom.equals("competition"))
                url = "https://app.newsportal.example/news?filter[competition_id]=" + category.getId() + "&page=" + pageToFetch;
        }
        Log.v("NEWS_URL", url);
        request = new StringRequest(Request.Method.GET, url, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley asks for headers when it sends the request, so the token is read from
                // preferences at send time, not when the request is built.
                SharedPreferences pref = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String token = pref.getString("tz.co.soka.app.prefs.access_token", null);
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };
        // A 50000 ms timeout with no retries, so a slow page fails once and goes straight to
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    @Override
    public void onResponse(String response) {
        Log.v("NEWS_RESP", response);
        try {
            JSONObject obj = new JSONObject(response);
            // Only status ok is parsed; any other status is passed to onErrorResponse as a
            // VolleyError carrying the raw reply.
            if (obj.getString("status").equals("ok")) {
                currentPage = Integer.parseInt(obj.getString("currentPage"));
                lastPage = Integer.parseInt(obj.getString("totalPages"));
                nextPage = Integer.parseInt(obj.getString("nextPage"));
                ArrayList<NewsItem> items = new ArrayList<>();
                int counter = obj.getJSONArray("data").length();
                for (int i = 0; i < counter; i++) {
                    JSONObject index = obj.getJSONArray("data").getJSONObject(i);
                    NewsItem item = new NewsItem(index.getString("id"), index.getString("title"), Constants.dateFormat(index.getString("created_at")));
                    item.setComments(index.getString("commentsCount"));
                    item.setViews(index.getString("viewsCount"));
                    if (index.getJSONArray("media").length() > 0)
                        item.setImage(index.getJSONArray("media").getJSONObject(0).getString("media"));
                    // The display flags belong to the whole reply, but they are copied into every
                    // item and saved in preferences as the string true or false.
                    if (obj.has("displayCommentsCount")) {
                        item.setDisplayCommentCount(obj.getBoolean("displayCommentsCount"));
                        mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.show_comments", String.valueOf(obj.getBoolean("displayCommentsCount"))).apply();
                    }
                    if (obj.has("displayViewsCount")) {
                        item.setDisplayViewsCount(obj.getBoolean("displayViewsCount"));
                        mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.show_views", String.valueOf(obj.getBoolean("displayViewsCount"))).apply();
                    }
                    items.add(item);
                }
                // A reply whose currentPage is 0 rebuilds the list and any other value appends, so
                // the server's numbering decides which path runs.
                if (currentPage == 0) {
                    showFirstPage(items);
                    progressIndicator.hide();
                } else {
                    pg.setVisibility(View.GONE);
                    appendPage(items);
                }
                // The empty view appears only when this page and the accumulated list are both
                // empty.
                if (items.size() <= 0 && mItems.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                onErrorResponse(new VolleyError(response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // asking again would bring the same reply, so the message comes without a retry
            pg.setVisibility(View.GONE);
            progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), null);
        }
    }

    private void appendPage(ArrayList<NewsItem> items) {
        pg.setVisibility(View.VISIBLE);
        // The new items join the list only after a 5000 ms delay, and pg stays visible until then.
        // The Handler runs the block on the thread that created it, which is the thread Volley
        // delivers replies on.
        int delayInMillis = 5000;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    // A null entry goes before items 3, 6, 9 and so on of each page, so 7 items
                    // become 9 rows. The count restarts with every page.
                    if (i > 0 && i % 3 == 0) {
                        mItems.add(null);
                    }
                    mItems.add(items.get(i));
                }
                adapter.refreshDataSet(mItems);
                pg.setVisibility(View.GONE);
            }
        }, delayInMillis);
    }

    /**
     * Builds a fresh list with the same null spacing as appendPage and a new adapter, replacing
     * whatever the list showed before.
     */
    private void showFirstPage(ArrayList<NewsItem> items) {
        mItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0 && i % 3 == 0) {
                mItems.add(null);
            }
            mItems.add(items.get(i));
        }
        adapter = new NewsAdapter(mContext, 0, mItems, "news", null);
        mLV.setAdapter(adapter);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // the failed page counts as not asked for, so reaching the end asks for it again
        currentPage = nextPage - 1;
        // The retry asks for nextPage, which still names the failed page because only ok replies
        // change it. For example, if page 3 fails, currentPage drops to 2 and retrying asks for
        // page 3 again.
        progressIndicator.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                fetchCategoryNews(nextPage);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setHasOptionsMenu(false);
        // Only the latest news request is held, so only that one is cancelled; Volley then
        // delivers no reply for it to this fragment.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        setHasOptionsMenu(false);
    }

    boolean userScrolled = false;

    private void implementScrollListener() {
        mLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // userScrolled marks a finger drag, so reaching the bottom through layout changes
                // alone never loads a page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bottom is reached when the last visible row is the last row. Clearing the
                // flag allows at most one request per drag.
                if (userScrolled && firstVisibleItem + visibleItemCount == totalItemCount) {
                    userScrolled = false;
                    // currentPage equals nextPage from the moment that page is asked for until its reply
                    if (currentPage + 1 >= lastPage || currentPage >= nextPage)
                        return;
                    // With currentPage 2, nextPage 3 and lastPage 5 the checks pass, currentPage
                    // becomes 3 and page 3 is requested. With currentPage 4 and lastPage 5 no
                    // request is made.
                    currentPage++;
                    Log.v("PAGE", "" + currentPage);
                    fetchCategoryNews(nextPage);
                }
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        Log.v(TAG, "onTrimMemory(" + level + ")");
        // Only logs the trim level by name; nothing is released at any level.
        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                Log.v(TAG, "TRIM_MEMORY_COMPLETE");
                break;

            case TRIM_MEMORY_MODERATE:
                Log.v(TAG, "TRIM_MEMORY_MODERATE");
                break;

            case TRIM_MEMORY_BACKGROUND:
                Log.v(TAG, "TRIM_MEMORY_BACKGROUND");
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                Log.v(TAG, "TRIM_MEMORY_UI_HIDDEN");
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                Log.v(TAG, "TRIM_MEMORY_RUNNING_CRITICA");
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                Log.v(TAG, "TRIM_MEMORY_RUNNING_LOW");
                break;

            case TRIM_MEMORY_RUNNING_MODERATE:
                Log.v(TAG, "TRIM_MEMORY_RUNNING_MODERATE");
                break;

            default:
                Log.v(TAG, "default");
                break;
        }
    }
}
