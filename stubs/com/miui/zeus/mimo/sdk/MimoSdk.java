/*
 * Stand-in for the MiMo ad service (stubs/, not the real SDK, not packaged in the library jar):
 * only the members XiaomiAds calls. A load succeeds for a non-empty placement id and fails for an
 * empty one.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

public class MimoSdk {

	static final int ERROR_NO_PLACEMENT = -100;

	public static void init(Context context) {
	}

	static boolean hasPlacement(String id) {
		return id != null && !id.isEmpty();
	}
}
