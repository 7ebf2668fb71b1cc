/*
 * Drives the camera flash either as a steady torch or as a strobe. The strobe is one Runnable that
 * reposts itself on the given Handler and flips the flash each time it runs; blink(OFF) removes it
 * again. Both modes switch the flash through led, which writes each change to the camera through
 * the Parameters object it shares with its creator.
 */
package com.pelrinor.simpleflashlight;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

public class LedBlink{
	boolean D=false;
	private static final String TAG="LedBlink";
	Camera mCamera;
	Camera.Parameters mParams;
	Handler mHandler;
	boolean runBlink=false;
	
	public LedBlink( Camera camera,Camera.Parameters params,Handler handler)
	{
		this.mCamera=camera;
		this.mParams=params;
		this.mHandler=handler;
		if (D) Log.d(TAG, "LedBlink Class Started");
	}
	
	Runnable mRunnable=new Runnable() {
		
		@Override
		public void run() {
			// The flash mode stored in mParams is the current state. When it is off, the flash
			// turns on for 20 ms; when it is on, the flash turns off for 100 ms, so one cycle
			// lasts about 120 ms.
			if(mParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)){
				led(MainActivity.ON);
				mHandler.postDelayed(mRunnable, 20);
			}else{
				led(MainActivity.OFF);
				mHandler.postDelayed(mRunnable, 100);
			}
		}
	};
	
	public void blink(int cmd) {
		if(cmd==MainActivity.OFF)
		{
			if (D) Log.d(TAG, "Stopped blinking");
			runBlink=false;
			mHandler.removeCallbacks(mRunnable);
			mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(mParams);
			mCamera.stopPreview();
		} 
		else if(cmd==MainActivity.ON)
		{
			if (D) Log.d(TAG, "Started blinking");
			runBlink=true;
			mHandler.post(mRunnable);
		}
		
	}

	public void led(int cmd)
	{
		if(mCamera!=null){
			if(cmd==MainActivity.ON)
			{
				if (D) Log.d(TAG, "Led turned on");
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(mParams);
				mCamera.startPreview();
			} else if(cmd==MainActivity.OFF)
			{
				if (D) Log.d(TAG, "Led turned off");
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(mParams);
				mCamera.stopPreview();
			}
		}
	}

}
