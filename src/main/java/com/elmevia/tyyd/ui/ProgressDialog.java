/*
 * Extends the platform progress dialog, with setMessageText passing its text to setMessage.
 */
package com.elmevia.tyyd.ui;

import android.content.Context;

public final class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context context) {
		super(context);
	}

	public final void setMessageText(String message) {
		setMessage(message);
	}
}
