/*
 * Application subclass that keeps a static reference to the running instance, so code without a
 * Context, such as CountdownTimer's field initialisers, can reach resources and preferences. It
 * also supplies the wallpaper drawable list, whose array indices are what the alarm receivers
 * store as currentImage. It also returns the default ETA millis, read from a string resource.
 */
package com.garnonia.edcountdown;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class EDCountdownApplication extends Application {
	
	/**
	 * Static, so it is shared across the process; null until the constructor runs.
	 */
	private static EDCountdownApplication instance;
	
	private static String TAG = "EDCountdownApplication";

	/**
	 * Builds a fresh array on each call, holding 72 drawable IDs at indices 0 to 71. The order
	 * matters: receivers store an index, AlarmReciever picks nextInt(length), and
	 * CountdownAlarmReceiver resets to index 0. Inserting or reordering entries therefore changes
	 * what a saved index shows.
	 */
	public static int[] getBackgrounds() {
		
		Log.d(TAG, "getBackgrounds'd");
			
		return new int[]  { 
			R.drawable.elite_dangerous_logo_2,
			R.drawable.alien_belly_of_the_beast,
			R.drawable.alpha_screenshot1,
			R.drawable.alpha_screenshot2,
			R.drawable.alpha_screenshot3,
			R.drawable.anamorphic_ws_stationdock_03,
			R.drawable.background2_web,
			R.drawable.bolasstation02,
			R.drawable.cobra_mkiii,
			R.drawable.cobra_mkiii_peek_of_the_week_10,
			R.drawable.cockpit_hud,
			R.drawable.coliolis_nw_rendr02,
			R.drawable.cosmos_1,
			R.drawable.damocles_capital_ship,
			R.drawable.danube,
			R.drawable.darkside_of_moon,
			R.drawable.dockers_mobius,
			R.drawable.docking,
			R.drawable.docking_mobius,
			R.drawable.elite_dangerous_cobra,
			R.drawable.elite_dangerous_coriolis,
			R.drawable.elite_freighter,
			R.drawable.elite_starchart_orrery,
			R.drawable.eliteforever_elite13,
			R.drawable.eliteforever_elite15,
			R.drawable.eliteforever_elite16,
			R.drawable.eliteforever_elite17,
			R.drawable.eliteforever_elite7,
			R.drawable.eliteforever_elite8,
			R.drawable.federation_center_b,
			R.drawable.federation_fighter,
			R.drawable.federation_ship,
			R.drawable.gui_pano,
			R.drawable.hydroponic_stamford02,
			R.drawable.ianw_in_the_middle_of_nowhere,
			R.drawable.imperial_planet,
			R.drawable.in_progress_1,
			R.drawable.in_progress_2,
			R.drawable.in_progress_3,
			R.drawable.in_progress_4,
			R.drawable.inspirational_space,
			R.drawable.limping_home,
			R.drawable.mike_snos,
			R.drawable.mining_anaconda,
			R.drawable.peek_of_the_week_14,
			R.drawable.peek_of_the_week_15,
			R.drawable.peek_of_the_week_17,
			R.drawable.peek_of_the_week_22,
			R.drawable.peek_of_the_week_28,
			R.drawable.peek_of_the_week_30,
			R.drawable.pirate_landing,
			R.drawable.probe_peek_of_the_week_11,
			R.drawable.red_giant,
			R.drawable.rings,
			R.drawable.rings_closeup,
			R.drawable.rocks_and_lazers_peek_of_the_week_07,
			R.drawable.screenshot_0021,
			R.drawable.screenshot_0066,
			R.drawable.screenshot_0143,
			R.drawable.sidewinder01,
			R.drawable.sidewinder02,
			R.drawable.sidewinder_mining,
			R.drawable.sidewinder_screenshot,
			R.drawable.station_approach,
			R.drawable.station_interior,
			R.drawable.the_alliance,
			R.drawable.the_empire,
			R.drawable.the_federation,
			R.drawable.the_lost_mobius,
			R.drawable.transeuntes_naves,
			R.drawable.under_the_rings02,
			R.drawable.elite_dangerous_logo_large
			}; 												
		} 
	
	// Set when the application object is made, so receivers built before onCreate (such as
	// WidgetProvider's field initialisers) already find it.
	public EDCountdownApplication() {
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Reassigns the same object the constructor already stored, so getInstance keeps returning
		// it.
		instance = this;
	}

	public static EDCountdownApplication getInstance() {
		return instance;
	}

	/**
	 * Returns the text of the ed_eta_millis_default resource; callers pass it to Long.valueOf, so
	 * it must hold a plain decimal long or they throw NumberFormatException.
	 */
	public static String getETAdefaultMillis(Context context) {
		return context.getString(R.string.ed_eta_millis_default);
	}

}
