/*
 * Stand-in for the MiMo ad service's interstitial (stubs/, not the real SDK): a loaded ad shows
 * once, reporting shown and then closed.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

public class InterstitialAd {

	public interface InterstitialAdLoadListener {
		void onAdLoadSuccess();

		void onAdLoadFailed(int code, String msg);
	}

	public interface InterstitialAdInteractionListener {
		void onExposure();

		void onAdShow();

		void onAdDismissed();

		void onAdClick();

		void onAdFailed(String msg);
	}

	boolean loaded = false;

	public void loadAd(String id, InterstitialAdLoadListener listener) {
		loaded = MimoSdk.hasPlacement(id);
		if (loaded)
			listener.onAdLoadSuccess();
		else
			listener.onAdLoadFailed(MimoSdk.ERROR_NO_PLACEMENT, "empty placement id");
	}

	public void show(Activity activity, InterstitialAdInteractionListener listener) {
		if (!loaded) {
			listener.onAdFailed("no ad loaded");
			return;
		}
		loaded = false;
		listener.onAdShow();
		listener.onAdDismissed();
	}
}
