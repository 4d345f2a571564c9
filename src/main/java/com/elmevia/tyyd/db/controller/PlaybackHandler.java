package com.elmevia.tyyd.db.controller;

import android.os.Handler;
import android.os.Message;

// the player bar's update, once a second while a chapter is on
final class PlaybackHandler extends Handler {
  final MainFunc main;

  PlaybackHandler(MainFunc main) {
    this.main=main;
  }

  @Override
  public final void handleMessage(Message msg) {
    main.updatePlayback();
    sendEmptyMessageDelayed(1, 1000);
  }
}
