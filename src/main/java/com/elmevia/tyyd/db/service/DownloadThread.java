/*
 * Downloads the file at the given URL on a background thread into a fixed file under a tyyd
 * directory on external storage. It reports to the owning UpdateService through that service's
 * handler. Progress is sent as MSG_DOWN_PROGRESS in steps of at least five percent, a finished
 * download as MSG_DOWN_OK carrying the file, and any exception as MSG_DOWN_FAIL. The service's
 * apkFile, cancelled and lastProgress fields are shared with UpdateHandler, which runs on the
 * service's looper.
 */
package com.elmevia.tyyd.db.service;

import android.os.Environment;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadThread extends Thread {
  final UpdateService service;
  final String url;

  DownloadThread(UpdateService updateService, String url) {
    service = updateService;
    this.url = url;
  }

  @Override
  public final void run() {
    try {
      DefaultHttpClient httpclient = new DefaultHttpClient();
      HttpGet request = new HttpGet(url);
      HttpResponse response = httpclient.execute(request);
      HttpEntity entity = response.getEntity();
      
      long totalLength=entity.getContentLength();
      
      InputStream is = entity.getContent();
      FileOutputStream fos = null;
      BufferedOutputStream bos = null;
      BufferedInputStream bis = null;

      if (is != null) {
        File rootFile=new File(Environment.getExternalStorageDirectory(), "/tyyd");
        // Creates the directory only when nothing exists at that path. The result of mkdir is not
        // checked, so a failure only shows when createNewFile throws and the download fails.
        if(!rootFile.exists() && !rootFile.isDirectory()){
          rootFile.mkdir();
        }
        service.apkFile = new File(Environment.getExternalStorageDirectory(), "/tyyd/tyydysb");

        // Removes a file left by an earlier run, so every download starts from an empty file.
        if (service.apkFile.exists()) {
          service.apkFile.delete();
        }
        service.apkFile.createNewFile();
        bis=new BufferedInputStream(is);
        fos = new FileOutputStream(service.apkFile);
        bos = new BufferedOutputStream(fos);
        byte[] buf = new byte[1024];//1k
        int receiveCount = -1;
        long receiveLength = 0;
        // The read happens before the cancel check, so on cancel the last chunk read is dropped
        // and the partial file is deleted below.
        while ((receiveCount = bis.read(buf)) != -1 && !service.cancelled) {
          bos.write(buf, 0, receiveCount);
          receiveLength += receiveCount;
          // Percent of totalLength, truncated. With 200000 bytes expected, after ten 1024-byte
          // reads p is 5 (from 5.12), which is 5 above a lastProgress of 0, so it is sent.
          int p=(int) (((double) receiveLength / totalLength) * 100);
          if (p - service.lastProgress >= 5) {
            service.lastProgress=p;
            Message m = service.handler.obtainMessage(UpdateHandler.MSG_DOWN_PROGRESS, Integer.valueOf(p));
            service.handler.sendMessage(m);
          }
        }

        bos.flush();
        bos.close();
        fos.flush();
        fos.close();
        is.close();
        bis.close();
      }
      if(!service.cancelled) {
        Message m = service.handler.obtainMessage(UpdateHandler.MSG_DOWN_OK, service.apkFile);
        service.handler.sendMessage(m);
      }
      else {
        service.apkFile.delete();
      }
    } catch (Exception e) {
      Message m = service.handler.obtainMessage(UpdateHandler.MSG_DOWN_FAIL, "下载更新文件失败");
      service.handler.sendMessage(m);
    }
  }
  
}
