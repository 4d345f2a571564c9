/*
 * Base for the startup screen: onCreate loads the app key from app.properties and starts flow
 * reporting, and the version-check answer then decides the next step. A null answer or any other
 * status opens Main directly. Status "1" or "2" keeps the new version's URL and hands it to the
 * subclass's onUpdateRequired, with needExit true only for "2". startUpdate starts UpdateService
 * with kind 1, unlike the kind 0 silent download in MainFunc, and startMainActivity passes the
 * kept URL to Main and finishes this screen.
 */
package com.elmevia.tyyd.db.controller;

import android.content.Intent;
import android.os.Bundle;

import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db.model.LoadingResult;
import com.elmevia.tyyd.db.network.FlowReporter;
import com.elmevia.tyyd.db.network.VersionCheckListener;
import com.elmevia.tyyd.db.service.UpdateService;
import com.elmevia.tyyd.db.util.AssetProperties;
import com.elmevia.tyyd.db.view.BaseActivity;
import com.elmevia.tyyd.db.view.Main;

public abstract class LoadingFunc extends BaseActivity implements VersionCheckListener {
  // the new version's file, handed on to Main for the silent download
  String versionFileUrl;

  public abstract void onUpdateRequired(String url, boolean needExit);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppConfig.appKey=new AssetProperties(context, "app.properties").getProperty("appKey");
    FlowReporter.getInstance(false);
  }

  public final void startUpdate(String url) {
    Intent intent=new Intent(context, UpdateService.class);
    intent.putExtra("kind", 1);
    intent.putExtra("url", url);
    startService(intent);
  }

  public final void startMainActivity() {
    Intent intent=new Intent(context, Main.class);
    intent.putExtra("url", versionFileUrl);
    startActivity(intent);
    finish();
  }

  @Override
  public final void onVersionCheck(LoadingResult result, boolean isTimeOut) {
    if(result==null) {
      showToast("版本检查失败");
      startMainActivity();
      return;
    }
    // The user id is also stored under "UID" with commit(), which writes synchronously, so it is
    // in preferences before Main starts.
    if(result.userInfo.userId!=null) {
      AppConfig.userId=result.userInfo.userId;
      preferences.edit().putString("UID", AppConfig.userId).commit();
    }
    if(result.userInfo.tel!=null) {
      AppConfig.phoneNumber=result.userInfo.tel;
    }
    if("1".equals(result.updateStatus) || "2".equals(result.updateStatus)) {
      versionFileUrl=result.versionFileUrl;
      onUpdateRequired(versionFileUrl, "2".equals(result.updateStatus));
    } else {
      startMainActivity();
    }
  }
}
