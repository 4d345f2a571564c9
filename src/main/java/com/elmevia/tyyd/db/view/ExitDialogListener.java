package com.elmevia.tyyd.db.view;

import android.content.DialogInterface;

import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db.network.FlowReporter;
import com.elmevia.tyyd.db.util.TimerListener;

// exit: from the exit dialog's OK, or when the exit timer ends (on the main thread)
final class ExitDialogListener implements DialogInterface.OnClickListener, TimerListener, Runnable {
  final Main main;

  ExitDialogListener(Main main) {
    this.main=main;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    run();
  }

  @Override
  public final void onFinished() {
    main.runOnUiThread(this);
  }

  @Override
  public final void run() {
    main.stopPlay();
    // the process ends once the flow report returns
    AppConfig.isOnline=true;
    FlowReporter.getInstance(false).reportFlow();
  }
}
