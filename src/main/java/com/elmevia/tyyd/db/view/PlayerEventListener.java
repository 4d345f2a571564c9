package com.elmevia.tyyd.db.view;

import com.elmevia.tyyd.ui.SeekListener;

// the seek bar of the player bar: where it is let go, playback goes on from
final class PlayerEventListener implements SeekListener {
  final Main main;
  int progress;

  PlayerEventListener(Main main) {
    this.main=main;
  }

  @Override
  public final void updateProgress(int progress) {
    this.progress=progress;
  }

  @Override
  public final void beginSeek() {
    main.beginSeek();
  }

  @Override
  public final void endSeek() {
    main.seekTo(progress);
  }
}
