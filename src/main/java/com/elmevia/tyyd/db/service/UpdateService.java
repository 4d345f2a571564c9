/*
 * Started service that downloads an update file and can show the progress in a custom
 * notification. onStartCommand sets up the notification, creates an UpdateHandler on the calling
 * thread's looper, posts a zero progress message and starts a DownloadThread for the url extra.
 * The package-private fields are the state that DownloadThread and UpdateHandler read and write.
 * The handler stops the service when the download ends or fails.
 */
package com.elmevia.tyyd.db.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db150519.R;

import java.io.File;

public class UpdateService extends Service {
  Notification notification;
  NotificationManager notificationManager;
  RemoteViews remoteViews;
  File apkFile=null;
  int updateKind;
  UpdateHandler handler;
  /**
   * Checked by the download loop; when true, the loop stops and the partial file is deleted
   * instead of reported.
   */
  boolean cancelled=false;
  /**
   * The last percentage reported; a new percentage is only sent once it is at least 5 above this
   * value.
   */
  int lastProgress=0;
  /**
   * The same id is used for every notify and cancel call, so they all act on one notification.
   */
  int notificationId=1234;
  static final String TAG=UpdateService.class.getSimpleName();

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "服务停止...............");
    // isBusy is set by each progress message and cleared by the success and failure messages, so
    // this cleanup applies to a service stopped while a download is running.
    if(AppConfig.isBusy){
      if(updateKind==1)
        notificationManager.cancel(notificationId);
      File file=new File(Environment.getExternalStorageDirectory(), "/tyyd/tyydysb");
      if(file.exists()){
        file.delete();
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Gets -1 when the extra is missing, which skips all notification work.
    updateKind=intent.getIntExtra("kind", -1);
    // kind 1: the download progress is shown in the notification bar
    if(updateKind==1){
      notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
      notification=new Notification();
      notification.icon=android.R.drawable.stat_sys_download;
      notification.tickerText="下载天翼阅读有声版";
      notification.when=System.currentTimeMillis();
      notification.defaults=Notification.DEFAULT_LIGHTS;
      remoteViews=new RemoteViews(getPackageName(), R.layout.update);
      notification.contentView=remoteViews;
      PendingIntent pendingIntent=PendingIntent.getActivity(this, 0, new Intent(), 0);
      notification.setLatestEventInfo(this, "", "",  pendingIntent);
      
      notificationManager.notify(notificationId, notification);
    }
    
    handler=new UpdateHandler(this, Looper.myLooper(), this);
    
    // Sent at once so the notification shows 0 percent and isBusy is true before any data arrives.
    Message m=handler.obtainMessage(UpdateHandler.MSG_DOWN_PROGRESS, Integer.valueOf(0));
    handler.sendMessage(m);
    String url=intent.getStringExtra("url");
    new DownloadThread(this, url).start();
    
    // not restarted without its intent (the url) after the process was killed
    return START_NOT_STICKY;
  }
}
