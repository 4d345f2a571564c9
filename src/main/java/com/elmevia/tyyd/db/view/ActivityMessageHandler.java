/*
 * Runs BaseActivity's loading and toast requests on the thread that built the activity. What 1
 * replaces any progress dialog with one showing msg.obj, 2 dismisses it, and 4 shows msg.obj as a
 * toast; other codes are ignored.
 */
package com.elmevia.tyyd.db.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmevia.tyyd.ui.ProgressDialog;

final class ActivityMessageHandler extends Handler {
  final BaseActivity activity;
  
  ActivityMessageHandler(BaseActivity baseActivity) {
    activity=baseActivity;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
      // A finishing activity gets no new dialog, and its old dialog is left as it is.
      if(!activity.isFinishing()) {
        if(activity.progressDialog!=null) {
          activity.progressDialog.dismiss();
          activity.progressDialog=null;
        }
        activity.progressDialog=new ProgressDialog(activity.context);
        activity.progressDialog.setMessageText(msg.obj.toString());
        activity.progressDialog.show();
      }
      break;
    case 2:
      if (activity.progressDialog != null && !activity.isFinishing()){
        activity.progressDialog.dismiss();
        activity.progressDialog = null;
      }
      break;
    case 4:
      Toast.makeText(activity.context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
      break;
    default:
      break;
    }
  }
}
