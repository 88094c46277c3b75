/*
 * Loads the list of competitions with one authorized GET and shows it in a list. onCreateView
 * starts the request, and onResponse turns each entry of data into a Competition and sets a fresh
 * adapter. onErrorResponse shows a message whose retry button repeats the request. The
 * competitions list is created in the constructor and cleared before each refill, so a repeated
 * reply replaces entries rather than adding duplicates.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.adapter.CompetitionsAdapter;
import tz.co.soka.app.model.Competition;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

public class competitionsFragment extends Fragment implements Response.ErrorListener, Response.Listener<String>{

    private Context mContext;
    private ArrayList<Competition> competitions;
    private TextView empty;
    private ListView mLv;
    private String mParam1;
    private String mParam2;
    private ProgressIndicator progressIndicator;

    public competitionsFragment() {
        competitions = new ArrayList<>();
    }

    public static competitionsFragment newInstance() {
        competitionsFragment fragment = new competitionsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Opts this fragment into options menu callbacks from its host.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competitions, container, false);
        mLv = view.findViewById(R.id.lv);
        progressIndicator = view.findViewById(R.id.pi);
        empty = view.findViewById(R.id.emptyView);
        fetchCompetitions();
        return view;
    }

    /**
     * Shows the indicator and queues the request. No retry policy is set here, so the queue's
     * default timeout and retry count apply.
     */
    private void fetchCompetitions() {
        progressIndicator.show();
        StringRequest request = new StringRequest(Request.Method.GET, "https://app.example/competitions", this, this){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> map = new HashMap<>();
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String access_token = sharedPreferences.getString("tz.co.soka.app.prefs.access_token", null);
                map.put("Authorization","Bearer "+access_token);
                return map;
            }
        };
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }

    /**
     * The retry listener calls fetchCompetitions again, which shows the indicator and sends a new
     * request.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        progressIndicator.onLoadError("Something went wrong, Probably there is no Internet!", new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                fetchCompetitions();
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("response", response);
        // The indicator is hidden before parsing. A reply whose status is not "ok", or that fails
        // to parse, therefore leaves whatever the list showed before, with no message.
        progressIndicator.hide();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            if(jsonObject.getString("status").equals("ok")) {
                JSONArray array = jsonObject.getJSONArray("data");
                JSONObject object;
                competitions.clear();
                // Each entry needs id, name, logo, type and abbr. One missing key ends parsing in
                // the catch after the list was already cleared, and no new adapter is set.
                for(int i = 0; i < array.length(); i++){
                    object = array.getJSONObject(i);
                    Competition competition = new Competition(
                            object.getString("id"),
                            object.getString("name"),
                            object.getString("logo"),
                            object.getString("type")
                    );
                    competition.setAbbr(object.getString("abbr"));
                    competitions.add(competition);
                }

                // A new adapter is built on every successful reply, over the same competitions
                // list object.
                mLv.setAdapter(new CompetitionsAdapter(
                        mContext,
                        R.layout.header_item_competition,
                        competitions
                ));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
