/*
 * Tests for SettingsActivity's check boxes. Each launch-time pair and each notification pair lets
 * only one box be checked at a time, since checking one disables its partner. The LED boxes stay
 * disabled on a phone without a flash, and the notification boxes post or cancel the quick-launch
 * notification. Taps go through the settings list so the activity's own click handling runs, and
 * choices are read back both from the widgets and from the shared preferences.
 */
package com.pelrinor.simpleflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class SettingsActivityTest extends HostTest {

	SettingsActivity open() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent("com.pelrinor.simpleflashlight.SETTINGS")).setup().get();
		// Work posted while the preference screen is built runs here, so enabled states are final
		// before any assertion.
		idle();
		return settings;
	}

	/** A tap on the preference's row, as the settings list hands it on. */
	static CheckBoxPreference tap(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		Preference preference = settings.findPreference(key);
		// Preferences are matched by identity against the list adapter's items; a key missing from
		// the list gets no click, but its preference is still returned.
		for (int position = 0; position < list.getAdapter().getCount(); position++)
			if (list.getAdapter().getItem(position) == preference) list.performItemClick(null, position, position);
		// The cast fails with a ClassCastException for any preference that isn't a check box.
		return (CheckBoxPreference) preference;
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void checkingOneBoxOfAPairDisablesItsPartner() {
		SettingsActivity settings = open();
		CheckBoxPreference led = tap(settings, "cbLedLaunch");
		assertTrue(led.isChecked());
		assertFalse(settings.findPreference("cbLaunchColor").isEnabled());
		// A disabled box ignores the tap, so the colour box stays unchecked while the LED box is
		// checked.
		assertFalse(tap(settings, "cbLaunchColor").isChecked());
		assertFalse(tap(settings, "cbLedLaunch").isChecked());
		assertTrue(tap(settings, "cbLaunchColor").isChecked());
		assertFalse(led.isEnabled());
		assertTrue(prefs.getBoolean("cbLaunchColor", false));
		// A fresh settings screen rebuilds the disabled state from the stored choice, so the LED
		// box is still disabled there.
		assertFalse(open().findPreference("cbLedLaunch").isEnabled());
	}

	@Test
	public void withoutFlashTheLedBoxesAreDisabled() {
		setFlash(false);
		SettingsActivity settings = open();
		assertFalse(settings.findPreference("cbLedLaunch").isEnabled());
		assertFalse(settings.findPreference("notificationQuickLaunchLed").isEnabled());
		assertTrue(settings.findPreference("notificationQuickLaunchColor").isEnabled());
		// Each colour box is listed twice so it is checked and then unchecked; unchecking must not
		// re-enable an LED box while there is no flash.
		for (String colourBox : new String[] { "cbLaunchColor", "cbLaunchColor", "notificationQuickLaunchColor", "notificationQuickLaunchColor" })
			tap(settings, colourBox);
		assertFalse(settings.findPreference("cbLedLaunch").isEnabled());
		assertFalse(settings.findPreference("notificationQuickLaunchLed").isEnabled());
	}

	@Test
	public void quickLaunchBoxesPostAndCancelTheNotification() {
		SettingsActivity settings = open();
		tap(settings, "notificationQuickLaunchLed");
		Notification notification = notifications().getNotification(NotificationShortcut.ID);
		assertEquals(settings.getString(R.string.notification_contentTextLED), shadowOf(notification).getContentText());
		// The notification is ongoing, so the flag bit must be set.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertFalse(settings.findPreference("notificationQuickLaunchColor").isEnabled());
		tap(settings, "notificationQuickLaunchLed");
		// Unchecking the LED box cancels the notification under the same NotificationShortcut.ID.
		assertNull(notifications().getNotification(NotificationShortcut.ID));
		tap(settings, "notificationQuickLaunchColor");
		notification = notifications().getNotification(NotificationShortcut.ID);
		// Checking the colour box after that posts a notification whose text is for the screen
		// light.
		assertEquals(settings.getString(R.string.notification_contentTextScreenLight), shadowOf(notification).getContentText());
	}
}
