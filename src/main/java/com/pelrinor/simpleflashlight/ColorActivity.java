/*
 * Fills the screen with the single color passed in the launching intent's "color" extra, raises
 * this window's brightness to the maximum, and closes when the background is tapped.
 */
package com.pelrinor.simpleflashlight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class ColorActivity extends Activity {

	int color;
	RelativeLayout colorBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color);
		// The extra is an ARGB int; the white resource color is used only when the extras bundle
		// has no "color" key.
		color=getIntent().getExtras().getInt("color",getResources().getColor(R.color.white));
		colorBackground=(RelativeLayout) findViewById(R.id.colorBackground);
		colorBackground.setBackgroundColor(color);
		setFullBrightness();
		Toast.makeText(this, R.string.toast_return, Toast.LENGTH_SHORT).show();
		colorBackground.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setFullBrightness() {
		WindowManager.LayoutParams layout=getWindow().getAttributes();
		layout.screenBrightness=1F;
		getWindow().setAttributes(layout);
	}

}
