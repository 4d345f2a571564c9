/*
 * Dialog button listener that only dismisses its dialog; the update prompt uses it for its
 * negative button.
 */
package com.beltenix.adlib_android;

import android.content.DialogInterface;

/**
 * Closes the dialog.
 */
final class CancelListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
