/*
 * Pauses the shared StreamMediaPlayer whenever this receiver gets any broadcast, without checking
 * the intent's action or extras.
 */
package com.elmevia.tyyd.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmevia.tyyd.db.player.StreamMediaPlayer;

public class PhoneCallBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
			StreamMediaPlayer.getInstance().pause();
	}

}
