/*
 * Contract for a checkable category entry that carries an id and a display name.
 */
package tz.co.soka.app.model;

public interface FavNotificationItem {
    public void setCategoryId(String id);
    public String getCategoryId();
    public void setCategoryName(String name);
    public String getCategoryName();
    public boolean isChecked();
    public void setChecked(boolean checked);
}
