package com.garnonia.edcountdown;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.compat.Compatibility;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

/** What the tests share: the app as Robolectric hosts it, broadcasts as a device delivers them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTestBase.WallpaperCopy.class)
public abstract class AppTestBase {

    protected static final long HOUR = 3600000L;

    /**
     * Robolectric's wallpaper shadow keeps the caller's Bitmap, which WallpaperChanger recycles right
     * after setting it; a device has already written it out by then. This keeps its colour, as set.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperCopy extends ShadowWallpaperManager {
        static Integer colour;

        @Implementation
        @Override
        protected int setBitmap(Bitmap image, Rect crop, boolean allowBackup, int which) {
            colour = image.getPixel(0, 0);
            return super.setBitmap(image, crop, allowBackup, which);
        }
    }

    protected Application app;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void asTargetSdk22Device() {
        // An app targeting SDK 22 never has clear() call listeners with a null key (change 119147584).
        Compatibility.setOverrides(new Compatibility.ChangeConfig(
                Collections.emptySet(), Collections.singleton(119147584L)));
        app = RuntimeEnvironment.getApplication();
        WallpaperCopy.colour = null;
    }

    @After
    public void restore() {
        Compatibility.clearOverrides();
        TimeZone.setDefault(zone);
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Starts MainActivity as a new install does, then closes the help dialog it shows. */
    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle(0);
        return main;
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected int storedImage() {
        return app.getSharedPreferences("SHARED_PREFS_CURRENTIMAGE", 0).getInt("currentImage", -1);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Pins the local time of day to hour:minute by moving the default time zone. */
    protected void pinLocalTime(int hour, int minute) {
        long minuteOfDayUtc = System.currentTimeMillis() / 60000 % 1440;
        long offset = Math.floorMod(hour * 60 + minute - minuteOfDayUtc + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The manifest receivers that the intent resolves to. */
    protected List<String> receiversOf(Intent intent) {
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /** Delivers the intent as a device does: to a new instance of each receiver it resolves to. */
    protected void deliver(Intent intent) throws Exception {
        List<String> names = receiversOf(intent);
        assertFalse("no receiver for " + intent, names.isEmpty());
        for (String name : names) {
            ((BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
        idle(0);
    }

    /** The one scheduled alarm whose broadcast reaches the receiver, or null. */
    protected ScheduledAlarm alarmTo(Class<? extends BroadcastReceiver> receiver) {
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (receiversOf(shadowOf(alarm.operation).getSavedIntent()).contains(receiver.getName())) {
                assertNull("two alarms for " + receiver, found);
                found = alarm;
            }
        }
        return found;
    }

    /** The alarm's broadcast, delivered as a device does. */
    protected void fire(ScheduledAlarm alarm) throws Exception {
        deliver(shadowOf(alarm.operation).getSavedIntent());
    }

    /** The colour of the wallpaper last set, or null when none was. */
    protected Integer wallpaperColour() {
        return WallpaperCopy.colour;
    }

    protected int backgroundColour(int index) {
        return BitmapFactory.decodeResource(app.getResources(), EDCountdownApplication.getBackgrounds()[index]).getPixel(0, 0);
    }
}
