package com.elmevia.tyyd.db.network;

import com.elmevia.tyyd.db.model.ChapterInfo;

/**
 * 播放器的状态事件监听器接口
 * 
 */
public interface PlayerListener {
	
	/**
	 * 音轨开播
	 * 
	 * @param ci
	 */
	public void onTrackStart(ChapterInfo ci);
	
	/**
	 * 音轨暂停播放
	 * 
	 * @param ci
	 */
	public void onTrackPause(ChapterInfo ci);
	
	/**
	 * 音轨播放结束
	 * 
	 * @param ci
	 */
	public void onTrackEnd(ChapterInfo ci);
	
	/**
	 * 播放器停止播放
	 */
	public void onStop();

}
