/*
 * OK handler of the update dialog: it starts the update with the given url, then closes Loading.
 */
package com.elmevia.tyyd.db.view;

import android.content.DialogInterface;

final class MessageClickListener implements DialogInterface.OnClickListener {
  final Loading loading;
  final String url;
  
  MessageClickListener(Loading loading, String url) {
    this.loading=loading;
    this.url=url;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    loading.startUpdate(url);
    loading.finish();
  }
}
