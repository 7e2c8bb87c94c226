package com.synotor.wmads.interfaces;

import android.app.Activity;

/**
 * Implemented by the app that shows a full-screen ad.
 */
public interface IWMFullScreenAdDelegate {
	Activity getActivity();
	void adDidShow();
	void adDidHide();
}
