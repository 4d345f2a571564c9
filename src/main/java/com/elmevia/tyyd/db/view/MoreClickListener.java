package com.elmevia.tyyd.db.view;

import android.view.View;

import com.elmevia.tyyd.db150519.R;

// the entries of the third page: timer exit and about
final class MoreClickListener implements View.OnClickListener {
  final Main main;

  MoreClickListener(Main main) {
    this.main=main;
  }

  @Override
  public final void onClick(View v) {
    if(v.getId()==R.id.timerExit) {
      main.showTimerExitDialog();
    } else if(v.getId()==R.id.aboutUs) {
      main.showAboutDialog();
    }
  }
}
