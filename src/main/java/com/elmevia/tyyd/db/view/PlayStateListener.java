/*
 * Forwards the player bar's previous, play/pause and next buttons, each unchanged, to the
 * same-named methods of Main.
 */
package com.elmevia.tyyd.db.view;

import com.elmevia.tyyd.ui.PlayTransportListener;

// the base-plate buttons of the player bar
final class PlayStateListener implements PlayTransportListener {
  final Main main;

  PlayStateListener(Main main) {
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
}
