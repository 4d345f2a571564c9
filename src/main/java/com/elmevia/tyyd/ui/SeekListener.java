/*
 * Callbacks for seek drag start, progress updates and drag end.
 */
package com.elmevia.tyyd.ui;

public interface SeekListener {//播放底板SeekBar拖动事件监听器
	public void updateProgress(int progress);
	public void beginSeek();
	public void endSeek();
}
