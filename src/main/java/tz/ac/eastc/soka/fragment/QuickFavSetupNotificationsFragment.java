/*
 * Loads notification categories from the server and builds one row for each favourite team
 * supplied by the host, with one switch per category. Switches are pre-checked from the favourites
 * stored in shared preferences. On Next, the picks are saved to shared preferences and posted to
 * the server. A successful post then subscribes or unsubscribes Firebase Messaging topics built
 * from the same list, and the host is told through Callback.onComplete. The host must implement
 * Callback, because both the row build and the save read its team list; the shared request field
 * lets onDestroy cancel whichever request is current.
 */
package tz.ac.eastc.soka.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.ac.eastc.soka.R;
import tz.ac.eastc.soka.adapter.FavNotificationsSetupItemAdapter;
import tz.ac.eastc.soka.model.FavNotificationItem;
import tz.ac.eastc.soka.model.FavNotifications;
import tz.ac.eastc.soka.widget.SwitchNotificationCategory;
import tz.co.soka.app.model.Team;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;
import tz.co.soka.app.widget.ProgressIndicator;

public class QuickFavSetupNotificationsFragment extends Fragment implements
        Response.ErrorListener, Response.Listener<String>
{
    private ProgressIndicator progressIndicator;
    private ListView mLv;
    /**
     * Holds whichever Volley request was queued last, the category load or the submit, so
     * onDestroy can cancel only that one.
     */
    private StringRequest request;
    private Callback mCallback;
    private String oldSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_quick_fav_notifications_setup, container, false);

        progressIndicator = view.findViewById(R.id.pi);
        mLv = view.findViewById(R.id.lv);
        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The adapter is set only once getNotificatonItems has built the list; until then
                // Next does nothing.
                if (mLv.getAdapter() == null) return;
                // The rows come from the adapter that getNotificatonItems set, with the switch
                // states the user chose.
                ArrayList<FavNotifications> items = ((FavNotificationsSetupItemAdapter) mLv.getAdapter()).getAllItems();
                // get fav to json and submit
                jFavs = new JSONArray();
                // jFavs is kept in a field, not only passed to submit, because onResponse builds
                // topic names from it and the error retry posts it again.
                for (int i = 0; i < items.size(); i++)
                    jFavs.put(items.get(i).toJSON());

                oldSubscription= getActivity().getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_favorites", "nothing");

                // Written before the POST in the login's shape, which the drawer, the pickers and
                // MainActivity read. The list stays stored even if the POST fails.
                getActivity().getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).edit().putString("tz.co.soka.app.prefs.user_favorites", toSavedFavourites(items).toString()).apply();

                submit(jFavs);
            }
        });

        getNotificatonItems();
        return view;
    }

    /**
     * Rebuilt on each Next click; read by the submit retry and by onResponse. Null until the first
     * click.
     */
    private JSONArray jFavs;

    /**
     * Fetches the category list and builds the rows. It reruns on each retry after a network
     * error, and each run replaces request.
     */
    private void getNotificatonItems()
    {
        progressIndicator.show();
        String url = Constants.getServerUrl(getActivity(), "notification_items");
        request = new StringRequest(url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                progressIndicator.hide();
                try
                {
                    Log.v("NOTIFICATION_NEWS_", response);
                    JSONObject jObject = new JSONObject(response);
                    // Any reply other than "ok" returns quietly with the indicator hidden and no
                    // adapter set, so Next stays inert.
                    if (!jObject.getString("response").equals("ok")) return;

                    JSONArray categories = jObject.getJSONArray("items");
                    // Every row is a team row; the type is fixed here, not read from the reply.
                    FavNotifications.TYPE notifType = FavNotifications.TYPE.TEAM;

                    ArrayList<FavNotifications> notifItems = new ArrayList<>();

                    // Rows follow the host's favourite teams in order, which toSavedFavourites
                    // relies on when it pairs them by index. An empty team list gives an empty
                    // adapter.
                    ArrayList<Team> favs = mCallback.getFavTeams(Team.class);
                    // Read once per load; null when nothing was ever stored, which skips
                    // pre-checking entirely.
                    String jsonString = getActivity().getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_favorites", null);


                    for (int i = 0; i < favs.size(); i++)
                    {
                        FavNotifications f = new FavNotifications(getActivity(),
                                favs.get(i).getId(),
                                favs.get(i).getName(),
                                favs.get(i).getLogo(),
                                notifType, true);

                        // Each team gets its own switch objects, one per category, so a category
                        // can be on for one team and off for another.
                        for (int j = 0; j < categories.length(); j++)
                        {
                            JSONObject category = categories.getJSONObject(j);
                            SwitchNotificationCategory c = new SwitchNotificationCategory(getActivity());
                            c.setCategoryId(category.getString("id"));
                            c.setCategoryName(category.getString("name"));


                            // mark categories already chosen in the stored favourites
                            if (jsonString != null)
                            {
                                try
                                {
                                    // The stored string is parsed again for every team and
                                    // category pair.
                                    JSONArray jArray = new JSONArray(jsonString);

                                    for (int z = 0; z < jArray.length(); z++)
                                    {
                                        // Two stored shapes are handled. Entries with "team" match
                                        // by team.id and subscribedNotifications[].id against the category
                                        // id. Entries without it, of type "team", match by team
                                        // name and category name, and only where "checked" is 1.
                                        if (jArray.getJSONObject(z).has("team"))
                                        {
                                            JSONArray jNotifications = jArray.getJSONObject(z).getJSONArray("subscribedNotifications");
                                            for (int k = 0; k < jNotifications.length(); k++)
                                            {
                                                // Team ids compare as strings ignoring case,
                                                // category ids as ints. For example, a stored team
                                                // "12" with subscribedNotifications [{"id":3}]
                                                // checks category 3 only in team 12's row.
                                                if (jArray.getJSONObject(z).getJSONObject("team").getString("id").equalsIgnoreCase(favs.get(i).getId()))
                                                {

                                                    if (jNotifications.getJSONObject(k).getInt("id") == category.getInt("id"))
                                                    {
                                                        c.setChecked(true);
                                                    }
                                                }
                                            }
                                        } else
                                        {
                                            if (jArray.getJSONObject(z).getString("type").equalsIgnoreCase("team")
                                                    && !jArray.getJSONObject(z).has("team")){
                                            JSONArray items = jArray.getJSONObject(z).getJSONArray("items");
                                            for (int k = 0; k < items.length(); k++)
                                            {
                                                // Names match ignoring case. An item with checked 0
                                                // leaves the switch unchanged, so another matching
                                                // entry can still turn it on.
                                                if (jArray.getJSONObject(z).getString("name").equalsIgnoreCase(favs.get(i).getName()))
                                                {
                                                    if (items.getJSONObject(k).getString("name").equalsIgnoreCase(category.getString("name"))
                                                            && items.getJSONObject(k).getInt("checked") == 1)
                                                    {
                                                        c.setChecked(true);
                                                    }
                                                }
                                            }
                                        }


                                        }
                                    }


                                } catch (JSONException e)
                                {
                                    // A malformed stored value only skips pre-checking for this
                                    // switch; the switch is still added, unchecked.
                                    e.printStackTrace();
                                }
                            }


                            f.addNotificationItem(c);
                        }


                        notifItems.add(f);
                    }

                    // Setting the adapter is what makes Next act.
                    mLv.setAdapter(new FavNotificationsSetupItemAdapter(getActivity(), R.layout.fav_notification_options_item_layout, notifItems));


                } catch (JSONException e)
                {
                    // A malformed reply or a missing id or name ends the build with no adapter
                    // set. Only a short toast shows, with no retry offered.
                    e.printStackTrace();
                    progressIndicator.hide();
                    Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.v("error", error.toString());
                // Retry reruns the whole load with a fresh request.
                progressIndicator.onLoadError("Something went wrong, Probably there is no Internet!", new ProgressIndicator.OnLoadErrorListener()
                {
                    @Override
                    public void onRetry()
                    {
                        getNotificatonItems();
                    }
                });
            }
        });
        // Queued on the shared queue. The reply is handled later, so onCreateView returns before
        // any rows exist.
        MySingleton.getInstance(getActivity()).addToRequestQue(request);
    }

    /**
     * Posts the list as form fields. This fragment is both listener and error listener, so the
     * onResponse and onErrorResponse below handle only this post.
     */
    private void submit(final JSONArray jFavs)
    {
        progressIndicator.show();
        Log.v("NEWS_submit_fav", jFavs.toString());
        String url = Constants.getServerUrl(getActivity(), "record_user_favourites");
        // Stored in a field so onDestroy can cancel it, as the load request in getNotificatonItems.
        request = new StringRequest(Request.Method.POST, url, this, this)
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                // getParams runs when Volley builds the body, so the stored user id is read at
                // send time; it falls back to "0" when none is stored. favourites carries the
                // whole array as one JSON string.
                params.put("user_id", getActivity().getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE).getString("tz.co.soka.app.prefs.user_id", "0"));
                params.put("favourites", jFavs.toString());
                return params;
            }
        };


        MySingleton.getInstance(getActivity()).addToRequestQue(request);
    }

    /**
     * The picks as the login sends the favourites: [{"team":{id,name,abbr,logo},
     * "subscribedNotifications":[{id,name}]}], with only the checked categories. items follow the
     * host's teams in order.
     */
    private JSONArray toSavedFavourites(ArrayList<FavNotifications> items)
    {
        // items and teams are walked by the same index, so the host must return at least as many
        // teams as there are rows.
        ArrayList<Team> teams = mCallback.getFavTeams(Team.class);
        JSONArray saved = new JSONArray();
        try
        {
            for (int i = 0; i < items.size(); i++)
            {
                JSONArray subscribed = new JSONArray();
                // Only switched-on categories are kept. A team with none still gets an entry, with
                // an empty subscribedNotifications array.
                for (FavNotificationItem item : items.get(i).getNotificationItems())
                    if (item.isChecked())
                        subscribed.put(new JSONObject().put("id", item.getCategoryId()).put("name", item.getCategoryName()));
                JSONObject team = new JSONObject().put("id", teams.get(i).getId()).put("name", teams.get(i).getName())
                        .put("abbr", teams.get(i).getAbbr()).put("logo", teams.get(i).getLogo());
                saved.put(new JSONObject().put("team", team).put("subscribedNotifications", subscribed));
            }
        } catch (JSONException e)
        {
            // A JSON error stops the loop, and the entries built so far are returned.
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Handles submit failures only, since the load has its own listener. Retry posts the same
     * jFavs again without rewriting the stored favourites.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        Log.v("error", error.toString());
        progressIndicator.onLoadError("Something went wrong, Probably there is no Internet!", new ProgressIndicator.OnLoadErrorListener()
        {
            @Override
            public void onRetry()
            {
                submit(jFavs);
            }
        });
    }

    /**
     * Runs for any successful HTTP reply. The body is only logged, not checked, before topics
     * change and the host is told to finish.
     */
    @Override
    public void onResponse(String response)
    {
        Log.v("submit_fav", response);
        // Topics come from the list built at click time, not from the server reply. A missing
        // list skips subscribing but still completes.
        String jsonStringFavotite = jFavs.toString();
        if (jsonStringFavotite != null){
            try
            {
                JSONArray jArrayFavorite = new JSONArray(jsonStringFavotite);
                Log.v("submit_fav_",jsonStringFavotite);
                for(int j = 0; j < jArrayFavorite.length(); j++)
                {
                    // An all_news entry subscribes the single topic "news"; entries of other types
                    // change nothing.
                    if(jArrayFavorite.getJSONObject(j).getString("type").equalsIgnoreCase("all_news") ){
                        FirebaseMessaging.getInstance().subscribeToTopic("news");
                    }
                    else if(jArrayFavorite.getJSONObject(j).getString("type").equalsIgnoreCase("team") ){
                        JSONArray jArrayFavItem = jArrayFavorite.getJSONObject(j).getJSONArray("items");
                        for(int k = 0; k < jArrayFavItem.length(); k++)
                        {
                            JSONObject obj = jArrayFavItem.getJSONObject(k);

                            // Checked items subscribe; an unchecked item unsubscribes the same
                            // topic, so an alert switched off stops.
                            if(obj.getInt("checked") == 1){
                                if (obj.getString("name").equalsIgnoreCase("KICK OFF&FULL TIME")) {
                                    // The kick-off category uses a fixed suffix. For example, team
                                    // "Red Stars" with "KICK OFF&FULL TIME" checked gives topic
                                    // "redstars-kick_off".
                                    FirebaseMessaging.getInstance().subscribeToTopic(jArrayFavorite.getJSONObject(j).getString("name").replaceAll("\\s", "").toLowerCase()+ "-" +"kick_off");
                                }
                                else
                                {
                                    // Only the team name loses its spaces; the category name is
                                    // just lowercased, so "Red Stars" with "Goals" gives
                                    // "redstars-goals". Only this branch logs whether the
                                    // subscribe worked.
                                    FirebaseMessaging.getInstance().subscribeToTopic(jArrayFavorite.getJSONObject(j).getString("name").replaceAll("\\s", "").toLowerCase()+"-"+obj.getString("name").toLowerCase())
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    String msg = "Success";
                                                    if (!task.isSuccessful()) {
                                                        msg = "Failed";
                                                    }
                                                    Log.v("TAG", msg);
                                                }
                                            });
                                }
                            } else {
                                // Builds the same topic name as the subscribe branches, so
                                // switching a category off undoes its earlier subscribe.
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(jArrayFavorite.getJSONObject(j).getString("name").replaceAll("\\s", "").toLowerCase() + "-"
                                        + (obj.getString("name").equalsIgnoreCase("KICK OFF&FULL TIME") ? "kick_off" : obj.getString("name").toLowerCase()));
                            }

                        }

                    }

                }
            }
            catch (JSONException e)
            {
                // A JSON error stops the remaining topic changes, but onComplete below still runs.
                e.printStackTrace();
            }


        }


        // Called once per successful submit, whatever happened to the topics.
        mCallback.onComplete();
    }

    /**
     * Implemented by the host activity. getFavTeams supplies the teams whose rows are built and
     * saved, and is passed Team.class here. onComplete follows a successful save.
     */
    public interface Callback
    {
        void onComplete();

        ArrayList<Team> getFavTeams(Class<?> clazz);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Checked on attach, so a host without Callback fails at once rather than inside a
        // response handler.
        if (context instanceof Callback)
            mCallback = (Callback) context;
        else
            throw new RuntimeException(context.toString() + " must implement Callback");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A cancelled Volley request delivers no callbacks, so neither the load nor the submit
        // handler touches this fragment after it is destroyed.
        if (request != null) request.cancel();

    }
}
