// Stand-in for the AdColony 2.x SDK, which no registry here serves: only the members WMAdColony calls.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
	public AdColonyV4VCAd(String zoneId) { super(zoneId); }

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) { this.listener = listener; return this; }

	@Override
	boolean rewards() { return true; }
}
