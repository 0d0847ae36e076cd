/* Stand-in for the Xiaomi game-center SDK's exit listener (stubs/, not the real SDK). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
	void onExit(int code);
}
