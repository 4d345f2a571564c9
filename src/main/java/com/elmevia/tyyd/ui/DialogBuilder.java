/*
 * Thin wrapper around AlertDialog.Builder. Its setters pass through to the builder, and show()
 * creates and shows the dialog and keeps it for dismiss(). With setPositiveButton's dismissOnClick
 * false, show() swaps the positive button's click handler for PositiveClickListener, which
 * replaces AlertDialog's own close-on-click.
 */
package com.elmevia.tyyd.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class DialogBuilder {
	final AlertDialog.Builder builder;
	AlertDialog dialog;
	DialogInterface.OnClickListener positiveListener;
	boolean dismissOnPositive = true;

	public DialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public final void setTitleText(String title) {
		builder.setTitle(title);
	}

	public final void setMessageText(String message) {
		builder.setMessage(message);
	}

	public final void setContent(View view) {
		builder.setView(view);
	}

	// dismissOnClick false: the dialog stays open, its listener closes it with dismiss()
	public final void setPositiveButton(String text, DialogInterface.OnClickListener listener, boolean dismissOnClick) {
		builder.setPositiveButton(text, listener);
		positiveListener = listener;
		dismissOnPositive = dismissOnClick;
	}

	public final void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
	}

	public final void show() {
		dialog = builder.create();
		dialog.show();
		if (!dismissOnPositive) {
			// getButton returns the button only after the dialog has been shown, so this step must
			// follow show().
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PositiveClickListener(this));
		}
	}

	public final void dismiss() {
		// Before show() there is no dialog, so dismiss() does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
