/*
 * Keeps the state that every store SDK shares and the consent gate in front of the full SDK start.
 * The constructor reads the version code and the UMENG_CHANNEL manifest meta-data once. Consent
 * lives in SharedPreferences named after the tag. agreePrivacy stores it, then calls the
 * subclass's initSdk, then the game's InitCallBack. Subclasses fill in the ad, rating, exit and
 * analytics hooks and set the public flags that the game reads.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * Base of the store SDKs: keeps the application, its package, version and channel, the flags the
 * game reads, and the privacy consent.
 */
public abstract class CommonSdk {

	public interface InitCallBack {
		void onInit();
	}

	public interface VideoCallBack {
		void onVideoFinished();
	}

	/**
	 * Key of the consent flag inside the SharedPreferences file named after the tag.
	 */
	static final String PRIVACY = "privacy";

	public Application application;
	public Activity mActivity;
	public String PACKAGE_NAME;
	public int versionCode;
	public String channel = "";

	public boolean adOpen = false;
	public boolean commentOpen = false;
	public boolean bannerOpen = false;
	public boolean hasInit = false;
	public boolean isBannerBottom = false;

	public InitCallBack initCallBack;
	public VideoCallBack videoCallBack;

	long interLastTime = 0;
	final String tag;

	public CommonSdk(Application application, String tag) {
		this.application = application;
		this.tag = tag;
		PACKAGE_NAME = application.getPackageName();
		PackageManager pm = application.getPackageManager();
		try {
			versionCode = pm.getPackageInfo(PACKAGE_NAME, 0).versionCode;
			// The channel is the manifest meta-data that UMConfigure.preInit reads as well.
			Bundle meta = pm.getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA).metaData;
			// Without any manifest meta-data, metaData is null, so the channel stays "".
			if (meta != null)
				channel = meta.getString("UMENG_CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			// On failure, versionCode stays 0 and channel stays "". Construction still completes.
			log("package not found: " + e);
		}
	}

	/**
	 * Each subclass tag gives its own preferences file, so consent given under one tag does not
	 * carry over to another.
	 */
	SharedPreferences prefs() {
		return application.getSharedPreferences(tag, Context.MODE_PRIVATE);
	}

	public boolean getPrivacy() {
		// Before any consent, the stored flag is absent, so this gives false.
		return prefs().getBoolean(PRIVACY, false);
	}

	/**
	 * The user agreed to the privacy policy: keeps it, runs the full SDK init and tells the game.
	 */
	public void agreePrivacy() {
		// apply writes to disk later but updates memory at once. So getPrivacy is already true
		// when initSdk runs, and any later instance sees the consent.
		prefs().edit().putBoolean(PRIVACY, true).apply();
		initSdk();
		if (initCallBack != null)
			initCallBack.onInit();
	}

	/**
	 * Only keeps the activity. The bannerContainer argument is ignored here and left for
	 * subclasses.
	 */
	public void init(Activity activity, RelativeLayout bannerContainer) {
		mActivity = activity;
	}

	public boolean isAdOpen() {
		return adOpen;
	}

	public long getInterLastTime() {
		return interLastTime;
	}

	public void log(String msg) {
		Log.i(tag, msg);
	}

	public abstract void initSdk();

	public abstract void rate();

	public abstract void initAd();

	public abstract boolean showInterAd();

	public abstract boolean showRewardAd();

	public abstract void changeBannerPosition(boolean isBottom);

	public abstract void esc();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onUmengExit(Context context);

	public abstract void onEvent(String eventId);

	public abstract void onEvent(String key, String value);
}
