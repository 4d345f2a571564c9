/*
 * OK handler of Loading's no-network dialog; it closes the Loading activity.
 */
package com.elmevia.tyyd.db.view;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
  final Loading loading;
  
  FinishClickListener(Loading loading) {
    this.loading=loading;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    loading.finish();
  }
}
