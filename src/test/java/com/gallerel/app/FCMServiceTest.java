/*
 * Drives FCMService as Firebase Cloud Messaging would, by handing it RemoteMessage bundles and new
 * tokens. It then reads what the service posted through Robolectric's NotificationManager shadow.
 * The tests check the notification's text, channel, sound and tap target, and whether an image URL
 * becomes a big picture or is dropped when it fails to load. They also check that a data-only
 * message posts nothing and that a new token reaches /fcm_token only after sign-in.
 */
package com.gallerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Plays Firebase Cloud Messaging's part: hands the service a message or a new token. */
public class FCMServiceTest extends AppTestBase {

	/**
	 * JUnit 4 builds a new test instance for each test method, so every test gets a fresh service
	 * created by setupService.
	 */
	private final FCMService service = Robolectric.setupService(FCMService.class);

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Puts the title, body and optional image under the gcm.n.* keys from which RemoteMessage
	 * reads a notification. Setting gcm.n.e to "1" marks the bundle as a notification message
	 * rather than a data-only one.
	 */
	private void receive(String image) {
		Bundle bundle = new Bundle();
		bundle.putString("gcm.n.e", "1");
		bundle.putString("gcm.n.title", "Sale");
		bundle.putString("gcm.n.body", "Diamonds at half price");
		// With a null image the key is left out entirely, so the service takes the path that uses
		// no picture.
		if (image != null) {
			bundle.putString("gcm.n.image", image);
		}
		service.onMessageReceived(new RemoteMessage(bundle));
	}

	@Test
	public void notificationOpensTheAppOnTheDefaultChannel() throws Exception {
		receive(null);
		// ShadowNotificationManager.getNotification looks a notification up by id with no tag, so
		// this expects the service to post under id 0.
		Notification posted = shadowOf(notifications()).getNotification(0);
		assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Diamonds at half price", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("default_channel", posted.getChannelId());
		// Only the end of the sound URI is compared, so the test holds for any package prefix the
		// URI carries.
		assertTrue(notifications().getNotificationChannel("default_channel").getSound().toString().endsWith("/2131689472"));
		// Tapping the notification must open MainActivity, which the test reads from the
		// PendingIntent's saved intent.
		assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void imageIsPostedAsBigPictureOrLeftOutWhenItFailsToLoad() throws Exception {
		// This path lies outside /images/ and carries no token, so the stub answers with a JSON
		// 401 instead of a PNG, and the image load fails.
		receive(context.getString(R.string.API_URL) + "/no-such-image.png");
		// The notification is posted only after the image attempt ends, so the test waits for it.
		// It must still appear, without EXTRA_PICTURE.
		waitFor(() -> shadowOf(notifications()).size() == 1);
		assertNull(shadowOf(notifications()).getNotification(0).extras.get(Notification.EXTRA_PICTURE));

		// This path is under /images/, so the stub returns its placeholder PNG. The new
		// notification reuses id 0, and the test waits for a picture to appear on it.
		receive(context.getString(R.string.API_URL) + "/images/sale.png");
		waitFor(() -> shadowOf(notifications()).getNotification(0).extras.get(Notification.EXTRA_PICTURE) != null);
	}

	@Test
	public void dataOnlyMessagePostsNothing() {
		// The bundle has no gcm.n.* keys, so the message carries only data and the service must
		// post no notification.
		Bundle bundle = new Bundle();
		bundle.putString("offer", "sale");
		service.onMessageReceived(new RemoteMessage(bundle));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void newTokenReachesTheServerForASignedInUser() throws Exception {
		service.onNewToken("device-0");
		// The absence of a post can't be waited for, so a fixed 300 ms pause gives any background
		// send time to happen before the check.
		Thread.sleep(300);
		assertNull(stub.posted.get("/fcm_token"));

		signIn();
		service.onNewToken("device-1");
		// The token is sent asynchronously. The stub's posted map keeps the last body for each
		// path, so the check sees the token "device-1".
		waitFor(() -> stub.posted.containsKey("/fcm_token"));
		assertEquals("device-1", stub.posted.get("/fcm_token").get("token"));
	}
}
