/*
 * A Switch widget that also serves as a notification-preference record. It carries an id, name,
 * logo and the TYPE of its subject (team, player, competition or match), plus a list of checkable
 * category items. The Switch's own checked state is the header's on/off value, and toJSON flattens
 * the header and its items into one JSONObject, writing each checked flag as 1 or 0.
 */
package tz.co.soka.app.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The isChecked and setChecked methods that FavCategoryCheck requires are satisfied by the ones
 * Switch already has, so no override is declared.
 */
public class FavNotifications extends Switch implements FavCategoryCheck {
    private String id;
    private String name;
    private TYPE type;
    private String logo;

    public FavNotifications(Context context) {
        super(context);
    }

    public FavNotifications(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavNotifications(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Initialized after super() returns in every constructor, so the item list is non-null unless
     * setNotificationItems replaces it.
     */
    private ArrayList<FavNotificationItem> notificationItems = new ArrayList<>();

    public FavNotifications(Context context, String id, String name, String logo, TYPE type, boolean checked) {
        super(context);
        this.id = id;
        this.name = name;
        this.type = type;
        this.logo = logo;
        setChecked(checked);
    }

    /**
     * Named getHeaderId because View.getId() already returns the int view id. Likewise
     * setId(String) overloads, and does not override, View.setId(int).
     */
    public String getHeaderId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public ArrayList<FavNotificationItem> getNotificationItems() {
        return notificationItems;
    }

    public void setNotificationItems(ArrayList<FavNotificationItem> notificationItems) {
        this.notificationItems = notificationItems;
    }

    /**
     * Returns this so that several items can be added in one chained expression.
     */
    public FavNotifications addNotificationItem(FavNotificationItem notificationItem) {
        this.notificationItems.add(notificationItem);
        return this;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public enum TYPE {
        TEAM,
        PLAYER,
        COMPETITION,
        MATCH
    }

    /**
     * On a JSONException the stack trace is printed. The result is null if the failure happened
     * while setting header fields, or a header object with no "items" key if it happened while
     * building an item.
     */
    public JSONObject toJSON() {
        JSONObject object = null;
        try {
            object = new JSONObject()
                    .put("id", this.getHeaderId())
                    .put("name", this.getName())
                    .put("logo", this.getLogo())
                    .put("type", this.getType())
                    .put("checked", this.isChecked() ? 1 : 0);

            JSONArray items = new JSONArray();

            for(int i = 0; i<this.getNotificationItems().size(); i++) {
                items.put(new JSONObject()
                        .put("id", this.getNotificationItems().get(i).getCategoryId())
                        .put("name", this.getNotificationItems().get(i).getCategoryName())
                        .put("checked",
                                this.getNotificationItems().get(i).isChecked() ?
                                1 : 0
                        )
                );
            }

            object.put("items", items);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return object;
    }
}
