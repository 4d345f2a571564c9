/*
 * Forwards the seek bar's drag start, progress changes and drag end to the platform's
 * seekListener.
 */
package com.elmevia.tyyd.ui;

import android.widget.SeekBar;

final class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final PlayPlatform platform;
	PlaySeekBarListener(PlayPlatform platform){
		this.platform = platform;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromUser) {
		
		// Forwarded for every change, whether or not it comes from the user; seekListener is used
		// without a null check, so it must be set first.
		platform.seekListener.updateProgress(progress);
		
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
		platform.seekListener.beginSeek();
		
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
		platform.seekListener.endSeek();
		
	}
	
}
