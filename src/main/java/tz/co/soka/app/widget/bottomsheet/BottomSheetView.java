/*
 * Sheet container that hands downward drags to a separate parent view. onInterceptTouchEvent takes
 * a gesture from its children when the list tagged scrollable has its first visible row at the top
 * and the finger moves down. onTouchEvent then forwards those events to the virtual parent,
 * translated into that parent's coordinates. The virtual parent is set from outside, for example
 * by NestedScrollViewWithBottomSheet.
 */
package tz.co.soka.app.widget.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class BottomSheetView extends RelativeLayout {

    private ViewGroup virtualParent;
    private int mTouchSlop;
    private int mLastMotionY = -1;
    private boolean mShouldIntercept;

    public BottomSheetView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.getTouchSlop();
    }

    public BottomSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.getTouchSlop();
    }

    public BottomSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.getTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int scrollY = 0;
        // scrollY is zero when the list's first visible row sits exactly at its top padding; a
        // child tagged scrollable must exist and be a ListView, or this line fails.
        if (((ListView)findViewWithTag("scrollable")).getChildCount()>0){

            scrollY = ((ListView)findViewWithTag("scrollable")).getChildAt(0).getTop() -
                    findViewWithTag("scrollable").getPaddingTop();
        }

        final int y = (int) event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastMotionY = y;
            return super.onInterceptTouchEvent(event);
        }

        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scrollY == 0) {
            // Move positions are compared with the ACTION_DOWN point, not with the previous move:
            // down at y=300 and a move to 320 gives 300-320=-20, so the drag is taken.
            mShouldIntercept = mLastMotionY - y < 0;
            return mShouldIntercept || super.onInterceptTouchEvent(event);
        } else {
            // Any other action, or a move while the list is scrolled, clears the stored position
            // and stops forwarding.
            mLastMotionY = -1;
            mShouldIntercept = false;
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After interception, events go to the virtual parent, which moves the sheet, in the
        // parent's coordinates, which do not move with the sheet.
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

    public void setVirtualParent(ViewGroup virtualParent) {
        this.virtualParent = virtualParent;
    }
}
