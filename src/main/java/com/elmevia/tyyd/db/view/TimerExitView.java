/*
 * Content of the timer-exit dialog: minutesText is the field TimerExitClickListener reads. When
 * the shared countdown still has seconds left, the time remaining is shown as well.
 */
package com.elmevia.tyyd.db.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevia.tyyd.db.util.CountdownTimer;
import com.elmevia.tyyd.db.util.DurationFormatter;
import com.elmevia.tyyd.db150519.R;

public final class TimerExitView extends BaseView {
  EditText minutesText;

  public TimerExitView(Main main) {
    super(main);
  }

  @Override
  public final View createView() {
    return inflater.inflate(R.layout.timerexit, null);
  }

  @Override
  public final void initView() {
    minutesText=(EditText) findView(R.id.timerMinutes);
    int seconds=CountdownTimer.getInstance().remainingSeconds;
    // Zero or less means no countdown is running, and the label keeps its layout text.
    if(seconds>0) {
      ((TextView) findView(R.id.timerLeft)).setText("距离退出还有"+DurationFormatter.format(seconds));
    }
  }
}
