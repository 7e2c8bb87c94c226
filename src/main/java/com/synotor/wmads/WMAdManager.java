/*
 * Rotates full-screen and reward-video ad requests across the configured WMSuperAd networks,
 * through static methods that share one private singleton. Callers load a full-screen ad, ask
 * shouldShowAd, and then show it. A successful show stores a timestamp in the default
 * SharedPreferences, which spaces later shows by SHOW_ADS_EVERY_X_MILISECONDS. Counters advance
 * after shows and failures so the next request starts on the following network, unless random
 * order is set. When offline, a connectivity BroadcastReceiver is armed and reloads the last
 * requested location once the connection returns, and Activity lifecycle and back-press events are
 * passed to every full-screen network.
 */
package com.synotor.wmads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmads.networks.WMSuperAd;
import com.synotor.wmads.utils.WMTestConnection;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class WMAdManager {
	
	/**
	 * Eagerly created singleton holding the rotation counters, current networks and wait flags;
	 * every static method reads and writes it, so this state is shared across the whole process.
	 */
	private static WMAdManager _instance = new WMAdManager();
	
	/**
	 * When true, full-screen load and show return true without touching any network; the
	 * reward-video methods never read it.
	 */
	public static boolean isPremium = false;
	
	public static boolean fullScreenRandomOrder = false;
	/**
	 * List order is the rotation order. The list must be non-empty before any load, because
	 * positions are taken modulo its size and a size of zero throws ArithmeticException.
	 */
	public static ArrayList<WMSuperAd> fullScreenNetworks = new ArrayList<WMSuperAd>();
	
	public static boolean rewardVideosRandomOrder = false;
	public static ArrayList<WMSuperAd> rewardVideosNetworks = new ArrayList<WMSuperAd>();
	
	private static boolean fullScreenAutomaticMode = false;
	/**
	 * Delay in milliseconds before loadAnotherAutomaticFullScreenNetwork retries after a failure;
	 * setMode overwrites it globally.
	 */
	private static long TIME_BETWEEN_RETRIES = 3000;
	/**
	 * Minimum gap between shown full-screen ads, 2 * 60 * 1000 = 120000 ms by default.
	 */
	private static int SHOW_ADS_EVERY_X_MILISECONDS = 2 * 60 * 1000;
	
	/**
	 * Set while a connectivity wait is armed; it stops startNetworkObserver from arming twice and
	 * lets the receiver reload only once per outage.
	 */
	boolean awaitingNetworkChange = false;
	/**
	 * True after a load was deferred for lack of connection and before the next show; outside
	 * automatic mode the receiver reloads only in this case.
	 */
	boolean isWaitingFullScreen = false;
	
	/**
	 * Rotation counters that only grow; each is taken modulo its list size to pick a network.
	 */
	int fullScreenCount = 0;
	int rewardVideoCount = 0;
	
	WMSuperAd currentFullScreenAd;
	WMSuperAd currentRewardVideoAd;
	
	Random random = new Random(System.currentTimeMillis());
	
	private static Context _appContext;
	/**
	 * Location of the last deferred load, which the receiver replays when connectivity returns.
	 */
	WMSuperAd.WMAdsLocation lastLocation;
	
	/**
	 * Networks that already failed in the current round; every show replaces it with an empty
	 * list, so all networks become eligible again.
	 */
	ArrayList<WMSuperAd> fullScreenErrors;
	
	
	/**
	 * startNetworkObserver returns early while this context is null, so without init no
	 * connectivity observer is ever registered.
	 */
	public static void init(Context context){
		_appContext = context;
	}
	
	private static boolean hasRegisteredReceiver = false;
	/**
	 * Returns a value in [0, max); max must be positive or nextInt throws
	 * IllegalArgumentException.
	 */
	private static int randomNumberTo(int max){
		return _instance.random.nextInt(max);
	}
	
	public static void setMode(Context context, boolean isAutomatic){
		setMode(context, isAutomatic, TIME_BETWEEN_RETRIES, SHOW_ADS_EVERY_X_MILISECONDS, false);
	}
	
	/**
	 * Both timing values are replaced globally. An immediate FullScreenDefault load happens only
	 * when automatic mode and shouldLoadNow are both true.
	 */
	public static void setMode(Context context, boolean isAutomatic, long timeBetweenRetries, int showAdsEveryXMiliseconds, boolean shouldLoadNow){
		fullScreenAutomaticMode = isAutomatic;	
		TIME_BETWEEN_RETRIES = timeBetweenRetries;
		SHOW_ADS_EVERY_X_MILISECONDS = showAdsEveryXMiliseconds;
		
		if(fullScreenAutomaticMode && shouldLoadNow) loadFullScreenAds(context, WMSuperAd.WMAdsLocation.FullScreenDefault);
	}
	
	public static boolean isAutomaticMode(){
		return fullScreenAutomaticMode;
	}
	
	public static boolean loadFullScreenAds(Context context, WMSuperAd.WMAdsLocation location){
		if(isPremium) return true;
		// Starting network: a random index, or fullScreenCount modulo the list size, so a count of
		// 5 with 3 networks picks index 2.
		return _instance.loadFullScreenAdsAtPosition(context, location, fullScreenRandomOrder ? randomNumberTo(fullScreenNetworks.size()) : _instance.fullScreenCount % fullScreenNetworks.size());
	}
	
	private static final String PREF_TIME_SINCE_LAST_LOAD = "com.synotor.ads.time_since_last_load";
	/**
	 * True only when the interval since the last recorded show has passed and the current network
	 * reports an ad ready for this location. When no time is stored, the default of 0 makes the
	 * interval test pass.
	 */
	public static boolean shouldShowAd(Context context, WMSuperAd.WMAdsLocation location){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		long lastFullScreenAdDate = settings.getLong(PREF_TIME_SINCE_LAST_LOAD, 0);
		
		Calendar lastTime = Calendar.getInstance();
		lastTime.setTimeInMillis(lastFullScreenAdDate);
		lastTime.add(Calendar.MILLISECOND, SHOW_ADS_EVERY_X_MILISECONDS);
		
		return lastTime.getTimeInMillis() <= System.currentTimeMillis() && _instance.currentFullScreenAd != null && _instance.currentFullScreenAd.isLoaded(location);
	}
	
	/**
	 * When offline, nothing is requested. The wait and its location are kept so that the
	 * connectivity receiver can retry once the connection returns.
	 */
	private boolean loadFullScreenAdsAtPosition(Context context, WMSuperAd.WMAdsLocation location, int position){
		// Only while connected does the chosen network become current and get asked to load; its
		// result is returned unchanged.
		if(WMTestConnection.test(context)){
			currentFullScreenAd = fullScreenNetworks.get(position);
			return currentFullScreenAd.loadFullScreenAds(context, location);
		}
		else{
			isWaitingFullScreen = true;
			lastLocation = location;
			startNetworkObserver(context);
			return false;
		}
	}
	
	public static boolean showFullScreenAdsWithDelegate(IWMFullScreenAdDelegate delegate, WMSuperAd.WMAdsLocation location){
		if(isPremium){
			return true;
		}
				
		// Resetting the wait flag and error list and advancing the count before the show means the
		// next load starts on the following network with every network eligible again, whether or
		// not this show succeeds.
		if(_instance != null && _instance.currentFullScreenAd != null){
			_instance.isWaitingFullScreen = false;
			_instance.fullScreenCount++;
			_instance.fullScreenErrors = new ArrayList<WMSuperAd>();
			boolean success = _instance.currentFullScreenAd.showFullScreenAdsWithDelegate(delegate, location);
			
			if(success){
				// The timestamp is written only after a successful show, so a failed show does not
				// delay the next one; commit writes synchronously.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(delegate.getActivity());
				
				SharedPreferences.Editor editor = settings .edit();
				
				editor.putLong(PREF_TIME_SINCE_LAST_LOAD, System.currentTimeMillis());
				
				editor.commit();
			}
		
			return success;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Marks the current network as failed and loads the next one in rotation that has not failed
	 * this round. For example, with 3 networks, a count of 4 and index 1 failed, the loop moves to
	 * count 5 and loads index 2.
	 */
	public static void loadAnotherFullScreenNetwork(Context context, WMSuperAd.WMAdsLocation location){
		if(_instance.fullScreenErrors == null) _instance.fullScreenErrors = new ArrayList<WMSuperAd>();
		_instance.fullScreenErrors.add(_instance.currentFullScreenAd);
		
		// The loop runs at most size steps; if every network is already in the error list, nothing
		// loads and the count still advances size times.
		for(int i = 0; i < fullScreenNetworks.size(); i++){
			_instance.fullScreenCount++;
			_instance.currentFullScreenAd = fullScreenNetworks.get(_instance.fullScreenCount % fullScreenNetworks.size());
			if(!_instance.fullScreenErrors.contains(_instance.currentFullScreenAd)){
				_instance.loadFullScreenAdsAtPosition(context, location, _instance.fullScreenCount % fullScreenNetworks.size());
				break;
			}
		}
		
		// Fires whenever the error list holds as many entries as there are networks; the list is
		// cleared only by the next show.
		if(_instance.fullScreenErrors.size() == fullScreenNetworks.size()){
			WMAnalyticsManager.sendEvent("ADS", "All Network Fail", "-");
		}
	}
	
	/**
	 * Retry path for automatic mode: a false success first waits TIME_BETWEEN_RETRIES and then
	 * re-enters with success true.
	 */
	public static void loadAnotherAutomaticFullScreenNetwork(final Context context, final WMSuperAd.WMAdsLocation location, boolean success){
		if(!success){
			// A Handler created with no arguments binds to the calling thread's Looper, so this
			// must run on a thread that has one, such as the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadAnotherAutomaticFullScreenNetwork(context, location, true);
				}
			}, TIME_BETWEEN_RETRIES);
			
			return;
		}
		
		// Asks the current network to load again first. Only if that returns false does the loop
		// try networks from fullScreenCount onward, advancing the count after each false result
		// and stopping at the first true one.
		if(_instance.currentFullScreenAd != null && _instance.currentFullScreenAd.loadFullScreenAds(context, location)){
			return;
		}
		else{
			for(int i = 0; i < fullScreenNetworks.size(); i++){
				_instance.currentFullScreenAd = fullScreenNetworks.get(_instance.fullScreenCount % fullScreenNetworks.size());
				
				if(_instance.loadFullScreenAdsAtPosition(context, location, _instance.fullScreenCount % fullScreenNetworks.size())){
					return;
				}
				_instance.fullScreenCount++;
			}
		}
	}
	
	/**
	 * Finds a network that has a reward video for the location and leaves it in
	 * currentRewardVideoAd for showRewardVideoWithDelegate. The first probe uses the random or
	 * rotation index; if it fails, a full cycle starts from rewardVideoCount.
	 */
	public static boolean checkRewardVideoForZone(WMSuperAd.WMAdsLocation location){		
		boolean hasVideo = checkRewardVideoAtPosition(location, rewardVideosRandomOrder ? randomNumberTo(rewardVideosNetworks.size()) : _instance.rewardVideoCount % rewardVideosNetworks.size());
		
		if(!hasVideo){
			// With 3 networks and a count of 4, the loop probes indices 1, 2 and 0, and stops when
			// the count reaches 7, which maps back to index 1.
			int localPosition = _instance.rewardVideoCount;
			// Try each network once, stopping when the starting position is reached again
			do{
				hasVideo = checkRewardVideoAtPosition(location, _instance.rewardVideoCount % rewardVideosNetworks.size());
				if(hasVideo){
					break;
				}
				else{
					_instance.rewardVideoCount++;
				}
			}while(localPosition % rewardVideosNetworks.size() != _instance.rewardVideoCount % rewardVideosNetworks.size());
		}
		
		if(!hasVideo) WMAnalyticsManager.sendEvent("ADS", "User click, but no reward videos", "-");
		
		
		return hasVideo;
	}
	
	
	/**
	 * Shows on the network left current by the last check, so checkRewardVideoForZone must run
	 * first; the count advances before the show so the next check starts one network later.
	 */
	public static boolean showRewardVideoWithDelegate(IWMRewardVideoDelegate delegate, WMSuperAd.WMAdsLocation location){		
		if(_instance != null && _instance.currentRewardVideoAd != null){
			_instance.rewardVideoCount++;
			return _instance.currentRewardVideoAd.showRewardVideoWithDelegate(delegate, location);
		}
		
		return false;
	}
	
	private static boolean checkRewardVideoAtPosition(WMSuperAd.WMAdsLocation location, int position){
		// The probed network becomes current even when it has no video, so after a failed cycle
		// the current network is the last one probed.
		_instance.currentRewardVideoAd = rewardVideosNetworks.get(position);
		return _instance.currentRewardVideoAd.checkRewardVideo(location);
	}
	
	private static void startNetworkObserver(Context context){
		// Arms at most one wait at a time and needs both a context argument and a prior init call.
		if(_instance.awaitingNetworkChange || context == null || _appContext == null) return;
		_instance.awaitingNetworkChange = true;
		
		if(context == null) context = _appContext;
		
		// The receiver is registered on the application context once per process and stays
		// registered, so later outages only re-arm the flag.
		if(!hasRegisteredReceiver){
			IntentFilter mNetworkStateFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			context.getApplicationContext().registerReceiver(mNetworkStateReceiver, mNetworkStateFilter);
			hasRegisteredReceiver = true;
		}
	}
	
	private static final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
            if(context == null)context = _appContext;
			if(WMTestConnection.test(context) && _instance.awaitingNetworkChange){
				_instance.awaitingNetworkChange = false;
				// Clearing the flag before reloading makes repeated broadcasts cause a single
				// reload, which uses the stored location and the normal rotation.
				if(fullScreenAutomaticMode || _instance.isWaitingFullScreen) loadFullScreenAds(context, _instance.lastLocation);
			}
		}
	};
	
	/**
	 * Forwarding covers fullScreenNetworks only; a reward-video network receives lifecycle events
	 * only if it is also in that list.
	 */
	public static void onCreate(Activity activity){
		if(fullScreenNetworks != null && fullScreenNetworks.size() > 0){
			for(WMSuperAd ad : fullScreenNetworks){
				ad.onCreate(activity);
			}
		}
	}
	
	public static void onResume(Activity activity){
		if(fullScreenNetworks != null && fullScreenNetworks.size() > 0){
			for(WMSuperAd ad : fullScreenNetworks){
				ad.onResume(activity);
			}
		}
	}
	
	public static void onPause(Activity activity){
		if(fullScreenNetworks != null && fullScreenNetworks.size() > 0){
			for(WMSuperAd ad : fullScreenNetworks){
				ad.onPause(activity);
			}
		}
	}
	
	public static void onStart(Activity activity){
		if(fullScreenNetworks != null && fullScreenNetworks.size() > 0){
			for(WMSuperAd ad : fullScreenNetworks){
				ad.onStart(activity);
			}
		}
	}
	
	public static void onStop(Activity activity){
		if(fullScreenNetworks != null && fullScreenNetworks.size() > 0){
			for(WMSuperAd ad : fullScreenNetworks){
				ad.onStop(activity);
			}
		}
	}
	
	public static void onDestroy(Activity activity){
		if(fullScreenNetworks != null && fullScreenNetworks.size() > 0){
			for(WMSuperAd ad : fullScreenNetworks){
				ad.onDestroy(activity);
			}
		}
	}
	
	public static boolean onBackPressed(){
		boolean didConsumeEvent = false;
		if(fullScreenNetworks != null && fullScreenNetworks.size() > 0){
			for(WMSuperAd ad : fullScreenNetworks){
				// The OR assignment still visits every network after one consumes the press, so
				// each network sees it; the result is true if any network consumed it.
				didConsumeEvent |= ad.onBackPressed();
			}
		}
		
		return didConsumeEvent;
	}
	
}
