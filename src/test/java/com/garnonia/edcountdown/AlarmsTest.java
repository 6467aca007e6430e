/*
 * Tests the wallpaper and countdown alarms: SetAlarm and SetCountdownAlarm schedule alarms, and
 * the tests then find them in the shadow AlarmManager by the receiver their intent resolves to.
 * Firing an alarm delivers its saved intent to a fresh receiver. The wallpaper receiver's effects
 * show up in the stored image index, the WallpaperCopy colour and notification 1, and the
 * countdown receiver's in notification 2. Preferences are read when an alarm fires, not when it is
 * scheduled, so one alarm object is fired again after the prefs change. Local time is pinned by
 * moving the default time zone.
 */
package com.garnonia.edcountdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

public class AlarmsTest extends AppTestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /**
     * The sound a notification is expected to carry when the change sound applies: the raw
     * notifysound resource addressed by package name.
     */
    private Uri notifySound() {
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notifysound);
    }

    /**
     * Uses commit rather than apply so the four values are on disk before SetAlarm or a receiver
     * reads them.
     */
    private void wallpaperPrefs(boolean auto, String freq, boolean notify, boolean sound) {
        prefs().edit().putBoolean("pref_enable_autowallpaper", auto).putString("pref_wallpaper_change_freq", freq)
                .putBoolean("pref_enable_notifications", notify).putBoolean("pref_enable_change_sound", sound).commit();
    }

    @Test
    public void wallpaperAlarmRepeatsAtTheNextBoundaryAndIsCancelledWhenOff() {
        // Three-hour changes with notifications and sound on.
        wallpaperPrefs(true, "3", true, true);
        new SetAlarm().Start(app);
        ScheduledAlarm alarm = alarmTo(AlarmReciever.class);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(3 * HOUR, alarm.interval);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.triggerAtTime);
        // A three-hour interval lands on an hour divisible by 3, on the hour.
        assertEquals(0, trigger.get(Calendar.HOUR_OF_DAY) % 3);
        assertEquals(0, trigger.get(Calendar.MINUTE));

        // Switching auto-wallpaper off and starting again must remove the alarm, not leave the old
        // one scheduled.
        wallpaperPrefs(false, "3", true, true);
        new SetAlarm().Start(app);
        assertNull(alarmTo(AlarmReciever.class));
    }

    @Test
    public void triggerTimeForEachFrequency() {
        // local time, frequency in hours, then the expected trigger: days from today and hour
        int[][] cases = {
            {10, 1, 0, 11}, {23, 1, 1, 0}, {10, 3, 0, 12}, {10, 6, 0, 15}, {7, 6, 0, 9}, {8, 24, 0, 9}, {10, 24, 1, 9},
        };
        for (int[] c : cases) {
            // Each case sets the local clock to hh:30, so the next boundary is never "now". For
            // example, 10:30 every 3h gives 12:00 today, 10:30 every 6h gives 15:00 (boundaries 3,
            // 9, 15, 21), and 10:30 every 24h gives 09:00 tomorrow.
            pinLocalTime(c[0], 30);
            wallpaperPrefs(true, String.valueOf(c[1]), false, false);
            new SetAlarm().Start(app);
            // Expected keeps the current milliseconds, which the division by 1000 below drops.
            Calendar expected = Calendar.getInstance();
            expected.add(Calendar.DAY_OF_MONTH, c[2]);
            expected.set(Calendar.HOUR_OF_DAY, c[3]);
            expected.set(Calendar.MINUTE, 0);
            expected.set(Calendar.SECOND, 0);
            ScheduledAlarm alarm = alarmTo(AlarmReciever.class);
            String at = c[0] + ":30 every " + c[1] + "h";
            assertEquals(at, expected.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
            assertEquals(at, c[1] * HOUR, alarm.interval);
        }
    }

    @Test
    public void wallpaperAlarmChangesWallpaperAndNotifiesWhenNotificationsAreOn() throws Exception {
        // Notifications off for the first firing, so nothing may be posted.
        wallpaperPrefs(true, "1", false, false);
        new SetAlarm().Start(app);
        ScheduledAlarm alarm = alarmTo(AlarmReciever.class);
        fire(alarm);
        int image = storedImage();
        // The receiver stores a random index among the 72 backgrounds, 0 to 71.
        assertTrue(image >= 0 && image < 72);
        // Compares top-left pixels, since WallpaperCopy keeps only the pixel at (0, 0).
        assertEquals(backgroundColour(image), (int) wallpaperColour());
        assertEquals(0, notifications().size());

        wallpaperPrefs(true, "1", true, false);
        // The same alarm fired again after enabling notifications now posts notification 1,
        // without sound because the sound pref is off.
        fire(alarm);
        Notification posted = notifications().getNotification(1);
        assertNotNull(posted);
        assertNull(posted.sound);
    }

    @Test
    public void changeSoundPlaysFromNineUntilTheEndOfTwentyOneHundred() throws Exception {
        wallpaperPrefs(true, "1", true, true);
        Intent change = new Intent(app, AlarmReciever.class);
        // With the sound pref on, a change at 21:30 carries the sound and one at 22:30 carries
        // none. Both post under id 1, so the second replaces the first.
        pinLocalTime(21, 30);
        deliver(change);
        assertEquals(notifySound(), notifications().getNotification(1).sound);
        pinLocalTime(22, 30);
        deliver(change);
        assertNull(notifications().getNotification(1).sound);
    }

    @Test
    public void bootRestartsBothAlarms() throws Exception {
        wallpaperPrefs(true, "6", true, true);
        // An ETA 30 days ahead, so the countdown alarm is still pending after boot.
        long eta = System.currentTimeMillis() + 30 * 24 * HOUR;
        prefs().edit().putLong("ed_eta_millis", eta).commit();
        // The boot broadcast goes to every manifest receiver for it, and both alarms must come
        // back from the stored prefs.
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(6 * HOUR, alarmTo(AlarmReciever.class).interval);
        assertEquals(eta, alarmTo(CountdownAlarmReceiver.class).triggerAtTime);
    }

    @Test
    public void etaAlarmResetsWallpaperAndNotifiesOnlyOnceTheEtaIsReached() throws Exception {
        long eta = System.currentTimeMillis() + 24 * HOUR;
        prefs().edit().putLong("ed_eta_millis", eta).commit();
        // Seeds image 7 so it can be seen whether the countdown alarm resets it.
        app.getSharedPreferences("SHARED_PREFS_CURRENTIMAGE", 0).edit().putInt("currentImage", 7).commit();
        new SetCountdownAlarm().Start(app);
        ScheduledAlarm alarm = alarmTo(CountdownAlarmReceiver.class);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(eta, alarm.triggerAtTime);
        // Interval 0 means a one-shot alarm at the ETA itself.
        assertEquals(0, alarm.interval);

        // Fired a day early: the image stays 7, no wallpaper is set and notification 2 is absent.
        fire(alarm);
        assertEquals(7, storedImage());
        assertNull(wallpaperColour());
        assertNull(notifications().getNotification(2));

        // With the ETA moved a second into the past, the same alarm resets to background 0, sets
        // it as the wallpaper and posts notification 2 with the sound.
        prefs().edit().putLong("ed_eta_millis", System.currentTimeMillis() - 1000).commit();
        fire(alarm);
        assertEquals(0, storedImage());
        assertEquals(backgroundColour(0), (int) wallpaperColour());
        assertEquals(notifySound(), notifications().getNotification(2).sound);
    }
}
