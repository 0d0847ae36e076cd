/*
 * Stand-in for the MiMo ad service's reward video (stubs/, not the real SDK): a loaded video plays
 * through at once: present, start, complete, reward, dismissed.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

public class RewardVideoAd {

	public interface RewardVideoLoadListener {
		void onRewardVideoCached();

		void onRewardVideCached(RewardVideoAd ad);

		void onAdLoadSuccess();

		void onVideoDownloadSuccess();

		void onVideoDownloadFailed();

		void onAdLoadFailed(int code, String msg);
	}

	public interface RewardVideoInteractionListener {
		void onAdPresent();

		void onAdClick();

		void onAdDismissed();

		void onAdFailed(String msg);

		void onVideoStart();

		void onVideoPause();

		void onVideoSkip();

		void onVideoComplete();

		void onPicAdEnd();

		void onReward();
	}

	boolean loaded = false;

	public void loadAd(String id, RewardVideoLoadListener listener) {
		loaded = MimoSdk.hasPlacement(id);
		if (loaded)
			listener.onAdLoadSuccess();
		else
			listener.onAdLoadFailed(MimoSdk.ERROR_NO_PLACEMENT, "empty placement id");
	}

	public void showAd(Activity activity, RewardVideoInteractionListener listener) {
		if (!loaded) {
			listener.onAdFailed("no video loaded");
			return;
		}
		loaded = false;
		listener.onAdPresent();
		listener.onVideoStart();
		listener.onVideoComplete();
		listener.onReward();
		listener.onAdDismissed();
	}
}
