/*
 * Applies the download events from DownloadThread on the looper that UpdateService gives it:
 * toasts, notification progress, launching the installer on success and cleanup on failure.
 * Notification work happens only when the service's updateKind is 1. The success and failure paths
 * both stop the service and clear AppConfig.isBusy, while progress sets it;
 * UpdateService.onDestroy checks that flag before deleting the file.
 */
package com.elmevia.tyyd.db.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db150519.R;

import java.io.File;

final class UpdateHandler extends Handler {
  private Context context;
  /**
   * These are the what codes used by DownloadThread and UpdateService; MSG_TOAST needs a non-null
   * obj.
   */
  public static final int MSG_DOWN_OK = 2;
  public static final int MSG_DOWN_PROGRESS = 3;
  public static final int MSG_DOWN_FAIL = 4;
  public static final int MSG_TOAST = 0;
  final UpdateService service;

  public UpdateHandler(UpdateService service, Looper looper, Context context) {
    super(looper);
    this.service=service;
    this.context = context;
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);
    if (msg == null)
      return;
    switch (msg.what) {
    case MSG_TOAST:
      Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
          .show();
      break;
    case MSG_DOWN_OK:
      if(service.updateKind==1){
        service.lastProgress=0;
        service.notificationManager.cancel(service.notificationId);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context here is the service, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The obj of a success message is the downloaded file, and the package-archive MIME type
        // makes the system installer open it.
        intent.setDataAndType(Uri.fromFile((File) msg.obj),
            "application/vnd.android.package-archive");
        context.startActivity(intent);
      }
      service.stopSelf();
      AppConfig.isBusy=false;
      Log.i(UpdateService.TAG, "正常下载完成");
      break;
    case MSG_DOWN_PROGRESS:
      if(service.updateKind==1){
        // Shows the service's lastProgress, which the sender sets before each message, rather than
        // msg.obj.
        service.remoteViews.setTextViewText(R.id.tvProcess, "已下载"+service.lastProgress+"%");
        service.remoteViews.setProgressBar(R.id.pbDownload, 100, service.lastProgress, false);
        service.notification.contentView=service.remoteViews;
        service.notificationManager.notify(service.notificationId, service.notification);
      }
      AppConfig.isBusy=true;
      break;
    case MSG_DOWN_FAIL:
      if(service.updateKind==1){
        service.notificationManager.cancel(service.notificationId);
        Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
      }
      // This is the same path DownloadThread writes, so a partial download is removed.
      File file=new File(Environment.getExternalStorageDirectory(), "/tyyd/tyydysb");
      if(file.exists()){
        file.delete();
      }
      service.stopSelf();
      AppConfig.isBusy=false;
      Log.i(UpdateService.TAG, "错误下载");
      break;
    default:
      break;
    }
  }
}
