/*
 * Shared base for the Robolectric tests, which fakes a device with a camera and flash. Before each
 * test, device() gives every subclass the application and its default preferences. Subclasses then
 * start activities through start or launch, drive the fake preview surface with surfaceReady, and
 * read back the flash mode from whichever static camera field the activity class holds. Anything
 * posted to the main looper runs only when idle() is called.
 */
package com.pelrinor.simpleflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the host's part for the tests: a phone with a camera and a flash, a camera that reports
 * flash mode off as a phone's does, and the preview surface's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	Application app;
	SharedPreferences prefs;

	@Before
	public void device() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Flash is switched on by default; a test that wants a flashless phone calls
		// setFlash(false) before starting any activity.
		setFlash(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	void setFlash(boolean flash) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
	}

	/** Starts the activity as Android does for the intent; its camera then reports flash mode off. */
	<T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		// The assertions compare against OFF before any tap, so the mode is set right after setup
		// and before any surface callback or click runs.
		camera(activity).getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		return activity;
	}

	MainActivity launch() {
		// The intent comes from the package manager's launcher entry, so MainActivity sees the
		// same action and categories a launcher tap would give it.
		return start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	static Camera camera(Activity activity) {
		// Both activity classes keep their camera in a static field, so this returns whatever the
		// most recently started activity of that class opened, or null if opening failed.
		return activity instanceof OldMainActivity ? OldMainActivity.mCamera : MainActivity.mCamera;
	}

	static String flashMode(Activity activity) {
		return camera(activity).getParameters().getFlashMode();
	}

	/** The preview surface comes up: surfaceCreated, then surfaceChanged. */
	static void surfaceReady(Activity activity) {
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.PREVIEW);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Every registered callback is told the surface exists before the 1x1 surfaceChanged, the
		// same order a real surface uses; launch options that wait for the preview run only after
		// this.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1, 1);
		idle();
	}

	static void idle() {
		// Runs only the main looper tasks due at the current fake time; delayed tasks such as
		// strobe steps need the clock advanced instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertIcon(int drawable, Activity activity, int view) {
		// Compares the resource id the ImageView's drawable was built from, not its pixels.
		assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(view)).getDrawable()).getCreatedFromResId());
	}

	/** A camera that another app holds: opening it fails, as Camera.open does then. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Registered only through @Config(shadows = BusyCamera.class) on a test, so the
			// activity's own handling of a failed open is what gets exercised.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/** The activity that the package manager resolves the intent to, through the manifest. */
	String resolve(Intent intent) {
		// MATCH_DEFAULT_ONLY accepts only filters that declare the DEFAULT category; if nothing
		// matches, resolveActivity returns null and this throws a NullPointerException.
		return app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
	}
}
