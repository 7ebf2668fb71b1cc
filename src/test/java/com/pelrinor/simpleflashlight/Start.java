/*
 * Acts as Android's launcher on a device with a camera and flash. It starts whatever activity the
 * manifest's launch intent names, draws its window into a bitmap and writes it to disk as a PNG.
 * Native graphics mode makes the drawing produce real pixels, so the saved file shows the laid-out
 * screen.
 */
package com.pelrinor.simpleflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays Android's launcher on a phone with a camera and a flash. It starts the
 * manifest's MAIN/LAUNCHER activity and saves what the screen shows to target/screen.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void launch() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// The activity class comes from the manifest's launcher entry, not a fixed name, so the
		// test follows any change to the launcher activity.
		Intent launch = pm.getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
		// asSubclass throws ClassCastException if the named class isn't an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after setup's layout pass; a zero width or height
		// would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; try-with-resources closes the file even
		// if compress fails. PNG is lossless, so the quality of 100 has no effect on the output.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
