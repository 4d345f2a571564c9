/*
 * Callback run on the countdown thread when the countdown reaches zero.
 */
package com.elmevia.tyyd.db.util;

public interface TimerListener {
  abstract void onFinished();
}
