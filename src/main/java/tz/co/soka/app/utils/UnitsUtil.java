package tz.co.soka.app.utils;

import android.content.Context;

public class UnitsUtil {

    /**
     * Density-independent pixels to pixels on this screen.
     */
    public static float dp2px(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
