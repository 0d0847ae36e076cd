/*
 * Stand-in for the Xiaomi game-center sign-in service (stubs/, not the real SDK, not packaged in
 * the library jar): only the members XiaomiAds calls. Login succeeds when Init had a non-empty app
 * id and key; the exit dialog answers what the user pressed.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;

public class MiCommplatform {

	static final int LOGIN_FAIL = -102;
	static final int EXIT_CONFIRM = 10001;
	static final int EXIT_CANCEL = 10002;

	static final MiCommplatform instance = new MiCommplatform();
	static MiAppInfo appInfo;

	public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
		appInfo = info;
		listener.finishInitProcess(new ArrayList<>(), 0);
		listener.onMiSplashEnd();
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		if (appInfo != null && !TextUtils.isEmpty(appInfo.getAppId()) && !TextUtils.isEmpty(appInfo.getAppKey()))
			listener.finishLoginProcess(0, new MiAccountInfo(appInfo.getAppId()));
		else
			listener.finishLoginProcess(LOGIN_FAIL, null);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		new AlertDialog.Builder(activity)
				.setMessage("确定退出游戏？")
				.setPositiveButton("退出", (dialog, which) -> listener.onExit(EXIT_CONFIRM))
				.setNegativeButton("取消", (dialog, which) -> listener.onExit(EXIT_CANCEL))
				.show();
	}
}
