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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class OldMainActivity extends ActionBarActivity implements SurfaceHolder.Callback, View.OnClickListener {

	public static final int OFF = 0;
	public static final int ON = 1;
	/**
	 * These are static, so they are shared by every instance of this activity until
	 * releaseCameraAndPreview clears them.
	 */
	static Camera mCamera = null;
	static LedBlink blinker = null;
	static Handler handler = null;
	boolean rated;
	static SurfaceView surfaceView = null;
	static SurfaceHolder surfaceHolder = null;
	static Camera.Parameters parameters = null;
	ImageView ivWhite, ivGreen, ivRed, ivYellow, ivBlue, ivOrange, flashlight, strobelight;
	SharedPreferences prefs;
	SharedPreferences.Editor prefEditor;
	boolean fastFlashlight, ledLaunch, notificationQuickLaunchLed, notificationQuickLaunchColor, hasFlash, hasCamera;
	int appOpenCount;
	private NotificationShortcut notificationShortcut;
	boolean D = false;	// Controls whether or not to use debug mode
	String TAG = "MainActivity";	// Tag for LogCat output
	boolean quickLaunch = false;	// If notification shortcut is in use, this is set to TRUE
	/**
	 * blinkIsOn and ledIsOn are never both true: each toggle switches the other mode off before
	 * turning its own on.
	 */
	boolean blinkIsOn = false;
	boolean ledIsOn = false;
	boolean cameraOpen = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_ui);
		if(D) Log.d(TAG, "OnCreate() called");

		// Check if the system has flash and camera
		hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

		ivWhite = (ImageView) findViewById(R.id.ivWhite);
		ivGreen = (ImageView) findViewById(R.id.ivGreen);
		ivRed = (ImageView) findViewById(R.id.ivRed);
		ivYellow = (ImageView) findViewById(R.id.ivYellow);
		ivBlue = (ImageView) findViewById(R.id.ivBlue);
		ivOrange = (ImageView) findViewById(R.id.ivOrange);
		flashlight = (ImageView) findViewById(R.id.bLed);
		strobelight = (ImageView) findViewById(R.id.bStrobe);

		if(hasCamera) {
			surfaceView = (SurfaceView) findViewById(R.id.PREVIEW);
			openCameraAndPreview();
		}

		// Set onClickListeners to the buttons
		ivWhite.setOnClickListener(this);
		ivGreen.setOnClickListener(this);
		ivRed.setOnClickListener(this);
		ivYellow.setOnClickListener(this);
		ivBlue.setOnClickListener(this);
		ivOrange.setOnClickListener(this);
		flashlight.setOnClickListener(this);
		strobelight.setOnClickListener(this);

		// Load preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefEditor = prefs.edit();
		fastFlashlight = prefs.getBoolean("cbLaunchColor", false);
		notificationQuickLaunchLed = prefs.getBoolean("notificationQuickLaunchLed", false);
		notificationQuickLaunchColor = prefs.getBoolean("notificationQuickLaunchColor", false);

		// Check if QuickLaunch notification has been enabled and create notification if it has
		if(notificationQuickLaunchLed) {
			quickLaunch = true;
			notificationShortcut = new NotificationShortcut(this);
			notificationShortcut.createNotificationQuickLaunch("LAUNCH_LED");
		} else if(notificationQuickLaunchColor) {
			quickLaunch = true;
			notificationShortcut = new NotificationShortcut(this);
			notificationShortcut.createNotificationQuickLaunch("LAUNCH_SCREEN_LIGHT");
		}

//Rate my app dialog POPUP
//=======================

// A counter for every time app is opened, triggers star rating request
		appOpenCount = prefs.getInt("appOpenCount", 0);
		// Pre-increment so the stored count includes this launch; the first launch stores 1.
		prefEditor.putInt("appOpenCount", ++appOpenCount);
		prefEditor.commit();
		if(D) Log.d("appOpenCount", String.valueOf(appOpenCount));
//A boolean to check if user has rated app true/false
		ledLaunch = prefs.getBoolean("cbLedLaunch", false);
		rated = prefs.getBoolean("appRated", false);
		if(D) Log.d("rated", String.valueOf(rated));
