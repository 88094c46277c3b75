package tz.co.soka.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.core.widget.NestedScrollView;

public class NestedScrollViewWithBottomSheet extends NestedScrollView {

    private View bottomSheetView;

    private boolean mIsDraggingBottomSheet = false;

    private boolean mBottomSheetIsShown = false;

    private int mLastMotionY;

    private int mBottomSheetClosedY;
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
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE || ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // check if scrolled to bottom
            boolean onBottom = getScrollY() == (getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop())) : 0);

            // get y coordinate of current touch position
            int y = (int) ev.getY();

            // if bottomSheet is show || scrollable view is scrolled to bottom
            if ((mBottomSheetIsShown || onBottom) && !mIsDraggingBottomSheet) {

                // initialize dragging
                mLastMotionY = y;
                mIsDraggingBottomSheet = true;
            }
            if (mIsDraggingBottomSheet) {
                // calculate delta
                int delta = mLastMotionY - y;

                // stop dragging once the sheet would go below its closed position
                if (bottomSheetView.getY() - delta > mBottomSheetClosedY) {
                    mIsDraggingBottomSheet = false;
                    mBottomSheetIsShown = false;
                    bottomSheetView.setY(mBottomSheetClosedY);
                } else {
                    // set the new bottomsheet view y coordinate
                    bottomSheetView.setY(bottomSheetView.getY() - delta);
                    // remember last motion y coordinate
                    mLastMotionY = y;

                    return true;
                }
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (mIsDraggingBottomSheet) {
                // calculate a middle point of view
                int anchorPoint = getBottom() - getHeight() / 2;

                if (bottomSheetView.getY() <= anchorPoint) {
                    openBottomSheet();
                } else {
                    closeBottomSheet();
                }
                // consume the release so the scroll view does not handle it
                return true;
            }
        }
        mIsDraggingBottomSheet = false;

        return super.onTouchEvent(ev);
    }

    public boolean consumeBackPress() {
        if (mBottomSheetIsShown) {
            closeBottomSheet();
            return true;
        }
        return false;
    }

    private void closeBottomSheet() {
        // calculate distance bottomSheet needs to move
        float moveDistance = bottomSheetView.getY() - getBottom();
        // set the new y coordinate of bottomSheet
        bottomSheetView.setY(getBottom());

        mBottomSheetIsShown = false;

        // create a short animation to nicely show the user the closing of bottomSheet
        TranslateAnimation transAnimation = new TranslateAnimation(0, 0, moveDistance, 0);
        transAnimation.setDuration(200);
        transAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        bottomSheetView.startAnimation(transAnimation);

        mIsDraggingBottomSheet = false;

        if (onBottomSheetStateListener != null) onBottomSheetStateListener.onClose();
    }

    private void openBottomSheet() {
        float moveDistance = bottomSheetView.getY() - getTop();
        bottomSheetView.setY(getTop());

        mBottomSheetIsShown = true;

        TranslateAnimation transAnimation = new TranslateAnimation(0, 0, moveDistance, 0);
        transAnimation.setDuration(200);
        transAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        bottomSheetView.startAnimation(transAnimation);

        mIsDraggingBottomSheet = false;

        if (onBottomSheetStateListener != null) onBottomSheetStateListener.onOpen();
    }

    public void openBottomSheet(boolean needsAnimation) {
        // scroll to top
        if (needsAnimation) fullScroll(View.FOCUS_BACKWARD);

        // open bottomSheet
        openBottomSheet();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // closed y coordinate of bottomSheet:
        // own height added to bottomSheet top
        mBottomSheetClosedY = b - t + bottomSheetView.getTop();

        // keep a closed bottomSheet pushed down after relayout
        if (!mBottomSheetIsShown) bottomSheetView.setY(mBottomSheetClosedY);
    }

    public View getBottomSheetView() {
        return bottomSheetView;
    }

    public void setBottomSheetView(View bottomSheetView) {
        this.bottomSheetView = bottomSheetView;

        if (this.bottomSheetView instanceof BottomSheetView) {
            ((BottomSheetView) this.bottomSheetView).setVirtualParent(this);
        }
    }

    public NestedScrollViewWithBottomSheet.onBottomSheetStateListener getOnBottomSheetStateListener() {
        return onBottomSheetStateListener;
    }

    public void setOnBottomSheetStateListener(NestedScrollViewWithBottomSheet.onBottomSheetStateListener onBottomSheetStateListener) {
        this.onBottomSheetStateListener = onBottomSheetStateListener;
    }

    public interface onBottomSheetStateListener {

        void onOpen();

        void onClose();
    }

}
