package com.garnonia.edcountdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Re-arms the wallpaper alarm after the device boots.
 */
public class BootReciever extends BroadcastReceiver {
	
	private static final String TAG = "BootReciever";
	SetAlarm SetAlarm = new SetAlarm();
	SetCountdownAlarm SetCountdownAlarm = new SetCountdownAlarm();
	   
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		Log.d(TAG, "onReceive'd ");
		// Only the wallpaper alarm is restarted here; the countdown alarm instance is created but
		// never started.
		SetAlarm.Start(context);
    }
}