//If statment to handle when alertbox pops up.
		if (appOpenCount >= 7) {
			if (!rated) {
				String rateDismiss = getResources().getString(R.string.rateDismiss);
				String rateOK = getResources().getString(R.string.rateOK);
				String rateDialog = getResources().getString(R.string.rateDialog);
				String rateNever = getResources().getString(R.string.rateNever);
				prefEditor.putInt("appOpenCount", 0);
				prefEditor.commit();
				// Build the rating request dialog
				AlertDialog myDlg = new AlertDialog.Builder(this).create();
				myDlg.setTitle(R.string.rateTitle);
				myDlg.setMessage(rateDialog);
				myDlg.setIcon(this.getApplicationInfo().icon);
				// Add the NO button
				myDlg.setButton(rateDismiss, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
// Just close the dialog
						dialog.dismiss();
					}
				});
				// Add the YES button
				myDlg.setButton2(rateOK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
// Store that the app has been rated
						prefEditor.putBoolean("appRated", true);
						prefEditor.commit();
// Open in Google Play
						Intent playstore = new Intent(Intent.ACTION_VIEW);
						playstore.setData(Uri.parse("market://details?id=com.pelrinor.simpleflashlight"));
						try {
							startActivity(playstore);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(OldMainActivity.this, R.string.toast_nostore, Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Add the Never button
				myDlg.setButton3(rateNever, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
// Store that the app has been rated to never open the alertbox again
						prefEditor.putBoolean("appRated", true);
						prefEditor.commit();
// Just close the dialog
						dialog.dismiss();
					}
				});
				myDlg.show();
			}
		}
		// The counter is reset at 7 whether or not the app has been rated, so it keeps cycling
		// from 1 to 7.
		if (appOpenCount >= 7) {
			prefEditor.putInt("appOpenCount", 0);
			prefEditor.commit();
		}
	}

	private void quickLaunchCheck() {

		if(D) Log.d(TAG, getIntent().getAction());

		// These action strings must match the ones passed to createNotificationQuickLaunch in
		// onCreate and in SettingsActivity.
		if(getIntent().getAction().contentEquals("LAUNCH_LED")) {
			ledToggle();
		} else if(getIntent().getAction().contentEquals("LAUNCH_SCREEN_LIGHT")) {
			// The value is a colour code understood by openScreenLight; the default "1" is white.
			String color = prefs.getString("selectQuickLaunchColor", "1");
			openScreenLight(color);
		}
	}

	private boolean quickLaunchIntent() {
		String action = getIntent().getAction();
		//return true if action is Equal to LAUNCH_LED or LAUNCH_SCREEN_LIGHT
		return action.contentEquals("LAUNCH_LED") || action.contentEquals("LAUNCH_SCREEN_LIGHT");
	}

	private boolean safeCameraOpen() {
		boolean qOpened = false;
		try {
			// Inside the try, so that a device without a camera (surfaceView null) gets the toast.
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			// Release first so a camera this activity still holds is closed before Camera.open is
			// called again, e.g. when onResume follows onCreate.
			releaseCameraAndPreview();
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(surfaceHolder);
			// qOpened is set only after setPreviewDisplay succeeds; if that call throws, the
			// method returns false even though mCamera is already non-null.
			qOpened = (mCamera != null);

			parameters = mCamera.getParameters();
			handler = new Handler();
			blinker = new LedBlink(mCamera, parameters, handler);
			// cameraOpen is set only when every step above succeeded; otherwise the toggles try to
			// open the camera again on the next press.
			cameraOpen = true;
		}
		catch (Exception e) {
			Log.e(getString(R.string.app_name), "failed to open Camera");
			e.printStackTrace();
		}
		return qOpened;
	}

	private void openCameraAndPreview() {
		boolean opened = safeCameraOpen();
		if(!opened) {
			Toast.makeText(OldMainActivity.this, "Something went wrong when opening the Camera", Toast.LENGTH_SHORT).show();
		}
	}

	private void releaseCameraAndPreview() {

		// Stop the strobe while blinker still exists, since it is cleared below; with cameraOpen
		// true this only calls blinker.blink(OFF) and resets the icon.
		if(blinkIsOn) {
			strobeToggle();
		}

		if(mCamera != null) {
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
		// The codes passed to openScreenLight do not follow button order: blue is "2", green "3",
		// red "4", yellow "5", orange "6".
		switch (v.getId()) {
			case R.id.ivWhite:
				openScreenLight("1");
				break;
			case R.id.ivGreen:
				openScreenLight("3");
				break;
			case R.id.ivRed:
				openScreenLight("4");
				break;
			case R.id.ivYellow:
				openScreenLight("5");
				break;
			case R.id.ivBlue:
				openScreenLight("2");
				break;
			case R.id.ivOrange:
				openScreenLight("6");
				break;
			case R.id.bLed:
				ledToggle();
				break;
			case R.id.bStrobe:
				strobeToggle();
				break;
		}
	}

	private void openActivity(String actName) {
		String pName = this.getPackageName();		//Packagename
		// Starts an activity by action string, e.g. "com.pelrinor.simpleflashlight.SETTINGS" for
		// "SETTINGS".
		startActivity(new Intent(pName + "." + actName));	// Start the new intent
	}

	private void openScreenLightActivity(int color) {
		Intent i = new Intent(this, ColorActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("color", color);
		i.putExtras(extras);
		startActivity(i);
	}

	private void openScreenLight(String color) {
		// An unknown code opens nothing.
		if(color.contentEquals("1")) {
			openScreenLightActivity(getResources().getColor(R.color.white));
		} else if(color.contentEquals("2")) {
			openScreenLightActivity(getResources().getColor(R.color.blue));
		} else if(color.contentEquals("3")) {
			openScreenLightActivity(getResources().getColor(R.color.green));
		} else if(color.contentEquals("4")) {
			openScreenLightActivity(getResources().getColor(R.color.red));
		} else if(color.contentEquals("5")) {
			openScreenLightActivity(getResources().getColor(R.color.yellow));
		} else if(color.contentEquals("6")) {
			openScreenLightActivity(getResources().getColor(R.color.orange));
		}
	}

	private void ledToggle() {
		if(hasFlash) {

			// Reopen the camera if it was released, e.g. after surfaceDestroyed.
			if (!cameraOpen) {

				openCameraAndPreview();
				// openCameraAndPreview has shown a toast if the camera still can't be opened
				if (!cameraOpen) return;
			}
			if (!ledIsOn) {

				// If blinker is on, turn it off
				if(blinkIsOn) {
					blinker.blink(OFF);
					blinkIsOn = false;
					updateImageView(R.id.bStrobe, OFF);
				}

				// Turn on the Led
				blinker.led(ON);
				ledIsOn = true;
				updateImageView(R.id.bLed, ON);
			}
			else {
				blinker.led(OFF);
				ledIsOn = false;
				updateImageView(R.id.bLed, OFF);
			}
		} else {
			Toast.makeText(OldMainActivity.this, R.string.toast_notsupported, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * View IDs other than bLed and bStrobe are ignored.
	 */
	private void updateImageView(int ViewID, int NewState) {
		switch(ViewID) {
			case R.id.bLed:
				if(NewState == ON) flashlight.setImageResource(R.drawable.led_on_512x512);
				else flashlight.setImageResource(R.drawable.led_off_512x512);
				break;

			case R.id.bStrobe:
				if(NewState == ON) strobelight.setImageResource(R.drawable.strobe_on_512x512);
				else strobelight.setImageResource(R.drawable.strobe_off_512x512);
				break;
		}
	}

	private void strobeToggle() {
		if (hasFlash) {
			if(!cameraOpen) {
				openCameraAndPreview();
				if(!cameraOpen) return;
			}
			if(!blinkIsOn) {
// Turn on Strobe Light
				if(ledIsOn) {
					blinker.led(OFF);
					ledIsOn = false;
					updateImageView(R.id.bLed, OFF);
				}
				blinker.blink(ON);
				blinkIsOn = true;
				updateImageView(R.id.bStrobe, ON);
			}
			else {
// Turn off Strobe Light
				blinker.blink(OFF);
				blinkIsOn = false;
				updateImageView(R.id.bStrobe, OFF);
			}
		} else {
			Toast.makeText(OldMainActivity.this, R.string.toast_notsupported, Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Create menu layout
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		// Return complete menu to user
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Find which item has been selected and open the corresponding intent
		switch(item.getItemId()) {
			case R.id.lasseUI:
				openActivity("MATERIAL");
				// Returns false even for items handled here.
				return false;
			case R.id.settingsMenu:
				openActivity("SETTINGS");
				return false;
			case R.id.aboutMenu:
				openActivity("ABOUT");
				return false;
			case R.id.rateApp:
				// Open in Google Play
				Intent playstore = new Intent(Intent.ACTION_VIEW);
				playstore.setData(Uri.parse("market://details?id=com.pelrinor.simpleflashlight"));
				try {
					startActivity(playstore);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(OldMainActivity.this, R.string.toast_nostore, Toast.LENGTH_SHORT).show();
				}
			// rateApp has no break or return, so it falls through to default and returns false
			// after starting the store intent.
			default:
				return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(D) Log.d(TAG, "OnDestroy() called");
		releaseCameraAndPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(D) Log.d(TAG, "OnPause() called");
		// Switch modes off through the toggles so the flags and icons are reset before the camera
		// is released; after resume both start off.
		if(ledIsOn) ledToggle();
		if(blinkIsOn) strobeToggle();
		releaseCameraAndPreview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(D) Log.d(TAG, "OnResume() called");
		// Reopens the camera that onPause released.
		openCameraAndPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(D) Log.d(TAG, "OnSurfaceChanged");

// If fastFlashlight is enabled and the activity wasn't started by a QuickLaunch intent then launch fast flashlight
		if(fastFlashlight && !quickLaunchIntent()) {
			if(D) Log.d(TAG, "fastFlashlight called");
			String color = prefs.getString("selectColor", "1");
			openScreenLight(color);
			fastFlashlight = false;
		}

// If ledLaunch is enabled and the activity wasn't started by a QuickLaunch intent then launch ledToggle
		if(ledLaunch && !quickLaunchIntent()) {
			if(D) Log.d(TAG, "ledLaunch called");
			ledToggle();
			ledLaunch = false;
		}

		// quickLaunch is set in onCreate when a notification shortcut is enabled; the intent's
		// action then decides what runs.
		if(quickLaunch) {
			quickLaunchCheck();
			quickLaunch = false;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Attach the preview to the new surface; a failure is only logged.
		surfaceHolder = holder;
		try {
			mCamera.setPreviewDisplay(surfaceHolder);
			if(D) Log.d(TAG, "OnSurfaceCreated");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCameraAndPreview();
	}
}
