/*
 * Posts or removes an ongoing notification that works as a quick-launch shortcut. Tapping it sends
 * a broadcast whose action is the application ID followed by ".LAUNCH_LED" or
 * ".LAUNCH_SCREEN_LIGHT", and MyReceiver turns that back into the short action for MainActivity.
 */
package com.pelrinor.simpleflashlight;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationShortcut {
	String TAG="NotificationShortcut";
	boolean D=false;
	
	private Context context;
	/**
	 * A fixed notification ID means that posting again replaces the earlier shortcut, and
	 * deleteQuickLaunchNotification can cancel it.
	 */
	public static final int ID=123;
	public NotificationShortcut(Context context)
	{

		this.context=context;
	}
	
	public void createNotificationQuickLaunch(String ACTION)
	{
		String contentTitle= context.getResources().getString(R.string.app_name),contentText;
		// Any action other than "LAUNCH_LED" gets the screen-light text.
		if(ACTION.contentEquals("LAUNCH_LED"))
		{
			contentText=context.getResources().getString(R.string.notification_contentTextLED);
		}else
		{
			contentText=context.getResources().getString(R.string.notification_contentTextScreenLight);
		}
		
		
		Intent intent=new Intent();
		if(ACTION.contentEquals("LAUNCH_LED"))
		{
			intent.setAction(BuildConfig.APPLICATION_ID+".LAUNCH_LED");
		}
		else if(ACTION.contentEquals("LAUNCH_SCREEN_LIGHT"))
		{
			intent.setAction(BuildConfig.APPLICATION_ID+".LAUNCH_SCREEN_LIGHT");
		}
		if(D)Log.d(TAG, intent.getAction());
		// FLAG_CANCEL_CURRENT cancels an existing matching PendingIntent before this one is
		// created.
		PendingIntent pendingIntent=PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
		
		NotificationCompat.Builder notification=new NotificationCompat.Builder(context)
													.setContentTitle(contentTitle)
													.setContentText(contentText)
													.setSmallIcon(R.drawable.ic_flashlight)
													.setContentIntent(pendingIntent)
													.setAutoCancel(false)
													.setOngoing(true);
		
		NotificationManager nManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(ID, notification.build());
	}
	public void deleteQuickLaunchNotification()
	{
		NotificationManager manager = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    manager.cancel(ID);
	}
}
