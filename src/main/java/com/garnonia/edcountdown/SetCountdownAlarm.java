/*
 * Schedules a single RTC broadcast to CountdownAlarmReceiver at the countdown's ETA. Start reads
 * the ETA from the "ed_eta_millis" preference and falls back to the application's default ETA,
 * which it parses from a millisecond string.
 */
package com.garnonia.edcountdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

import org.joda.time.DateTime;

public class SetCountdownAlarm {
    
    private static final String TAG = "SetCountdownAlarm";
    
    SharedPreferences sharedPrefs;
    
    // ========================================[ Start ]======================================== //
    
    public void Start(Context context) {
        Log.d(TAG, "SetCountdownAlarm Start'd!");
    
        // ================ Get Shared Preferences ================
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    
        // Long.valueOf below throws NumberFormatException if this string is not a whole number.
        String edETAdefaultMillis = EDCountdownApplication.getETAdefaultMillis(EDCountdownApplication.getInstance());
        Log.d(TAG, "edETAdefaultMillis: " + edETAdefaultMillis);
        DateTime edETAdefault = new DateTime(Long.valueOf(edETAdefaultMillis));

        DateTime edETA = new DateTime(sharedPrefs.getLong("ed_eta_millis", edETAdefault.getMillis()));
        long edETAMillis = edETA.getMillis();
        Log.d(TAG, "edETAMillis: " + edETAMillis);
        Log.d(TAG, "currentMillis: " + Calendar.getInstance().getTimeInMillis());
            
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
        Intent intent = new Intent(context, CountdownAlarmReceiver.class); 
        // Request code 1 matches SetAlarm's, but the different target class makes this a separate
        // PendingIntent; FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);

        // An ETA already in the past makes the alarm fire at once.
        alarmManager.set(AlarmManager.RTC, edETAMillis, pendingIntent);
    }
}
