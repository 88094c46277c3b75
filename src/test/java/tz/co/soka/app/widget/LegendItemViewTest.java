/*
 * Robolectric tests that measure and draw a LegendItemView with real rasterisation: one sizes it
 * from text and icon attributes and scans the drawn pixels to check that the text is centred
 * vertically; the other checks that each setter marks a laid-out, drawn item for redraw and that
 * changed text also asks for a new layout. The draw helper gives the item its measured size and
 * renders it to a bitmap, which clears the dirty state between the checks.
 */
package tz.co.soka.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tz.co.soka.app.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegendItemViewTest {
    /**
     * An unspecified spec lets the item choose its own size in both directions.
     */
    private static final int UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    @Test
    public void textTallerThanTheIconSetsTheHeightAnUnspecifiedWidthHoldsIconAndTextAndTheTextIsCentered() {
        // The 40 px text is taller than the 10 px icon, so the height must come from the text
        // line.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.description, "HHHH")
                .addAttribute(R.attr.descTextColor, "#000000")
                .addAttribute(R.attr.descTextSize, "40px")
                .addAttribute(R.attr.legendIconSize, "10px")
                .build();
        LegendItemView item = new LegendItemView(RuntimeEnvironment.getApplication(), attrs);
        item.measure(UNSPECIFIED, UNSPECIFIED);

        Paint paint = new Paint();
        paint.setTextSize(40);
        // The expected height is the font's line height, descent minus ascent, truncated to whole
        // pixels.
        assertEquals((int) (paint.descent() - paint.ascent()), item.getMeasuredHeight());
        // The expected width is the icon size, another 10 px, and the text width rounded up.
        assertEquals(10 + 10 + (int) Math.ceil(paint.measureText("HHHH")), item.getMeasuredWidth());

        // in a 100 px high item the capitals (the only thing drawn: there is no icon) sit in the middle
        item.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        Bitmap bitmap = draw(item);
        // Records the first and last rows that hold any non-transparent pixel; with no icon set,
        // these rows bound the drawn text.
        int top = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    if (top < 0) top = y;
                    bottom = y;
                }
            }
        }
        assertTrue("text drawn", top >= 0);
        // The middle of the inked rows must lie within 2 px of 50; for example, rows 36 to 63 give
        // (36 + 63 + 1) / 2 = 50.
        assertEquals("text from " + top + " to " + bottom, 100 / 2.0, (top + bottom + 1) / 2.0, 2.0);
    }

    @Test
    public void anItemOnScreenRedrawsForANewDescriptionIconOrColourAndMeasuresTheNewText() {
        LegendItemView item = new LegendItemView(RuntimeEnvironment.getApplication());
        item.measure(UNSPECIFIED, UNSPECIFIED);
        int width = item.getMeasuredWidth();
        // Drawing once first clears the dirty flag, so each later isDirty check reflects only the
        // setter just called.
        draw(item);

        item.setDescription("Promotion to the continental cup");
        assertTrue(item.isLayoutRequested());
        assertTrue(item.isDirty());
        item.measure(UNSPECIFIED, UNSPECIFIED);
        assertTrue(item.getMeasuredWidth() > width);
        draw(item);

        item.setDrawableColor(Color.RED);
        assertTrue(item.isDirty());
        draw(item);

        ColorDrawable icon = new ColorDrawable(Color.BLUE);
        item.setIcon(icon);
        assertTrue(item.isDirty());
        draw(item);
        // The draw resets the flag, so the dirty state seen after invalidateSelf can only come
        // from the icon's callback.
        assertFalse(item.isDirty());
        // an animated or changing icon asks the item to redraw through its callback
        icon.invalidateSelf();
        assertTrue(item.isDirty());
    }

    /** Lays the item out at its measured size and draws it, as a frame on screen does. */
    private static Bitmap draw(View item) {
        // Layout gives the view a non-zero size; Bitmap.createBitmap throws on a zero width or
        // height.
        item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(bitmap));
        return bitmap;
    }
}
