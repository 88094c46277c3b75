/*
 * Contract for an object whose checked flag can be read and set.
 */
package tz.co.soka.app.model;

public interface FavCategoryCheck {
    public boolean isChecked();
    public void setChecked(boolean checked);
}
