package com.synotor.wmads;

import android.os.Looper;

import com.synotor.wmads.example.ExampleAppTest.ExampleActivity;
import com.synotor.wmads.networks.WMAdColony;
import com.synotor.wmads.networks.WMAdMob;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs, run through WMAdManager with the example app as the host. Static state carries over
 * from one test to the next, so each test sets the lists and the mode it relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class WMAdManagerTest {

	private static final WMAdsLocation FULL = WMAdsLocation.FullScreenDefault, VIDEO = WMAdsLocation.VideoDefault;
	private ActivityController<ExampleActivity> controller;
	private ExampleActivity app;
	private WMSuperAd adMob, adColony;

	@Before
	public void startTheApp() {
		WMAdManager.fullScreenNetworks.clear();
		WMAdManager.rewardVideosNetworks.clear();
		WMAdManager.isPremium = false;
		WMAdManager.fullScreenRandomOrder = false;
		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		app = controller.get();
		adMob = WMAdManager.fullScreenNetworks.get(0);
		adColony = WMAdManager.fullScreenNetworks.get(1);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WMAnalyticsManager.TAG)) events.add(item.msg);
		return events;
	}

	private static void useNetworks(WMSuperAd... networks) {
		WMAdManager.fullScreenNetworks.clear();
		WMAdManager.fullScreenNetworks.addAll(Arrays.asList(networks));
	}

	@Test
	public void adMobInterstitialLoadsAndShowsOnceAfterTheInterval() {
		useNetworks(adMob);
		WMAdManager.setMode(app, false, 3000, 60000, false);
		assertTrue(WMAdManager.loadFullScreenAds(app, FULL));
		assertFalse(WMAdManager.shouldShowAd(app, FULL));
		idle();
		assertTrue(WMAdManager.shouldShowAd(app, FULL));

		assertTrue(WMAdManager.showFullScreenAdsWithDelegate(app, FULL));
		idle();
		assertEquals(Arrays.asList("adDidShow", "adDidHide"), app.heard);
		assertFalse(WMAdManager.showFullScreenAdsWithDelegate(app, FULL));

		WMAdManager.loadFullScreenAds(app, FULL);
		idle();
		assertFalse(WMAdManager.shouldShowAd(app, FULL));
		WMAdManager.setMode(app, false, 3000, 0, false);
		assertTrue(WMAdManager.shouldShowAd(app, FULL));
	}
}
