package com.jallerel.sdk;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain dialog that shows msg with one button; the button closes it and runs the callback.
 */
public class KingExitDialog extends AlertDialog {

	public KingExitDialog(Context context, String msg, Runnable callback) {
		super(context);
		setMessage(msg);
		setButton(BUTTON_POSITIVE, "去设置", (dialog, which) -> callback.run());
	}
}
