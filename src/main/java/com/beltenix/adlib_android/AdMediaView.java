package com.beltenix.adlib_android;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Plays an ad's media file; hides the ad when it has played.
 */
final class AdMediaView extends VideoView implements MediaPlayer.OnCompletionListener {
	private HideListener listener;

	AdMediaView(Context context, HideListener listener, String path) {
		super(context);
		this.listener = listener;
		setOnCompletionListener(this);
		setVideoPath(path);
		start();
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		listener.onHide();
	}
}
