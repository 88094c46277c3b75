/*
 * Scroll view that also drags a separate sheet view once its content is scrolled to the bottom.
 * onTouchEvent moves the sheet with the finger, and on release snaps it open at this view's top or
 * closed at its bottom with a short slide. onLayout keeps a closed sheet parked below the visible
 * area. The sheet must be set before the first layout or touch, and a BottomSheetView sheet
 * forwards its intercepted drags back here through its virtual parent. Open and close are reported
 * to an optional listener.
 */
package tz.co.soka.app.widget.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.core.widget.NestedScrollView;

public class NestedScrollViewWithBottomSheet extends NestedScrollView {
    private View bottomSheetView;
    private int mLastMotionY,mBottomSheetClosedY;
    private boolean mIsDraggingBottomSheet = false;
    private boolean mBottomSheetIsShown = false;
    private onBottomSheetStateListener onBottomSheetStateListener;

    public NestedScrollViewWithBottomSheet(Context context) {
        super(context);
    }

    public NestedScrollViewWithBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollViewWithBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                || ev.getActionMasked() == MotionEvent.ACTION_DOWN) {

            // scrollRange is how far the content can scroll: a 2000px child in a 1000px view with
            // no padding gives 1000, and the view is at the bottom when scrollY equals that value.
            int scrollY = getScrollY();
            int scrollRange = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                scrollRange = Math.max(0,
                        child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
            }

            boolean isAtBottom =
                    scrollY == scrollRange;
            final int y = (int) ev.getY();


            // A drag starts on the first down or move that finds the sheet shown or the content at
            // its bottom, and it anchors at the current finger y.
            if ((mBottomSheetIsShown ||
                    isAtBottom) && !mIsDraggingBottomSheet) {
                mLastMotionY = y;
                mIsDraggingBottomSheet = true;
            }

            if (mIsDraggingBottomSheet) {
                // An upward finger movement makes deltaY positive and raises the sheet by the same
                // amount; pulling it below the closed position ends the drag and parks the sheet
                // there, and the event then scrolls the content instead.
                int deltaY = mLastMotionY - y;
                if (bottomSheetView.getY() - deltaY > mBottomSheetClosedY) {
                    mIsDraggingBottomSheet = false;
                    mBottomSheetIsShown = false;
                    bottomSheetView.setY(mBottomSheetClosedY);
                } else {
                    bottomSheetView.setY(bottomSheetView.getY() - deltaY);
                    mLastMotionY = y;
                    return true;
                }
            }

        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (mIsDraggingBottomSheet) {
                // The anchor is this view's vertical midpoint: top 0 and height 1000 give bottom
                // 1000 and anchor 500, so a sheet released at y=400 opens and one released at 600
                // closes.
                int anchorPoint = getBottom() - (getHeight() / 2);
                if (bottomSheetView.getY() <= anchorPoint) {
                    openBottomSheet();
                } else {
                    closeBottomSheet();
                }
                return true;
            }
        }

        // Every event not consumed above reaches this line, so an unhandled event always ends a
        // drag.
        mIsDraggingBottomSheet = false;
        return super.onTouchEvent(ev);
    }


    /**
     * Returns true when it closed an open sheet, so the caller can skip its usual back handling.
     */
    public boolean consumeBackPress() {

        if (mBottomSheetIsShown) {
            closeBottomSheet();
            return true;
        }
        return false;
    }


    /**
     * The sheet moves to its final Y at once, and the animation only draws it from the old offset
     * back to zero: at y=600 with bottom 1000, it starts 400px higher and slides down over 200ms.
     */
    private void closeBottomSheet() {
        float currentY = bottomSheetView.getY();
        float endY = getBottom();

        float change = currentY - endY;
        bottomSheetView.setY(getBottom());
        mBottomSheetIsShown = false;

        TranslateAnimation anim = new TranslateAnimation(0,0,change,0);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        bottomSheetView.startAnimation(anim);

        mIsDraggingBottomSheet = false;


        if (onBottomSheetStateListener!=null) {
            onBottomSheetStateListener.onClose();
        }
    }


    private void openBottomSheet() {
        float currentY = bottomSheetView.getY();
        float endY = getTop();

        float change = currentY - endY;
        bottomSheetView.setY(getTop());
        mBottomSheetIsShown = true;
        TranslateAnimation anim = new TranslateAnimation(0,0,change,0);
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        bottomSheetView.startAnimation(anim);

        mIsDraggingBottomSheet = false;
        if (onBottomSheetStateListener!=null) {
            onBottomSheetStateListener.onOpen();
        }
    }


    public void openBottomSheet(boolean scrollFirst) {
        if (scrollFirst) {
            fullScroll(View.FOCUS_BACKWARD);
        }
        openBottomSheet();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The closed Y is the sheet's laid-out top plus this view's height, which places it one
        // full view height below where the layout put it.
        mBottomSheetClosedY = (bottomSheetView.getTop() + b - t);
        if (!mBottomSheetIsShown) {
            bottomSheetView.setY(mBottomSheetClosedY);

        }
    }

    public View getBottomSheetView() {
        return bottomSheetView;
    }

    public void setBottomSheetView(View bottomSheetView) {
        this.bottomSheetView = bottomSheetView;


        if (bottomSheetView instanceof BottomSheetView){
            ((BottomSheetView)this.bottomSheetView).setVirtualParent(this);
        }
    }

    public NestedScrollViewWithBottomSheet.onBottomSheetStateListener getOnBottomSheetStateListener() {
        return onBottomSheetStateListener;
    }

    public void setOnBottomSheetStateListener(NestedScrollViewWithBottomSheet.onBottomSheetStateListener onBottomSheetStateListener) {
        this.onBottomSheetStateListener = onBottomSheetStateListener;
    }

    public interface onBottomSheetStateListener{
        void onOpen();
        void onClose();
    }
}
