/*
 * A dialog preference that lets the user pick a calendar day and keeps it in a GMT Calendar. The
 * calendar's millis are persisted under the preference's own key and also written under
 * ed_eta_millis in the default shared preferences. onSetInitialValue seeds the calendar, and
 * onCreateDialogView builds a DatePicker showing that day. onBindDialogView then hides the
 * picker's calendar view on newer platforms, and a positive onDialogClosed copies the picked date
 * back and saves it. The DatePicker exists only after onCreateDialogView, so binding and closing
 * depend on that call coming first.
 */
package com.garnonia.edcountdown;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
     
public class DatePickerPreference extends DialogPreference {
	
	private String TAG = "DatePickerPreference";
	
	/**
	 * Assigned only during a positive onDialogClosed; onDateSet reads it.
	 */
	SharedPreferences sharedPrefs;
	
	// Holds the selected date; its millis are what gets persisted.
	private Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
	private DatePicker datePicker = null;
	
	public DatePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "DatePickerPreference'd");
        setPositiveButtonText(R.string.datepreference_button_set);
        setNegativeButtonText(R.string.datepreference_button_cancel);   
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) // -- added for API < v11 support 
	protected void onBindDialogView(View view) {
        Log.d(TAG, "onBindDialogView'd");
		// setCalendarViewShown exists only from API 11, so this runtime check keeps older devices
		// from calling it; the annotation only quiets lint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setCalendarViewShown(false);
		}
		
		super.onBindDialogView(view);
	}
	
	@Override
	protected View onCreateDialogView() {
        Log.d(TAG, "onCreateDialogView'd");
		datePicker = new DatePicker(getContext());
		// Calendar months are 0-based like DatePicker's, so the fields pass through unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return datePicker;
	}


@Override
	protected void onDialogClosed(boolean positiveResult) {
		Log.d(TAG, "onDialogClosed'd");
		if (positiveResult) {
			calendar.set(Calendar.MONTH, datePicker.getMonth());
			calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			calendar.set(Calendar.YEAR, datePicker.getYear());
			
			// Time fields are zeroed so the stored millis mark the start of the chosen day in GMT.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0); 
			calendar.set(Calendar.SECOND, 0); 
			calendar.set(Calendar.MILLISECOND, 0);
			
			// The summary is refreshed before the change listener is asked, so it shows the new
			// day even if the listener rejects it.
			setSummary(getSummary());
			// persistLong runs only if the listener accepts the value, but the ed_eta_millis write
			// below happens either way.
			if (callChangeListener(calendar.getTimeInMillis())) {
				persistLong(calendar.getTimeInMillis());
				notifyChanged();
			} 

			// Because the time was zeroed in GMT, the saved value is always a whole multiple of
			// 86,400,000 ms, the length of one day.
			long ed_eta_millis = calendar.getTimeInMillis();

			Log.d(TAG, "onDialogClosed'd: ed_eta_millis = "+ed_eta_millis);
			// Handle to instance of application preferences.
		    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    	
	    	// Instance of shared prefs editor for saving preference data.
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putLong("ed_eta_millis", ed_eta_millis);
			editor.commit();
			
		}
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray typedArray, int index) {
		// The default attribute's text is returned; onSetInitialValue only checks it against null
		// and takes the date from the ed_eta_millis_default resource instead.
		return (typedArray.getString(index));
	}



@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		Log.d(TAG, "onSetInitialValue'd");

		String edETAdefaultMillis = EDCountdownApplication.getETAdefaultMillis(EDCountdownApplication.getInstance());
		DateTime edETAdefault = new DateTime(Long.valueOf(edETAdefaultMillis));  // default time (of release)
		long timeInMillis = edETAdefault.getMillis();
		
		Log.d(TAG, "timeInMillis: " + timeInMillis);


		// With a non-null default, both branches use the resource default, so the persisted value
		// is not read. With a null default, a restore reads the persisted long, falling back to
		// now, and a fresh start uses now.
		if (restorePersistedValue) {
			Log.d(TAG, "onSetInitialValue'd: (true) " + restorePersistedValue);
			if (defaultValue == null) {
				Log.d(TAG, "1. System.currentTimeMillis"+ System.currentTimeMillis());
				calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
			}else {
				Log.d(TAG, "2. getPersistedString((String) defaultValue "+timeInMillis);
				calendar.setTimeInMillis(timeInMillis);
			}
		}else {
			Log.d(TAG, "onSetInitialValue'd: (else) " + restorePersistedValue);
			if (defaultValue == null) {
				Log.d(TAG, "3. System.currentTimeMillis " +System.currentTimeMillis());
				calendar.setTimeInMillis(System.currentTimeMillis());
			}else {
				Log.d(TAG, "4. Long.parseLong((String) defaultValue " + timeInMillis);
				calendar.setTimeInMillis(timeInMillis);
			}
		}
		this.setSummary(getSummary());
	}

	@Override
	public CharSequence getSummary() {
		Log.d(TAG, "getSummary'd");
		if (calendar == null) {
			return null;
		}else {
			// Formatted in the calendar's GMT, so the chosen day shows in every device zone.
			java.text.DateFormat dateFormat = DateFormat.getDateFormat(getContext());
			dateFormat.setTimeZone(calendar.getTimeZone());
			return dateFormat.format(new Date(calendar.getTimeInMillis()));
		}
	}

    /**
     * Saves the calendar's current millis under ed_eta_millis using the sharedPrefs handle set in
     * onDialogClosed; the year, month and day arguments are only logged.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Log.d(TAG, "onDateSet'd " + year + " " + monthOfYear + " " + dayOfMonth );
		long ed_eta_millis = calendar.getTimeInMillis();
	
    	// Instance of shared prefs editor for saving preference data.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putLong("ed_eta_millis", ed_eta_millis);
		editor.commit();
	
	}	
}
