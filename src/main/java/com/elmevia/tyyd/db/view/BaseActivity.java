/*
 * Base for the app's activities. onCreate fills the shared context, resources, preferences and
 * inflater fields, removes the title bar and then calls the subclass's setupViews. Loading and
 * toast requests are posted as messages to an ActivityMessageHandler, so background threads can
 * call them and the UI work still runs on the activity's thread. The network checks read the
 * active connection from ConnectivityManager.
 */
package com.elmevia.tyyd.db.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Window;

import com.elmevia.tyyd.ui.ProgressDialog;

public abstract class BaseActivity extends Activity {
  public Context context;
  public Resources resources;
  public LayoutInflater inflater;
  public SharedPreferences preferences;
  ProgressDialog progressDialog;
  /**
   * Created during construction, so it binds to the looper of the thread creating the activity.
   */
  private Handler handler=new ActivityMessageHandler(this);
  
  public abstract void setupViews();

  public final void dismissLoading() {
    handler.obtainMessage(2).sendToTarget();
  }

  /**
   * This works because getNetworkType maps wifi to 1, which is the value of TYPE_WIFI.
   */
  public final boolean isWifi() {
    return getNetworkType()==ConnectivityManager.TYPE_WIFI;
  }
  
  // -1: no network, 1: wifi, 2: mobile, otherwise the connection type
  public final int getNetworkType() {
    ConnectivityManager cm=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni=cm.getActiveNetworkInfo();
    if(ni==null) {
      return -1;
    }
    else {
      int nType=ni.getType();
      if(nType==ConnectivityManager.TYPE_WIFI){
        nType=1;
      }
      else if(nType==ConnectivityManager.TYPE_MOBILE){
        nType=2;
      }
      return nType;
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context=this;
    resources=getResources();
    // Loading reads the UID key from this file.
    preferences = getSharedPreferences(getPackageName()+"_preferences", Context.MODE_PRIVATE);
    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Must come before setContentView, which subclasses call inside setupViews.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setupViews();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }

  public final void showLoading(String message) {
    handler.obtainMessage(1, message).sendToTarget();
  }

  public final void showToast(String message) {
    handler.obtainMessage(4, -1, -1, message).sendToTarget();
  }
}
