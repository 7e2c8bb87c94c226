package com.synotor.wmads.networks;

import android.app.Activity;
import android.content.Context;

import com.synotor.wmads.WMAdManager;
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmanalytics.WMAnalyticsManager;

/**
 * The base of every ad network that WMAdManager calls.
 */
public abstract class WMSuperAd {
	
	public enum WMAdsLocation { FullScreenDefault, VideoDefault }
	
	public enum WMAdsAnalyticsNotifications { Load, Show, Click, Error }
	
	public abstract boolean isLoaded(WMAdsLocation location);
	public abstract boolean loadFullScreenAds(Context context, WMAdsLocation location);
	public abstract boolean showFullScreenAdsWithDelegate(IWMFullScreenAdDelegate iwmFullScreenAdDelegate, WMAdsLocation location);
	public abstract boolean showRewardVideoWithDelegate(IWMRewardVideoDelegate iwmRewardVideoDelegate, WMAdsLocation location);
	public abstract boolean checkRewardVideo(WMAdsLocation location);
	public abstract void cacheRewardVideo(WMAdsLocation location);
	
	public abstract void onCreate(Activity activity);
	public abstract void onResume(Activity activity);
	public abstract void onPause(Activity activity);
	public abstract void onStart(Activity activity);
	public abstract void onStop(Activity activity);
	public abstract void onDestroy(Activity activity);
	public abstract boolean onBackPressed();
	
	/**
	 * Reports under category "ADS" with the network and the notification; a null message goes as "-".
	 */
	protected void sendEvent(WMAdsAnalyticsNotifications notification, String message){
		WMAnalyticsManager.sendEvent("ADS", getClass().getSimpleName() + " " + notification, message == null ? "-" : message);
	}
	
	/**
	 * This network has no ad: WMAdManager moves on to the next one.
	 */
	protected void loadAnotherAd(Context context, WMAdsLocation location){
		WMAdManager.loadAnotherFullScreenNetwork(context, location);
	}
	
	/**
	 * An ad closed: in automatic mode the next one loads by itself.
	 */
	protected void shouldLoadAnother(Context context, WMAdsLocation location, boolean success){
		if(WMAdManager.isAutomaticMode()) WMAdManager.loadAnotherAutomaticFullScreenNetwork(context, location, success);
	}
}
