package com.elmevia.tyyd.db.view;

import android.content.DialogInterface;

final class MessageClickListener implements DialogInterface.OnClickListener {
  final Loading loading;
  final String message;
  
  MessageClickListener(Loading loading, String message) {
    this.loading=loading;
    this.message=message;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    loading.startUpdate(message);
    loading.finish();
  }
}
