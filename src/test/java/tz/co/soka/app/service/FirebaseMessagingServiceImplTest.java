/*
 * Delivers messages directly to FirebaseMessagingServiceImpl through onMessageReceived and reads
 * the resulting notifications from Robolectric's NotificationManager shadow. One test follows a
 * notification tap through the splash screen to the match the message names. The other checks that
 * a message carrying only a data payload still gets its title and body from the data map.
 */
package tz.co.soka.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.Device;
import tz.co.soka.app.activity.MatchActivity;
import tz.co.soka.app.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceImplTest {
    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @Test
    public void aMessageIsNotifiedAndItsTapOpensTheSplashThatRoutesIt() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "match");
        data.put("item_id", "19");
        data.put("title", "Goal!");
        data.put("body", "Bahari United 1-0");
        Robolectric.setupService(FirebaseMessagingServiceImpl.class)
                .onMessageReceived(new RemoteMessage("/topics/bahariunited-goals", data, "Goal!", "Bahari United 1-0"));

        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Goal!", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bahari United 1-0", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The notification's content intent is a PendingIntent whose saved intent opens
        // SplashActivity rather than the match, so routing is left to the splash.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        // Running the device for two seconds lets the splash route the tap. The MatchActivity it
        // starts must get item_id "19" as its "id" extra.
        Device.run(2000);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("19", next.getStringExtra("id"));
    }

    @Test
    public void aMessageWithOnlyADataPayloadIsNotifiedWithItsTitleAndBody() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "news");
        data.put("item_id", "12");
        data.put("title", "Transfer news");
        data.put("body", "Bahari United sign a striker");
        Robolectric.setupService(FirebaseMessagingServiceImpl.class)
                .onMessageReceived(new RemoteMessage("/topics/general", data, null, null));

        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Transfer news", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bahari United sign a striker", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
