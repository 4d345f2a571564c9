package com.elmevia.tyyd.db.player;

/**
 * 播放状态
 * 
 */
public enum PlayState {
	/**
	 * 播放
	 */
	PLAYING,
	/**
	 * 暂停
	 */
	PAUSE,
}
