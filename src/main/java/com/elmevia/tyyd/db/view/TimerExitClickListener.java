/*
 * OK handler of the timer-exit dialog. It reads the minutes typed into TimerExitView and returns
 * with a toast, without dismissing, on zero, negative or non-numeric input. Otherwise it starts
 * the shared countdown with an ExitDialogListener as its end action, then closes the dialog.
 */
package com.elmevia.tyyd.db.view;

import android.content.DialogInterface;

import com.elmevia.tyyd.db.util.CountdownTimer;
import com.elmevia.tyyd.ui.DialogBuilder;

final class TimerExitClickListener implements DialogInterface.OnClickListener {
  final Main main;
  final TimerExitView timerView;
  final DialogBuilder builder;

  TimerExitClickListener(Main main, TimerExitView timerView, DialogBuilder builder) {
    this.main=main;
    this.timerView=timerView;
    this.builder=builder;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    int minutes;
    try {
      minutes=Integer.parseInt(timerView.minutesText.getText().toString().trim());
    } catch (NumberFormatException e) {
      minutes=0;
    }
    if(minutes<=0) {
      main.showToast("请输入退出前的分钟数");
      return;
    }
    CountdownTimer timer=CountdownTimer.getInstance();
    // e.g. "15" gives 900 seconds.
    timer.remainingSeconds=minutes*60;
    timer.setListener(new ExitDialogListener(main));
    timer.start();
    builder.dismiss();
  }
}
