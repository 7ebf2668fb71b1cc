/*
 * Shows the about screen: onCreate runs the superclass setup first, then fills the window with the
 * activity_about layout.
 */
package com.pelrinor.simpleflashlight;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by the menus' "About" through the action com.pelrinor.simpleflashlight.ABOUT; it only
 * shows what the app does.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

}
