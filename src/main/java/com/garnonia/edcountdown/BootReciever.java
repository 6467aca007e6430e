/*
 * Broadcast receiver whose onReceive, for any intent it gets, calls Start with the received
 * context on a SetAlarm and then on a SetCountdownAlarm.
 */
package com.garnonia.edcountdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReciever extends BroadcastReceiver {
	
	private static final String TAG = "BootReciever";
	/**
	 * Both helpers are created once per receiver object.
	 */
	SetAlarm setAlarm = new SetAlarm();
	SetCountdownAlarm setCountdownAlarm = new SetCountdownAlarm();
	   
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		Log.d(TAG, "onReceive'd ");
		// Both the wallpaper alarm and the ETA alarm are restarted here.
		setAlarm.Start(context);
		setCountdownAlarm.Start(context);
    }
}
