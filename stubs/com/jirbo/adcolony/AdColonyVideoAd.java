// Stand-in for the AdColony 2.x SDK, which no registry here serves: only the members WMAdColony calls.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
	public AdColonyVideoAd(String zoneId) { super(zoneId); }

	public AdColonyVideoAd withListener(AdColonyAdListener listener) { this.listener = listener; return this; }
}
