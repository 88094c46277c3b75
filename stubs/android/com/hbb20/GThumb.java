// Stand-in for com.hbb20.GThumb, which no registry serves: a round avatar that shows the first
// letter of a name on a colour derived from that name.
package com.hbb20;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class GThumb extends View {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initial = "";

    public GThumb(Context context) {
        this(context, null);
    }

    public GThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        letter.setColor(Color.WHITE);
        letter.setTextAlign(Paint.Align.CENTER);
        letter.setFakeBoldText(true);
        circle.setColor(Color.GRAY);
    }

    /**
     * This stub ignores imageUrl and only draws the initial on a colour taken from the name's
     * hash; the library shows the image at that URL.
     */
    public void loadThumbForName(String imageUrl, String name) {
        String trimmed = name == null ? "" : name.trim();
        initial = trimmed.isEmpty() ? "" : trimmed.substring(0, 1).toUpperCase(Locale.ROOT);
        float hue = (trimmed.hashCode() & 0x7fffffff) % 360;
        circle.setColor(Color.HSVToColor(new float[]{hue, 0.6f, 0.7f}));
        setContentDescription(initial);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circle);
        letter.setTextSize(radius);
        float baseline = getHeight() / 2f - (letter.descent() + letter.ascent()) / 2f;
        canvas.drawText(initial, getWidth() / 2f, baseline, letter);
    }
}
