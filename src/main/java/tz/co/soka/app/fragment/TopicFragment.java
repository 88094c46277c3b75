/*
 * Loads a topic's leaderboards and shows the current user's rank, name and points above a ranked
 * list. The tag chosen in `newInstance` decides what is shown: "all_time" selects the all-time
 * rank, points and list, and any other tag selects the today figures. `onCreateView` binds the
 * views and sends the request, with the fragment itself as the Volley listener. `onResponse`
 * parses both leaderboards into `allTime` and `thisWeek` every time but shows only one. Any
 * failure offers a retry through `onErrorResponse`.
 */
package tz.co.soka.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import tz.co.soka.app.adapter.LeaderBoardRecyclerAdapter;
import tz.co.soka.app.adapter.MatchCommentAdapter;
import tz.co.soka.app.model.Comment;
import tz.co.soka.app.model.LeaderBoard;
import tz.co.soka.app.model.Topics;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;
import tz.co.soka.comments.model.User;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TopicFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TopicFragment extends Fragment implements Response.ErrorListener, Response.Listener<String>, MatchCommentAdapter.OnItemClickedListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Key for the tag. `onResponse` calls `tag.equals`, so the tag must be non-null.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * The topic whose id forms the request path.
     */
    private Topics mTopic;
    private Context mContext;
    private TextView empty;
    private TextView myRanking, myName,myPoints;
    private RecyclerView recyclerView;

    private EditText add_comment;
    private ImageView post_comment;
    private ListView listView;
    private TextView toa;
    /**
     * Reused for every parsed entry, so after a response it holds the last entry of the all-time
     * list.
     */
    private LeaderBoard board;
    private String tag;
    private ProgressIndicator pi;
    /**
     * Both lists are built from the same response, and the tag picks which one is shown.
     */
    private ArrayList<LeaderBoard> allTime;
    private ArrayList<LeaderBoard> thisWeek;

    public TopicFragment() {
        // Required empty public constructor
    }


    public static TopicFragment newInstance(Topics topic, String tag) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, topic);
        args.putString(ARG_PARAM2, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments `mTopic` and `tag` stay null, and both are needed later.
            mTopic = (Topics) getArguments().getSerializable(ARG_PARAM1);
            tag = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root must be a NestedScrollView, or this cast throws.
        NestedScrollView rootView = (NestedScrollView) inflater.inflate(R.layout.fragment_leaderboard_list, container, false);
       recyclerView = rootView.findViewById(R.id.recyclerview);
       myRanking = rootView.findViewById(R.id.myRanking);
       myName = rootView.findViewById(R.id.myName);
       myPoints = rootView.findViewById(R.id.myPoints);

        pi = rootView.findViewById(R.id.pi);

        // The leaderboards are requested each time the view is created.
        getLeaderboards();

        return rootView;
    }

    private void getLeaderboards() {
        pi.show();
        // The topic id is placed in the URL path. The token header is built at send time from
        // shared preferences.
        StringRequest request=new StringRequest(Request.Method.GET, "https://app.scores.example/topics/" + mTopic.getId() + "/leaderboards", this, this){
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferences prefs = mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String token = prefs.getString("tz.co.soka.app.prefs.access_token", null);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        MySingleton.getInstance(mContext).addToRequestQue(request);
    }
    private void setupRecyclerView(ArrayList<LeaderBoard> boards) {
        // A new layout manager and adapter are set on every successful response, replacing the
        // previous list.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new LeaderBoardRecyclerAdapter(mContext, boards));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Retry runs `getLeaderboards` again, which shows the indicator again.
        pi.onLoadError(mContext.getString(R.string.network_error_text), new ProgressIndicator.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                getLeaderboards();
            }
        });
    }

    @Override
    public void onResponse(String response) {
        Log.v("MATCH_ID_RES", response);
        try {
            JSONObject data = new JSONObject(response);

            // Both lists are recreated on each response, so a retry does not append entries to an
            // older result.
            allTime = new ArrayList<>();
            thisWeek=new ArrayList<>();

            // Only the exact value "all_time" selects the all-time rank and points. For example, a
            // tag of "today" or any other value shows the today figures.
            if (tag.equals("all_time")){
                myRanking.setText(data.getJSONObject("data").getString("allTimeRank"));
                myPoints.setText(data.getJSONObject("data").getString("allTImeUserPoints"));

            }else{
                myRanking.setText(data.getJSONObject("data").getString("todayRank"));
                myPoints.setText(data.getJSONObject("data").getString("todayUserPoints"));

            }
            // The displayed name comes from shared preferences, not from the response.
            myName.setText(mContext.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_name", null));

            // thisWeek collects the todayLeaderboard entries. allTime collects the
            // allTimeLeaderboard entries.
            for (int i = 0; i < data.getJSONObject("data").getJSONArray("todayLeaderboard").length(); i++) {
                // Each entry needs points and a user object with id and fname. The third `User`
                // argument is always null here.
                JSONObject points_leader_board = data.getJSONObject("data").getJSONArray("todayLeaderboard").getJSONObject(i);
                board = new LeaderBoard(points_leader_board.getString("points"));
                board.setUser(new User(
                        points_leader_board.getJSONObject("user").getString("id"),
                        points_leader_board.getJSONObject("user").getString("fname"),null));
                thisWeek.add(board);
            }
            for (int i = 0; i < data.getJSONObject("data").getJSONArray("allTimeLeaderboard").length(); i++) {
                JSONObject points_leader_board = data.getJSONObject("data").getJSONArray("allTimeLeaderboard").getJSONObject(i);
                board = new LeaderBoard(points_leader_board.getString("points"));
                board.setUser(new User(
                        points_leader_board.getJSONObject("user").getString("id"),
                        points_leader_board.getJSONObject("user").getString("fname"),null));
                allTime.add(board);
            }
            Log.v("TAG_",tag);
            // Uses the same tag test as above, so the header figures and the list always come from
            // the same period.
            if (tag.equals("all_time")) {
                setupRecyclerView(allTime);

            } else {
                setupRecyclerView(thisWeek);
            }
            // The indicator is hidden only after a full successful parse. A JSONException shows
            // the error with Retry instead.
            pi.hide();
        } catch (JSONException e) {
            // The text fields may already be updated when this runs. For example, if
            // `allTimeLeaderboard` is missing, the rank, points and name are already set, but no
            // list appears and Retry is shown.
            onErrorResponse(new VolleyError(e));
        }
    }


    @Override
    public void onCommentItemClicked(int position, Comment comment, View view) {

    }
}
