package com.elmevia.tyyd.db.view;

import android.content.DialogInterface;

import com.elmevia.tyyd.db.model.PlayRecord;

// OK in the continue dialog: the saved chapter plays on from the saved second
final class PlayContinueListener implements DialogInterface.OnClickListener {
  final Main main;
  final PlayRecord record;

  PlayContinueListener(Main main, PlayRecord record) {
    this.main=main;
    this.record=record;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    main.play(record.chapter, record.playSeconds);
  }
}
