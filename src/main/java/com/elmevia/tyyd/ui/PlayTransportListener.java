/*
 * Callbacks for the previous, toggle-play and next transport buttons.
 */
package com.elmevia.tyyd.ui;

public interface PlayTransportListener {//播放底板按钮点击监听器
	public void playPrevious();
	public void togglePlay();
	public void playNext();
}
