/*
 * Schedules or cancels a repeating broadcast to AlarmReciever for automatic wallpaper changes,
 * driven by the default shared preferences. Start reads whether the feature is on and the change
 * frequency in whole hours. When it is on, Start works out the first trigger time from the current
 * clock and registers an RTC repeating alarm that uses the frequency as its interval. Otherwise it
 * cancels the matching pending broadcast. Both paths build the same PendingIntent (request code 1,
 * same intent), so calling Start again after a preference change replaces or removes the earlier
 * alarm rather than adding a second one.
 */
package com.garnonia.edcountdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetAlarm {
    
    private static final String TAG = "SetAlarm";
    
    /**
     * Set by each Start call from the context it is given, and read only inside that call.
     */
    SharedPreferences sharedPrefs;
    
    // ========================================[ Start ]======================================== //
    
    public void Start(Context context) {
            Log.d(TAG, "SetAlarm - Start'd!");
        
        // ================ Get Shared Preferences ================ //
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    
        boolean enable_autowallpaper = sharedPrefs.getBoolean("pref_enable_autowallpaper", false);
        // The frequency is stored as a string of whole hours; a string that does not parse as an
        // integer throws NumberFormatException here, and 0 would make the division below throw
        // ArithmeticException.
        int change_freq = Integer.valueOf(sharedPrefs.getString("pref_wallpaper_change_freq", "1")); 
        
        Log.i(TAG, "onSharedPreferenceChanged'd - pref_enable_autowallpaper: " + sharedPrefs.getBoolean("pref_enable_autowallpaper", false));
        Log.i(TAG, "onSharedPreferenceChanged'd - pref_wallpaper_change_freq: " + sharedPrefs.getString("pref_wallpaper_change_freq", "1"));
        Log.i(TAG, "onSharedPreferenceChanged'd - pref_enable_notifications: " + sharedPrefs.getBoolean("pref_enable_notifications", false));
        Log.i(TAG, "onSharedPreferenceChanged'd - pref_enable_change_sound: " + sharedPrefs.getBoolean("pref_enable_change_sound", false));
            
            
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
        Intent intent = new Intent(context, AlarmReciever.class); 
        // FLAG_UPDATE_CURRENT with request code 1 reuses any existing matching PendingIntent,
        // which is what lets setRepeating overwrite, and cancel find, the alarm set by an earlier
        // call.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (enable_autowallpaper) {
            Log.d(TAG, "enable_autowallpaper == true ");
        
            // =================[ Instantiate calendar and get milliseconds ]=================
            Calendar cal = Calendar.getInstance();
            Calendar nineAM = Calendar.getInstance();
            
            int calHours = cal.get(Calendar.HOUR_OF_DAY);
            Log.d(TAG, "calHours " + calHours);
            long currentTimeMillis = cal.getTimeInMillis();
            Log.d(TAG, "currentTimeMillis " + currentTimeMillis);
            long calHourMillis = (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);
            Log.d(TAG, "calHourMillis " + calHourMillis);
            long calMinuteMillis = (cal.get(Calendar.MINUTE) * 60 * 1000);
            Log.d(TAG, "calMinuteMillis " + calMinuteMillis);
            long calSecondMillis = (cal.get(Calendar.SECOND) * 1000);
            Log.d(TAG, "calSecondMillis " + calSecondMillis);
            // Subtracting the elapsed hours, minutes and seconds brings the current time back to
            // the start of today; every trigger time below is built as an hour offset from this
            // point.
            long currentDayMillis = (currentTimeMillis - calHourMillis - calMinuteMillis - calSecondMillis);
            Log.d(TAG, "currentDayMillis " + currentDayMillis);
            
            // Calculate next multiple of change_freq
            int nextMultiple = (int) (change_freq * (Math.ceil((calHours / change_freq))));
            // calHours / change_freq is integer division, so the ceil above has nothing to round
            // and gives the last multiple at or below the current hour; adding change_freq gives
            // the next one. Example: hour 10 with frequency 3 gives 3*3=9, then 12, so the alarm
            // first fires at 12:00 today.
            nextMultiple = (nextMultiple + change_freq);
            Log.d(TAG, "nextMultiple " + nextMultiple);
            // Int arithmetic; the largest hour offset reached below is 27, about 97 million ms,
            // which fits in an int.
            long nextMultipleMillis = (nextMultiple * 60 * 60 * 1000);
            Log.d(TAG, "nextMultipleMillis " + nextMultipleMillis);

            // Today at 09:00:00 in the default time zone, used only by the daily branch.
            nineAM.set(Calendar.HOUR_OF_DAY, 9);
            nineAM.set(Calendar.MINUTE,0);
            nineAM.set(Calendar.SECOND,0);
            long nineAmMillis = nineAM.getTimeInMillis();
            Log.d(TAG, "nineAmMillis " + nineAmMillis);
            
            long triggerAtMillis = (currentDayMillis + (nextMultipleMillis)); 
            Log.d(TAG, "triggerAtMillis " + triggerAtMillis);
            
            // dateString is only used to log the chosen trigger time.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
            String dateString = formatter.format(new Date(triggerAtMillis));
            
            // For 1 and 3 hours the next multiple computed above is already the first trigger.
            if (change_freq == 1 || change_freq == 3){
                dateString = formatter.format(new Date(triggerAtMillis));
            Log.d(TAG, "triggerAtMillis dateString " + dateString);
            }
            
            else if (change_freq == 6){
                Log.d(TAG, "nextMultiple " + nextMultiple);
                // Six-hourly slots are shifted three hours onto 3, 9, 15 and 21. Example: hour 10
                // gives next multiple 12; 10 is not below 9 but is below 12, so it becomes 15.
                // Hour 22 gives 24 and then 27, which is 03:00 tomorrow because the offset runs
                // past midnight.
                if (calHours < (nextMultiple - 3)) {
                    Log.d(TAG, "1: calHours < nextMultiple - 3");
                    nextMultiple = (nextMultiple - 3);
                    }
                else if (calHours < (nextMultiple)){
                    Log.d(TAG, "2: calHours < nextMultiple");
                    nextMultiple = (nextMultiple + 3);
                    }
                Log.d(TAG, "nextMultiple " + nextMultiple);
                nextMultipleMillis = (nextMultiple * 60 * 60 * 1000);
                triggerAtMillis = (currentDayMillis + (nextMultipleMillis));
                dateString = formatter.format(new Date(triggerAtMillis));
                Log.d(TAG, "triggerAtMillis dateString " + dateString);
            }
                
                
            else if (change_freq == 24){
                // if current time is less than toady's alarm...
                if (currentTimeMillis < (nineAmMillis)) {
                    // Daily changes fire at 09:00; a call made before nine uses today's slot.
                    Log.d(TAG, "currentTimeMillis < nineAmMillis");
                    triggerAtMillis = nineAmMillis;
                    }
                // if current time is greater than toady's alarm, add 1 day
                else if (currentTimeMillis > (nineAmMillis)) {
                    Log.d(TAG, "currentTimeMillis > nineAmMillis");
                    // Past nine the slot moves one day ahead. A call at exactly nineAmMillis
                    // matches neither branch and keeps the next-midnight time from the general
                    // formula, since frequency 24 gives a next multiple of 24.
                    triggerAtMillis = (nineAmMillis + (1000 * 60 * 60 * 24));
                    }
                dateString = formatter.format(new Date(triggerAtMillis));
                Log.d(TAG, "triggerAtMillis dateString " + dateString);
            }
        
            // A frequency not handled above, such as 12, keeps the general next-multiple trigger.
            // The interval is the frequency in hours; 24 gives 86,400,000 ms, within int range.
            long intervalMillis = change_freq * 60 * 60 * 1000;
            Log.d(TAG, "intervalMillis " + intervalMillis); 
        
            // RTC alarms use wall-clock time and do not wake the device, so a due alarm is
            // delivered when the device next wakes; registering with the same PendingIntent
            // replaces any earlier repeating alarm.
            alarmManager.setRepeating(AlarmManager.RTC, triggerAtMillis, intervalMillis, sender);
            
        } // END if (enable_autowallpaper == true) 
        
        else if (!enable_autowallpaper) {
            Log.d(TAG, "else if enable_autowallpaper == false : cancel alarm");
            // Cancelling both the alarm and the PendingIntent removes any broadcast scheduled by
            // an earlier call; with none scheduled this changes nothing.
            if (alarmManager!= null) {
                alarmManager.cancel(sender);
                sender.cancel();
                }       
        } // END else if (enable_autowallpaper == false)    
    } // END Start()

} // END SetAlarm.java
