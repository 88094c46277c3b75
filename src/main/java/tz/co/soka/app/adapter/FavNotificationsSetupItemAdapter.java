/*
 * Lists the notification types a user can toggle for one team and remembers whether each row is
 * checked. The constructor reads the saved favorites JSON from the app's private
 * SharedPreferences. It marks a type checked when the favorites entry for this team lists a
 * subscribed notification with the same id. In getView, each checkbox listener unsubscribes the
 * matching Firebase Cloud Messaging topic when a saved type is unchecked, then records the new
 * state in picks. getPickedItems and getAllItems hand that state to the caller, and nothing here
 * writes the preferences back.
 */
package tz.co.soka.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.R;
import tz.co.soka.app.model.NotificationsChild;
import tz.co.soka.app.model.Team;

/**
 * Notification types for one team, each with a checkbox. picks holds one ItemPicked per object, in
 * the same order, so a picks index equals an adapter position.
 */
public class FavNotificationsSetupItemAdapter extends ArrayAdapter<NotificationsChild> {
    /**
     * Filled once in the constructor and never resized, so it stays aligned only while the caller
     * does not add objects to or remove them from the adapter.
     */
    private final ArrayList<ItemPicked> picks = new ArrayList<>();
    private final Team team;
    private final Context context;
    private boolean isVisible;

