/*
 * Routes clicks on the platform's previous, play, stop and next buttons to its control listener,
 * matching each button by view identity. Clicks are ignored while no control listener is set, and
 * a click on any other view does nothing.
 */
package com.elmevia.tyyd.ui;

import android.view.View;

final class PlayClickListener implements View.OnClickListener{
	final PlayPlatform platform;
	PlayClickListener(PlayPlatform platform) {
		this.platform = platform;
	}

	@Override
	public final void onClick(View v) {
		
		if (v == platform.prevButton) {
			
			if(platform.controlListener != null)
				platform.controlListener.playPrevious();
			
		} else if (v == platform.playButton) {	
			
			if (platform.controlListener != null)
				platform.controlListener.togglePlay();	
			
		} else if (v == platform.stopButton) {
			
			if (platform.controlListener != null)
				platform.controlListener.stopPlay();	
			
		} else if (v == platform.nextButton) {
			
			if(platform.controlListener != null)
				platform.controlListener.playNext();
			
		}
		
	}
	
	
	
}
