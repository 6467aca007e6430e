/*
 * Decodes one of the application's background images, sets it as the system wallpaper and shows a
 * toast on success. SetWallpaper takes an index into the backgrounds array and sizes the bitmap
 * from the display metrics and orientation. It then hands the bitmap to WallpaperManager and
 * recycles both bitmaps afterwards.
 */
package com.garnonia.edcountdown;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class WallpaperChanger {
    
    // ================ Member Variable Declarations ================
    private String TAG = "ChangeWallpaper";

    /**
     * SetWallpaper indexes this array directly, so currentImage must lie in 0..length-1 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    int[] backgrounds = EDCountdownApplication.getBackgrounds();
    
    SharedPreferences sharedPrefsActionBar;
    

    public void SetWallpaper(Context context, int currentImage) {
            
        // ================ Instantiate options ================
            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPurgeable = true;
            bitmapOptions.inInputShareable = true;
            bitmapOptions.inDither = true;
            
            // The full-resolution resource is decoded with no sampling; purgeable and
            // input-shareable let older platforms reclaim its pixels.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), backgrounds[currentImage], bitmapOptions);
            // Instantiate wallpaperManager
            final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

            Bitmap bitmapResized = null;
            
            try {
                Log.d(TAG, "Set try'd ");
            
                
                // Instantiate metrics to get screen resolution.
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int displayWidth = metrics.widthPixels;
                Log.d(TAG, "displayWidth " + Integer.toString(displayWidth));
                int displayHeight = metrics.heightPixels;
                Log.d(TAG, "displayHeight " + Integer.toString(displayHeight));
                
                // Get current device width and set newWidth to it.
                int newWidth = displayWidth;
                Log.d(TAG, "newWidth: " + newWidth);
                
                // Since newWidth equals displayWidth here, this yields displayHeight; for example
                // 480x800 gives 480*800/480 = 800.
                int newHeight = (newWidth * displayHeight) / displayWidth;
                Log.d(TAG, "newHeight: " + newHeight);
                
                newWidth = displayWidth;
                // Check to see what the current orientation is. If it is PORTRAIT then
                // make the wallpaper width a virtual 2.5x width
                int orientation = context.getResources().getConfiguration().orientation;
                
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the width becomes 2.5 screens so the wallpaper can scroll across
                    // launcher pages: 480 px gives 1200, so a 480x800 portrait screen scales to
                    // 1200x800.
                    newWidth = (int) (displayWidth * 2.5);
                }
                
                // if the width is greater than 640 px wide, then don't scale the bitmap
                if (displayWidth > 640) {
                    // Screens wider than 640 px get the decoded bitmap at its own size; newWidth
                    // and newHeight are used only in the scaling branch.
                    Log.d(TAG, "createBitmap'd " + displayWidth);
                    bitmapResized = Bitmap.createBitmap(bitmap);
                    
                }
                else {
                    Log.d(TAG, "createScaledBitmap'd " + displayWidth);
                    
                    bitmapResized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                }
                
                // setBitmap can throw IOException; it is logged and the toast is skipped, but
                // execution still reaches the recycle calls below.
                wallpaperManager.setBitmap(bitmapResized);
                Toast.makeText(context, "Wallpaper changed", Toast.LENGTH_LONG).show();
               

            } catch (IOException e) {
                Log.d(TAG, "setAsWallpaper'd IOException caught... " + e);
                e.printStackTrace();
            }
            
            // Both bitmaps are recycled once the wallpaper manager has the image, freeing their
            // pixel memory without waiting for garbage collection.
            bitmap.recycle();
            Log.d(TAG, "createScaledBitmap'd / bitmap recycled");
            bitmapResized.recycle();
            Log.d(TAG, "wallpaper setBitmap'd / bitmapResized recycled");
        }
    
}
