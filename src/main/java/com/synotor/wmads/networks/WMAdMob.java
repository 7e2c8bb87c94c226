/*
 * Adapts Google Mobile Ads interstitials to the WMSuperAd contract, keeping one InterstitialAd and
 * one shown flag per location. A load builds and requests a new interstitial unless an unshown one
 * already exists, and a successful show marks it as shown. Each interstitial's listener clears its
 * slot after a close or a load failure, so the next load builds a fresh ad, and passes open and
 * close events to the stored delegate. Reward video is not offered: the check reports no video and
 * the other reward methods do nothing.
 */
package com.synotor.wmads.networks;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmads.utils.WMDictionary;

public class WMAdMob extends WMSuperAd{
	
	private WMDictionary _interstitialKeys;
	private IWMFullScreenAdDelegate _hideDelegate;
	
	/**
	 * Per-location flag that becomes true once the ad was shown, closed or failed to load, telling
	 * loadFullScreenAds to build a replacement.
	 */
	private WMDictionary _didShowAdList = new WMDictionary();
	
	private static WMAdMob _instance;
	
	/**
	 * The first call fixes the keys, and later calls return the same instance and ignore their
	 * argument; null keys make every load and show return false.
	 */
	public static WMAdMob startFullScreenNetwork(WMDictionary locationsAndKeys){
		if(_instance == null){ 
			_instance = new WMAdMob();
			_instance._interstitialKeys = locationsAndKeys;
		}
		
		return _instance;
	}

	/**
	 * Interstitial per location; a null or missing entry means the next load must build a new one.
	 */
	private WMDictionary _interstitialsForLocations = new WMDictionary();
	
	@Override
	public boolean isLoaded(WMAdsLocation location) {
		InterstitialAd ad = (InterstitialAd)_interstitialsForLocations.getObjectforKey(location); 
		return ad != null && ad.isLoaded();
	}

	@Override
	public boolean loadFullScreenAds(Context context, WMAdsLocation location) {
		
		if(_interstitialKeys == null) return false;
		
		InterstitialAd tempAd = (InterstitialAd)_interstitialsForLocations.getObjectforKey(location);
		// A stored ad that is not yet shown is either loading or ready, so no new request is made.
		// The flag is written whenever an ad is stored, so the Boolean cast never unboxes null
		// here.
		if(tempAd != null && !(Boolean)_didShowAdList.getObjectforKey(location)) return true;
		else{
			final InterstitialAd interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(getIdForLocation(location));
			
			// The flag, the listener and the stored ad are all set before loadAd, so callbacks
			// always find this location's entries.
			_didShowAdList.addObjectForKey(false, location);
			
			AdMobAdListener listener = new AdMobAdListener();
			listener.location = location;
			listener.context = context;
			
			interstitial.setAdListener(listener);
			
			_interstitialsForLocations.addObjectForKey(interstitial, location);
			
			AdRequest adRequest = new AdRequest.Builder().build();

			// Load ads into Interstitial Ads
			interstitial.loadAd(adRequest);
			
			sendEvent(WMAdsAnalyticsNotifications.Load, null);
			
			// True means only that the request was sent; a failure arrives later through
			// onAdFailedToLoad.
			return true;
		}
	}
	
	@Override
	public boolean showFullScreenAdsWithDelegate(
			IWMFullScreenAdDelegate iwmFullScreenAdDelegate,
			WMAdsLocation location) {
		
		if(_interstitialKeys == null || _interstitialsForLocations.getObjectforKey(location) == null) return false;
		
		InterstitialAd ad = (InterstitialAd)_interstitialsForLocations.getObjectforKey(location);
		if(ad.isLoaded()){
			try{
				_hideDelegate = iwmFullScreenAdDelegate;
				ad.show();
				sendEvent(WMAdsAnalyticsNotifications.Show, null);
				
				// Marking the ad as shown makes the next load build a fresh interstitial instead
				// of reusing this one.
				_didShowAdList.addObjectForKey(true, location);
				return true;
			}catch(Exception e){
				e.printStackTrace();
				sendEvent(WMAdsAnalyticsNotifications.Error, null);
				return false;
			}
		}
		else{
			return false;
		}

	}
	
	/**
	 * One listener per interstitial carries the location and context it was loaded with, so each
	 * callback acts on its own slot.
	 */
	private class AdMobAdListener extends AdListener{
		
		public WMAdsLocation location;
		public Context context;
		
		@Override
	    public void onAdClosed() {
			// Clearing the slot before shouldLoadAnother ensures any follow-up load builds a new
			// interstitial instead of reusing the closed one.
			_interstitialsForLocations.addObjectForKey(null, location);
			_didShowAdList.addObjectForKey(true, location);
			
			if(_hideDelegate != null){
				_hideDelegate.adDidHide();
				_hideDelegate = null;
			}
			
			shouldLoadAnother(context, location, true);
	    }
	    
	 
	    @Override
	    public void onAdFailedToLoad(int errorCode) {
	    	// Clearing the slot and setting the flag make the next load for this location start a
	    	// fresh request.
	    	_interstitialsForLocations.addObjectForKey(null, location);
	    	_didShowAdList.addObjectForKey(true, location);
	    	
	    	String errorMessage;
	    	// Turns the SDK error code into text for the analytics event; unknown codes reuse the
	    	// internal-error text.
	    	switch(errorCode){
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					errorMessage = "Something happened internally; for instance, an invalid response was received from the ad server"; break;
				
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					errorMessage = "The ad request was invalid; for instance, the ad unit ID was incorrect"; break; 
				
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					errorMessage = "The ad request was unsuccessful due to network connectivity"; break; 
				
				case AdRequest.ERROR_CODE_NO_FILL:
					errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory"; break; 
				default:
					errorMessage = "Something happened internally; for instance, an invalid response was received from the ad server";
					
			}
	    		sendEvent(WMAdsAnalyticsNotifications.Error, errorMessage);
	    		loadAnotherAd(context, location);
	    	
	    }
	 
	    @Override
	    public void onAdLeftApplication() {
	    		
	    	sendEvent(WMAdsAnalyticsNotifications.Click, null);
	    }
	 
	    @Override
	    public void onAdOpened() {
	    	if(_hideDelegate != null) _hideDelegate.adDidShow();
	    }
	    
	    @Override
	    public void onAdLoaded() {
	    	
	    }
	}

	private String getIdForLocation(WMAdsLocation location){
		// Falls back to the FullScreenDefault key when the location has none; if both are missing
		// the ad unit id is null.
		String locationId = (String)_interstitialKeys.getObjectforKey(location);
		if(locationId == null) locationId = (String)_interstitialKeys.getObjectforKey(WMAdsLocation.FullScreenDefault);
		
		return locationId;
	}
	
	@Override
	public boolean showRewardVideoWithDelegate(IWMRewardVideoDelegate videoDelegate, WMAdsLocation location) {
		
		// Reports success without showing anything; because checkRewardVideo always returns false,
		// a reward check never succeeds on this network.
		return true;
	}

	@Override
	public boolean checkRewardVideo(WMAdsLocation location) {
		return false;
	}

	@Override
	public void cacheRewardVideo(WMAdsLocation location) {
		
		
	}

	@Override
	public void onCreate(Activity activity) {
		
		
	}

	@Override
	public void onResume(Activity activity) {
		
		
	}

	@Override
	public void onPause(Activity activity) {
		
		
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
}