    public FavNotificationsSetupItemAdapter(@NonNull Context context, @LayoutRes int resource, Team team, @NonNull ArrayList<NotificationsChild> objects) {
        super(context, resource, objects);
        this.context = context;
        this.team = team;
        //getting favorites user
        SharedPreferences prefs = context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
        // Null when no favorites have been saved, and then every type starts unchecked.
        String user_fav = prefs.getString("tz.co.soka.app.prefs.user_favorites", null);



            // The favorites string is parsed again for each object. For 4 types and 3 saved teams
            // that is 4 parses and 12 team-id checks.
            for (int i = 0; i < objects.size(); i++) {
                ItemPicked itemPicked = new ItemPicked();
                itemPicked.setItem(objects.get(i));
                if (user_fav != null) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(user_fav);
                        Log.v("IMRFIKAMMMMMMM", user_fav);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // This is read before the team check, so an entry for any team that
                            // lacks subscribedNotifications throws a JSONException, which ends the
                            // scan for this object.
                            JSONArray subscribed = jsonArray.getJSONObject(j).getJSONArray("subscribedNotifications");
                            // Ids are compared with String.equals, so the saved team id must match
                            // team.getId() exactly, including case.
                            if (jsonArray.getJSONObject(j).getJSONObject("team").getString("id").equals(team.getId())) {
                                for (int k = 0; k < subscribed.length(); k++) {
                                    if (subscribed.getJSONObject(k).getString("id").equals(objects.get(i).getId())) {
                                        Log.v("IMRFIKAMMMMMMM", objects.get(i).getName());
                                        // Once set, the flag is never cleared here, so a repeated
                                        // entry for the same team or notification cannot uncheck
                                        // it.
                                        itemPicked.setPicked(true);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // The exception is only printed. The object keeps whatever picked state it
                        // had before the error and is still added below, so indexes stay aligned
                        // with the objects.
                        e.printStackTrace();
                    }


                }
                picks.add(itemPicked);
            }




    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View item = convertView;

        if(item  == null) {
            // With a null parent, the layout params on the root of notification_items are not
            // applied.
            item = LayoutInflater.from(context).inflate(R.layout.notification_items, null);
        }

        TextView textView = item.findViewById(R.id.child);
        // Rows read picks, not getItem, so picks must stay aligned with the list. The checkbox
        // listener is cleared before setChecked, so restoring a recycled row's state does not fire
        // the previous row's listener.
        textView.setText(picks.get(position).getItem().getName());

        ((CheckBox)item.findViewById(R.id.switch_button)).setOnCheckedChangeListener(null);
        ((CheckBox)item.findViewById(R.id.switch_button)).setChecked(picks.get(position).isPicked());



        ((CheckBox)item.findViewById(R.id.switch_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Preferences are read again on each toggle, so this sees the favorites as last
                // saved, not as the constructor loaded them.
                SharedPreferences prefs = context.getSharedPreferences("tz.co.soka.app.prefs", Context.MODE_PRIVATE);
                String user_fav = prefs.getString("tz.co.soka.app.prefs.user_favorites", null);

                // With no saved favorites, nothing is unsubscribed and only the checked state
                // below changes.
                if (user_fav != null) {
                    JSONArray jsonArray;
                    try {
                        Log.v("NOTIFICATION_TYPEEEEE", user_fav);
                        // The topic base is the team name with all whitespace removed and
                        // lowercased. For example, "Red Lions FC" becomes "redlionsfc", so its
                        // goals topic is "redlionsfc-goals".
                        String topic = team.getName().replaceAll("\\s","").toLowerCase();

                        jsonArray = new JSONArray(user_fav);
                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (jsonArray.getJSONObject(j).getJSONObject("team").getString("id").equals(team.getId())) {
                                JSONArray subscribed = jsonArray.getJSONObject(j).getJSONArray("subscribedNotifications");
                                for (int k = 0; k < subscribed.length(); k++) {

                                    JSONObject jsonObject = subscribed.getJSONObject(k);
                                    Log.v("NOTIFICATION_TYPEEEEE", jsonObject + "");
                                    // Only unchecking acts here, and this listener never
                                    // subscribes. Of the notifications saved for the team only
                                    // the toggled one (the same id) is unsubscribed. Names match
                                    // case-insensitively: "kick off&full time" maps to "-kick_off"
                                    // and "Linups" to "-linups".
                                    if (!jsonObject.getString("id").equals(picks.get(position).getItem().getId())) continue;
                                    if (jsonObject.getString("name").equalsIgnoreCase("kick off&full time")
                                            && !isChecked) {
                                        // unsubscribeFromTopic runs asynchronously. Its result is
                                        // only logged as Failed or Success, and the checkbox stays
                                        // unchecked even if the call failed.
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic + "-kick_off").addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                String msg = "";
                                                if (!task.isSuccessful()) {
                                                    msg = "Failed";
                                                } else {
                                                    msg = "Success";
                                                }
                                                Log.v("NOTIFICATION_TYPEEEEE", msg);
                                            }
                                        });
                                    } else if (jsonObject.getString("name").equalsIgnoreCase("goals")
                                            && !isChecked) {
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic + "-goals").addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                String msg = "";
                                                if (!task.isSuccessful()) {
                                                    msg = "Failed";
                                                } else {
                                                    msg = "Success";
                                                }
                                                Log.v("NOTIFICATION_TYPEEEEE", msg);
                                            }
                                        });
                                    }else if (jsonObject.getString("name").equalsIgnoreCase("Linups")
                                            && !isChecked) {
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic + "-linups").addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                String msg = "";
                                                if (!task.isSuccessful()) {
                                                    msg = "Failed";
                                                } else {
                                                    msg = "Success";
                                                }
                                                Log.v("NOTIFICATION_TYPEEEEE", msg);
                                            }
                                        });
                                    }  else if (jsonObject.getString("name").equalsIgnoreCase("news")
                                            && !isChecked) {
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic + "-news").addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                String msg = "";
                                                if (!task.isSuccessful()) {
                                                    msg = "Failed";
                                                } else {
                                                    msg = "Success";
                                                }
                                                Log.v("NOTIFICATION_TYPEEEEE", msg);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }



                // This runs for checks and unchecks alike, even when favorites are missing or fail
                // to parse, so picks always follows the checkbox and getPickedItems reports what
                // the user sees.
                picks.get(position).setPicked(isChecked);
            }
        });

        return item;
    }

    /**
     * Pairs a notification type with its checked flag. The no-argument constructor leaves the flag
     * false and the item null until setItem is called.
     */
    public static class ItemPicked {
        private boolean picked;
        private NotificationsChild item;

        public ItemPicked() {
        }

        public ItemPicked(NotificationsChild item, boolean picked) {
            this.picked = picked;
            this.item = item;
        }

        public boolean isPicked() {
            return picked;
        }

        public void setPicked(boolean picked) {
            this.picked = picked;
        }

        public NotificationsChild getItem() {
            return item;
        }

        public void setItem(NotificationsChild item) {
            this.item = item;
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it show up in the
     * rows after the next getView.
     */
    public ArrayList<ItemPicked> getAllItems() {
        return picks;
    }

    /**
     * Builds a new list of the checked types in adapter order, or an empty list when none are
     * checked. For example, picks [goals:true, news:false, linups:true] gives [goals, linups].
     */
    public ArrayList<NotificationsChild> getPickedItems() {
        ArrayList<NotificationsChild> items = new ArrayList<>();

        for (int i = 0; i < picks.size(); i++) {
            if(picks.get(i).isPicked()) {
                items.add(picks.get(i).getItem());
            }
        }

        return items;
    }
}
