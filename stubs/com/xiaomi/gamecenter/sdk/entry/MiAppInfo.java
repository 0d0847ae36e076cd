/* Stand-in for the Xiaomi game-center SDK's app info (stubs/, not the real SDK). */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {

	String appId;
	String appKey;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
