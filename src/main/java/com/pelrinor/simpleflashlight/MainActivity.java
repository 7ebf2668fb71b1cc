/*
 * Runs the main screen. onCreate wires the buttons and the menu, opens the camera on a preview
 * surface, reads preferences, posts a quick-launch notification if one is enabled and counts
 * launches for a rating prompt. The camera, its Parameters, a Handler and a LedBlink are held in
 * static fields: safeCameraOpen creates them together, releaseCameraAndPreview clears them, and
 * cameraOpen records which of the two happened last. The camera is released in onPause, onDestroy
 * and surfaceDestroyed, and it is reopened in onResume or on demand by the toggles. Launch-time
 * actions run once, in surfaceChanged, after the preview surface exists.
 */
package com.pelrinor.simpleflashlight;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

public class MainActivity extends ActionBarActivity implements View.OnClickListener,
		SurfaceHolder.Callback {

	// Commands variable
	public static final int OFF = 0, ON = 1;

	boolean D = false;
	String TAG = "MainActivity";

	// Camera variable
	static Camera mCamera = null;
	static LedBlink blinker = null;
	static Handler handler = null;
	static SurfaceView surfaceView = null;
	static SurfaceHolder surfaceHolder = null;
	static Camera.Parameters parameters = null;

	// Other variables
	boolean quickLaunch = false, hasFlash, hasCamera;
	/**
	 * These flags mirror the flash state; the toggles read them to choose a direction, so each
	 * must change together with its led or blink call.
	 */
	boolean blinkIsOn = false;
	boolean ledIsOn = false;
	/**
	 * Set only after every step in safeCameraOpen succeeds, and cleared in
	 * releaseCameraAndPreview; the toggles read it to decide whether to reopen the camera.
	 */
	boolean cameraOpen = false;

	// Preferences variables

	boolean fastFlashlight, ledLaunch, rated, notificationQuickLaunchLed,
			notificationQuickLaunchColor;
	int appOpenCount;
	SharedPreferences.Editor prefEditor;
	SharedPreferences prefs;

	// Notification variables
	private NotificationShortcut notificationShortcut;

	ImageView ivWhite,ivRed,ivMenu,flashlight,strobelight;

	ListView menuList;

	FrameLayout frameLayoutMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.material_layout);
		if (D)
			Log.d(TAG, "OnCreate() called");
		// hasFlash gates the torch and strobe toggles; hasCamera gates looking up the preview and
		// opening the camera here.
		hasFlash = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		hasCamera = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
		ivWhite=(ImageView) findViewById(R.id.ivWhite);
		ivRed=(ImageView) findViewById(R.id.ivRed);
		ivMenu=(ImageView) findViewById(R.id.ivMenu);
		flashlight = (ImageView) findViewById(R.id.bLed);
		strobelight = (ImageView) findViewById(R.id.bStrobe);
		frameLayoutMenu=(FrameLayout) findViewById(R.id.framelayoutMenu);
		menuList=(ListView) findViewById(R.id.menuList);

		// The order of these strings fixes the positions that menuItemClickListener handles: 0 is
		// rate, 1 is about and 2 is settings.
		String[] menu={getResources().getString(R.string.menu_rate),getResources().getString(R.string.menu_about),getResources().getString(R.string.menu_settings)};
		menuList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menu));

		menuList.setOnItemClickListener(menuItemClickListener);
		
		if (hasCamera) {
			surfaceView = (SurfaceView) findViewById(R.id.PREVIEW);
			openCameraAndPreview();
		}

			ivWhite.setOnClickListener(this);
			ivRed.setOnClickListener(this);
			ivMenu.setOnClickListener(this);
			flashlight.setOnClickListener(this);
			strobelight.setOnClickListener(this);
			
		

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefEditor = prefs.edit();
		// The "cbLaunchColor" key feeds fastFlashlight, which makes surfaceChanged open the screen
		// light automatically.
		fastFlashlight = prefs.getBoolean("cbLaunchColor", false);
		notificationQuickLaunchLed = prefs.getBoolean(
				"notificationQuickLaunchLed", false);
		notificationQuickLaunchColor = prefs.getBoolean(
				"notificationQuickLaunchColor", false);

		// When both preferences are set, the torch shortcut wins. quickLaunch makes surfaceChanged
		// check the intent's action once.
		if (notificationQuickLaunchLed) {
			quickLaunch = true;
			notificationShortcut = new NotificationShortcut(this);
			notificationShortcut.createNotificationQuickLaunch("LAUNCH_LED");
		} else if (notificationQuickLaunchColor) {
			quickLaunch = true;
			notificationShortcut = new NotificationShortcut(this);
			notificationShortcut
					.createNotificationQuickLaunch("LAUNCH_SCREEN_LIGHT");
		}

		// The stored count is read and incremented, so a stored 6 becomes 7 and is written back at
		// once.
		appOpenCount = prefs.getInt("appOpenCount", 0);
		prefEditor.putInt("appOpenCount", ++appOpenCount);
		prefEditor.commit();
		if (D)
			Log.d("appOpenCount", String.valueOf(appOpenCount));
		ledLaunch = prefs.getBoolean("cbLedLaunch", false);
		rated = prefs.getBoolean("appRated", false);

		if (D)
			Log.d("rated", String.valueOf(rated));

		// Example: a stored 6 becomes 7, and if the user has not rated, a three-button dialog
		// appears and the counter goes back to 0, so the next prompt comes after another seven
		// launches.
		if (appOpenCount >= 7 && !rated) {
			String rateDismiss = getResources().getString(R.string.rateDismiss);
			String rateOK = getResources().getString(R.string.rateOK);
			String rateDialog = getResources().getString(R.string.rateDialog);
			String rateNever = getResources().getString(R.string.rateNever);

			prefEditor.putInt("appOpenCount", 0);
			prefEditor.commit();

			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.rateTitle);
			dialog.setMessage(rateDialog);
			dialog.setIcon(getApplicationInfo().icon);
			dialog.setButton(rateDismiss,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.setButton2(rateOK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both OK and never set appRated, so the prompt does not come back.
					prefEditor.putBoolean("appRated", true);
					prefEditor.commit();

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://details?id=com.pelrinor.simpleflashlight"));
					// If no app handles the market: link, a toast is shown instead of a crash.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MainActivity.this, R.string.toast_nostore,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.setButton3(rateNever, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					prefEditor.putBoolean("appRated", true);
					prefEditor.commit();
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		// This also resets the counter after the user has rated, so it keeps cycling from 0 to 7
		// and never grows without bound.
		if (appOpenCount >= 7) {
			prefEditor.putInt("appOpenCount", 0);
			prefEditor.commit();
		}

	}

	/**
	 * Performs the action the intent asked for: LAUNCH_LED toggles the torch, and
	 * LAUNCH_SCREEN_LIGHT opens the color code stored under "selectQuickLaunchColor", with "1" as
	 * the default.
	 */
	private void quickLaunchCheck() {
		if (D)
			Log.d(TAG, getIntent().getAction());
		if (getIntent().getAction().contentEquals("LAUNCH_LED")) {
			ledToggle();
		} else if (getIntent().getAction().contentEquals("LAUNCH_SCREEN_LIGHT")) {
			String color = prefs.getString("selectQuickLaunchColor", "1");
			openScreenLight(color);
		}
	}

	/**
	 * Reports whether the launching intent carries one of the two quick-launch actions;
	 * surfaceChanged uses this so that preference-driven auto-launch steps aside when the intent
	 * already asks for something.
	 */
	private boolean quickLaunchIntent() {
		String action = getIntent().getAction();
		if (action.contentEquals("LAUNCH_LED")
				|| action.contentEquals("LAUNCH_SCREEN_LIGHT")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Attaches this activity as the surface's callback, releases any camera still held, then opens
	 * the default camera and builds the Parameters, Handler and LedBlink that share it. If any
	 * step throws, the error is only logged, cameraOpen stays false and the method returns false.
	 */
	private boolean safeCameraOpen() {
		boolean qOpened = false;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);

		try {

			// Releasing first means a repeated open, such as the one from onResume, never tries to
			// open the camera while this activity still holds it.
			releaseCameraAndPreview();

			mCamera = Camera.open();

			mCamera.setPreviewDisplay(surfaceHolder);
			qOpened = (mCamera != null);
			parameters = mCamera.getParameters();
			handler = new Handler();
			blinker = new LedBlink(mCamera, parameters, handler);
			cameraOpen = true;
		} catch (Exception e) {
			Log.e(getString(R.string.app_name), "failed to open Camera");
			e.printStackTrace();
		}

		return qOpened;
	}

	/**
	 * Catches anything thrown by safeCameraOpen outside its own try block, such as during the
	 * surface setup, and shows a toast instead of crashing.
	 */
	private void openCameraAndPreview() {
		try {
			safeCameraOpen();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.camera_open_exception,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A running strobe is stopped first through strobeToggle, so its Runnable leaves the Handler
	 * before the camera goes; then the camera and every object bound to it are dropped.
	 */
	private void releaseCameraAndPreview() {
		if (blinkIsOn)
			strobeToggle();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			handler = null;
			blinker = null;
			surfaceHolder = null;
			cameraOpen = false;
		}
	}

	@Override
	public void onClick(View v) {
		// The screen-light buttons pass the same "1" and "2" color codes that the preferences
		// store.
		switch (v.getId()) {

		case R.id.ivWhite:
			openScreenLight("1");
			break;
		case R.id.bLed:
			ledToggle();
			break;
		case R.id.ivRed:
			openScreenLight("2");
			break;

		case R.id.bStrobe:
			strobeToggle();
			break;
		case R.id.ivMenu:
			toggleMenu();
			break;
		default:
			break;
		}

	}

	/**
	 * Only VISIBLE and INVISIBLE are swapped; any other visibility is left as it is.
	 */
	private void toggleMenu() {
		switch(frameLayoutMenu.getVisibility())
		{
		case View.VISIBLE:
			frameLayoutMenu.setVisibility(View.INVISIBLE);
			break;
		case View.INVISIBLE:
			frameLayoutMenu.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}

	}

	/**
	 * Positions follow the order of the menu array built in onCreate, and the menu panel is
	 * toggled after each item.
	 */
	AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=com.pelrinor.simpleflashlight"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, R.string.toast_nostore,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				openActivity("ABOUT");
				break;
			case 2:
				openActivity("SETTINGS");
				break;
			}
			toggleMenu();
		}
	};

	/**
	 * Starts an implicit intent, e.g. "com.pelrinor.simpleflashlight.ABOUT". It resolves only
	 * through an intent filter for that action.
	 */
	private void openActivity(String name) {

		String packageName = getPackageName();
		startActivity(new Intent(packageName + "." + name));
	}

	/**
	 * The color reaches ColorActivity as an ARGB int in the "color" extra.
	 */
	private void openScreenLightActivity(int color) {
		Intent i = new Intent(this, ColorActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("color", color);
		i.putExtras(extras);
		startActivity(i);

	}

	/**
	 * The code "1" means white and "2" means red; any other code opens nothing.
	 */
	private void openScreenLight(String color) {
		if (color.contentEquals("1")) {
			openScreenLightActivity(getResources().getColor(R.color.white));
		} else if (color.contentEquals("2")) {
			openScreenLightActivity(getResources().getColor(R.color.red));
		}
	}

	private void ledToggle() {

		// Without a flash, only a toast is shown. Otherwise the camera is reopened if it was
		// released; if it still can't be opened, a toast says so.
		if (hasFlash) {
			if (!cameraOpen)
				openCameraAndPreview();
			if (!cameraOpen) {
				Toast.makeText(this, R.string.camera_open_exception,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Turning the torch on first stops a running strobe, so only one of the two drives the
			// flash at a time.
			if (!ledIsOn) {
				if (blinkIsOn) {
					blinker.blink(OFF);
					blinkIsOn = false;
					updateImageView(R.id.bStrobe, OFF);
				}

				blinker.led(ON);
				ledIsOn = true;
				updateImageView(R.id.bLed, ON);
			} else {
				blinker.led(OFF);
				ledIsOn = false;
				updateImageView(R.id.bLed, OFF);
			}
		} else {
			Toast.makeText(this, R.string.toast_notsupported,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Only bLed and bStrobe are handled, and the pressed drawable marks the ON state.
	 */
	private void updateImageView(int ViewID, int NewState) {
		switch (ViewID) {
		case R.id.bLed:
			if (NewState == ON)
				flashlight.setImageResource(R.drawable.flashlightpressed);
			else
				flashlight.setImageResource(R.drawable.flashlight);
			break;

		case R.id.bStrobe:
			if (NewState == ON)
				strobelight.setImageResource(R.drawable.strobepressed);
			else
				strobelight.setImageResource(R.drawable.strobe);
			break;

		}
	}

	/**
	 * Works like ledToggle: it reopens the camera when needed, and turning the strobe on first
	 * switches off the torch.
	 */
	private void strobeToggle() {

		if (hasFlash) {
			if (!cameraOpen)
				openCameraAndPreview();
			if (!cameraOpen) {
				Toast.makeText(this, R.string.camera_open_exception,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!blinkIsOn) {
				if (ledIsOn) {
					blinker.led(OFF);
					ledIsOn = false;
					updateImageView(R.id.bLed, OFF);
				}

				blinker.blink(ON);
				blinkIsOn = true;
				updateImageView(R.id.bStrobe, ON);
			} else {
				blinker.blink(OFF);
				blinkIsOn = false;
				updateImageView(R.id.bStrobe, OFF);
			}
		} else {
			Toast.makeText(this, R.string.toast_notsupported,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (D)
			Log.d(TAG, "OnDestroy() called");
		releaseCameraAndPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (D)
			Log.d(TAG, "OnPause() called");
		// The flash is switched off through the toggles so that the flags and button images stay
		// in step before the camera is released.
		if (ledIsOn)
			ledToggle();
		if (blinkIsOn)
			strobeToggle();
		releaseCameraAndPreview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (D)
			Log.d(TAG, "OnResume() called");
		// Reopens the camera that onPause released.
		openCameraAndPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (D)
			Log.d(TAG, "OnSurfaceChanged");
		// Each auto-launch runs only once, because its flag is cleared after use and later surface
		// changes do not repeat it; a quick-launch intent overrides both preference actions.
		if (fastFlashlight && !quickLaunchIntent()) {
			if (D)
				Log.d(TAG, "fastFlashlight called");
			String color = prefs.getString("selectColor", "1");
			openScreenLight(color);
			fastFlashlight = false;
		}
		if (ledLaunch && !quickLaunchIntent()) {
			if (D)
				Log.d(TAG, "ledLaunch called");
			ledToggle();
			ledLaunch = false;
		}
		if (quickLaunch) {
			quickLaunchCheck();
			quickLaunch = false;
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Points the camera's preview at the new surface; a failure is only printed.
		surfaceHolder = holder;
		try {
			mCamera.setPreviewDisplay(surfaceHolder);
			if (D)
				Log.d(TAG, "OnSurfaceCreated");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface releases the camera along with the preview it fed.
		releaseCameraAndPreview();
	}
}
