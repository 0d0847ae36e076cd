/* Stand-in for the Xiaomi game-center SDK's signed-in account (stubs/, not the real SDK). */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {

	final String appId;

	public MiAccountInfo(String appId) {
		this.appId = appId;
	}
}
