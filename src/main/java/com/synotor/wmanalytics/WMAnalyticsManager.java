package com.synotor.wmanalytics;

import android.util.Log;

/**
 * The analytics front: each event is recorded in the Android log under one tag.
 */
public class WMAnalyticsManager {
	
	public static final String TAG = "WMAnalytics";
	
	public static void sendEvent(String category, String action, String label){
		Log.i(TAG, category + " | " + action + " | " + label);
	}
}
