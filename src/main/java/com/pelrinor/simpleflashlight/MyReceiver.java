/*
 * Receives the broadcasts sent from the quick-launch notification and starts MainActivity, turning
 * each action that carries the package prefix into the short action name that MainActivity checks.
 */
package com.pelrinor.simpleflashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
	String TAG="MyReceiver";
	boolean D=false;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(D)Log.d(TAG, "OnReceive() called");
		if(D)Log.d(TAG, intent.getAction());
		Intent i=new Intent(context,MainActivity.class);
		// NEW_TASK is needed because the activity is started from a receiver's context, not from
		// an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(intent.getAction().contentEquals("com.pelrinor.simpleflashlight.LAUNCH_LED"))
		{
			i.setAction("LAUNCH_LED");
		}
		else if(intent.getAction().contentEquals("com.pelrinor.simpleflashlight.LAUNCH_SCREEN_LIGHT"))
		{
			i.setAction("LAUNCH_SCREEN_LIGHT");
		}
		context.startActivity(i);

	}

}
