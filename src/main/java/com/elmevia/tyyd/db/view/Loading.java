/*
 * Start-up screen. After BaseActivity builds the layout through setupViews, onCreate posts message
 * 1 to a LoadingHandler and copies the stored UID into AppConfig.userId. LoadingFunc calls
 * onUpdateRequired with an update url. That dialog's OK starts the update and closes the screen,
 * and its Cancel either closes the screen or continues to the main screen, depending on needExit.
 * Back closes the screen at once.
 */
package com.elmevia.tyyd.db.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.elmevia.tyyd.db.controller.LoadingFunc;
import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db150519.R;
import com.elmevia.tyyd.ui.DialogBuilder;

public class Loading extends LoadingFunc {
  LoadingHandler loadingHandler;  
  ImageView loadingImage;

  final void showNoNetworkDialog() {
    DialogBuilder builder = new DialogBuilder(context);
    builder.setTitleText(resources.getString(R.string.ensure));
    builder.setMessageText("未检测到网络连接,请设置网络。");
    builder.setPositiveButton(resources.getString(R.string.ok), new FinishClickListener(this), true);
    builder.show();
  }

  @Override
  public final void onUpdateRequired(String url, boolean needExit) {//通知更新
    DialogBuilder builder = new DialogBuilder(context);
    builder.setTitleText(resources.getString(R.string.ensure));
    builder.setMessageText(resources.getString(R.string.ensure_upgrade));
    builder.setPositiveButton(resources.getString(R.string.ok), new MessageClickListener(this, url), true);
    builder.setNegativeButton(resources.getString(R.string.cancle), new ExitClickListener(this, needExit));
    builder.show();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadingHandler = new LoadingHandler(this);
    loadingHandler.obtainMessage(1).sendToTarget();
    // Becomes an empty string when no UID has been stored.
    AppConfig.userId=preferences.getString("UID", "");
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      // Consumed, so the default back handling does not also run.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void setupViews() {
    setContentView(R.layout.loading);
    loadingImage = (ImageView)findViewById(R.id.loadingImg);
    loadingImage.setVisibility(View.GONE);
  }
}
