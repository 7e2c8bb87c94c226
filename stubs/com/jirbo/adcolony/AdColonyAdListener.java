// Stand-in for the AdColony 2.x SDK, which no registry here serves: only the members WMAdColony calls.
package com.jirbo.adcolony;

public interface AdColonyAdListener {
	void onAdColonyAdAttemptFinished(AdColonyAd ad);
	void onAdColonyAdStarted(AdColonyAd ad);
}
