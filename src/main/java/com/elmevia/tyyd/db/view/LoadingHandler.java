/*
 * Handles message 1 for the loading screen: with network type -1 it shows the no-network dialog,
 * otherwise it starts the version check, passing the Loading screen and its context. Other message
 * codes are ignored.
 */
package com.elmevia.tyyd.db.view;

import android.os.Handler;
import android.os.Message;

import com.elmevia.tyyd.db.network.ApiClient;

final class LoadingHandler extends Handler {
  final Loading loading;

  LoadingHandler(Loading loading) {
    this.loading=loading;
  }

  @Override
  public final void handleMessage(Message msg) {
    if(msg.what==1) {
      if(loading.getNetworkType()==-1) {
        loading.showNoNetworkDialog();
      } else {
        ApiClient.getInstance().requestVersionCheck(loading, loading.context, false);
      }
    }
  }
}
