/*
 * Callback run through PlayerHandler when playback of the stream finishes.
 */
package com.elmevia.tyyd.db.player;

public interface PlaybackListener {

	void onCompleted();
}
