/*
 * Frame layout that inflates comment_input_layout into itself from each constructor, so however it
 * is created, Comments can find the input field and send button among its children.
 */
package tz.co.soka.comments.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tz.co.soka.comments.R;

public class TextBoxView extends FrameLayout {

    public TextBoxView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TextBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot set to true, the inflated views become children of this frame.
        LayoutInflater.from(getContext()).inflate(R.layout.comment_input_layout, this, true);
    }
}
