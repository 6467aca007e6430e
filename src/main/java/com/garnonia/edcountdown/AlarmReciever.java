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
import java.util.Random;

/**
 * Receives the wallpaper-change alarm, picks a random background, stores its index, applies it and
 * optionally posts a notification.
 */
public class AlarmReciever extends BroadcastReceiver {
	
	String TAG = "AlarmReciever";
	
	SharedPreferences sharedPrefs;
	SharedPreferences sharedPrefsCurrentImage;
	
	/**
	 * Filled once per receiver instance; the index stored in preferences is a position in this
	 * array, so reordering the array changes what saved indexes mean.
	 */
	int[] backgrounds = EDCountdownApplication.getBackgrounds();
	
	String sharedPrefsCurrentImageData = "SHARED_PREFS_CURRENTIMAGE";

    @Override
    public void onReceive(Context context, Intent intent) {

    	Log.d(TAG, "onReceive'd");

    	// Handle to instance of application preferences.
    	sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	// create a reference to the stored image area.
    	sharedPrefsCurrentImage = context.getSharedPreferences(sharedPrefsCurrentImageData, Context.MODE_PRIVATE);
        
        // Read the stored user preferences.
    	boolean enable_notifications = sharedPrefs.getBoolean("pref_enable_notifications",false);
    	boolean enable_change_sound = sharedPrefs.getBoolean("pref_enable_change_sound",false);
    	
    	// Select a random index from the available background drawables.
    	Random random = new Random();
    	// nextInt gives 0 to length-1, so the index is always valid for the array; an empty array
    	// would make nextInt throw.
    	int currentImage = random.nextInt(backgrounds.length);
    	
    	// store the result for future reference
    	savePrefs("currentImage", currentImage);
    	
    	// perform the change.
    	WallpaperChanger wallpaperChanger = new WallpaperChanger();
    	// The index is saved before the wallpaper is set, so the stored value reflects the choice
    	// even if setting the wallpaper fails.
    	wallpaperChanger.SetWallpaper(context, currentImage);
        
    	// With notifications off, the wallpaper still changes but nothing is posted and the sound
    	// preference is ignored.
    	if (enable_notifications) {

            // build a new notification for status bar
        	NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(context)
    				.setSmallIcon(R.drawable.ic_launcher)
    				.setContentTitle("Elite: Dangerous - Countdown")
    				.setContentText("Wallpaper changed")
    				.setAutoCancel(true);
        
           	// create intent for notification to start main activity
        	Intent notificationIntent = new Intent(context, MainActivity.class);
        	
            // wrap intent in PendingIntent
            PendingIntent pendingIntent = 
                    PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
            // set pendingIntent to notification
            notifiBuilder.setContentIntent(pendingIntent);
        
            // notify id for notification. Will allow cancel and update if required
            int notificationId = 1;
    		
            // get system notification service and reference for later use to notify
            NotificationManager notificationManager = 
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    		
            Log.d(TAG, "notifiBuilder "+notifiBuilder);
                	
            // The notification is always posted here; it plays the sound only when the sound
            // preference is on and the hour is an awake one, and is silent otherwise.
	    		// get device time in millis
	    		Calendar cal = Calendar.getInstance();
	    		Log.d(TAG, "currentMillis: " + cal.getTimeInMillis());
	    		
	    		// if it's awake hours
		    	if (enable_change_sound && cal.get(Calendar.HOUR_OF_DAY) >=9 && cal.get(Calendar.HOUR_OF_DAY) <=21){
		    		
		    		// Hours 9 through 21 inclusive count as awake, so 21:59 still plays the sound
		    		// and 22:00 is silent.
		    		Log.i(TAG, "HOUR_OF_DAY = " + cal.get(Calendar.HOUR_OF_DAY));
	
			        Uri notifySound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notifysound);		
			        
					// Pass sound to Builder associated with notification.	
					notifiBuilder.setSound(notifySound);
			       
			        // update the notification
			        notificationManager.notify(notificationId, notifiBuilder.build());
			           
			    	Log.i(TAG, "sound set as notification sound ");		         
	        }	
		    else
		    	{
		    		Log.i(TAG, "HOUR_OF_DAY = " + cal.get(Calendar.HOUR_OF_DAY));

		    		// Pass no sound to Builder associated with notification.	
		    		notifiBuilder.setSound(null);
		    		
		    		// update the notification
		    		notificationManager.notify(notificationId, notifiBuilder.build());

		    		Log.i(TAG, "sound set as null ");
		    	}
	    }
    }
	
	/**
	 * Writes to the current-image preferences file; must be called after onReceive has set
	 * sharedPrefsCurrentImage. commit writes synchronously before the receiver returns.
	 */
	protected void savePrefs(String key, int value) {
		Log.d(TAG, "savePrefs'd - string: "+key+" int: "+value);
		// instance of shared prefs editor for saving preference data
		SharedPreferences.Editor editor = sharedPrefsCurrentImage.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
}
