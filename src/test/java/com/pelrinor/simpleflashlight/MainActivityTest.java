/*
 * Tests for MainActivity: the launch screen and camera preview, torch and strobe timing, the
 * screen-light colours, the slide-in menu, launch options from preferences, and the rating prompt
 * driven by the appOpenCount and appRated preferences. Each test starts from a fresh activity
 * through HostTest.launch. Delayed work is driven by advancing the main looper's fake clock with
 * after(), and dialog buttons are checked by their label before being pressed.
 */
package com.pelrinor.simpleflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends HostTest {

	static final String OFF = Camera.Parameters.FLASH_MODE_OFF, TORCH = Camera.Parameters.FLASH_MODE_TORCH;
	static final String STORE = "market://details?id=com.pelrinor.simpleflashlight";

	@Test
	public void launchShowsButtonsOpensCameraAndCountsLaunches() {
		MainActivity activity = launch();
		for (int id : new int[] { R.id.bLed, R.id.bStrobe, R.id.ivWhite, R.id.ivRed, R.id.ivMenu })
			assertTrue(activity.findViewById(id).isShown());
		// The preview display is attached only once the surface callbacks run, so the camera is
		// checked after surfaceReady rather than right after launch.
		surfaceReady(activity);
		assertNotNull(shadowOf(MainActivity.mCamera).getPreviewDisplay());
		// The count is stored per launch: the first launch writes 1 and the second writes 2.
		assertEquals(1, prefs.getInt("appOpenCount", 0));
		launch();
		assertEquals(2, prefs.getInt("appOpenCount", 0));
	}

	@Test
	public void torchTogglesTheLedAndItsIcon() {
		MainActivity activity = launch();
		activity.findViewById(R.id.bLed).performClick();
		assertEquals(TORCH, flashMode(activity));
		assertIcon(R.drawable.flashlightpressed, activity, R.id.bLed);
		activity.findViewById(R.id.bLed).performClick();
		assertEquals(OFF, flashMode(activity));
		assertIcon(R.drawable.flashlight, activity, R.id.bLed);
	}

	@Test
	public void withoutFlashTheTorchOnlyToasts() {
		setFlash(false);
		MainActivity activity = launch();
		activity.findViewById(R.id.bLed).performClick();
		assertEquals(activity.getString(R.string.toast_notsupported), ShadowToast.getTextOfLatestToast());
		// Without the flash feature, the click only shows a toast and never touches the camera
		// mode, so it stays at the OFF that start set.
		assertEquals(OFF, flashMode(activity));
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aHeldCameraMakesTorchAndStrobeToast() {
		// Built directly rather than through start, because start reads the camera's parameters
		// after setup and here no camera ever opens.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int button : new int[] { R.id.bLed, R.id.bStrobe }) {
			// Cleared on each pass so the assertion sees the toast from this button, not the
			// previous one.
			ShadowToast.reset();
			activity.findViewById(button).performClick();
			assertEquals(activity.getString(R.string.camera_open_exception), ShadowToast.getTextOfLatestToast());
		}
		assertIcon(R.drawable.flashlight, activity, R.id.bLed);
		assertIcon(R.drawable.strobe, activity, R.id.bStrobe);
	}

	@Test
	public void strobeBlinksUntilTappedAgainAndExcludesTheTorch() {
		MainActivity activity = launch();
		View strobe = activity.findViewById(R.id.bStrobe), torch = activity.findViewById(R.id.bLed);
		strobe.performClick();
		// The first strobe step is posted rather than run during the click, so the looper is idled
		// before the torch is expected on.
		idle();
		assertEquals(TORCH, flashMode(activity));
		assertIcon(R.drawable.strobepressed, activity, R.id.bStrobe);
		// Worked timing: torch on at 0 ms, off by 20 ms, still off at 119 ms, and on again at 120
		// ms, which pins a 120 ms cycle.
		after(20);
		assertEquals(OFF, flashMode(activity));
		after(99);
		assertEquals(OFF, flashMode(activity));
		after(1);
		assertEquals(TORCH, flashMode(activity));

		// Pressing the torch while strobing stops the strobe, so after a further 1000 ms the flash
		// stays steadily in TORCH.
		torch.performClick();
		assertIcon(R.drawable.strobe, activity, R.id.bStrobe);
		after(1000);
		assertEquals(TORCH, flashMode(activity));

		// The reverse also holds: starting the strobe resets the torch icon, and a second strobe
		// tap leaves the flash OFF with no blink scheduled.
		strobe.performClick();
		assertIcon(R.drawable.flashlight, activity, R.id.bLed);
		strobe.performClick();
		after(1000);
		assertEquals(OFF, flashMode(activity));
		assertIcon(R.drawable.strobe, activity, R.id.bStrobe);
	}

	@Test
	public void screenLightButtonsOpenColorActivityWhichClosesOnATap() {
		MainActivity activity = launch();
		activity.findViewById(R.id.ivWhite).performClick();
		// The colour is passed as the int extra "color", compared here against the resolved colour
		// value rather than the resource id.
		assertEquals(activity.getResources().getColor(R.color.white), shadowOf(activity).getNextStartedActivity().getIntExtra("color", 0));
		activity.findViewById(R.id.ivRed).performClick();
		Intent red = shadowOf(activity).getNextStartedActivity();
		assertEquals(ColorActivity.class.getName(), red.getComponent().getClassName());

		ColorActivity light = Robolectric.buildActivity(ColorActivity.class, red).setup().get();
		View background = light.findViewById(R.id.colorBackground);
		assertEquals(activity.getResources().getColor(R.color.red), ((ColorDrawable) background.getBackground()).getColor());
		// A ColorActivity sets its window brightness to exactly 1F, full brightness, as the zero
		// tolerance requires.
		assertEquals(1F, light.getWindow().getAttributes().screenBrightness, 0F);
		assertEquals(light.getString(R.string.toast_return), ShadowToast.getTextOfLatestToast());
		background.performClick();
		assertTrue(light.isFinishing());
	}

	@Test
	public void menuShowsAndHidesAndItsEntriesOpenStoreAboutAndSettings() {
		MainActivity activity = launch();
		View menu = activity.findViewById(R.id.framelayoutMenu);
		ListView list = (ListView) activity.findViewById(R.id.menuList);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		activity.findViewById(R.id.ivMenu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Items are clicked by position with a null view: 0 is the store, 1 is About, and 2 is
		// Settings, and each click also hides the menu again.
		list.performItemClick(null, 0, 0);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE, store.getDataString());
		list.performItemClick(null, 1, 1);
		// About is reached by its action string, not a class, so it depends on the manifest filter
		// that the next test resolves.
		assertEquals("com.pelrinor.simpleflashlight.ABOUT", shadowOf(activity).getNextStartedActivity().getAction());
		list.performItemClick(null, 2, 2);
		assertEquals(SettingsActivity.class.getName(), resolve(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void aboutOpensFromTheMenuAndShowsItsText() {
		MainActivity activity = launch();
		((ListView) activity.findViewById(R.id.menuList)).performItemClick(null, 1, 1);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), resolve(about));
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The about layout's root is expected to be the TextView itself, as the first child of the
		// content frame.
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(screen.getString(R.string.about_text), text.getText().toString());
	}

	@Test
	public void launchOptionsWaitForThePreviewSurface() {
		// A selectColor of "2" gives the red screen light, as the later colour check shows.
		prefs.edit().putBoolean("cbLaunchColor", true).putString("selectColor", "2").commit();
		MainActivity activity = launch();
		// Nothing starts at launch; the colour activity waits until the preview surface is ready.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		surfaceReady(activity);
		Intent light = shadowOf(activity).getNextStartedActivity();
		assertEquals(ColorActivity.class.getName(), light.getComponent().getClassName());
		assertEquals(activity.getResources().getColor(R.color.red), light.getIntExtra("color", 0));

		prefs.edit().putBoolean("cbLaunchColor", false).putBoolean("cbLedLaunch", true).commit();
		activity = launch();
		// The LED launch option likewise leaves the flash OFF until the surface callbacks run.
		assertEquals(OFF, flashMode(activity));
		surfaceReady(activity);
		assertEquals(TORCH, flashMode(activity));
	}

	@Test
	public void seventhLaunchAsksForARating() {
		// Six launches go by without a prompt; the seventh shows the dialog and resets
		// appOpenCount to 0.
		for (int launches = 1; launches < 7; launches++) launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivity activity = launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rateDialog), shadowOf(dialog).getMessage());
		assertEquals(0, prefs.getInt("appOpenCount", -1));
		// The positive button, labelled rateDismiss, only closes the prompt, so appRated stays
		// false and it will come back.
		rate(dialog, AlertDialog.BUTTON_POSITIVE, R.string.rateDismiss);
		assertFalse(prefs.getBoolean("appRated", false));

		prefs.edit().putInt("appOpenCount", 6).commit();
		activity = launch();
		// A count of 6 makes the next launch the seventh again; the negative button, rateOK, marks
		// the app rated and opens the store.
		rate((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE, R.string.rateOK);
		assertTrue(prefs.getBoolean("appRated", false));
		assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());

		prefs.edit().putBoolean("appRated", false).putInt("appOpenCount", 6).commit();
		launch();
		// The neutral button, rateNever, also sets appRated, but without opening the store.
		rate((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL, R.string.rateNever);
		assertTrue(prefs.getBoolean("appRated", false));

		prefs.edit().putInt("appOpenCount", 6).commit();
		// Once appRated is true no dialog appears, yet the seventh launch still resets the counter
		// to 0.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, prefs.getInt("appOpenCount", -1));
	}

	static void after(long millis) {
		// Advances the main looper's fake clock by the given time and runs every task that comes
		// due, which is how the strobe's delays are stepped through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void rate(AlertDialog dialog, int button, int label) {
		// The label is checked before the click so that the test would fail if the positive,
		// negative and neutral buttons got swapped.
		assertEquals(dialog.getContext().getString(label), dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		idle();
	}
}
