/*
 * Turns Firebase Cloud Messaging messages that carry a notification payload into a local
 * high-priority notification that opens MainActivity. Such a notification can include an image
 * that Glide fetches before posting. When Firebase issues a new registration token, the token is
 * POSTed to the API's /fcm_token endpoint with the bearer token stored in the "configuration"
 * preferences, the same store ContactUsActivity reads. Every post goes through showNotification,
 * which makes sure the "default_channel" channel exists before notify.
 */
package com.gallerel.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = "FCMService";

    /**
     * Loaded in onNewToken and read only by sendRegistrationToServer, so it must be set before
     * that call.
     */
    private SharedPreferences userFile;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Notification Received.");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            // The image Uri is turned into a String, or null when absent, so sendNotification can
            // test it for null and empty.
            String imageUrl = remoteMessage.getNotification().getImageUrl() != null ? remoteMessage.getNotification().getImageUrl().toString() : null;

            sendNotification(title, body, imageUrl);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Must come before sendRegistrationToServer, which reads userFile without loading it.
        userFile = getSharedPreferences("configuration", MODE_PRIVATE);
        sendRegistrationToServer(token);
    }

    private void sendNotification(String title, String body, String imageUrl) {
        Intent intent = new Intent(this, MainActivity.class);
        // Activities above an existing MainActivity are finished when the notification is tapped.
        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add FLAG_IMMUTABLE to make the PendingIntent read-only
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The builder's sound applies only below API 26. On newer devices the channel's own
        // raw-resource sound set in createNotificationChannel is used instead.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build the notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default_channel")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body)); // Style to show full text

        // An empty image URL is treated like a missing one, and the notification is posted without
        // Glide.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // If imageUrl is provided in notification, show it as a big picture
            loadNotificationImage(notificationBuilder, imageUrl);
        } else {
            // Otherwise, show the notification without an image
            showNotification(notificationBuilder);
        }
    }

    /**
     * Loading is asynchronous. If the image fails to load, the notification is posted without it.
     */
    private void loadNotificationImage(NotificationCompat.Builder notificationBuilder, String imageUrl) {
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // BigPictureStyle replaces the BigTextStyle set in sendNotification, so
                        // with an image the expanded view shows the picture instead of the full
                        // body text.
                        notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource));
                        showNotification(notificationBuilder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        showNotification(notificationBuilder);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void showNotification(NotificationCompat.Builder notificationBuilder) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every post. Android keeps an existing channel's sound and importance after first
        // creation, so changes made here reach only devices that don't have the channel yet.
        createNotificationChannel(notificationManager);
        // A fixed id of 0 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void createNotificationChannel(NotificationManager notificationManager) {
        // Create the NotificationChannel only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must equal the channel id given to the Builder in sendNotification. Otherwise the
            // notification has no channel on API 26+.
            String channelId = "default_channel";
            String channelName = "Default Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("Channel for default notifications");
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);

            // Set sound for the channel
            channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification),
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());

            // The channel sound points at the app's raw "notification" resource through an
            // android.resource URI built from the package name.
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void sendRegistrationToServer(String token) {
        // Without a signed-in user there is no one to register the token for.
        if (!userFile.contains("authorization")) {
            return;
        }
        HashMap<String, Object> head = new HashMap<>();
        // Example: a stored token "abc" gives "Bearer abc". The FCM token goes in the "token"
        // param, and both the response and any error are only logged, so a failed send is not
        // retried here.
        head.put("Authorization", "Bearer " + userFile.getString("authorization", ""));
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        RequestNetwork request = new RequestNetwork(this);
        request.setHeaders(head);
        request.setParams(params);
        request.startRequestNetwork("POST", getString(R.string.API_URL) + "/fcm_token", "fcm_token", new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String tag, String response, HashMap<String, Object> responseHeaders) {
                Log.d(TAG, response);
            }

            @Override
            public void onErrorResponse(String tag, String message) {
                Log.d(TAG, "Token not sent: " + message);
            }
        });
    }
}
