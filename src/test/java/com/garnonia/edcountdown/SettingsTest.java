/*
 * Tests SettingsActivity, opened by its action intent. Helpers tap preference rows by finding the
 * row whose item is the preference object, and they pick entries or dates inside the preference
 * dialogs. Results are checked in the default prefs, preference summaries, the shadow
 * AlarmManager, placed widgets and the main screen's countdown.
 */
package com.garnonia.edcountdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {

    private SettingsActivity openSettings() {
        // Opened by action, as the main menu does, so the manifest entry for that action is used.
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.garnonia.edcountdown.SETTINGSACTIVITY")).setup().get();
    }

    /** Taps the preference's row in the settings list. */
    private void tap(SettingsActivity settings, String key) {
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by preference identity, so the row index is found even though it is
            // not derived from the key.
            if (rows.getItem(i) == settings.findPreference(key)) {
                // A click on the list view is what PreferenceScreen handles, which for a dialog
                // preference opens its dialog.
                settings.getListView().performItemClick(null, i, i);
                idle(0);
                return;
            }
        }
        fail("no row for " + key);
    }

    /** Taps the list preference's row, then its entry at index. */
    private void choose(SettingsActivity settings, String key, int index) {
        tap(settings, key);
        ((AlertDialog) ((DialogPreference) settings.findPreference(key)).getDialog()).getListView()
                .performItemClick(null, index, index);
        idle(0);
    }

    private static DatePicker datePicker(View view) {
        // Depth-first search of the view tree for the first DatePicker, giving null when there is
        // none.
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the ETA date dialog, picks the date and presses the button. */
    private void pickEta(SettingsActivity settings, Calendar day, int button) {
        tap(settings, "pref_ed_eta_date");
        AlertDialog dialog = (AlertDialog) ((DialogPreference) settings.findPreference("pref_ed_eta_date")).getDialog();
        datePicker(dialog.getWindow().getDecorView())
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The button is BUTTON_POSITIVE or BUTTON_NEGATIVE, deciding whether the date is kept.
        dialog.getButton(button).performClick();
        idle(0);
    }

    @Test
    public void menuOpensSettingsWithEveryPreferenceAndUpCloses() {
        MainActivity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The settings menu item starts an intent, which must resolve to SettingsActivity.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        String[] keys = {"pref_enable_countdown_timer", "pref_ed_eta_date", "pref_enable_autowallpaper",
            "pref_wallpaper_change_freq", "pref_enable_notifications", "pref_enable_change_sound", "pref_widget_transparency"};
        // The row count equals the seven keys, so the screen has no rows beyond these preferences.
        assertEquals(keys.length, settings.getListView().getAdapter().getCount());
        for (String key : keys) {
            assertNotNull(key, settings.findPreference(key));
        }
        assertNotEquals(0, settings.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void transparencyShowsItsEntryAndReachesPlacedWidgets() {
        ListPreference transparency = (ListPreference) openSettings().findPreference("pref_widget_transparency");
        // With nothing stored, the summary shows the entry for the default value.
        assertEquals("Opaque", transparency.getSummary().toString());

        startMain();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget);
        SettingsActivity settings = openSettings();
        // Entry 2 stores "128", its summary reads Half, and a widget already placed gets alpha 128
        // at once.
        choose(settings, "pref_widget_transparency", 2);
        assertEquals("128", prefs().getString("pref_widget_transparency", null));
        assertEquals("Half", settings.findPreference("pref_widget_transparency").getSummary().toString());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(128, ((ImageView) widget.findViewById(R.id.ivEliteDangerous)).getImageAlpha());
        // A fresh settings screen must show the stored choice.
        assertEquals("Half", openSettings().findPreference("pref_widget_transparency").getSummary().toString());
    }

    @Test
    public void etaDateIsStoredAtMidnightGmtAndTheCountdownFollowsIt() {
        // New York is behind GMT, so storing at midnight GMT differs from local midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        ActivityController<MainActivity> main = startMain();
        long defaultEta = prefs().getLong("ed_eta_millis", 0);
        // The main screen stays stopped while the ETA changes, and its restart later shows the new
        // countdown.
        main.pause().stop();
        SettingsActivity settings = openSettings();
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        day.add(Calendar.DAY_OF_MONTH, 2);

        // Cancel must leave the default ETA in place.
        pickEta(settings, day, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(defaultEta, prefs().getLong("ed_eta_millis", 0));

        pickEta(settings, day, DialogInterface.BUTTON_POSITIVE);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        long eta = prefs().getLong("ed_eta_millis", 0);
        // The stored ETA is midnight GMT of the picked day, compared to the second.
        assertEquals(day.getTimeInMillis() / 1000, eta / 1000);
        // The expected summary formats the same calendar day built in the local zone, so the local
        // date format shows the date picked.
        Date chosen = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).getTime();
        assertEquals(DateFormat.getDateFormat(settings).format(chosen),
                settings.findPreference("pref_ed_eta_date").getSummary().toString());
        // Confirming a date also reschedules the countdown alarm to the new ETA.
        assertEquals(eta, alarmTo(CountdownAlarmReceiver.class).triggerAtTime);

        main.restart().start().resume();
        idle(1500);
        // An ETA under three days away shows zero months and zero weeks.
        assertTrue(main.get().tvCountdown1.getText().toString().startsWith("00mo 00wk "));
    }

    @Test
    public void autoWallpaperSwitchAndFrequencyRescheduleTheAlarm() {
        startMain();
        SettingsActivity settings = openSettings();
        // Auto-wallpaper starts on, so the first tap switches it off and cancels the alarm, and
        // the second restores the hourly one.
        tap(settings, "pref_enable_autowallpaper");
        assertNull(alarmTo(AlarmReciever.class));
        tap(settings, "pref_enable_autowallpaper");
        assertEquals(HOUR, alarmTo(AlarmReciever.class).interval);
        // The entry at index 3 gives a 24-hour interval.
        choose(settings, "pref_wallpaper_change_freq", 3);
        assertEquals(24 * HOUR, alarmTo(AlarmReciever.class).interval);
    }
}
