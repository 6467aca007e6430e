/*
 * Shows a swipeable pager of background images with a two-line countdown on top, and remembers the
 * last page in a private preferences file. onCreate wires the pager, reads preferences, shows help
 * on first run and then writes install defaults into the default preferences. Long-pressing the
 * pager offers set, save or share for the current image; sharing relies on the file that saving
 * writes to external storage. Default-preference changes are observed to restart the wallpaper
 * alarm, start or stop the countdown, restyle home-screen widgets or replace the timer. The
 * countdown runs between onResume and onStop.
 */
package com.garnonia.edcountdown;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class MainActivity extends ActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "MainActivity";
	/**
	 * Replaced with a fresh instance when ed_eta_millis changes; onResume and the timer preference
	 * handler start it and attach the listener.
	 */
	CountdownTimer EDCountdownTimer = new CountdownTimer();
	
	ViewPager viewPager;
	ActionBar actionBar;
	
	TextView tvCountdown1;
	TextView tvCountdown2;
	
	/**
	 * Pager position and index into backgrounds, stored under "currentImage" in the private file
	 * rather than in the default preferences.
	 */
	int currentImage = 0;
	String sharedPrefsCurrentImageData="SHARED_PREFS_CURRENTIMAGE";
	String sharedPrefsActionBarData="SHARED_PREFS_ACTIONBAR";
	SharedPreferences sharedPrefsCurrentImage;
	SharedPreferences sharedPrefsActionBar;
	SharedPreferences sharedPrefs;
	/**
	 * Read with a default of true, so a missing key counts as a first run.
	 */
	boolean newInstall_4;
	
	SetAlarm setAlarm = new SetAlarm();
	WallpaperChanger wallpaperChanger = new WallpaperChanger();
	WallpaperManager wallpaperManager;
	Drawable wallpaperDrawable;
	ImageView ivBackground;
	/**
	 * Resource ids of the pages; the array length bounds the random pick, and each index is
	 * decoded when saving or sharing.
	 */
	int[] backgrounds = EDCountdownApplication.getBackgrounds();
	Random random = new Random();
	
	/**
	 * Each flag is cleared when its action runs and set back by a delayed runnable, so repeated
	 * taps are ignored for 5000 ms or 1500 ms.
	 */
	boolean setWallpaperEnabled = true;
	boolean randomWallpaperEnabled = true;
	Handler setWallpaperdelayHandler;
	Handler randomWallpaperdelayHandler;
	
	/**
	 * onContextItemSelected compares titles with ==, so these same String instances must be used
	 * when building and matching the menu.
	 */
	String SET_AS_WALLPAPER = "Set as Wallpaper";
	String SAVE_WALLPAPER = "Save Wallpaper";
	String SHARE_WALLPAPER = "Share Wallpaper";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		actionBar = getSupportActionBar();
		actionBar.show();
		
		tvCountdown1 = (TextView) findViewById(R.id.tvCountdown1);
		tvCountdown2 = (TextView) findViewById(R.id.tvCountdown2);

		MyPagerAdapter adapter = new MyPagerAdapter(this, this.getApplicationContext());
		viewPager = (ViewPager) findViewById(R.id.vpViewPagerMain);
		viewPager.setAdapter(adapter);
		
		viewPager.setHapticFeedbackEnabled(true);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		
		// A long press on the pager opens the menu built in onCreateContextMenu.
		registerForContextMenu(viewPager);
		
		// All three stores must be opened before loadPrefs reads them; loadPrefs also moves the
		// pager, so the adapter must already be set.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPrefsCurrentImage = getSharedPreferences(sharedPrefsCurrentImageData, MODE_PRIVATE);
		sharedPrefsActionBar = getSharedPreferences(sharedPrefsActionBarData, MODE_PRIVATE);
		// The listener is registered before installCheck, so the defaults it commits on first run
		// are reported to onSharedPreferenceChanged.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
		loadPrefs();
		
		// Must come before installCheck, which sets newInstall_4 to false.
		if(newInstall_4){
			Log.d(TAG, "newInstall_4 = true, so show menu");
			helpMenu();
		}
		
		installCheck();
		
		setWallpaperdelayHandler = new Handler();
		randomWallpaperdelayHandler = new Handler();
		
		viewPager.getCurrentItem();
		getViewPageChange();
	}
	
	public void hideActionBar(){
		Log.d(TAG, "hideActionBar()'d");
		
		if(actionBar.isShowing()){
			Log.d(TAG,"actionBar.isShowing");
			actionBar.hide();
			tvCountdown1.setVisibility(View.INVISIBLE);
			tvCountdown2.setVisibility(View.INVISIBLE);
		}else if(!actionBar.isShowing()){
			Log.d(TAG,"!actionBar.isShowing");
			actionBar.show();
			tvCountdown1.setVisibility(View.VISIBLE);
			tvCountdown2.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Each page selection saves the position and shows the Up arrow on any page but the first; the
	 * home case jumps back to page 0.
	 */
	private void getViewPageChange(){
		Log.d(TAG, "getViewPageChange'd " + currentImage);
	
	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {

			Log.d(TAG, "onPageSelected'd " + position);
			
			currentImage = position;
			savePrefs("currentImage",currentImage);
			 
			if (currentImage > 0) {
			      actionBar.setDisplayHomeAsUpEnabled(true);   
			} else {
			      actionBar.setDisplayHomeAsUpEnabled(false);   
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
			
		}
	});
}
	
	private void loadPrefs(){
		Log.d(TAG, "loadPrefs'd: newInstall_4 = " + newInstall_4);
		
		// The log line above prints the field before this read updates it.
		newInstall_4 = sharedPrefs.getBoolean("newInstall_4", true);
		
		Log.i(TAG, "newInstall_4: " + sharedPrefs.getBoolean("newInstall_4", false));
		
		currentImage = sharedPrefsCurrentImage.getInt("currentImage", 0);
		viewPager.setCurrentItem(currentImage, true);
		
				
		Log.d(TAG, "loadPrefs'd " + currentImage);
	}
	
	protected void savePrefs(String key, int value) {
		Log.d(TAG, "savePrefs'd - string: " + key + " int: " + value);

		// Always writes to the private currentImage file, whatever the key.
		SharedPreferences.Editor editor = sharedPrefsCurrentImage.edit();
		editor.putInt(key, value);
		
		editor.commit();
	}
	
	/**
	 * Runs only while the install flag is true; afterwards the stored false keeps it from running
	 * again.
	 */
	private void installCheck(){
		
		Log.i(TAG, "newInstall_4: " + sharedPrefs.getBoolean("newInstall_4", false));
		
		if (newInstall_4) {
				
			newInstall_4 = false;
			
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			// Wipes every key in the default preferences, including user settings, before the flag
			// and defaults are written.
			sharedPrefsEditor.clear();
			sharedPrefsEditor.commit();
			
			Log.i(TAG, "clear sharedPrefs on install...");
			
			sharedPrefsEditor.putBoolean("newInstall_4", newInstall_4);
			sharedPrefsEditor.commit();
			
			Log.i(TAG, "newInstall_4: " + sharedPrefs.getBoolean("newInstall_4", false));
			
			//set pref defaults
			savePrefs("currentImage", 0);
			currentImage = 0;
			// The resource string must be a plain number, or Long.valueOf throws
			// NumberFormatException.
			Long edETAdefaultMillis = Long.valueOf(getString(R.string.ed_eta_millis_default));
			Log.d(TAG, "Long edETAdefaultMillis = " + edETAdefaultMillis);
			sharedPrefsEditor.putLong("ed_eta_millis", edETAdefaultMillis);
			sharedPrefsEditor.putBoolean("pref_enable_autowallpaper", true);
			// Stored as strings because they are read back with getString; the transparency
			// handler parses its value with Integer.valueOf.
			sharedPrefsEditor.putString("pref_wallpaper_change_freq", "1");
			sharedPrefsEditor.putBoolean("pref_enable_notifications", true);
			sharedPrefsEditor.putBoolean("pref_enable_change_sound", true);
			sharedPrefsEditor.putBoolean("pref_enable_countdown_timer", true);
			sharedPrefsEditor.putString("pref_widget_transparency", "255");
			
			// This commit reports the written keys to onSharedPreferenceChanged, so first run also
			// starts the alarm and countdown and restyles widgets.
			sharedPrefsEditor.commit();
			Log.i(TAG, "pref_enable_autowallpaper: " + sharedPrefs.getBoolean("pref_enable_autowallpaper", false));
		
		} 
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu'd");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case R.id.menu_random_wallpaper:
			Log.d(TAG, "random wallpaper pressed ");
			if(randomWallpaperEnabled){
				randomWallpaperEnabled = false;
				// nextInt gives 0 to length-1, e.g. 0 to 9 for ten backgrounds, and may pick the
				// page already shown.
				currentImage = random.nextInt(backgrounds.length);
				savePrefs("currentImage",currentImage);
				viewPager.setCurrentItem(currentImage,true);
				// randomWallpaperEnabled is turned back on 1500 ms later by
				// randomWallpaperDelayRunnable.
				randomWallpaperdelayHandler.postDelayed(randomWallpaperDelayRunnable, 1500);
				Log.d(TAG,"randomWallpaperdelayHandler.postDelayed'd ");
			}
			break;
			
		case R.id.menu_settings:
		    // Implicit intent; startActivity throws ActivityNotFoundException if no activity
		    // handles the action.
		    Intent settingsIntent = new Intent("com.garnonia.edcountdown.SETTINGSACTIVITY");
		    startActivity(settingsIntent);
			break;
		
		case R.id.menu_help:
			helpMenu();
			break;
			
		case R.id.menu_rate:
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Same as above if no app handles market: links.
			i.setData(Uri.parse("market://details?id=com.garnonia.edcountdown"));
			startActivity(i);

			break;
		
		case R.id.menu_share:
			//SHARE THIS APP!
			String shareText = getString(R.string.share_text);

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));		
			
			break;
			
		case R.id.menu_credits:
			
			StringBuilder creditsText = new StringBuilder();
			
			creditsText.append(getString(R.string.menu_credits_frontier_asset_attrib))
			.append(getString(R.string.menu_credits_mobius_1))
			.append(getString(R.string.menu_credits_member_1))
			.append(getString(R.string.menu_credits_member_2))
			.append(getString(R.string.menu_credits_member_3))
			.append(getString(R.string.menu_credits_member_4))
			.append(getString(R.string.menu_credits_mobius_2))
			.append(getString(R.string.menu_credits_mobius_3))
			.append(getString(R.string.menu_credits_mobius_4));
			
			new AlertDialog.Builder(this)
            .setTitle(R.string.menu_credits_header_text)
            .setMessage(creditsText)
            .setNeutralButton(R.string.menu_credits_button_ok, null)
            .show();
			break;
			
		case R.id.menu_about:
			
			// Stays null if the lookup fails, and StringBuilder then appends the text "null".
			String versionName = null;
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			StringBuilder alertDialogMessage = new StringBuilder();
			
			alertDialogMessage.append(getString(R.string.menu_about_text))
			.append(getString(R.string.menu_about_version) + " ")
			.append(versionName)
			.append(getString(R.string.menu_about_garnonia));
			
			new AlertDialog.Builder(this)
            .setTitle(R.string.menu_about_header_text)
            .setMessage(alertDialogMessage)
            .setNeutralButton(R.string.menu_about_button_ok, null)
            .show();
			break;
			
		case android.R.id.home:
			Log.d(TAG, "home pressed ");
			// Selecting page 0 makes onPageSelected save 0 and hide the Up arrow.
			currentImage = 0;
			viewPager.setCurrentItem(currentImage, true);
			break;
		
		default:
			return super.onOptionsItemSelected(item);
		}
		
		// Reports every case above as handled.
		return true;
	}
	
	public void helpMenu(){
		
		Log.d(TAG, "helpMenu'd");
		
		new AlertDialog.Builder(this)
        .setTitle(R.string.menu_help_header_text)
        .setMessage(R.string.menu_help_text)
        .setNeutralButton(R.string.menu_help_button_ok, null)
        .show();
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  Log.d(TAG,"onCreateContextMenu'd");
	  
	    // All three items share group 0, the pager's view id and order 0, so only their titles
	    // tell them apart.
	    menu.add(0, v.getId(), 0, SET_AS_WALLPAPER);
	  
	    menu.add(0, v.getId(), 0, SAVE_WALLPAPER);
	  
	    menu.add(0, v.getId(), 0, SHARE_WALLPAPER);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  if (item.getTitle()==SET_AS_WALLPAPER){
	
		  setAsWallpaper();
	  }
	  else if (item.getTitle()==SAVE_WALLPAPER){
			
		  saveWallpaper();
		  
	  }
	  else if (item.getTitle()==SHARE_WALLPAPER){
		  
		  shareWallpaper();
		  
	  }
	  else {
	    // Unknown titles are not consumed; handled ones return whatever the superclass reports.
	    return false;
	  }
	  return super.onContextItemSelected(item);
	}
	
	public void shareWallpaper(){
		
		// Extract the name of the drawable
		String drawableName = getResources().getResourceEntryName(backgrounds[currentImage]);
		
		Log.d(TAG,"drawableName: " + drawableName);
		// The image is written first so the file at the shared path exists before the intent
		// refers to it; nothing is shared when it could not be written.
		if (!saveWallpaper()) {
			return;
		}
		
		// Must match the directory that saveWallpaper writes into.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ED_Countdown/";
		Log.d(TAG,"path: " + path);
		
        File imageFile = new File(path+drawableName+".jpg");
        Log.d(TAG,"imageFile: " + imageFile);
        Uri imageUri = Uri.fromFile(imageFile);
        Log.d(TAG,"imageUri: " + imageUri);

        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Clears the started activity from the task when the task is reset.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
           
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
           
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Shared via E:D Countdown ");
            startActivity(Intent.createChooser(shareIntent, "Share image via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
			
	}
	
	public void setAsWallpaper(){
		//Set wallpaper
				if(setWallpaperEnabled){
					setWallpaperEnabled = false;
					
					wallpaperChanger.SetWallpaper(this, currentImage);
					//Put a delay between making setWallpaper available
					setWallpaperdelayHandler.postDelayed(setWallpaperDelayRunnable, 5000);
					Log.d(TAG,"setWallpaperdelayHandler.postDelayed'd ");
				}
	}
	
	private Runnable setWallpaperDelayRunnable = new Runnable() {
		
		@Override
		public void run() {

			Log.d(TAG,"setWallpaperDelayRunnable'd ");	
			setWallpaperEnabled = true;
			
		}
	};
	
	private Runnable randomWallpaperDelayRunnable = new Runnable() {
		
		@Override
		public void run() {

			Log.d(TAG,"randomWallpaperDelayRunnable'd ");	
			
			randomWallpaperEnabled = true;
		}
	};
	
	public boolean saveWallpaper(){
		
		// Decodes the current page's image; a null result makes compress throw, which the catch
		// turns into false.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),backgrounds[currentImage]);
		
		Log.d(TAG, "bitmap: " + bitmap);

		String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ED_Countdown/";
		Log.d(TAG, "fullPath: " + fullPath);
		String filename = getResources().getResourceEntryName(backgrounds[currentImage])+".jpg";
		Log.d(TAG, "filename: " + filename);
		
		boolean success = false;
		
		File file;
		OutputStream fOut = null;

		try 
		{
			File dir = new File(fullPath);
             if (!dir.exists()) {
                 dir.mkdirs();
             }
        
                 file = new File(fullPath, filename);
                 Log.d(TAG, "file: " + file);
                  // Deleting first makes each save replace any earlier copy with the same name.
                  if (file.exists()){
                	  Log.d(TAG, file + " - file exists! deleting... ");
                      file.delete();
                 }
                  file.createNewFile();
                  fOut = new FileOutputStream(file);
                  // Quality 100 gives the largest JPEG.
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                  fOut.flush();
                  fOut.close();
                
                  // Makes the file visible to media apps; the callback only logs the path and URI.
                  MediaScannerConnection.scanFile(this,
                		     new String[] { file.toString() }, null,
                		     new MediaScannerConnection.OnScanCompletedListener() {
                		 public void onScanCompleted(String path, Uri uri)
                		 {
                		     Log.i("ExternalStorage", "Scanned " + path + ":");
                		     Log.i("ExternalStorage", "-> uri=" + uri);
                		 }
                		 });
                  
                Toast.makeText(this, "Wallpaper saved\n" + filename, Toast.LENGTH_LONG).show();
                  
                success = true;
    
		}
		catch (Exception e)
		{
			Log.e("saveToExternalStorage()", e.toString());
			success = false;
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException closeFailed) {
				Log.e("saveToExternalStorage()", closeFailed.toString());
			}
		}

		return success;

	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy'd");
		// Resets the stored position so the next launch loads page 0.
		savePrefs("currentImage", 0);
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause'd");
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart'd");
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume'd");
		super.onResume();
		
		// Reloads the stored position on every resume and sets the Up arrow from it, since the
		// restore happens outside the page listener.
		loadPrefs();
		if (currentImage > 0) {
		      actionBar.setDisplayHomeAsUpEnabled(true);   
		} else {
		      actionBar.setDisplayHomeAsUpEnabled(false);   
		}
		
		// The default true matches the install default.
		if(	sharedPrefs.getBoolean("pref_enable_countdown_timer", true)){
			
			// The listener is attached right after starting, so the text views receive each tick.
			EDCountdownTimer.startTimer();
			EDCountdownTimer.setCountdownTimerListener(countdownTimerListener);
			
			Log.d(TAG, "onResume'd + EDCountdownTimer.startTimer'd");
		}
		
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop'd");
		super.onStop();
		
		// When the preference is off, the change handler has already cancelled the timer and
		// cleared the text.
		if(	sharedPrefs.getBoolean("pref_enable_countdown_timer", true)){
			
			EDCountdownTimer.cancel();
			Log.d(TAG, "onStop'd + EDCountdownTimer.cancel'd");	
		}
		
	}
	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPrefs, String key) {
		
		Log.d(TAG, "onSharedPreferenceChanged'd " + sharedPrefs + " " + key);
		
		
		
		if (key.equals("pref_enable_autowallpaper") || key.equals("pref_wallpaper_change_freq")){
			Log.d(TAG, " (enable_autowallpaper || key.equals(change_freq)) ");
			
			// Either key restarts the wallpaper alarm so the new setting takes effect.
			setAlarm.Start(this);
		}
		
		if (key.equals("pref_enable_countdown_timer")){
			
			if(sharedPrefs.getBoolean("pref_enable_countdown_timer", true)){
				Log.d(TAG, "pref_enable_countdown_timer = true");
				EDCountdownTimer.startTimer();
				EDCountdownTimer.setCountdownTimerListener(countdownTimerListener);
				Log.d(TAG, "EDCountdownTimer.startTimer'd");
			
			}else{
				Log.d(TAG, "pref_enable_countdown_timer = false");
				
				EDCountdownTimer.cancel();
				tvCountdown1.setText("");
				tvCountdown2.setText("");
				Log.d(TAG, "EDCountdownTimer.cancel'd");
				
			}
		}
		
		// set widget transparency
		if(key.equals("pref_widget_transparency")){
			
			Log.d(TAG, "key.equals(pref_widget_transparency)");
			
			// A 0 to 255 string; e.g. "128" gives image alpha 128 and text colour argb(128, 255,
			// 255, 255), half-transparent white.
			int transparency = Integer.valueOf(sharedPrefs.getString("pref_widget_transparency", "255"));
			Log.d(TAG, "transparency: " + transparency);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		    // Ids of every placed widget; with none, the loop does nothing.
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class));
		    
		    final int N = appWidgetIds.length;
		    
		    for (int i=0; i<N; i++) {
		            int appWidgetId = appWidgetIds[i];
		        
				// updateAppWidget replaces each widget's views with this fresh RemoteViews.
				RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget);
				
				remoteViews.setInt(R.id.ivEliteDangerous, "setAlpha", transparency);
				remoteViews.setInt(R.id.tvWidgetCountdown1, "setTextColor", Color.argb(transparency, 255, 255, 255));
				remoteViews.setInt(R.id.tvWidgetCountdown2, "setTextColor", Color.argb(transparency, 255, 255, 255));
		
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		    	
		    }
		}

		if (key.equals("ed_eta_millis")){
			Log.d(TAG, "key.equals(ed_eta_millis)");
			// The old timer is cancelled and replaced; the new one is only started by onResume or
			// the timer preference handler.
			EDCountdownTimer.cancel();
			EDCountdownTimer = new CountdownTimer();
			// The ETA alarm is set again for the new target time.
			new SetCountdownAlarm().Start(this);
		}
		
	}
	
	/**
	 * Receives the formatted countdown, one string per text view.
	 */
	public interface CountdownTimerListener {
		 
		public void onTimeChange(String[] countdownTime);		
		
	}
	
	/**
	 * Expects at least two entries: index 0 goes to the first view and index 1 to the second.
	 */
	private CountdownTimerListener countdownTimerListener = new CountdownTimerListener() {
        
        @Override
        public void onTimeChange(String[] countdownTime) {
        	
        	tvCountdown1.setText(countdownTime[0]);
        	tvCountdown2.setText(countdownTime[1]);
        	
        }
    };

}
