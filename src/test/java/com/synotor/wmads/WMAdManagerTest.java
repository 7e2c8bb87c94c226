/*
 * Drives WMAdManager's static calls through an ExampleActivity that Robolectric builds, with the
 * AdMob and AdColony stubs behind it. Those stubs post their callbacks to the main looper, so any
 * step that needs a load, show or close to finish is followed by idle(). Results are read two
 * ways: from the lines WMAnalyticsManager logs under its tag as "category | action | label", and
 * from the delegate calls the activity records in heard.
 */
package com.synotor.wmads;

import android.os.Looper;

import com.synotor.wmads.example.ExampleAppTest.ExampleActivity;
import com.synotor.wmads.networks.WMSuperAd;
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation;
import com.synotor.wmanalytics.WMAnalyticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's calls, run through WMAdManager with the example app as the host. Static state carries over
 * from one test to the next, so each test sets the lists and the mode it relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class WMAdManagerTest {

	private static final WMAdsLocation FULL = WMAdsLocation.FullScreenDefault, VIDEO = WMAdsLocation.VideoDefault;
	/**
	 * Both strings follow WMAnalyticsManager's format; ADMOB_LOAD is what WMSuperAd.sendEvent logs
	 * for WMAdMob's Load with a null message, which becomes "-".
	 */
	private static final String ADMOB_LOAD = "ADS | WMAdMob Load | -", NO_REWARD = "ADS | User click, but no reward videos | -";
	private ActivityController<ExampleActivity> controller;
	private ExampleActivity app;
	private WMSuperAd adMob, adColony;

	@Before
	public void startTheApp() {
		// ExampleActivity.onCreate appends its networks, so the lists are emptied first or every
		// test would add two more; premium and random order are reset because an earlier test may
		// have changed them.
		WMAdManager.fullScreenNetworks.clear();
		WMAdManager.rewardVideosNetworks.clear();
		WMAdManager.isPremium = false;
		WMAdManager.fullScreenRandomOrder = false;
		// setup() drives create, start and resume, so the activity's forwarders reach WMAdManager,
		// and onCreate fills the list with AdMob and then AdColony, the order the next two lines
		// depend on.
		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		app = controller.get();
		adMob = WMAdManager.fullScreenNetworks.get(0);
		adColony = WMAdManager.fullScreenNetworks.get(1);
		// Manual mode with no load now; as the tests below use them, the second number is the
		// delay in milliseconds before an automatic retry and the third the least time between two
		// shown ads, here none.
		WMAdManager.setMode(app, false, 3000, 0, false);
		// Uses up an AdMob ad that a test before left loaded.
		for (WMAdsLocation location : WMAdsLocation.values()) adMob.showFullScreenAdsWithDelegate(null, location);
		// Runs the callbacks those shows posted so their events are logged before the clear,
		// leaving each test only its own events.
		idle();
		ShadowLog.clear();
	}

	/**
	 * Runs what is queued on the main looper for the current time; posts delayed into the future
	 * stay queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WMAnalyticsManager.TAG)) events.add(item.msg);
		return events;
	}

	/**
	 * The first idle lets the stub deliver its load result so the show finds an ad; the second
	 * runs the opened and closed callbacks.
	 */
	private boolean loadAndShow(WMAdsLocation location) {
		WMAdManager.loadFullScreenAds(app, location);
		idle();
		boolean shown = WMAdManager.showFullScreenAdsWithDelegate(app, location);
		idle();
		return shown;
	}

	private static void useNetworks(WMSuperAd... networks) {
		WMAdManager.fullScreenNetworks.clear();
		WMAdManager.fullScreenNetworks.addAll(Arrays.asList(networks));
	}

	@Test
	public void startedAdColonyReportsItsVideoZone() {
		// ExampleActivity gives AdColony a zone only for VideoDefault, and the stub's availability
		// report for it ran during the setup idle.
		assertTrue(adColony.isLoaded(VIDEO));
		assertFalse(adColony.isLoaded(FULL));
	}

	@Test
	public void setModeLoadsNowOnlyInAutomaticMode() {
		useNetworks(adMob);
		// In manual mode the final true requests nothing; in automatic mode the Load event is
		// there before any idle, so it is logged when the request is made.
		WMAdManager.setMode(app, false, 3000, 0, true);
		assertFalse(WMAdManager.isAutomaticMode());
		assertFalse(events().contains(ADMOB_LOAD));
		WMAdManager.setMode(app, true, 3000, 0, true);
		assertTrue(WMAdManager.isAutomaticMode());
		assertTrue(events().contains(ADMOB_LOAD));
		// Drains the load that the automatic call posted.
		idle();
	}

	@Test
	public void premiumUsersGetTrueWithNothingLoaded() {
		useNetworks(adMob);
		// With premium set, both calls return true without reaching a network, so nothing is
		// logged and no delegate call is heard.
		WMAdManager.isPremium = true;
		assertTrue(WMAdManager.loadFullScreenAds(app, FULL));
		assertTrue(WMAdManager.showFullScreenAdsWithDelegate(app, FULL));
		idle();
		assertTrue(events().isEmpty());
		assertTrue(app.heard.isEmpty());
	}

	@Test
	public void networksTakeTurnsUnlessTheOrderIsRandom() {
		useNetworks(adMob, adColony);
		// The first 20 rounds use the fixed order and the last 20 a random pick; VideoDefault is
		// used so AdColony, whose only zone it is, can show too.
		for (int i = 0; i < 40; i++) {
			WMAdManager.fullScreenRandomOrder = i >= 20;
			assertTrue(loadAndShow(VIDEO));
		}
		String shown = "";
		// One letter per Show event, M for AdMob and C for AdColony; a fixed order alternates them
		// as MCMC, while 20 random picks will almost surely repeat a network somewhere.
		for (String event : events()) if (event.endsWith("Show | -")) shown += event.contains("AdMob") ? "M" : "C";
		assertEquals(40, shown.length());
		assertFalse(shown.substring(0, 20).matches(".*(MM|CC).*"));
		assertTrue(shown.substring(20).matches(".*(MM|CC).*"));
	}

	@Test
	public void shouldShowAdWaitsForALoadedAdAndTheInterval() {
		useNetworks(adMob);
		// With a 60000 ms interval the ad is not loaded before the idle, and after a show a
		// freshly loaded ad still waits out the interval until setMode sets it back to 0.
		WMAdManager.setMode(app, false, 3000, 60000, false);
		WMAdManager.loadFullScreenAds(app, FULL);
		assertFalse(WMAdManager.shouldShowAd(app, FULL));
		idle();
		assertTrue(WMAdManager.shouldShowAd(app, FULL));
		WMAdManager.showFullScreenAdsWithDelegate(app, FULL);
		idle();
		WMAdManager.loadFullScreenAds(app, FULL);
		idle();
		assertFalse(WMAdManager.shouldShowAd(app, FULL));
		WMAdManager.setMode(app, false, 3000, 0, false);
		assertTrue(WMAdManager.shouldShowAd(app, FULL));
	}

	@Test
	public void adColonyShowsItsVideoAsAFullScreenAdAndNothingWithoutOne() {
		useNetworks(adColony);
		WMAdManager.setMode(app, false, 3000, 60000, false);
		assertTrue(WMAdManager.loadFullScreenAds(app, VIDEO));
		// AdColony has no FullScreenDefault zone, so that show returns false at once; at
		// VideoDefault the stub's start and finish become adDidShow and adDidHide.
		assertFalse(WMAdManager.showFullScreenAdsWithDelegate(app, FULL));
		assertTrue(WMAdManager.showFullScreenAdsWithDelegate(app, VIDEO));
		idle();
		assertEquals(Arrays.asList("adDidShow", "adDidHide"), app.heard);
		// The 60000 ms interval set above now holds back the next ad.
		assertFalse(WMAdManager.shouldShowAd(app, VIDEO));
	}

	@Test
	public void failedNetworksFallBackToTheNextUntilAllHaveFailed() {
		useNetworks(adMob, adColony);
		// A null AdMob key makes the stub fail the request as invalid; the next test's setup runs
		// onCreate, which writes the key back.
		ExampleActivity.adMobKeys.addObjectForKey(null, FULL);
		WMAdManager.loadFullScreenAds(app, FULL);
		idle();
		List<String> events = events();
		assertTrue(events.contains("ADS | WMAdMob Error | The ad request was invalid; for instance, the ad unit ID was incorrect"));
		assertTrue(events.contains("ADS | WMAdColony Error | No Ads"));
		// Once AdMob and AdColony have both failed, the manager logs an event of its own.
		assertTrue(events.contains("ADS | All Network Fail | -"));
	}

	@Test
	public void automaticModeLoadsTheNextAdAndRetriesAfterTheRetryTime() {
		useNetworks(adMob);
		loadAndShow(FULL);
		assertEquals(1, Collections.frequency(events(), ADMOB_LOAD));

		WMAdManager.setMode(app, true, 5000, 0, false);
		// A call with false, as after a failure, waits the 5000 ms retry time: at 4999 ms no new
		// load is logged, and at 5000 ms it is.
		WMAdManager.loadAnotherAutomaticFullScreenNetwork(app, FULL, false);
		ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
		assertEquals(1, Collections.frequency(events(), ADMOB_LOAD));
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(2, Collections.frequency(events(), ADMOB_LOAD));

		idle();
		// In automatic mode this ad's close starts the next load, the third one, without waiting
		// for the retry time.
		WMAdManager.showFullScreenAdsWithDelegate(app, FULL);
		idle();
		assertEquals(3, Collections.frequency(events(), ADMOB_LOAD));
		idle();

		// Once AdMob has failed, a retry that finds no AdColony video moves on to AdMob.
		WMAdManager.setMode(app, false, 5000, 0, false);
		adMob.showFullScreenAdsWithDelegate(null, FULL);
		idle();
		// The key is saved so it can go back before the retry, making only the loads in between
		// fail.
		Object key = ExampleActivity.adMobKeys.getObjectforKey(FULL);
		ExampleActivity.adMobKeys.addObjectForKey(null, FULL);
		WMAdManager.loadFullScreenAds(app, FULL);
		idle();
		useNetworks(adMob, adColony);
		WMAdManager.loadFullScreenAds(app, FULL);
		idle();
		ExampleActivity.adMobKeys.addObjectForKey(key, FULL);
		ShadowLog.clear();
		WMAdManager.loadAnotherAutomaticFullScreenNetwork(app, FULL, true);
		assertTrue(events().contains(ADMOB_LOAD));
		idle();
	}

	@Test
	public void rewardCheckWalksTheNetworksAndReportsWhenNoneHasAVideo() {
		// AdMob goes ahead of AdColony in the reward list so the check has more than one network
		// to walk; NO_REWARD is logged only when none has a video for the zone, as for
		// FullScreenDefault.
		WMAdManager.rewardVideosNetworks.add(0, adMob);
		assertTrue(WMAdManager.checkRewardVideoForZone(VIDEO));
		assertFalse(events().contains(NO_REWARD));
		assertFalse(WMAdManager.checkRewardVideoForZone(FULL));
		assertTrue(events().contains(NO_REWARD));
	}

	@Test
	public void rewardVideoPlaysAndRewards() {
		assertTrue(WMAdManager.checkRewardVideoForZone(VIDEO));
		assertTrue(WMAdManager.showRewardVideoWithDelegate(app, VIDEO));
		idle();
		// The display notice comes first, then the reward from the stub's V4VC ad, then the hide.
		assertEquals(Arrays.asList("onWillDisplayRewardVideo", "rewardVideoGiveReward true", "videoDidHide"), app.heard);
	}

	@Test
	public void pausedActivityPausesAdColonyAndItsVideoGivesNoReward() {
		// The pause reaches AdColony through WMAdManager.onPause; the stub then skips the video
		// but still finishes the attempt, so the delegate hears no display notice, a false reward
		// and the hide.
		controller.pause();
		WMAdManager.checkRewardVideoForZone(VIDEO);
		WMAdManager.showRewardVideoWithDelegate(app, VIDEO);
		idle();
		assertEquals(Arrays.asList("rewardVideoGiveReward false", "videoDidHide"), app.heard);
		controller.resume();
		// After resume the same zone plays without a new check and gives its reward.
		WMAdManager.showRewardVideoWithDelegate(app, VIDEO);
		idle();
		assertTrue(app.heard.contains("rewardVideoGiveReward true"));
		// No ad is up, so the manager does not take the back press, and ExampleActivity would pass
		// it on.
		assertFalse(WMAdManager.onBackPressed());
	}

	@Test
	public void adEventsAreReportedUnderAds() {
		useNetworks(adMob);
		loadAndShow(FULL);
		// Exactly two events, in this order: Load when the request is made, then Show.
		assertEquals(Arrays.asList(ADMOB_LOAD, "ADS | WMAdMob Show | -"), events());
	}
}
