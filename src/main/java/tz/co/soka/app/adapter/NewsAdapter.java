/*
 * Fills a news or video list in which null entries stand for ad slots. A null item gets a layout
 * holding a newly built banner ad, and any other item gets a news row. Unless showIn is "videos",
 * position 0 uses the larger news_item layout and later positions use the small one; with "videos"
 * every item row is small. The from value switches between news rows and video rows. News rows
 * load the item's image path from the API host and may show view and comment counts. Video rows
 * hide the counts and the date and load a YouTube thumbnail built from the video id.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import tz.co.soka.app.R;
import tz.co.soka.app.model.NewsItem;
import tz.co.soka.app.soka.Constants;

public class NewsAdapter extends ArrayAdapter<NewsItem> {
    private static final int LIST_AD_DELTA = 4;
    private static final int CONTENT = 0;
    private static final int AD = 1;
    /**
     * Holds the item of the most recent getView call and is overwritten on each bind.
     */
    private NewsItem newsItem;
    public ArrayList<NewsItem> items;
    private Context context;
    /**
     * Compared with "news" in getView, so it must be non-null.
     */
    private String from;
    private String showIn;
    private ImageView viewsIcon, commentsIcon;

    public NewsAdapter(Context context, int resource, ArrayList<NewsItem> items, String from, String showIn) {
        super(context, resource, items);

        this.context = context;
        this.items = items;
        this.from = from;
        this.showIn = showIn;
    }

    @Override
    public int getCount() {
        // Reads the field instead of the superclass list, so a list set through refreshDataSet is
        // the one the view counts and shows.
        return items.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;

        // A new row is inflated on every call and convertView is ignored, so an ad row is never
        // reused as a news row or the other way round.
        if (items.get(position) == null) {
            row = LayoutInflater.from(context).inflate(R.layout.admob_layout, null);

            //Ads
            LinearLayout adView = row.findViewById(R.id.adView);

            adsMob(adView);
        } else {
            newsItem = items.get(position);

            if (showIn != null && showIn.equals("videos")) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.news_item_small, parent, false);
            } else {
                if (position == 0) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.news_item, parent, false);
                } else {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.news_item_small, parent, false);
                }
            }

            viewsIcon = row.findViewById(R.id.iv_news_views);
            commentsIcon = row.findViewById(R.id.iv_news_comments);

            TextView date = row.findViewById(R.id.tv_news_date);
            TextView views = row.findViewById(R.id.tv_news_views);
            TextView comments = row.findViewById(R.id.tv_news_comments);

            ((TextView) row.findViewById(R.id.tv_news_title)).setText(newsItem.getTitle());

            if (from.equals("news")) {
                row.findViewById(R.id.playIcon).setVisibility(View.GONE);
                // The comment and view counters are only switched to visible here. Otherwise they
                // keep the visibility set in the layout, since the row is freshly inflated on
                // every call.
                if (newsItem.isDisplayCommentCount()) {
                    row.findViewById(R.id.iv_news_comments).setVisibility(View.VISIBLE);
                    comments.setVisibility(View.VISIBLE);
                }
                if (newsItem.isDisplayViewsCount()) {
                    row.findViewById(R.id.iv_news_views).setVisibility(View.VISIBLE);
                    views.setVisibility(View.VISIBLE);
                }

                date.setText(Constants.nicefy(newsItem.getDate()));
                views.setText(newsItem.getViews());
                comments.setText(newsItem.getComments());
                Picasso.get().load("http://api.scores.example" + newsItem.getImage()).into((ImageView) row.findViewById(R.id.iv_news_image));
            } else {
                row.findViewById(R.id.iv_news_comments).setVisibility(View.GONE);
                row.findViewById(R.id.iv_news_views).setVisibility(View.GONE);
                views.setVisibility(View.GONE);
                comments.setVisibility(View.GONE);
                date.setVisibility(View.GONE);

                row.findViewById(R.id.playIcon).setVisibility(View.VISIBLE);
                if (newsItem.getDate() != null) {
                    date.setText(Constants.nicefy(newsItem.getDate()));
                }
                String imageurl = "http://img.youtube.com/vi/" + newsItem.getVideoId() + "/0.jpg";
                Picasso.get().load(imageurl).into((ImageView) row.findViewById(R.id.iv_news_image));
            }
        }
        return row;
    }

    /**
     * Replaces the list that the count, the items and getView read from, then asks the view to
     * redraw.
     */
    public void refreshDataSet(ArrayList<NewsItem> newsItems) {
        this.items = newsItems;
        notifyDataSetChanged();
    }

    /**
     * Adds a LARGE_BANNER ad view that fills the width of the given container and starts loading
     * an ad into it. Each call creates a new AdView.
     */
    public void adsMob(LinearLayout view) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.addView(adView, params);
    }

}
