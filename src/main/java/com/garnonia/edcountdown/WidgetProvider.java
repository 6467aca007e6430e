/*
 * Drives a home-screen widget that counts down to a target instant read from preferences under
 * "ed_eta_millis" and, once that instant has passed, counts the time since it. Enabling the first
 * widget styles every instance and starts a repeating one-second alarm, whose broadcast comes back
 * to onReceive; disabling the last widget cancels that alarm. On each tick, updateAppWidget writes
 * the month/week/day text and the hh:mm:ss text into every instance, and updateAppWidgets then
 * reapplies the click target, alpha and text colour. The current instant and the target are read
 * into fields when the provider instance is constructed.
 */
package com.garnonia.edcountdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutablePeriod;

public class WidgetProvider extends AppWidgetProvider {
    boolean DEBUG = false;
    private static String CLOCK_WIDGET_UPDATE = "com.garnonia.edcountdown.WIDGET_UPDATE";

    private static final String TAG = "Widget";

    /**
     * Fields initialise in textual order, so this must stay above edETA, which reads the stored
     * target through it.
     */
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EDCountdownApplication.getInstance());

    //Set timezone to London (Reference for calculating offset to UTC time in system).
    TimeZone timezone = TimeZone.getTimeZone("Europe/London");
    /**
     * This field is never reassigned, so every countdown on this instance is measured from the
     * moment the provider was constructed.
     */
    DateTime nowTime = new DateTime(DateTimeZone.forTimeZone(timezone));
    long nowTimeMillis = nowTime.getMillis();
    String edETAdefaultMillis =  EDCountdownApplication.getETAdefaultMillis(EDCountdownApplication.getInstance());
    /**
     * The application supplies the fallback target as a decimal string, and a non-numeric value
     * makes Long.valueOf throw during construction.
     */
    DateTime edETAdefault = new DateTime(Long.valueOf(edETAdefaultMillis));
    DateTime edETA = new DateTime (sharedPrefs.getLong("ed_eta_millis", edETAdefault.getMillis()));
    long edETAMillis = edETA.getMillis();

    /**
     * The span set here is replaced by setPeriod in updateAppWidget before any of its fields is
     * displayed.
     */
    MutablePeriod edCountdown = new MutablePeriod(DateTime.now(), edETA);
    //Text strings to modify text view remote view object for Android widget
    String months, weeks, days, hours, minutes, seconds;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (DEBUG) {Log.i(TAG, "onReceive'd");}
        // Standard widget broadcasts are already dispatched by super.onReceive, so only the
        // alarm's own action reaches the refresh below.
        if (CLOCK_WIDGET_UPDATE.equals(intent.getAction())) {

            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            for (final int appWidgetID : appWidgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetID);
            }

            updateAppWidgets(context, appWidgetManager, "onReceive'd");
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetID) {
        if (DEBUG) {Log.i(TAG, "updateAppWidget'd");}

        // Epoch millis hold no zone, so the countdown is measured from nowTime's raw instant.
        nowTimeMillis = nowTime.getMillis();
        /*
        Check if now is less than edETA else subtract edETA from now and set that millis to edCountdown
        if we've passed edETA.
         */
        if (nowTimeMillis < edETAMillis) {
            // Start and end are ordered so the period is never negative; after the target passes,
            // it measures the time elapsed since the target.
            edCountdown.setPeriod(nowTimeMillis, edETAMillis);
        } else {
            edCountdown.setPeriod(edETAMillis, nowTimeMillis);
        }
        // Years are folded into months so they are not lost, e.g. 1 year 2 months shows as "14";
        // %02d pads to two digits but does not cut off values above 99.
        months = String.format("%02d", edCountdown.getMonths() + (edCountdown.getYears()*12));
        weeks = String.format("%02d", edCountdown.getWeeks());
        // With no whole weeks, a countdown of 27 or more days shows its days as 00.
        if ((edCountdown.getWeeks()==0) && (edCountdown.getDays() >= 27)) {
            days = String.format("%02d", 0);
        } else {days = String.format("%02d", edCountdown.getDays());}
        hours = String.format("%02d", edCountdown.getHours());
        minutes = String.format("%02d", edCountdown.getMinutes());
        seconds = String.format("%02d", edCountdown.getSeconds());

        // A span of 14 months, 2 weeks, 3 days, 5h 7m 9s reads "14mo 02wk 03d " on the first line
        // and "05:07:09" on the second.
        String countdownTime1 = months + "mo " + weeks + "wk " + days + "d ", countdownTime2 = new StringBuilder().append(hours).append(":").append(minutes).append(":").append(seconds).toString();

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        updateViews.setTextViewText(R.id.tvWidgetCountdown1, countdownTime1);
        updateViews.setTextViewText(R.id.tvWidgetCountdown2, countdownTime2);
        appWidgetManager.updateAppWidget(appWidgetID, updateViews);
    }


    private PendingIntent createClockTickIntent(Context context) {
        if (DEBUG) {Log.i(TAG, "createClockTickIntent'd");}

        Intent intent = new Intent(CLOCK_WIDGET_UPDATE);
        // onEnabled and onDisabled both build an equal intent with request code 0, which lets
        // AlarmManager.cancel find the alarm that was set; FLAG_UPDATE_CURRENT reuses any matching
        // PendingIntent already registered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (DEBUG) {Log.i(TAG, "onDisabled'd");}
        // This runs when the last instance of the widget is removed, so the tick broadcasts stop
        // once nothing is left to update.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createClockTickIntent(context));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (DEBUG) {Log.i(TAG, "onEnabled'd");}

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateAppWidgets(context, appWidgetManager, "onEnabled'd");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first tick comes one second from now and then every 1000 ms; RTC uses wall-clock
        // time and does not wake a sleeping device.
        calendar.add(Calendar.SECOND, 1);
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000,
                createClockTickIntent(context));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (DEBUG) {Log.i(TAG, "onUpdate'd");}

        // Only the styling and the click target are applied here; the countdown text is written on
        // the alarm ticks handled in onReceive.
        updateAppWidgets(context, appWidgetManager, "onUpdate'd");
    }

    public void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, String methodName) {

        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());

        // This replaces the preferences handle taken at construction with the one for the given
        // context.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is stored as a string, so a non-numeric entry throws NumberFormatException. It
        // serves as an alpha from 0, which is invisible, to 255, which is opaque; "128", for
        // example, gives the image half alpha and the text the colour 0x80FFFFFF.
        int transparency = Integer.valueOf(sharedPrefs.getString("pref_widget_transparency", "255"));
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent configIntent = new Intent(context, MainActivity.class);
            // Tapping anywhere on the widget frame opens MainActivity.
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget);
            remoteViews.setOnClickPendingIntent(R.id.Widget_FrameLayout, configPendingIntent);
            remoteViews.setInt(R.id.ivEliteDangerous, "setAlpha", transparency);
            remoteViews.setInt(R.id.tvWidgetCountdown1, "setTextColor", Color.argb(transparency, 255, 255, 255));
            remoteViews.setInt(R.id.tvWidgetCountdown2, "setTextColor", Color.argb(transparency, 255, 255, 255));
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
