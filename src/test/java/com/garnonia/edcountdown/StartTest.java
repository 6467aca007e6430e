/*
 * Tests a first start: MainActivity shows the help text in a dialog and has 72 pages. It stores
 * the default ETA taken from a string resource, schedules the hourly wallpaper alarm, and after
 * two looper seconds shows both countdown lines in their formats.
 */
package com.garnonia.edcountdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallShowsHelpWritesDefaultsAndCountsDown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.menu_help_text), shadowOf(help).getMessage().toString());
        assertEquals(72, main.viewPager.getAdapter().getCount());
        assertEquals(Long.parseLong(app.getString(R.string.ed_eta_millis_default)), prefs().getLong("ed_eta_millis", 0));
        assertEquals(HOUR, alarmTo(AlarmReciever.class).interval);
        idle(2000);
        assertTrue(main.tvCountdown1.getText().toString().matches("\\d{2}mo \\d{2}wk \\d{2}d "));
        assertTrue(main.tvCountdown2.getText().toString().matches("\\d{2}:\\d{2}:\\d{2}"));
    }
}
