/*
 * Callbacks for the previous, toggle-play, next and stop controls.
 */
package com.elmevia.tyyd.ui;

public interface PlayControlListener {//播放控制按钮点击监听器
	public void playPrevious();
	public void togglePlay();
	public void playNext();
	public void stopPlay();
}
