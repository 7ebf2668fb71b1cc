/*
 * Sets up the settings screen from its preference XML and keeps two pairs of checkboxes mutually
 * exclusive: the screen-colour and LED launch options, and the LED and screen-light notification
 * shortcuts. While one box of a pair is checked, its partner is disabled. Options that need the
 * LED stay disabled on devices without a camera flash. The notification checkboxes also create or
 * remove the quick-launch notification through the NotificationShortcut helper.
 */
package com.pelrinor.simpleflashlight;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

	CheckBoxPreference cbLaunchColor, cbLedLaunch, quickLaunchColor, quickLaunchLed;
	NotificationShortcut quickLaunchManager;
	private boolean hasFlash; 	// If hasFlash is set to TRUE, enable certain app features

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Initialize CheckBoxPreference
		cbLaunchColor = (CheckBoxPreference) findPreference("cbLaunchColor");
		cbLedLaunch = (CheckBoxPreference) findPreference("cbLedLaunch");
		quickLaunchLed = (CheckBoxPreference) findPreference("notificationQuickLaunchLed");
		quickLaunchColor = (CheckBoxPreference) findPreference("notificationQuickLaunchColor");

		// Check if System has Flash
		hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		// Initialize NotificationShortcut object
		quickLaunchManager = new NotificationShortcut(this);

		// Disable checkboxes if there is no Flash supported on the device
		cbLedLaunch.setEnabled(hasFlash);
		quickLaunchLed.setEnabled(hasFlash);

		// Set enabled state depending on checked status
		if(cbLedLaunch.isChecked()) cbLaunchColor.setEnabled(false);
		else if(cbLaunchColor.isChecked()) cbLedLaunch.setEnabled(false);
		// Each pair is handled on its own, so one box of each pair can start disabled.
		if(quickLaunchLed.isChecked()) quickLaunchColor.setEnabled(false);
		else if(quickLaunchColor.isChecked()) quickLaunchLed.setEnabled(false);

		// Initialize preference change listeners (isChecked() still returns the old value here)
		cbLedLaunch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// With the old value, turning the LED option on reads false and disables
				// cbLaunchColor. Turning it off reads true and re-enables cbLaunchColor.
				cbLaunchColor.setEnabled(cbLedLaunch.isChecked());
				return true;
			}
		});
		cbLaunchColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The hasFlash term stops the LED option from being re-enabled on a device without
				// a flash.
				cbLedLaunch.setEnabled(cbLaunchColor.isChecked() && hasFlash);
				return true;
			}
		});
		quickLaunchLed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				quickLaunchColor.setEnabled(quickLaunchLed.isChecked());
				// If the box was unchecked and is now being checked, the LED notification is
				// created. Unchecking it deletes the notification.
				if(!quickLaunchLed.isChecked()) quickLaunchManager.createNotificationQuickLaunch("LAUNCH_LED");
				else if(quickLaunchLed.isChecked()) quickLaunchManager.deleteQuickLaunchNotification();
				return true;
			}
		});
		quickLaunchColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// This mirrors the LED shortcut listener, but posts the screen-light notification
				// instead.
				quickLaunchLed.setEnabled(quickLaunchColor.isChecked() && hasFlash);
				if(!quickLaunchColor.isChecked()) quickLaunchManager.createNotificationQuickLaunch("LAUNCH_SCREEN_LIGHT");
				else if(quickLaunchColor.isChecked()) quickLaunchManager.deleteQuickLaunchNotification();
				return true;
			}
		});
	}
}
