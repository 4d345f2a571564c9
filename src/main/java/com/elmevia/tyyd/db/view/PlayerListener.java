/*
 * Forwards the player bar's previous, play/pause, next and stop buttons, each unchanged, to the
 * same-named methods of Main.
 */
package com.elmevia.tyyd.db.view;

import com.elmevia.tyyd.ui.PlayControlListener;

// the control buttons of the player bar
final class PlayerListener implements PlayControlListener {
  final Main main;

  PlayerListener(Main main) {
    this.main=main;
  }

  @Override
  public final void playPrevious() {
    main.playPrevious();
  }

  @Override
  public final void togglePlay() {
    main.togglePlay();
  }

  @Override
  public final void playNext() {
    main.playNext();
  }

  @Override
  public final void stopPlay() {
    main.stopPlay();
  }
}
