package com.synotor.wmads.interfaces;

/**
 * Implemented by the app that shows a reward video.
 */
public interface IWMRewardVideoDelegate {
	void onWillDisplayRewardVideo();
	void rewardVideoGiveReward(boolean success);
	void videoDidHide();
}
