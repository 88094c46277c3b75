/*
 * Full-area overlay that shows either a spinning progress wheel, an error with retry and cancel
 * buttons, or a no-items or success message with only cancel. Each show method makes the whole
 * container visible before switching its children, while hide and the cancel button set it gone.
 * onLoadError connects the retry button to a caller's listener, which returns the overlay to the
 * spinner before calling back. While visible, it consumes every touch.
 */
package tz.co.soka.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import tz.co.soka.app.R;

public class ProgressIndicator extends FrameLayout {


    private View retryBtn,cancelBtn;
    private TextView msgTv;
    private ProgressWheel progressBar;

    public ProgressIndicator(Context context) {
        super(context);
        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Inflation must come first, because the lookups below find the children by id inside this
     * view; the overlay then starts hidden until a show method is called.
     */
    private void init()  {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_indicator, this, true);
        retryBtn = findViewById(R.id.btn_retry);
        cancelBtn = findViewById(R.id.btn_cancel);
        msgTv = findViewById(R.id.tv_msg);
        progressBar = findViewById(R.id.wheel_progress_bar);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        hide();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void show() {
        setVisibility(VISIBLE);
        showProgressBar();
    }
    private void showProgressBar(){
        msgTv.setVisibility(GONE);
        retryBtn.setVisibility(GONE);
        cancelBtn.setVisibility(GONE);

        progressBar.setVisibility(VISIBLE);
    }

    public void showErrorMsg(String msg){
        setVisibility(VISIBLE);
        retryBtn.setVisibility(VISIBLE);
        cancelBtn.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);

        msgTv.setVisibility(VISIBLE);
        msgTv.setText(msg);
    }

    public void showNoItemsMsg(String msg){
        setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the retry button's space, so the message and cancel
        // button stay where they sit in the error state.
        retryBtn.setVisibility(INVISIBLE);
        cancelBtn.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);

        msgTv.setVisibility(VISIBLE);
        msgTv.setText(msg);
    }

    public void showSuccessMsg(String msg){
        setVisibility(VISIBLE);
        retryBtn.setVisibility(INVISIBLE);
        cancelBtn.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);

        msgTv.setVisibility(VISIBLE);
        msgTv.setText(msg);
    }

    public void hide(){
        setVisibility(GONE);
    }
    /**
     * With a null listener the retry button is removed entirely; otherwise each call replaces the
     * previous retry click handler.
     */
    public void onLoadError(String errMsg, final OnLoadErrorListener listener){
        showErrorMsg(errMsg);

        if(listener ==null){
            retryBtn.setVisibility(GONE);
            return;
        }

        retryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back to the spinner before onRetry means a listener that reports a new
                // error synchronously still ends in the error state.
                showProgressBar();
                listener.onRetry();
            }
        });
    }
    public interface OnLoadErrorListener{
        void onRetry();
    }

    public ProgressWheel getRim() {
        return progressBar;
    }

    /**
     * Tints the wheel, message and retry icon alike; the retry view must be an ImageView in the
     * layout or the cast throws.
     */
    public void setDominantColor(int color){
        progressBar.setLinearProgress(true);
        progressBar.setBarColor(color);
        msgTv.setTextColor(color);
        ((ImageView)retryBtn).setColorFilter(color);
    }

    /**
     * Returning true for every event stops touches from passing through to content below while the
     * overlay is visible.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
