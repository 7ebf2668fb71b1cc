/*
 * Tests for OldMainActivity, the older screen with six colour buttons and a standard options menu.
 * They cover the same camera rules as MainActivity, with its own icons and a fixed toast text when
 * the camera can't be opened. They also check that the shared launch option and rating prompt read
 * the same preferences here. Activities are started with an explicit intent to OldMainActivity
 * instead of the launcher's.
 */
package com.pelrinor.simpleflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OldMainActivityTest extends HostTest {

	OldMainActivity open() {
		// An explicit class is set because the launcher intent resolves to MainActivity, not to
		// this activity.
		return start(OldMainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, OldMainActivity.class));
	}

	@Test
	public void colourButtonsOpenTheirColours() {
		OldMainActivity activity = open();
		int[][] buttons = { { R.id.ivWhite, R.color.white }, { R.id.ivBlue, R.color.blue }, { R.id.ivGreen, R.color.green },
				{ R.id.ivRed, R.color.red }, { R.id.ivYellow, R.color.yellow }, { R.id.ivOrange, R.color.orange } };
		// Each button must start ColorActivity with its own colour value in the "color" extra; a
		// wrong pairing fails on the colour comparison.
		for (int[] button : buttons) {
			activity.findViewById(button[0]).performClick();
			Intent light = shadowOf(activity).getNextStartedActivity();
			assertEquals(ColorActivity.class.getName(), light.getComponent().getClassName());
			assertEquals(activity.getResources().getColor(button[1]), light.getIntExtra("color", 0));
		}
	}

	@Test
	public void torchAndStrobeShowTheirIcons() {
		OldMainActivity activity = open();
		activity.findViewById(R.id.bLed).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
		assertIcon(R.drawable.led_on_512x512, activity, R.id.bLed);
		activity.findViewById(R.id.bStrobe).performClick();
		// Starting the strobe turns off the steady torch icon; a second strobe tap ends with the
		// flash OFF.
		assertIcon(R.drawable.led_off_512x512, activity, R.id.bLed);
		assertIcon(R.drawable.strobe_on_512x512, activity, R.id.bStrobe);
		activity.findViewById(R.id.bStrobe).performClick();
		assertIcon(R.drawable.strobe_off_512x512, activity, R.id.bStrobe);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aHeldCameraMakesTorchAndStrobeToast() {
		// Built without start, since start reads the camera's parameters and no camera opens under
		// BusyCamera.
		OldMainActivity activity = Robolectric.buildActivity(OldMainActivity.class).setup().get();
		for (int button : new int[] { R.id.bLed, R.id.bStrobe }) {
			ShadowToast.reset();
			activity.findViewById(button).performClick();
			assertEquals("Something went wrong when opening the Camera", ShadowToast.getTextOfLatestToast());
		}
		// A failed open changes neither icon away from its off state.
		assertIcon(R.drawable.led_off_512x512, activity, R.id.bLed);
		assertIcon(R.drawable.strobe_off_512x512, activity, R.id.bStrobe);
	}

	@Test
	public void withoutACameraItStartsAndToasts() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		// surfaceView is a static field, so a view left by an earlier test would outlive it; it is
		// cleared before this start.
		OldMainActivity.surfaceView = null;
		Robolectric.buildActivity(OldMainActivity.class).setup();
		// With no camera feature, the activity still gets through setup and reports the failure as
		// a toast instead of crashing.
		assertEquals("Something went wrong when opening the Camera", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuOpensMaterialSettingsAboutAndStore() {
		OldMainActivity activity = open();
		// The lasseUI item switches to MainActivity; this and the settings and about items are
		// checked through manifest resolution, while the rate item carries the store data string.
		shadowOf(activity).clickMenuItem(R.id.lasseUI);
		assertEquals(MainActivity.class.getName(), resolve(shadowOf(activity).getNextStartedActivity()));
		shadowOf(activity).clickMenuItem(R.id.settingsMenu);
		assertEquals(SettingsActivity.class.getName(), resolve(shadowOf(activity).getNextStartedActivity()));
		shadowOf(activity).clickMenuItem(R.id.aboutMenu);
		assertEquals(AboutActivity.class.getName(), resolve(shadowOf(activity).getNextStartedActivity()));
		shadowOf(activity).clickMenuItem(R.id.rateApp);
		assertEquals(MainActivityTest.STORE, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void launchOptionAndRatePromptWorkHereToo() {
		// A count of 6 makes this open the seventh, so the rating dialog shows at once while the
		// LED launch still waits for the surface.
		prefs.edit().putBoolean("cbLedLaunch", true).putInt("appOpenCount", 6).commit();
		OldMainActivity activity = open();
		MainActivityTest.rate((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL, R.string.rateNever);
		assertTrue(prefs.getBoolean("appRated", false));
		surfaceReady(activity);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
	}
}
