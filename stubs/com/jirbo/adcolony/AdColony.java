// Stand-in for the AdColony 2.x SDK, which no registry here serves: only the members WMAdColony calls.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configured zones are reported available at once with no ad fetched, and pause only sets a flag
 * that AdColonyAd.show checks.
 */
public class AdColony {
	static final Handler handler = new Handler(Looper.getMainLooper());
	static final List<String> zones = new ArrayList<>();
	static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<>();
	static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<>();
	static boolean paused;

	public static void configure(Activity activity, String options, String appId, String... zoneIds) {
		zones.addAll(Arrays.asList(zoneIds));
		for (AdColonyAdAvailabilityListener l : availabilityListeners) announce(l);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.add(listener);
		announce(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) { v4vcListeners.add(listener); }

	public static void pause() { paused = true; }

	public static void resume(Activity activity) { paused = false; }

	private static void announce(AdColonyAdAvailabilityListener listener) {
		for (String zone : new ArrayList<>(zones)) handler.post(() -> listener.onAdColonyAdAvailabilityChange(true, zone));
	}
}
