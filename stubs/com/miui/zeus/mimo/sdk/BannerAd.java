/*
 * Stand-in for the MiMo ad service's banner (stubs/, not the real SDK): the ad is a plain orange
 * placeholder with a word; a click on it closes the banner.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAd {

	public interface BannerLoadListener {
		void onBannerAdLoadSuccess();

		void onAdLoadFailed(int code, String msg);
	}

	public interface BannerInteractionListener {
		void onAdClick();

		void onAdShow();

		void onAdDismiss();

		void onRenderSuccess();

		void onRenderFail(int code, String msg);
	}

	public void loadAd(String id, BannerLoadListener listener) {
		if (MimoSdk.hasPlacement(id))
			listener.onBannerAdLoadSuccess();
		else
			listener.onAdLoadFailed(MimoSdk.ERROR_NO_PLACEMENT, "empty placement id");
	}

	public void showAd(Activity activity, ViewGroup container, float scale, BannerInteractionListener listener) {
		TextView ad = new TextView(activity);
		ad.setText("广告");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(255, 103, 0));
		ad.setGravity(Gravity.CENTER);
		ad.setScaleX(scale);
		ad.setScaleY(scale);
		ad.setOnClickListener(v -> {
			container.removeView(ad);
			listener.onAdDismiss();
		});
		container.removeAllViews();
		container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listener.onAdShow();
		listener.onRenderSuccess();
	}
}
