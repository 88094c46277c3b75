/*
 * Switch standing for one notification category. It holds the category id and name required by
 * FavNotificationItem, shows the name as its label, and gets 10dp padding on every side. The
 * four-argument constructor builds a ready item from an id, a name and a checked state.
 */
package tz.co.soka.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Switch;

import tz.co.soka.app.model.FavNotificationItem;
import tz.co.soka.app.utils.UnitsUtil;

public class SwitchNotificationCategory extends Switch implements FavNotificationItem {

    private final int PADDING_IN_DP = 10;
    private final int BOTTOM_LINE_THICKNESS = (int) UnitsUtil.dp2px(1,getContext());
    private String categoryId,categoryName;
    private Paint linePaint;

    public SwitchNotificationCategory(Context context) {
        super(context);
        init(context);
    }

    public SwitchNotificationCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchNotificationCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SwitchNotificationCategory(Context context, String categoryId, String categoryName, boolean isChecked) {
        super(context);
        init(context);
        setCategoryId(categoryId);
        setCategoryName(categoryName);
        setChecked(isChecked);
    }



    /**
     * Padding is given in dp and converted to pixels by UnitsUtil before use, because setPadding
     * takes pixels.
     */
    private void init(Context context){

        int paddingInPx = (int) UnitsUtil.dp2px(PADDING_IN_DP,context);
        setPadding(paddingInPx,paddingInPx,paddingInPx,paddingInPx);


        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public void setCategoryName(String categoryName) {
        // Keeps the visible label and the stored name in step; within this class, setting the name
        // is the only path that changes the label.
        setText(categoryName);
        this.categoryName = categoryName;
    }
}
