/*
 * A Switch widget that also carries a string id, name and logo. Its checked state is set by the
 * convenience constructor, and the remaining constructors mirror Switch's, as layout inflation
 * needs.
 */
package tz.co.soka.app.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class NotificationsHeader extends Switch {
    private String id;
    private String name;
    private String logo;

    public NotificationsHeader(Context context, String id, String name, String logo, boolean isChecked) {
        super(context);
        this.id = id;
        this.name = name;
        this.logo = logo;
        setChecked(isChecked);
    }

    public NotificationsHeader(Context context) {
        super(context);
    }

    public NotificationsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotificationsHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The string id is kept apart from View.getId(), which returns an int. setId(String) is an
     * overload, so View.setId(int) still sets the view id.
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
