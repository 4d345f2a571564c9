/*
 * Gives the platform's transport buttons a pressed state and fires their actions on release. A
 * touch down presses the view, moving outside it releases the view, and lifting inside it
 * dispatches by view id to the transport listener when one is set. Touch points are kept in screen
 * coordinates and checked against the view with PlayPlatform.isPointInView.
 */
package com.elmevia.tyyd.ui;

import android.view.MotionEvent;
import android.view.View;

import com.elmevia.tyyd.db150519.R;

final class PlayTouchListener implements View.OnTouchListener { 
	int downX;
	int downY;
	
	final PlayPlatform platform;
	
	PlayTouchListener(PlayPlatform platform) {
		this.platform = platform;
	}

	// 记录触摸点的屏幕坐标
	private void recordTouch(View v, MotionEvent event) {
		// Adds the view's screen offset to the view-local point: a touch at (10, 20) in a view
		// whose corner is at (100, 300) gives (110, 320).
		int[] viewLocation = new int[2];
		downX = (int) event.getX();
		downY = (int) event.getY();
		
		v.getLocationOnScreen(viewLocation);
		downX += viewLocation[0];
		downY += viewLocation[1];
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			
			recordTouch(v, event);
			
			platform.pressButton(v);
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			recordTouch(v, event);
			
			if (!PlayPlatform.isPointInView(downX, downY, v)) {
				platform.releaseButton(v);
			}
			
			break;
		case MotionEvent.ACTION_UP:
			
			platform.releaseButton(v);
			
			// The point from the last down or move event decides, so lifting outside the view only
			// releases it without acting.
			if (PlayPlatform.isPointInView(downX, downY, v)) {
				switch (v.getId()) {
				case R.id.playPre:
					if (platform.transportListener != null) {
						platform.transportListener.playPrevious();
					}	
					break;
				case R.id.playSwitch:
					if (platform.transportListener != null) {
						platform.transportListener.togglePlay();
					}
					break;
				case R.id.playNext:
					if (platform.transportListener != null) {
						platform.transportListener.playNext();
					}	
					break;
				}
			}
			
			break;
		}
		
		// Returning false leaves the event unconsumed for the view's other handling.
		return false;
	}
}
