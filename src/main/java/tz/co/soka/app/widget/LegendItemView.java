package tz.co.soka.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import tz.co.soka.app.R;
import tz.co.soka.app.utils.UnitsUtil;

/**
 * Draws one legend row: an icon square of drawableSize pixels at the top-left padding corner, with
 * the description text to its right.
 */
public class LegendItemView extends View {

    private String description = "Legend";
    private int mTextColor = Color.parseColor("#777777");
    private float mTextSize = 12;
    /**
     * Field initializers run after the View constructor, so getContext() is already set here. The
     * 28dp default is replaced when legendIconSize is set.
     */
    private int drawableSize = (int) UnitsUtil.dp2px(28, getContext());
    private float mTextWidth;
    private float mTextHeight;
    private TextPaint mTextPaint;
    private Drawable mIcon;

    public LegendItemView(Context context) {
        super(context);
        init(null, 0);
    }

    public LegendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public LegendItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.LegendItemView, defStyle, 0);
        // Keep the default text when no description attribute is set
        String desc = a.getString(R.styleable.LegendItemView_description);
        if (desc != null) {
            description = desc;
        }
        mTextColor = a.getColor(R.styleable.LegendItemView_descTextColor, mTextColor);
        mTextSize = a.getDimension(R.styleable.LegendItemView_descTextSize, mTextSize);
        // getDimension returns pixels, and the cast drops the fraction.
        drawableSize = (int) a.getDimension(R.styleable.LegendItemView_legendIconSize, drawableSize);

        if (a.hasValue(R.styleable.LegendItemView_legendIcon)) {
            mIcon = a.getDrawable(
                    R.styleable.LegendItemView_legendIcon);
            // The callback lets an animated or state-changing icon ask this view to redraw.
            mIcon.setCallback(this);
        }

        // Every attribute must be read before this point, because the TypedArray cannot be used
        // after recycle.
        a.recycle();

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements();
    }

    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        mTextWidth = mTextPaint.measureText(description);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // The line's height from ascent to descent serves as the text height for centering and
        // for onMeasure.
        mTextHeight = fontMetrics.descent - fontMetrics.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        // The text line is centered in the content height, 10 px to the right of the icon: its
        // baseline sits at paddingTop + (contentHeight + mTextHeight) / 2 - descent. For example,
        // contentHeight 40, mTextHeight 16 and descent 4 put the baseline 24 px below the top
        // padding.
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // draw text
        canvas.drawText(description, paddingLeft + drawableSize + 10, paddingTop +  (contentHeight + mTextHeight) / 2 - mTextPaint.descent(),mTextPaint);

        if (mIcon != null) {
            // The icon is pinned to the top-left padding corner rather than centered vertically.
            mIcon.setBounds(paddingLeft, paddingTop, paddingLeft + drawableSize, paddingTop + drawableSize);
            mIcon.draw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The height is the vertical padding plus the taller of icon and text. For example,
        // padding 8 + 8 and a 56 px icon give 72.
        int neededHeight = Math.max(getPaddingBottom() + getPaddingTop() + drawableSize, (int) (getPaddingBottom() + getPaddingTop() + mTextHeight));

        // AT_MOST uses the needed height but never more than the cap, EXACTLY keeps the parent's
        // size, and UNSPECIFIED uses the needed height. The width is the spec size, or under
        // UNSPECIFIED the padding, icon, gap and text.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            desiredHeight = Math.min(neededHeight, desiredHeight);
        } else if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            desiredHeight = neededHeight;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            desiredWidth = getPaddingLeft() + drawableSize + 10 + (int) Math.ceil(mTextWidth) + getPaddingRight();
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    public void setDescription(String description) {
        this.description = description;
        invalidateTextPaintAndMeasurements();
        requestLayout();
        invalidate();
    }

    public String getDescription() {
        return description;
    }

    public void setIcon(Drawable drawable) {
        mIcon = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        invalidate();
    }

    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the icon's invalidateSelf through the callback redraw this view.
        return who == mIcon || super.verifyDrawable(who);
    }

    public void setDrawableColor(@ColorInt int color){
        // This replaces any icon with a flat color filling the icon square.
        mIcon = new ColorDrawable(color);
        invalidate();
    }


}
