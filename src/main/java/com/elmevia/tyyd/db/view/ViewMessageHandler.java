/*
 * Runs BaseView's loading and toast requests on the thread that created the view. What 1 replaces
 * any progress dialog with one showing the load_playinfo string resource, 2 dismisses it, and 4
 * toasts msg.obj; other codes are ignored. Both dialog cases do nothing once the host activity is
 * finishing.
 */
package com.elmevia.tyyd.db.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmevia.tyyd.db150519.R;
import com.elmevia.tyyd.ui.ProgressDialog;

final class ViewMessageHandler extends Handler {
  final BaseView view;
  
  ViewMessageHandler(BaseView baseView) {
    view=baseView;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 1:
      if(!view.activity.isFinishing()) {
        if(view.progressDialog!=null) {
          view.progressDialog.dismiss();
          view.progressDialog=null;
        }
        view.progressDialog=new ProgressDialog(view.activity);
        view.progressDialog.setMessageText(view.resources.getString(R.string.load_playinfo));
        view.progressDialog.show();
      }
      break;
    case 2:
      if (view.progressDialog != null && !view.activity.isFinishing()){
        view.progressDialog.dismiss();
        view.progressDialog = null;
      }
      break;
    case 4:
      Toast.makeText(view.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
      break;
    default:
      break;
    }
  }
}
