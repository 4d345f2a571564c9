/*
 * Base for view components hosted by an activity. The constructor fetches the inflater and
 * resources, creates a ViewMessageHandler, then calls createView and initView. These run inside
 * the superclass constructor, so subclass field initializers have not run yet when they execute.
 * Loading and toast calls are posted as messages, so they run on the handler's thread.
 */
package com.elmevia.tyyd.db.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.elmevia.tyyd.ui.ProgressDialog;

public abstract class BaseView {
  public Activity activity;
  protected View rootView;
  public Resources resources;
  public LayoutInflater inflater;
  ProgressDialog progressDialog;
  
  private Handler handler;

  public BaseView(Activity activity) {
    this.activity = activity;
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    resources = this.activity.getResources();
    handler = new ViewMessageHandler(this);
    // initView runs after rootView is set, so it can use findView.
    rootView = createView();
    initView();
  }

  public abstract View createView();
  public abstract void initView();
  
  public final View findView(int id){
    return rootView.findViewById(id);
  }
  
  public final View getView() {
    return rootView;
  }
  
  public final void showLoading(String message) {
    handler.obtainMessage(1, message).sendToTarget();
  }
  
  public final void dismissLoading() {
    handler.obtainMessage(2).sendToTarget();
  }
  
  public final void showToast(String message) {
    handler.obtainMessage(4, -1, -1, message).sendToTarget();
  }
  
  public final boolean isWifi() {
    ConnectivityManager cm=(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni=cm.getActiveNetworkInfo();
    if(ni==null) {
      return false;
    }
    else {
      int nType=ni.getType();
      if(nType==ConnectivityManager.TYPE_WIFI){
        nType=1;
      }
      else if(nType==ConnectivityManager.TYPE_MOBILE){
        nType=2;
      }
      // Only wifi gives true; no active network gives false.
      return nType==1;
    }
  }
}
