/*
 * Cancel handler of the update dialog: when needFinish is true it closes Loading, otherwise
 * Loading continues to the main activity.
 */
package com.elmevia.tyyd.db.view;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
  final Loading loading;
  final boolean needFinish;
  
  ExitClickListener(Loading loading, boolean needFinish) {
    this.loading=loading;
    this.needFinish=needFinish;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (needFinish) {
      loading.finish();
    } else {
      loading.startMainActivity();
    }
  }
}
