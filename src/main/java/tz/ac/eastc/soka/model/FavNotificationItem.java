/*
 * Declares the contract for one notification category: an id, a display name and an on/off state.
 */
package tz.ac.eastc.soka.model;

public interface FavNotificationItem {

    String getCategoryId();
    void setCategoryId(String categoryId);

    String getCategoryName();
    void setCategoryName(String categoryName);

    boolean isChecked();
    void setChecked(boolean checked);

}
