// Stand-in for the AdColony 2.x SDK, which no registry here serves: only the members WMAdColony calls.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
