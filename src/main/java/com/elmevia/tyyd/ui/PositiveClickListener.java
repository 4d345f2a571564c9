package com.elmevia.tyyd.ui;

import android.content.DialogInterface;
import android.view.View;

// the positive button of a dialog that stays open: runs the listener without closing
final class PositiveClickListener implements View.OnClickListener {
	final DialogBuilder builder;

	PositiveClickListener(DialogBuilder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(View v) {
		if (builder.positiveListener != null) {
			builder.positiveListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
		}
	}
}
