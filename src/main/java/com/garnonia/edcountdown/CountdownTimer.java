package com.garnonia.edcountdown;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutablePeriod;

/**
 * Drives a one-second countdown toward the stored ETA and reports month/week/day and h:m:s strings
 * to the listener.
 */
public class CountdownTimer {
	
	private static final String TAG = "CountdownTimer";
	
	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(EDCountdownApplication.getInstance());
	
	TimeZone timezone = TimeZone.getTimeZone("Europe/London");
	
		/**
		 * nowTime is captured at construction and taken again on each startTimer, so each start
		 * counts from that instant.
		 */
		DateTime nowTime = new DateTime(DateTimeZone.forTimeZone(timezone)); // time right now.
		long nowTimeMillis = nowTime.getMillis(); //time in millis
 	String edETAdefaultMillis = EDCountdownApplication.getETAdefaultMillis(EDCountdownApplication.getInstance());
		DateTime edETAdefault = new DateTime(Long.valueOf(edETAdefaultMillis));  // default time (of release)
		/**
		 * A stored ETA wins over the default; both are epoch millis.
		 */
		DateTime edETA = new DateTime(sharedPrefs.getLong("ed_eta_millis", edETAdefault.getMillis())); //preference setting (long) or default (millis)
	long edETAMillis = edETA.getMillis(); //time eta in millis
	MutablePeriod edCountdown = new MutablePeriod(DateTime.now(), edETA); //period between now and pref time
	
	private long countDownInterval = 1000;
	
	String months;
	String weeks;
	String days;
	String hours;
	String minutes;
	String seconds;
	
	private MainActivity.CountdownTimerListener cdTimerListener;
	
	public void setCountdownTimerListener(MainActivity.CountdownTimerListener cdTimerListener)
	{
		this.cdTimerListener = cdTimerListener;
	}

	public class cdTimer extends CountDownTimer {

		private String[] countdownTime = new String[2];
		
		public cdTimer(long edETAMillis, long countDownInterval) {
			super(edETAMillis, countDownInterval);
			Log.i(TAG, "cdTimer'd");
		}

		@Override
		public void onFinish() {
			Log.i(TAG, "onFinish'd");

		}

		@Override
		public void onTick(long edETAMillis) {
			
			// Epoch millis hold no zone, so the countdown is measured from nowTime's raw instant.
			nowTimeMillis = nowTime.getMillis();
			
			// Ordering the two ends keeps the period positive, so after the ETA the display counts
			// the elapsed time up instead of going negative.
			if (nowTimeMillis < edETAMillis) {
				edCountdown.setPeriod(nowTimeMillis, edETAMillis);
			}else {
				edCountdown.setPeriod(edETAMillis, nowTimeMillis);
			}
			
			// Years are folded into months, e.g. 1 year 2 months shows as "14".
			months = String.format("%02d", edCountdown.getMonths() + (edCountdown.getYears()*12));
			weeks = String.format("%02d", edCountdown.getWeeks());
			
			// With no weeks left, a countdown of 27 or more days shows its days as 00.
			if (edCountdown.getWeeks() == 0 && edCountdown.getDays() >= 27) {
				days = String.format("%02d", 0);  // prevent 31d showing when no week remaining
			}else {
				days = String.format("%02d", edCountdown.getDays());
			}
			
			hours = String.format("%02d", edCountdown.getHours());
			minutes = String.format("%02d", edCountdown.getMinutes());
			seconds = String.format("%02d", edCountdown.getSeconds());
			
			countdownTime[0] = months+"mo "+weeks+"wk "+days+"d ";
			countdownTime[1] = new StringBuilder().append(hours).append(":").append(minutes).append(":").append(seconds).toString();
			
			cdTimerListener.onTimeChange(countdownTime);
			
		}
		
	}
	
	/**
	 * The millisFuture passed in is the ETA epoch value itself, not a duration from now.
	 */
	cdTimer cdTimer = new cdTimer(edETAMillis, countDownInterval);

	
	public void startTimer()
	{
		Log.i(TAG, "startTimer'd");
		nowTime = new DateTime(DateTimeZone.forTimeZone(timezone));
		cdTimer.start();
	}
	
	public void cancel()
	{
		Log.i(TAG, "cancel'd");
		cdTimer.cancel();
	}
	
}
