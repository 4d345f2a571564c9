/*
 * Process-wide countdown. Callers set remainingSeconds and a listener, then call start(), which
 * stops any previous worker and runs a new CountdownThread that decrements the field and reports
 * when it reaches zero.
 */
package com.elmevia.tyyd.db.util;

public final class CountdownTimer {
  public int remainingSeconds;

  CountdownThread worker;
  TimerListener listener;
  private static CountdownTimer instance=null;
  
  public static CountdownTimer getInstance(){
    if(instance==null)
      instance=new CountdownTimer();
    return instance;
  }
  
  public final void setListener(TimerListener timerListener) {
    listener=timerListener;
  }
  
  public final void start(){
    stop();
    worker=new CountdownThread(this);
    worker.running=true;
    worker.start();
  }

  public final void stop(){
    if(worker!=null){
      worker.running=false;
      worker=null;
    }
  }
}
