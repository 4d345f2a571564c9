/*
 * Counts CountdownTimer.remainingSeconds down by one each second until it reaches zero. It then
 * calls the listener on this background thread and clears the timer's worker.
 */
package com.elmevia.tyyd.db.util;

final class CountdownThread extends Thread {
  final CountdownTimer timer;
  boolean running;

  CountdownThread(CountdownTimer timer) {
    this.timer = timer;
  }

  @Override
  public final void run() {
    // stop() only clears running, so the thread still finishes its current sleep and decrement
    // before exiting.
    while (running) {
      if (timer.remainingSeconds == 0) {
        if (timer.listener != null) {
          timer.listener.onFinished();
        }
        running = false;
        timer.worker=null;
        break;
      }
      try{
        sleep(1000);
        timer.remainingSeconds--;
      }catch (InterruptedException e) {
      }
    }
  }

}
