/*
 * Applies StreamMediaPlayer state changes on the Looper thread the handler was built on. Message 2
 * reports completion to the listener, 3 resets the counters for a new play() and arms the worker
 * by setting active, and 4 only logs after a FileNotFoundException.
 */
package com.elmevia.tyyd.db.player;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

@SuppressLint("HandlerLeak")
final class PlayerHandler extends Handler {
	
	final StreamMediaPlayer player;

	PlayerHandler(StreamMediaPlayer player) {
		this.player = player;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 2:
			if (player.listener != null) {
				player.listener.onCompleted();
			}
			break;

		case 3:
			player.started = true;
			player.cachedBytes = 0;
			player.needConnect = true;
			player.active = true;
			player.streamEnded = false;
			player.startPending = true;
			player.switchPending = false;
			player.completed = false;
			player.pendingStop = false;
			player.playedDuration = 0;//Duration
			player.fileId = 0;
			player.cachedSeconds = 0;
			if (player.seekOffset != 0) {
				// Starts the position clock at the seek point, treating the stream as 16000 bits
				// per second: seekOffset 40000 gives 20 s, so playedDuration is 20000 ms.
				player.playedDuration = (player.seekOffset * 8 / 16000) * 1000;
			}
			break;

		case 4:
			Log.e("myError", "bbbbbbbbbbbbbbbbbb");
			if (player.mediaPlayer.isPlaying()) {
				Log.e("myError", "mediaPlayer.isPlaying()");
			}
			break;

		default:
			break;
		}

	}
}
