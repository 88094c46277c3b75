/*
 * Checks that ProgressIndicator starts hidden, shows an error message on load failure, and on
 * retry runs the listener while swapping the message for the wheel.
 */
package tz.co.soka.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tz.co.soka.app.R;

@RunWith(RobolectricTestRunner.class)
public class ProgressIndicatorTest {
    @Test
    public void loadErrorShowsTheMessageAndRetryRunsTheListenerBehindTheWheel() {
        ProgressIndicator pi = new ProgressIndicator(RuntimeEnvironment.getApplication());
        assertEquals(View.GONE, pi.getVisibility());
        // A one-element array serves as a flag the lambda can set, because a lambda can only
        // capture effectively final locals.
        final boolean[] retried = {false};
        pi.onLoadError("No connection", () -> retried[0] = true);
        TextView msg = pi.findViewById(R.id.tv_msg);
        assertEquals("No connection", msg.getText().toString());
        assertEquals(View.VISIBLE, pi.getVisibility());

        pi.findViewById(R.id.btn_retry).performClick();
        assertTrue(retried[0]);
        // After retry, the wheel is visible and the message is hidden.
        assertEquals(View.VISIBLE, pi.getRim().getVisibility());
        assertEquals(View.GONE, msg.getVisibility());
    }
}
