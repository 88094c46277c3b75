/*
 * A Switch that stands for one notification category. It stores a category id and name, shows the
 * name as its label, and offers its checked state through the FavNotificationItem contract so that
 * a holder such as FavNotifications can serialise it. Every constructor runs init, which sets
 * uniform padding and prepares a light-gray paint.
 */
package tz.ac.eastc.soka.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Switch;

import tz.ac.eastc.soka.model.FavNotificationItem;
import tz.co.soka.app.utils.UnitsUtil;

public class SwitchNotificationCategory extends Switch implements FavNotificationItem {

    /** Default padding in dp*/
    private  final int PADDING_IN_DP = 10;
    /**
     * Field initialisers run after the Switch constructor returns, so getContext() already holds
     * the context at this point.
     */
    private final int BOTTOM_LINE_THICKNESS = (int)UnitsUtil.dp2px(1, getContext());

    private Paint linePaint;

    private String categoryId;
    private String categoryName;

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

    /**
     * init runs before the setters. Setting the name also writes the visible label, and setChecked
     * gives the initial state.
     */
    public SwitchNotificationCategory(Context context, String id, String name, boolean isChecked){
        super(context);
        init(context);

        setCategoryId(id);
        setCategoryName(name);

        setChecked(isChecked);
    }

    private void init(Context context){
        // The value derived from PADDING_IN_DP is applied to all four sides alike.
        int padding = (int)UnitsUtil.dp2px(PADDING_IN_DP, context);
        this.setPadding(padding, padding, padding, padding);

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
        // The label text and the stored name are always updated together, so the two never differ.
        this.setText(categoryName);

        this.categoryName = categoryName;
    }
}
