/*
 * Tests the main screen after a fresh start with the help dialog closed. Actions go through the
 * ShadowActivity (menu clicks, started intents), the view pager and the long-press context dialog.
 * Results are read back from the stored image index, the WallpaperCopy colour, files under
 * external storage and the countdown text views. Several tests advance the looper clock to cross
 * the screen's throttle windows.
 */
package com.garnonia.edcountdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

    /**
     * The controller is kept so tests can drive pause, stop, restart and resume on the same
     * activity.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /**
     * Shadow of the activity, used to click menu items and take the activities it started.
     */
    private ShadowActivity user;

    @Before
    public void startAndCloseHelp() {
        screen = startMain();
        main = screen.get();
        user = shadowOf(main);
    }

    private boolean upShown() {
        // Up is shown exactly when the DISPLAY_HOME_AS_UP bit is set in the action bar's options.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /** Long-presses the page and returns the context menu that opens. */
    private ShadowAlertDialog longPress() {
        // Presses the pager's first child, and the tests expect the menu to act on the current
        // page whichever child is pressed.
        main.viewPager.getChildAt(0).performLongClick();
        idle(0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private File savedFile(int page) {
        // A page's saved file is named after its background's resource entry, with a .jpg
        // extension, in ED_Countdown under external storage.
        String name = app.getResources().getResourceEntryName(EDCountdownApplication.getBackgrounds()[page]);
        return new File(Environment.getExternalStorageDirectory(), "ED_Countdown/" + name + ".jpg");
    }

    private Intent chosen(Intent chooser) {
        // Share actions are wrapped in a chooser, and the real intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static int seconds(String shown) {
        // Turns "HH:MM:SS" into seconds, for example "01:02:03" gives 3600 + 120 + 3 = 3723.
        String[] hms = shown.split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    @Test
    public void countdownTicksCountsFromNowOnReturnAndStopsWhenSwitchedOff() throws InterruptedException {
        // One looper second lets the first tick draw, and two more must change the seconds shown.
        idle(1000);
        String shown = main.tvCountdown2.getText().toString();
        idle(2000);
        assertNotEquals(shown, main.tvCountdown2.getText().toString());
        // Two real seconds pass while stopped, and after resume the countdown must be at least two
        // seconds lower. It is computed from the clock, not from ticks counted while visible.
        screen.pause().stop();
        Thread.sleep(2000);
        screen.restart().start().resume();
        idle(1000);
        assertTrue(seconds(shown) - seconds(main.tvCountdown2.getText().toString()) >= 2);
        // Switching the timer pref off blanks both lines within two ticks, with no restart needed.
        prefs().edit().putBoolean("pref_enable_countdown_timer", false).commit();
        idle(2000);
        assertEquals("", main.tvCountdown1.getText().toString());
        assertEquals("", main.tvCountdown2.getText().toString());
    }

    @Test
    public void pageIsStoredAndUpReturnsToTheFirst() {
        // Selecting page 5 stores it as the current image and shows Up, and Up goes back to page 0
        // and stores 0.
        main.viewPager.setCurrentItem(5);
        assertEquals(5, storedImage());
        assertTrue(upShown());
        user.clickMenuItem(android.R.id.home);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(0, storedImage());
        assertFalse(upShown());
    }

    @Test
    public void pageTaskWhoseViewIsCollectedDrawsNothing() {
        // A task built with null returns no bitmap from doInBackground, and onPostExecute(null)
        // must return without throwing.
        MyPagerAdapter.setBitmapTask task = ((MyPagerAdapter) main.viewPager.getAdapter()).new setBitmapTask(null);
        assertNull(task.doInBackground(EDCountdownApplication.getBackgrounds()[0]));
        task.onPostExecute(null);
    }

    @Test
    public void randomWallpaperMovesToAStoredRandomPageAtMostOnceInOneAndAHalfSeconds() {
        // The first random pick moves to a page and stores it.
        user.clickMenuItem(R.id.menu_random_wallpaper);
        assertEquals(storedImage(), main.viewPager.getCurrentItem());
        user.clickMenuItem(android.R.id.home);
        // A second pick right after, still inside 1.5 s of looper time, is ignored, so page 0 from
        // Up stays.
        user.clickMenuItem(R.id.menu_random_wallpaper);
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(0, storedImage());
        idle(1500);
        // Once 1.5 s have passed, a pick is taken again.
        user.clickMenuItem(R.id.menu_random_wallpaper);
        assertEquals(storedImage(), main.viewPager.getCurrentItem());
    }

    @Test
    public void tapTogglesFullScreen() {
        View page = main.viewPager.getChildAt(0);
        // The idle lets the hide animation finish before visibility is checked, and a second tap
        // shows everything again.
        page.performClick();
        idle(1000);
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals(View.INVISIBLE, main.tvCountdown1.getVisibility());
        assertEquals(View.INVISIBLE, main.tvCountdown2.getVisibility());
        page.performClick();
        idle(1000);
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, main.tvCountdown1.getVisibility());
        assertEquals(View.VISIBLE, main.tvCountdown2.getVisibility());
    }

    @Test
    public void setAsWallpaperSetsThePageAtMostOnceInFiveSeconds() {
        main.viewPager.setCurrentItem(3);
        ShadowAlertDialog menu = longPress();
        // The long-press menu has exactly these three entries in this order, and the indices
        // clicked in other tests rely on it.
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals("Set as Wallpaper", menu.getAdapter().getItem(0).toString());
        assertEquals("Save Wallpaper", menu.getAdapter().getItem(1).toString());
        assertEquals("Share Wallpaper", menu.getAdapter().getItem(2).toString());
        menu.clickOnItem(0);
        assertEquals(backgroundColour(3), (int) wallpaperColour());
        main.viewPager.setCurrentItem(4);
        // A set request for page 4 within 5 s of the last is ignored, so the wallpaper still shows
        // page 3.
        longPress().clickOnItem(0);
        assertEquals(backgroundColour(3), (int) wallpaperColour());
        idle(5000);
        longPress().clickOnItem(0);
        assertEquals(backgroundColour(4), (int) wallpaperColour());
    }

    @Test
    public void saveWallpaperWritesTheJpeg() throws Exception {
        main.viewPager.setCurrentItem(2);
        // Entry 1 saves the current page, and the file must begin with the JPEG start-of-image
        // bytes FF D8.
        longPress().clickOnItem(1);
        File saved = savedFile(2);
        assertEquals("alpha_screenshot1.jpg", saved.getName());
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // Saving again directly, with the file already present, still reports success.
        assertTrue(main.saveWallpaper());
    }

    @Test
    public void shareWallpaperSendsTheSavedFile() {
        main.viewPager.setCurrentItem(6);
        // Entry 2 saves page 6 first, then sends that file's URI in a SEND intent inside a
        // chooser.
        longPress().clickOnItem(2);
        Intent send = chosen(user.getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(savedFile(6)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(savedFile(6).isFile());
    }

    @Test
    public void helpCreditsAndAboutOpenTheirDialogs() {
        // Each row holds a menu id, its dialog title, and a string the dialog message must contain
        // after trimming.
        int[][] items = {
            {R.id.menu_help, R.string.menu_help_header_text, R.string.menu_help_text},
            {R.id.menu_credits, R.string.menu_credits_header_text, R.string.menu_credits_member_4},
            {R.id.menu_about, R.string.menu_about_header_text, R.string.menu_about_text},
        };
        for (int[] item : items) {
            user.clickMenuItem(item[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(item[1]), shadowOf(dialog).getTitle().toString());
            assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(item[2]).trim()));
            dialog.dismiss();
        }
        // The last dialog opened is About, and its message also carries the version line.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Version: 1.0"));
    }

    @Test
    public void rateAndShareStartTheirActivities() {
        // Rate opens the store page by package id, and share sends the share text through a
        // chooser.
        user.clickMenuItem(R.id.menu_rate);
        Intent rate = user.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.garnonia.edcountdown"), rate.getData());
        user.clickMenuItem(R.id.menu_share);
        Intent share = chosen(user.getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
