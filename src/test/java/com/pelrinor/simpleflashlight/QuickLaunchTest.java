/*
 * Checks the path from a quick-launch notification back into MainActivity. A launcher start with a
 * quick-launch preference posts the notification. Sending its content intent then has to start
 * MainActivity with an action naming what to switch on, and that action is carried out only once
 * the new activity's preview surface is ready. The preferences are set before the first launch,
 * since that launch is what posts the notification.
 */
package com.pelrinor.simpleflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import org.junit.Test;

/** The notification's launch actions, from its PendingIntent through MyReceiver to MainActivity. */
public class QuickLaunchTest extends HostTest {

	/** Launches from the launcher, which posts the notification, then taps it. */
	Intent tapNotification() throws Exception {
		MainActivity fromLauncher = launch();
		surfaceReady(fromLauncher);
		// The launcher start itself must ignore the quick-launch choice: the flash stays OFF and
		// no colour activity starts.
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(fromLauncher));
		assertNull(shadowOf(fromLauncher).peekNextStartedActivity());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the PendingIntent and idling lets the delivery finish; the resulting start is
		// recorded on the application, not on the launcher activity.
		shadowOf(manager).getNotification(NotificationShortcut.ID).contentIntent.send();
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void ledNotificationStartsTheTorch() throws Exception {
		prefs.edit().putBoolean("notificationQuickLaunchLed", true).commit();
		Intent started = tapNotification();
		assertEquals("LAUNCH_LED", started.getAction());
		// The notification's intent is replayed as a fresh start, so this activity's own camera is
		// the one checked.
		MainActivity activity = start(MainActivity.class, started);
		surfaceReady(activity);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
	}

	@Test
	public void screenLightNotificationOpensTheChosenColour() throws Exception {
		// A selectQuickLaunchColor of "2" gives the red screen light, the same mapping that
		// selectColor uses.
		prefs.edit().putBoolean("notificationQuickLaunchColor", true).putString("selectQuickLaunchColor", "2").commit();
		Intent started = tapNotification();
		assertEquals("LAUNCH_SCREEN_LIGHT", started.getAction());
		MainActivity activity = start(MainActivity.class, started);
		surfaceReady(activity);
		Intent light = shadowOf(activity).getNextStartedActivity();
		assertEquals(ColorActivity.class.getName(), light.getComponent().getClassName());
		assertEquals(activity.getResources().getColor(R.color.red), light.getIntExtra("color", 0));
	}
}
