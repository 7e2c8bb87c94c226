/*
 * Adapts the AdColony SDK to the WMSuperAd contract, serving interstitial video and rewarded V4VC
 * video from zones looked up by location. A single process-wide instance configures the SDK once
 * and registers itself for availability and reward callbacks. Load, check and show make no
 * requests of their own; they read a per-zone availability map that only the SDK callback fills.
 * The show methods store a delegate, which the start, finish and reward callbacks notify and then
 * clear.
 */
package com.synotor.wmads.networks;

import android.app.Activity;
import android.content.Context;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmads.utils.WMDictionary;

import java.util.HashMap;

public class WMAdColony extends WMSuperAd implements AdColonyV4VCListener, AdColonyAdListener, AdColonyAdAvailabilityListener {

	/**
	 * Delegates of the ad now showing; onAdColonyAdAttemptFinished nulls them, so each receives
	 * one finish notice.
	 */
	IWMRewardVideoDelegate _delegate;
	IWMFullScreenAdDelegate _hideDelegate;
	
	private static WMAdColony _instance;
	WMDictionary _zoneKeys;
	
	/**
	 * Filled only by onAdColonyAdAvailabilityChange. Until a zone is reported its entry is absent,
	 * and the callers below read it as no video.
	 */
	HashMap<String, Boolean> _hasVideo = new HashMap<String, Boolean>();

	/**
	 * Only the first call configures the SDK and stores the zone keys; later calls return the same
	 * instance and ignore their key and zoneKeys. The VideoDefault zone is the one passed at
	 * configure time.
	 */
	public static WMAdColony startFullScreenNetwork(Activity activity, String key, WMDictionary zoneKeys) {
		if (_instance == null){ 
			_instance = new WMAdColony();
			_instance._zoneKeys = zoneKeys;
			AdColony.configure(activity, "version:2.2.1,store:google", key, zoneKeys.getObjectforKey(WMAdsLocation.VideoDefault) + "");
			AdColony.addAdAvailabilityListener(_instance);
			AdColony.addV4VCListener(_instance);
		}
		return _instance;
	}

	@Override
	public boolean isLoaded(WMAdsLocation location) {
		return _hasVideo.getOrDefault(getZoneIdForLocation(location), false);
	}

	@Override
	public boolean loadFullScreenAds(Context context, WMAdsLocation location) {
		// No ad is requested here: availability comes only from the SDK callback, so an unreported
		// zone fails at once.
		boolean hasAd = _hasVideo.getOrDefault(getZoneIdForLocation(location), false);
		
		if(!hasAd){
			sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads");
			loadAnotherAd(context, location);
		}
		
		return hasAd;
	}

	@Override
	public boolean showFullScreenAdsWithDelegate(
			IWMFullScreenAdDelegate iwmFullScreenAdDelegate,
			WMAdsLocation location) {
		if(_hasVideo.getOrDefault(getZoneIdForLocation(location), false)){
			// The delegate is stored before show so the started and finished callbacks can reach
			// it.
			_hideDelegate = iwmFullScreenAdDelegate;		
			(new AdColonyVideoAd(getZoneIdForLocation(location))).withListener(_instance).show();
			sendEvent(WMAdsAnalyticsNotifications.Show, null);
			return true;
		}
		return false;
	}

	@Override
	public boolean showRewardVideoWithDelegate(
			IWMRewardVideoDelegate iwmRewardVideoDelegate, WMAdsLocation location) {
		// Shows without checking availability and always reports true, so checkRewardVideo must
		// have succeeded first, as WMAdManager's check-then-show order ensures.
		sendEvent(WMAdsAnalyticsNotifications.Show, null);
		_delegate = iwmRewardVideoDelegate;	
		new AdColonyV4VCAd(getZoneIdForLocation(location)).withListener(_instance).show();
		return true;
	}

	@Override
	public boolean checkRewardVideo(WMAdsLocation location) {
		if(!_hasVideo.getOrDefault(getZoneIdForLocation(location), false)){
			sendEvent(WMAdsAnalyticsNotifications.Error, "No Ads");
		}
		
		return _hasVideo.getOrDefault(getZoneIdForLocation(location), false);
	}

	@Override
	public void cacheRewardVideo(WMAdsLocation location) {
				
	}

	@Override
	public void onCreate(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {
		AdColony.resume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		AdColony.pause();
	}

	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onDestroy(Activity activity) {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
		if(_delegate != null){
			// notShown means the video never played, so the delegate is told there is no reward
			// before it hears the video is hidden.
			if(adColonyAd.notShown()) _delegate.rewardVideoGiveReward(false);
			
			_delegate.videoDidHide();
			
			_delegate = null;
		}
		
		if(_hideDelegate != null){
			_hideDelegate.adDidHide();
			_hideDelegate = null;
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
		if(_delegate != null){
			_delegate.onWillDisplayRewardVideo();
		}
		
		if(_hideDelegate != null){
			_hideDelegate.adDidShow();
		}
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
		// A null reward object counts as a failed reward.
		if(_delegate != null) _delegate.rewardVideoGiveReward(adColonyV4VCReward != null && adColonyV4VCReward.success());
		
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
		_hasVideo.put(zone_id, available);
	}
	
	private String getZoneIdForLocation(WMAdsLocation location){
		// Concatenating with an empty string makes a missing key yield the text null instead of
		// throwing NullPointerException.
		return _zoneKeys.getObjectforKey(location) + "";
	}

}
