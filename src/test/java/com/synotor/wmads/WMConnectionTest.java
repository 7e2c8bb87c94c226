/*
 * Checks that a full-screen load made while offline loads nothing and is made again for the same
 * location once connectivity returns. The offline state comes from clearing the shadow
 * ConnectivityManager's active network. Bringing the network back and broadcasting
 * CONNECTIVITY_ACTION is what sets the repeated load going.
 */
package com.synotor.wmads;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.synotor.wmads.example.ExampleAppTest.ExampleActivity;
import com.synotor.wmads.networks.WMSuperAd;
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline wait, in a JVM of its own: WMAdManager registers its connectivity receiver once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class WMConnectionTest {

	@Test
	public void anOfflineLoadWaitsAndIsMadeAgainForItsLocationWhenTheConnectionReturns() {
		ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Index 1 is the AdColony network onCreate added, so only AdMob is left to load.
		WMAdManager.fullScreenNetworks.remove(1);
		WMSuperAd adMob = WMAdManager.fullScreenNetworks.get(0);
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same connected network can be put back later.
		NetworkInfo online = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);

		assertFalse(WMAdManager.loadFullScreenAds(app, WMAdsLocation.VideoDefault));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(adMob.isLoaded(WMAdsLocation.VideoDefault));

		shadowOf(manager).setActiveNetworkInfo(online);
		// Robolectric delivers the broadcast to registered receivers, and the idle after it lets
		// the repeated AdMob load finish.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adMob.isLoaded(WMAdsLocation.VideoDefault));
	}
}
