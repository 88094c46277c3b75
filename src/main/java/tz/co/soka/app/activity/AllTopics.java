/*
 * Lists all topics. On creation it requests the topic list over HTTP through a shared Volley
 * queue, parses the JSON reply into the topics list and binds that list to the ListView. The
 * toolbar search box filters the same list as the user types and builds a new adapter each time. A
 * load error offers a retry that sends the request again. The activity itself acts as both the
 * success listener and the error listener for the request.
 */
package tz.co.soka.app.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.TopicsAdapter;
import tz.co.soka.app.model.Topics;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

public class AllTopics extends AppCompatActivity implements  Response.ErrorListener, Response.Listener<String> {

    private Toolbar toolbar;
    private ListView mLv;
    private ProgressIndicator progressIndicator;
    /**
     * This is the one list filled by onResponse and read by the search filter, so filtering always
     * works on the last loaded data.
     */
    private ArrayList<Topics> topics=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_topics);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLv=findViewById(R.id.lv);
        progressIndicator=findViewById(R.id.pi);

        // Loading starts once per creation, and after that only through the retry callback.
        fetchTopics();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_competitions, menu);

        SearchView mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // The search box is expanded as soon as the menu is built, so the filter is ready without
        // a tap.
        menu.findItem(R.id.action_search).expandActionView();

        mSearchView.setQueryHint("Search");
        // Hide the search hint icon, which SearchView does not expose
        try {
            // The hint icon is reached through reflection on a private field, then made fully
            // transparent and zero-sized. Any failure here is only printed, and the menu still
            // builds.
            Field field = SearchView.class.getDeclaredField("mSearchHintIcon");
            field.setAccessible(true);
            Drawable drawable = (Drawable) field.get(mSearchView);
            drawable.setAlpha(0);
            drawable.setBounds(0,0,0,0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Removes the search plate background so that the box blends into the toolbar.
        mSearchView.findViewById(androidx.appcompat.R.id.search_plate).setBackground(null);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                //Drop the focus from the search box
                mSearchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the full list instead of filtering.
                if(newText.isEmpty()){
                    mLv.setAdapter(new TopicsAdapter(AllTopics.this, R.layout.header_item_competition,topics));
                }else{
                    ArrayList<Topics> temp=new ArrayList<>();
                    for(int i=0; i<topics.size(); i++){
                        // The match is a case-insensitive substring test: the query "cup" matches
                        // a topic named "World Cup".
                        if (topics.get(i).getName().toLowerCase().contains(newText.toLowerCase())) {
                            temp.add(topics.get(i));
                        }
                    }
                    mLv.setAdapter(new TopicsAdapter(AllTopics.this, R.layout.header_item_competition, temp));
                }
                // Returning false leaves the SearchView to carry out its default handling after
                // the list has been filtered.
                return false;
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true consumes taps on the search item, so they go no further.
        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchTopics() {


        progressIndicator.show();
        // The same activity is passed as the success listener and as the error listener.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.sportsapp.example/topics",this, this) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                // The header is built each time Volley asks for it, using the token saved in
                // shared preferences. If no token is stored, string concatenation gives the text
                // "Bearer null".
                params.put("Authorization", "Bearer "+getSharedPreferences("tz.co.soka.app.prefs", MODE_PRIVATE).getString("tz.co.soka.app.prefs.access_token", null));
                return params;
            }};

        MySingleton.getInstance(AllTopics.this).addToRequestQue(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The retry callback calls fetchTopics again, which shows the progress indicator once more
        // before the new request.
        progressIndicator.onLoadError("Something went wrong, Probably there is no Internet!", new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                fetchTopics();
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("response", response);
        // The indicator is hidden before parsing, so it is gone even if the JSON proves malformed.
        progressIndicator.hide();

        try {
            JSONObject jo=new JSONObject(response);
            String status=jo.getString("status");
            // Any status other than "ok" leaves both the list and the adapter as they were.
            if(status.equals("ok")){
                JSONArray data=jo.getJSONObject("data").getJSONArray("allTopics");
                // Clearing first keeps a reload from adding the topics a second time.
                topics.clear();
                for(int i=0; i<data.length(); i++) {
                    JSONObject job= data.getJSONObject(i);
                    // getString throws if any of id, name or icon is missing. That ends the loop
                    // in the catch block, and the adapter is then not replaced.
                    Topics topic=new Topics(job.getString("id"), job.getString("name"), job.getString("icon"));
                    topics.add(topic);
                }

                mLv.setAdapter(new TopicsAdapter(AllTopics.this, R.layout.header_item_competition,topics));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
