/*
 * Builds MainActivity through its full start-up and lets posted work run for about 1.5 s of looper
 * time in 30 steps, with a real 50 ms sleep before each so code that reads the wall clock also
 * moves on. It dismisses the latest dialog if one is showing, printing its message first. It then
 * prints the countdown texts, the page position and the options menu titles, and draws the decor
 * view into a bitmap that is saved as PNG.
 */
package com.garnonia.edcountdown;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, with Robolectric as the host: `mvn -q test -Dtest=AppLauncher`.
 * Prints what the main screen shows and writes a screenshot to target/screenshot.png.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each round sleeps 50 ms in real time and advances the main looper by 100 ms.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            idle(100);
        }
        // getLatestDialog is null when no dialog has been shown, hence the null check before
        // isShowing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            dialog.dismiss();
            idle(0);
        }
        System.out.println("Countdown: " + activity.tvCountdown1.getText() + " | " + activity.tvCountdown2.getText());
        System.out.println("Page " + (activity.viewPager.getCurrentItem() + 1) + " of "
                + activity.viewPager.getAdapter().getCount());
        View decor = activity.getWindow().getDecorView();
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, outside any action
        // bar.
        Menu menu = new PopupMenu(activity, decor).getMenu();
        activity.onCreateOptionsMenu(menu);
        StringBuilder titles = new StringBuilder("Menu:");
        for (int i = 0; i < menu.size(); i++) {
            titles.append(" [").append(menu.getItem(i).getTitle()).append(']');
        }
        System.out.println(titles);
        // The bitmap takes the decor view's laid-out size, and drawing fills it through the native
        // graphics mode set on the base class.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
