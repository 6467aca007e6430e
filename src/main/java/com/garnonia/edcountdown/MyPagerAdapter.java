package com.garnonia.edcountdown;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * ViewPager adapter with one full-screen ImageView page per entry in the backgrounds array; each
 * page's bitmap is decoded off the UI thread by setBitmapTask.
 */
public class MyPagerAdapter extends PagerAdapter {
    
    // Member variable declarations
    private static final String TAG = "MyPagerAdapter";
    
    WallpaperManager wallpaperManager;

    /**
     * Resource ids of the page images; the page position indexes straight into this array, so its
     * length is the page count.
     */
    int[] backgrounds = EDCountdownApplication.getBackgrounds();

    Activity activity;
    Context context;
    Context activityContext;
    
    // ================ Constructor ================
    MyPagerAdapter(Activity activity, Context context ) {
    this.activity = activity;
    this.context = context;
    // Kept separately so the click handler can cast it to MainActivity; the activity passed in
    // must therefore be a MainActivity or the cast throws.
    this.activityContext = this.activity;
    }

    // ================ get Count ================
    @Override
    public int getCount() {
        return backgrounds.length;
    }

    // ================ instantiateItem ================
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        
        Log.d(TAG, "instantiateItem'd: currentImage " + position);
        
        // Built from the stored context, not the container's, so the page takes that context's
        // theme and resources.
        final ImageView imageview = new ImageView(context);
        
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // ================ Instantiate for use in onLongClick ================ //
        final Context context = this.context;
        // Looked up once per page here so the long-click listener does not fetch the service on
        // every press.
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // ================ Check to see if haptic system settings are enabled ================ //
        int hapticSetting = Settings.System.getInt(context.getContentResolver(),
        Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        // Read once when the page is created, so a change to the system setting only applies to
        // pages built afterwards.
        final boolean hapticFeedbackEnabled = hapticSetting != 0;


        // ================ setBitmapTask ================
        setBitmapTask setBitmapTask = new setBitmapTask(imageview);
        // position must lie in 0..getCount()-1, which ViewPager keeps as long as backgrounds
        // does not change size.
        int resId = backgrounds[position];
        
        // The task reads the view's width and height, which stay 0 until the view is laid out, so
        // decoding may see a 0 size and skip downsampling.
        setBitmapTask.execute(resId);
        
        // ================ Add the view to the ViewPager.
        container.addView(imageview, 0);

        
        imageview.setOnLongClickListener(
                new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        Log.d(TAG, "instantiateItem onLongClick'd");
                        if (hapticFeedbackEnabled) {
                            // A 25 ms pulse, given only when the user has haptic feedback turned
                            // on.
                            vibrator.vibrate(25);
                        }
                        // Return false so that the long and the short click actions are preformed.
                        return false;
                    }
                });
        
        
        imageview.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d(TAG, "instantiateItem onClick'd");
                        ((MainActivity) activityContext).hideActionBar();
                    }
                });
        
        // ================ Return the img view.
        return imageview;
    }
    

    // ================ decodeSampledBitmapFromResource ================
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options pagerBitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource returns no bitmap and only fills outWidth
        // and outHeight.
        pagerBitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, pagerBitmapOptions);
        
        // Calculate inSampleSize
        pagerBitmapOptions.inSampleSize = calculateInSampleSize(pagerBitmapOptions, reqWidth, reqHeight);
        
        pagerBitmapOptions.inPurgeable = true;
        pagerBitmapOptions.inInputShareable = true;
        pagerBitmapOptions.inDither = true;

        // Decode bitmap with inSampleSize set
        pagerBitmapOptions.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the sample size worked out from the bounds pass;
        // without the first pass the full-size image would be loaded.
        return BitmapFactory.decodeResource(res, resId, pagerBitmapOptions);
        }

    
    // ================ calculateInSampleSize ================
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        // A 0 size means the view has not been measured yet, so the image is decoded at full size
        // rather than dividing by zero.
        if (reqWidth == 0 || reqHeight == 0) {
            return inSampleSize;
        }

        if (height > reqHeight || width > reqWidth) {
        
        // Calculate ratios of height and width to requested height and width
        final int heightRatio = Math.round((float) height / (float) reqHeight);
        final int widthRatio = Math.round((float) width / (float) reqWidth);
        // Set inSampleSize to the smallest of height and width ratios.
        if (heightRatio < widthRatio) {
            // The smaller ratio is used so both sides stay at least about as large as the request,
            // e.g. a 2000x1000 image for a 500x400 view gives ratios 4 and 3 (2.5 rounded), so 3
            // is used.
            inSampleSize = heightRatio;
            }
        else {
            inSampleSize = widthRatio;
            }
        }
        Log.d(TAG, "inSampleSize" + inSampleSize);
        return inSampleSize;
        }

    // ================ destroyItem ================
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem'd " + position);
        container.removeView((ImageView) object);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the ImageViews themselves, so identity comparison is enough.
        return view == object;
    }
    
    // ================ saveState ================

    @Override
    public Parcelable saveState() {
        Log.d(TAG, "Parcelable saveState'd ");
        // No page state is saved; pages are rebuilt from the backgrounds array.
        return null;
    }
    
    // ==========================[ INNER CLASS FOR SETTING IMAGE BITMAPS ]======================== //
    // ================ Inner setBitmapTask Class ================
    
    class setBitmapTask extends AsyncTask<Integer, Void, Bitmap> {
        
        // ================ Member variable declarations
        private int resId = 0;
        // Declare a weak reference to a bitmap image.
        private final WeakReference<ImageView> imageViewReference;
        
        public setBitmapTask(ImageView imageView) {
            // ================ Log
            Log.d(TAG, "setBitmapTask'd " + imageView);
            // Use a WeakReference to ensure the ImageView can be garbage collected.
            imageViewReference = new WeakReference<ImageView>(imageView);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Bitmap doInBackground(Integer... params) {
        
            // image resource id passed in 
            Log.d(TAG, "doInBackground'd " + params);
            
            // resource id variable passed in from asytak
            resId = params[0];
            
            final ImageView pagerImageView = imageViewReference.get();
            // The page's view may already be collected; then there is nothing to decode for.
            if (pagerImageView == null) {
                return null;
            }
            
            // get View's width and height (in pixels)
            final int imageViewWidth = pagerImageView.getWidth();
            // Read off the UI thread; these are 0 if layout has not happened yet, which
            // calculateInSampleSize treats as "no downsampling".
            final int imageViewHeight = pagerImageView.getHeight();
            
            return decodeSampledBitmapFromResource(context.getResources(), resId, imageViewWidth, imageViewHeight);
            } 
        
        protected void onPostExecute(Bitmap pagerBitmap) {
        
            Log.d(TAG, "onPostExecute'd " + pagerBitmap);
            
            final ImageView imageView = imageViewReference.get();
            final Bitmap croppedBitmap;
            if (imageView == null) {
                return;
            }
        
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            final int displayWidth = metrics.widthPixels;
            final int displayHeight = metrics.heightPixels;

            
            // Views wider than 640 px show the image centred with no crop, up to 1024x640; smaller
            // views get a thumbnail cropped to the display size.
            if (imageView.getWidth() > 640) {
                // limit the view to 1024x640 and keep the image's aspect ratio.
                imageView.setAdjustViewBounds(true);
                imageView.setMaxWidth(1024);
                imageView.setMaxHeight(640);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                Log.d(TAG, "CENTER'd");
                
                // create the bitmap
                croppedBitmap = Bitmap.createBitmap(pagerBitmap);
                }
               
            else {
                Log.d(TAG, "CENTER_CROP'd");
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                croppedBitmap = ThumbnailUtils.extractThumbnail(pagerBitmap, displayWidth, displayHeight);
                Log.d(TAG, "pagerBitmap extractThumbnail'd ");
                }
            // Check to see what the current orientation is. If it is PORTRAIT then
            // set the ImageVew to display the "cropped" bitmap, otherwise landscape.
            
            int pagerOrientation = context.getResources().getConfiguration().orientation;
            
            // In portrait the cropped bitmap is shown, in landscape the decoded bitmap as it is;
            // any other orientation value sets no image.
            if (pagerOrientation == Configuration.ORIENTATION_PORTRAIT) {
                imageView.setImageBitmap(croppedBitmap);
                Log.d(TAG, "set croppedBitmap'd (portrait) " + backgrounds);
                }
            else {
                pagerOrientation = context.getResources().getConfiguration().orientation;
                
                if (pagerOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageView.setImageBitmap(pagerBitmap);
                Log.d(TAG, "set pagerBitmap'd (landscape) ");
                }
            }
        }
    }
}
