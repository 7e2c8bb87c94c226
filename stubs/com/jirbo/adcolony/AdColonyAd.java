// Stand-in for the AdColony 2.x SDK, which no registry here serves: only the members WMAdColony calls.
// The configured zones have videos; a show there, while the app is not paused, starts the video
// and finishes it played, with a reward for a V4VC ad. Callbacks come on the main looper.
package com.jirbo.adcolony;

public class AdColonyAd {
	private final String zoneId;
	private boolean notShown = true;
	AdColonyAdListener listener;

	AdColonyAd(String zoneId) { this.zoneId = zoneId; }

	public boolean notShown() { return notShown; }

	boolean rewards() { return false; }

	public void show() {
		AdColony.handler.post(() -> {
			if (!AdColony.paused && AdColony.zones.contains(zoneId)) {
				notShown = false;
				if (listener != null) listener.onAdColonyAdStarted(this);
				if (rewards()) for (AdColonyV4VCListener l : AdColony.v4vcListeners) l.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
			}
			if (listener != null) listener.onAdColonyAdAttemptFinished(this);
		});
	}
}
