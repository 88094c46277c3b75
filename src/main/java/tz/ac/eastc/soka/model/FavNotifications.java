/*
 * Holds one favourite's header data (id, name, logo and one of four kinds), its on/off state and a
 * list of per-category notification items. The on/off state comes from the Switch it extends.
 * Items are appended one at a time through a chainable add method or replaced as a whole by the
 * setter. toJSON flattens the header, the state and every item into a single JSONObject with an
 * "items" array.
 */
package tz.ac.eastc.soka.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tz.co.soka.app.model.FavCategoryCheck;

/**
 * this is supposed to be parent for notification objects
 */
public class FavNotifications extends Switch implements FavCategoryCheck {

    /**
     * toJSON stores the constant itself, and JSONObject writes it out by its name, such as TEAM.
     */
    public enum TYPE{
        TEAM, PLAYER, COMPETITION, MATCH;
    }

    private String id;
    private String name;
    private String logo;
    private TYPE type;

    /**
     * Starts empty and is changed in place by addNotificationItem. The getter hands out this same
     * list, so a caller's edits show up in toJSON.
     */
    private ArrayList<FavNotificationItem> notificationItems = new ArrayList<>();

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
     * The fields are assigned first, and the state is then set on the Switch, so isChecked() in
     * toJSON reports the value passed here.
     */
    public FavNotifications(Context context, String id, String name, String logo, TYPE type, boolean checked){
        super(context);

        this.id = id;
        this.name = name;
        this.type = type;
        this.logo = logo;

        setChecked(checked);
    }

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

    public TYPE getType(){
        return type;
    }

    public void setType(TYPE type){
        this.type = type;
    }

    public ArrayList<FavNotificationItem> getNotificationItems() {
        return notificationItems;
    }

    public void setNotificationItems(ArrayList<FavNotificationItem> notificationItems) {
        this.notificationItems = notificationItems;
    }

    /**
     * Returns this so calls can chain: n.addNotificationItem(a).addNotificationItem(b) gives two
     * entries in "items", in that order.
     */
    public FavNotifications addNotificationItem(FavNotificationItem favNotificationItem){
        notificationItems.add(favNotificationItem);

        return this;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * On success the result looks like
     * {"id","name","logo","type","checked","items":[{"id","name","checked"},...]}. On a
     * JSONException the stack trace is printed and whatever was built so far is returned, which is
     * null if the first put chain failed.
     */
    public JSONObject toJSON(){
        JSONObject jsonObject = null;
        try {
            // Booleans are written as integers: a checked switch gives "checked":1 and an
            // unchecked one gives 0.
            jsonObject = new JSONObject()
                    .put("id", getHeaderId())
                    .put("name", getName())
                    .put("logo", getLogo())
                    .put("type", getType())
                    .put("checked", isChecked() ? 1 : 0);

            JSONArray notifierArray = new JSONArray();
            // Items are written in list order, each reduced to its category id, name and 1/0
            // state.
            for (int i = 0; i < getNotificationItems().size(); i++){

                JSONObject notifierObj = new JSONObject()
                        .put("id", getNotificationItems().get(i).getCategoryId())
                        .put("name", getNotificationItems().get(i).getCategoryName())
                        .put("checked", getNotificationItems().get(i).isChecked() ? 1 : 0);
                notifierArray.put(notifierObj);
            }
            jsonObject.put("items", notifierArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
