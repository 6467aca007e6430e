/*
 * Tests WidgetProvider. Enabling and disabling start and stop a one-second repeating alarm with
 * the TICK action. Ticks copy the main screen's countdown into each placed widget, and updates
 * apply the transparency pref. Tapping a widget opens MainActivity. One test fixes the Joda clock
 * and time zone so both the widget and the main screen must give the same exact figures.
 */
package com.garnonia.edcountdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTestBase {

    /**
     * The tick alarm's action; a bare intent with it still reaches WidgetProvider through its
     * manifest filter.
     */
    private static final String TICK = "com.garnonia.edcountdown.WIDGET_UPDATE";

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void firstWidgetStartsTheTickAndLastOneStopsIt() throws Exception {
        widgets().createWidget(WidgetProvider.class, R.layout.widget);
        // The first widget enabled schedules the tick, and disabling the last removes it.
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, WidgetProvider.class));
        ScheduledAlarm tick = alarmTo(WidgetProvider.class);
        assertEquals(TICK, shadowOf(tick.operation).getSavedIntent().getAction());
        assertEquals(1000, tick.interval);

        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));
        assertNull(alarmTo(WidgetProvider.class));
    }

    @Test
    public void tickShowsTheMainScreensCountdown() throws Exception {
        int id = widgets().createWidget(WidgetProvider.class, R.layout.widget);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One looper second lets the main screen draw its countdown before the widget is compared
        // with it.
        idle(1000);
        deliver(new Intent(TICK));
        View widget = widgets().getViewFor(id);
        assertEquals(main.tvCountdown1.getText().toString(), text(widget, R.id.tvWidgetCountdown1));
        assertTrue(text(widget, R.id.tvWidgetCountdown1).matches("\\d{2,}mo \\d{2}wk \\d{2}d "));
        String first = text(widget, R.id.tvWidgetCountdown2);
        assertTrue(first.matches("\\d{2}:\\d{2}:\\d{2}"));
        // A real 1.1 s wait, with the time line expected to change, shows the widget reads the
        // clock on each tick.
        Thread.sleep(1100);
        deliver(new Intent(TICK));
        assertNotEquals(first, text(widget, R.id.tvWidgetCountdown2));
    }

    @Test
    public void underAWeekLeftOnASummerDayBothShowTheDaysAndHoursLeft() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        // The clock is fixed at noon UTC, with the ETA at the midnight UTC 36 hours later, giving
        // 1 day and 12:00:00. London's summer offset of one hour must not enter that result.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2028, 7, 2, 12, 0, DateTimeZone.UTC).getMillis());
        int id = widgets().createWidget(WidgetProvider.class, R.layout.widget);
        ActivityController<MainActivity> screen = startMain();
        prefs().edit().putLong("ed_eta_millis", new DateTime(2028, 7, 4, 0, 0, DateTimeZone.UTC).getMillis()).commit();
        // Restarting makes the screen read the ETA written after it started.
        MainActivity main = screen.pause().stop().restart().start().resume().get();
        idle(0);
        deliver(new Intent(TICK));
        View widget = widgets().getViewFor(id);
        assertEquals("00mo 00wk 01d ", text(widget, R.id.tvWidgetCountdown1));
        assertEquals("12:00:00", text(widget, R.id.tvWidgetCountdown2));
        assertEquals("00mo 00wk 01d ", main.tvCountdown1.getText().toString());
        assertEquals("12:00:00", main.tvCountdown2.getText().toString());
    }

    @Test
    public void updateSetsTransparencyAndTapOpensMainActivity() throws Exception {
        // Transparency 64 must reach each widget as image alpha 64 and as white text with alpha
        // 64.
        prefs().edit().putString("pref_widget_transparency", "64").commit();
        int[] ids = widgets().createWidgets(WidgetProvider.class, R.layout.widget, 2);
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        for (int id : ids) {
            View widget = widgets().getViewFor(id);
            assertEquals(64, ((ImageView) widget.findViewById(R.id.ivEliteDangerous)).getImageAlpha());
            assertEquals(Color.argb(64, 255, 255, 255),
                    ((TextView) widget.findViewById(R.id.tvWidgetCountdown2)).getCurrentTextColor());
        }
        // Tapping the second widget's frame must start MainActivity.
        widgets().getViewFor(ids[1]).findViewById(R.id.Widget_FrameLayout).performClick();
        idle(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
