/*
 * An Activity set up as an app would use the library: it registers the AdMob and AdColony
 * networks, hands each lifecycle step and the back button to WMAdManager, and records every
 * delegate callback it gets. The run test calls load, show and the reward video in turn, idling
 * the main looper after each so the stub callbacks arrive, and prints the results without
 * asserting them.
 */
package com.synotor.wmads.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.synotor.wmads.WMAdManager;
import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmads.networks.WMAdColony;
import com.synotor.wmads.networks.WMAdMob;
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation;
import com.synotor.wmads.utils.WMDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library's example: an app's Activity wired to WMAdManager, and a run of it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {

	public static class ExampleActivity extends Activity implements IWMFullScreenAdDelegate, IWMRewardVideoDelegate {
		/**
		 * Static, so tests can change the entries; onCreate writes its entries again each time an
		 * activity is created, replacing earlier values for those keys.
		 */
		public static final WMDictionary adMobKeys = new WMDictionary();
		public static final WMDictionary adColonyZones = new WMDictionary();
		public final List<String> heard = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// AdMob gets a key only for FullScreenDefault and AdColony a zone only for
			// VideoDefault.
			adMobKeys.addObjectForKey("ca-app-pub-0000000000000000/1000000000", WMAdsLocation.FullScreenDefault);
			adColonyZones.addObjectForKey("vz00000000000000000001", WMAdsLocation.VideoDefault);
			// The one AdColony instance goes into both lists, so full-screen shows and reward
			// videos use the same object.
			WMAdColony adColony = WMAdColony.startFullScreenNetwork(this, "app00000000000000000001", adColonyZones);
			// AdMob is added first, which WMAdManagerTest relies on when it takes index 0 as
			// AdMob.
			WMAdManager.fullScreenNetworks.add(WMAdMob.startFullScreenNetwork(adMobKeys));
			WMAdManager.fullScreenNetworks.add(adColony);
			WMAdManager.rewardVideosNetworks.add(adColony);
			// init runs only after both lists are filled.
			WMAdManager.init(this);
			WMAdManager.setMode(this, false);
			WMAdManager.onCreate(this);
		}

		@Override protected void onStart() { super.onStart(); WMAdManager.onStart(this); }
		@Override protected void onResume() { super.onResume(); WMAdManager.onResume(this); }
		/**
		 * On the way down WMAdManager hears of each step before the Activity's own, on the way up
		 * after it.
		 */
		@Override protected void onPause() { WMAdManager.onPause(this); super.onPause(); }
		@Override protected void onStop() { WMAdManager.onStop(this); super.onStop(); }
		@Override protected void onDestroy() { WMAdManager.onDestroy(this); super.onDestroy(); }
		/**
		 * The back press reaches the Activity only when WMAdManager returns false.
		 */
		@Override public void onBackPressed() { if (!WMAdManager.onBackPressed()) super.onBackPressed(); }

		/**
		 * Prints for the run test and keeps the line in heard, which WMAdManagerTest compares.
		 */
		public void say(String what) {
			System.out.println(what);
			heard.add(what);
		}

		@Override public Activity getActivity() { return this; }
		@Override public void adDidShow() { say("adDidShow"); }
		@Override public void adDidHide() { say("adDidHide"); }
		@Override public void onWillDisplayRewardVideo() { say("onWillDisplayRewardVideo"); }
		@Override public void rewardVideoGiveReward(boolean success) { say("rewardVideoGiveReward " + success); }
		@Override public void videoDidHide() { say("videoDidHide"); }
	}

	@Test
	public void run() {
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity app = controller.get();
		// Lets the AdColony availability reports posted during setup arrive before anything is
		// asked.
		shadowOf(Looper.getMainLooper()).idle();
		app.say("load: " + WMAdManager.loadFullScreenAds(app, WMAdsLocation.FullScreenDefault));
		shadowOf(Looper.getMainLooper()).idle();
		app.say("should show: " + WMAdManager.shouldShowAd(app, WMAdsLocation.FullScreenDefault));
		app.say("show: " + WMAdManager.showFullScreenAdsWithDelegate(app, WMAdsLocation.FullScreenDefault));
		shadowOf(Looper.getMainLooper()).idle();
		app.say("reward video: " + WMAdManager.checkRewardVideoForZone(WMAdsLocation.VideoDefault));
		app.say("show reward video: " + WMAdManager.showRewardVideoWithDelegate(app, WMAdsLocation.VideoDefault));
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the activity down through the forwarders, which pass each step to WMAdManager.
		controller.pause().stop().destroy();
		app.say("ended");
	}
}
