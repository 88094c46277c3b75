package tz.co.soka.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class BottomSheetView extends RelativeLayout {
    private int mLastMotionY = -1;
    private int mTouchSlop;
    private ViewGroup virtualParent;
    private boolean mShouldIntercept;

    public BottomSheetView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BottomSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BottomSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int delta;
        // initialize top child view scrollY
        final int topChildScrollY;
        // check if scrollable content inside bottom sheet has a child
        if (((ListView) findViewWithTag("scrollable")).getChildCount() > 0) {
            topChildScrollY = ((ListView) findViewWithTag("scrollable")).getChildAt(0).getTop() - findViewWithTag("scrollable").getPaddingTop();
        } else {
            topChildScrollY = 0;
        }

        // get y coordinate of touch
        final int y = (int) ev.getY();

        // decide what to do based on the type of motion event
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // if content scrolled to the top
                if (topChildScrollY == 0) {
                    // intercept when the finger moves down
                    delta = mLastMotionY - y;
                    mShouldIntercept = delta < 0;

                    return mShouldIntercept || super.onInterceptTouchEvent(ev);
                }

            default:

                mLastMotionY = -1;
                mShouldIntercept = false;
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // hand intercepted drags to the virtual parent so it can move the sheet, in the parent's
        // coordinates, which do not move with the sheet
        if (virtualParent != null && mShouldIntercept) {
            int[] parentOnScreen = new int[2];
            virtualParent.getLocationOnScreen(parentOnScreen);
            MotionEvent parentEvent = MotionEvent.obtain(event);
            parentEvent.setLocation(event.getRawX() - parentOnScreen[0], event.getRawY() - parentOnScreen[1]);
            virtualParent.onTouchEvent(parentEvent);
            parentEvent.recycle();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public ViewGroup getVirtualParent() {
        return virtualParent;
    }

    /**
     * Set real parent for intercepting event
     */
    public void setVirtualParent(ViewGroup virtualParent) {
        this.virtualParent = virtualParent;
    }
}
