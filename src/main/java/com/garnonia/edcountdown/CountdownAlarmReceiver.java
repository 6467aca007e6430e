package com.garnonia.edcountdown;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

/**
 * Checks on each alarm whether the ETA has passed and, if so, resets to the first background and
 * posts a sounded notification.
 */
public class CountdownAlarmReceiver extends BroadcastReceiver {
	
	private static final String TAG = "CountdownAlarmReceiver";
	
	SharedPreferences sharedPrefs;
	SharedPreferences sharedPrefsCurrentImage;
	
	String sharedPrefsCurrentImageData = "SHARED_PREFS_CURRENTIMAGE";

    @Override
    public void onReceive (Context context, Intent intent)
    {

    	Log.d(TAG, "onReceive'd");

    	
    	// Handle to instance of application preferences.
    	sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	// create a reference to the stored image area.
    	sharedPrefsCurrentImage = context.getSharedPreferences(sharedPrefsCurrentImageData, Context.MODE_PRIVATE);
    	
    	// create intent for notification to start main activity
    	Intent notificationIntent = new Intent(context, MainActivity.class);
        // wrap intent in PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
    	
        // build a new notification for status bar
    	NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(context)
    				.setSmallIcon(R.drawable.ic_launcher)
    				.setContentTitle("Elite: Dangerous - Countdown")
					.setContentText("Premium beta!")
    				.setAutoCancel(true);
    	// set pendingIntent to notification
        notifiBuilder.setContentIntent(pendingIntent);
        // notify id for notification. Will allow cancel and update if required
        int notificationId = 2;
		// get system notification service and reference for later use to notify
        NotificationManager notificationManager = 
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 keeps this from replacing the wallpaper-change notification, which
        // uses id 1.
        Log.d(TAG, "notifiBuilder "+notifiBuilder);
        
        // Declare and set the path to the sound file to use.
        Uri countdownSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notifysound);
        // Declare a new calendar.
        Calendar cal = Calendar.getInstance();
    	// Turn the calendar into a long ie. store the time in millis.
        long currentMillis = cal.getTimeInMillis();
        // Print it to log in case issues.
        Log.d(TAG, "currentMillis: " + currentMillis);
           
    	// Declare a long to store and compare with the ETA countdown time.
        long ed_eta_millis = sharedPrefs.getLong("ed_eta_millis",
                Long.valueOf(context.getString(R.string.ed_eta_millis_default)));
        
        // Once the ETA has passed, every later alarm repeats the reset and notification; nothing
        // here stops the alarm.
        if (currentMillis >= ed_eta_millis) { 
        	// change to current to start-up background
        	savePrefs("currentImage", 0);
        	// generate a new WallpaperChanger object
    		WallpaperChanger wallpaperChanger = new WallpaperChanger();
    		// Set the default image background.
    		wallpaperChanger.SetWallpaper(context, 0);
    		
			// Pass sound to Builder associated with notification.	
			notifiBuilder.setSound(countdownSound);
	       
	        // update the notification
	        notificationManager.notify(notificationId, notifiBuilder.build());
	           
        	Log.i(TAG, "countdown eta reached! :D");
	    	
        } else { 	
        	Log.i(TAG, "countdown eta not reached... D: ");
        }
    }

    /**
     * Requires sharedPrefsCurrentImage to be set by onReceive first; index 0 is the first entry of
     * the backgrounds array.
     */
    protected void savePrefs(String key, int value) 
    {
		Log.d(TAG, "savePrefs'd - string: "+key+" int: "+value);
		// instance of shared prefs editor for saving preference data
		SharedPreferences.Editor editor = sharedPrefsCurrentImage.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
}
