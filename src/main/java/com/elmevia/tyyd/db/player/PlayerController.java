/*
 * Thin front for the shared StreamMediaPlayer singleton: play and each static query or control
 * call is passed straight to StreamMediaPlayer.getInstance(), so every caller drives one player.
 */
package com.elmevia.tyyd.db.player;

import android.content.Context;

public final class PlayerController {
	private static PlayerController instance = null;
	/**
	 * 状态
	 */
	private int state = 0;

	private PlayerController() {
	};

	public static PlayerController getInstance() {
		if (instance == null) {
			instance = new PlayerController();
		}
		return instance;
	}

	public final void play(Context context, String mediaUrl, long pos, boolean directConnect) {
		state = 2;
		// pos is the byte offset the download resumes from, sent as the start of an HTTP Range
		// request; directConnect true skips the system proxy.
		StreamMediaPlayer.getInstance().play(context, mediaUrl, pos, directConnect);
	}

	public static int getBufferedSeconds() {
		return StreamMediaPlayer.getInstance().getBufferedSeconds();
	}

	public static boolean isPlaying() {
		return StreamMediaPlayer.getInstance().isPlaying();
	}

	public static int getPosition() {
		return StreamMediaPlayer.getInstance().getPosition();
	}

	public static void pause() {
		StreamMediaPlayer.getInstance().pause();
	}

	public static void resume() {
		StreamMediaPlayer.getInstance().resume();
	}
}
