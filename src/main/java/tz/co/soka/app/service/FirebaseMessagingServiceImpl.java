/*
 * Handles Firebase Cloud Messaging callbacks: new tokens are only logged, and each incoming
 * message becomes a system notification that opens SplashActivity with data-payload values as
 * extras. Each message gets its own intent action and notification id, so notifications stack
 * rather than replace one another. getBitmapfromUrl fetches an image over HTTP, and
 * sendRegistrationToServer sends a token through the request queue held by MySingleton.
 */
package tz.co.soka.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tz.co.soka.app.R;
import tz.co.soka.app.activity.SplashActivity;
import tz.co.soka.app.soka.Constants;
import tz.co.soka.app.utils.MySingleton;

public class FirebaseMessagingServiceImpl extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        // Only logs the refreshed token after the superclass handling.
        super.onNewToken(token);
        Log.v("ON_NEW_TOKEN", token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FIREBASE_NOTIFY", "From: " + remoteMessage.getFrom());

        // Logs the sender and the data map. The map is read below even when it is empty, and a
        // missing key reads as null.
        Log.d("FIREBASE_NOTIFY", "Data: " + remoteMessage.getData().toString());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FIREBASE_NOTIFY", "Message data payload: " + remoteMessage.getData());
        }


        // The title and text come from the notification payload, or from the data payload when the
        // message has none, while the extras handed to the activity come from the data payload.
        RemoteMessage.Notification payload = remoteMessage.getNotification();
        String notification_title = payload != null ? payload.getTitle() : remoteMessage.getData().get("title");
        String notification_body = payload != null ? payload.getBody() : remoteMessage.getData().get("body");

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        );
        // A unique action per message stops Intent.filterEquals from treating these intents as
        // equal. As a result each PendingIntent stays separate, and tapping an older notification
        // still delivers its own extras.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("from_bs_notification", true);
        intent.putExtra("type", remoteMessage.getData().get("type"));
        intent.putExtra("title", remoteMessage.getData().get("title"));
        intent.putExtra("body", remoteMessage.getData().get("body"));
        if(remoteMessage.getData().containsKey("item_id")) {
            intent.putExtra("item_id", remoteMessage.getData().get("item_id"));
        }
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating this
        // one. Because request code 0 is used for every message, the unique action is what keeps
        // them apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.soka_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notification_title)
                .setContentText(notification_body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .build();

        // The cast converts the millisecond time to int by keeping its low 32 bits, which can be
        // negative; for example 4294967301 becomes 5. Distinct milliseconds give distinct ids, so
        // a new notification does not replace an earlier one.
        notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notification);
    }

    /**
     * Appends the given path to a fixed HTTP host, fetches it on the calling thread and returns
     * the decoded bitmap. Any exception is printed and yields null, and BitmapFactory also returns
     * null for data it cannot decode.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL("http://api.sportsapp.example" + imageUrl);
            Log.d("IMAGE_URL", "http://api.sportsapp.example" + imageUrl );
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * The server reply and any error are only logged.
     */
    private void sendRegistrationToServer(final String token) {
        // The request is handed to the queue held by MySingleton, and the URL comes from
        // Constants.getServerUrl with an empty second argument.
        StringRequest stringRequest = new StringRequest(Constants.getServerUrl(this, ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TOKEN_SENT_RES", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            // Supplies the token as the only form parameter, named "token".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQue(stringRequest);

    }
}
