/*
 * Loads a team list from the server into a pickable list. When Next is pressed, the picked teams
 * go to the host activity through Callback. A failed load, or a reply that does not parse, puts a
 * retry on the progress indicator that fetches again. The host must implement Callback, and
 * onDestroy cancels a load still in flight.
 */
package tz.ac.eastc.soka.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tz.ac.eastc.soka.R;
import tz.ac.eastc.soka.adapter.TeamPickerAdapter;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

public class QuickFavSetupPickTeamFragment extends Fragment implements Response.ErrorListener, Response.Listener<String>
{

    private ProgressIndicator progressIndicator;
    private ListView mLv;
    /**
     * Only the latest load is tracked; each retry replaces it.
     */
    private StringRequest request;

    private Callback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_quick_fav_setup, container, false);
        progressIndicator = view.findViewById(R.id.pi);
        mLv = view.findViewById(R.id.lv);
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Next is ignored until the team list has loaded; whatever the adapter reports as
                // picked goes to the host as is.
                if (mLv.getAdapter() != null)
                {
                    ArrayList<Team> picked = ((TeamPickerAdapter) mLv.getAdapter()).getPickedTeams();
                    mCallback.onTeamsPickNextClicked(picked);
                }
            }
        });
        fetchTeams();
        return view;
    }

    private void fetchTeams()
    {
        progressIndicator.show();
        String url = Constants.getServerUrl(getActivity(), "teams/1");
        //DO NOT USE PARAMS, JUST THE GENERIC URL
        Log.v("URL", url);
        // This fragment serves as both the success and the error listener.
        request = new StringRequest(url, this, this);
        MySingleton.getInstance(getActivity()).addToRequestQue(request);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        Log.v("error", error.toString());
        progressIndicator.onLoadError("Something went wrong, Probably there is no Internet!", new ProgressIndicator.OnLoadErrorListener()
        {
            @Override
            public void onRetry()
            {
                fetchTeams();
            }
        });

    }

    @Override
    public void onResponse(String response)
    {
        Log.v("response", response);
        try
        {
            ArrayList<Team> teams = new ArrayList<>();

            JSONObject jo = new JSONObject(response);
            // Each team needs id, name and logo, or the whole list fails. abbr may be absent and
            // then comes through optString as an empty string.
            for (int i = 0; i < jo.getJSONArray("teams").length(); i++)
            {
                JSONObject jObject = jo.getJSONArray("teams").getJSONObject(i);
                Team team = new Team(jObject.getString("id"),
                        jObject.getString("name"),
                        jObject.optString("abbr"),
                        jObject.getString("logo"));
                teams.add(team);
            }


            mLv.setAdapter(new TeamPickerAdapter(getActivity(), R.layout.team_item_layout, teams));
            // The indicator hides only after the rows are set; on failure it shows the error state
            // instead.
            progressIndicator.hide();

        } catch (JSONException e)
        {
            e.printStackTrace();
            // a list that does not parse offers the same retry as a failed load
            onErrorResponse(new VolleyError(e));
        }

    }


    public interface Callback
    {
        /**
         * Receives the teams chosen on Next; what follows is up to the host.
         */
        void onTeamsPickNextClicked(ArrayList<Team> teams);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Checked on attach, so a host without Callback fails at once instead of on the first Next
        // click.
        if (context instanceof Callback)
            mCallback = (Callback) context;
        else
            throw new RuntimeException(context.toString() + " must implement Callback");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops the response from reaching onResponse after the view is gone.
        if (request != null) request.cancel();
    }
}
