/*
 * Acts as a dialog click listener that ignores which button was pressed. It deletes one download
 * through AdInstaller by its downloader name, then reloads the activity's adList from
 * getCompletedDownloads. It then has the adapter redraw and shows the download manager's start
 * notification.
 */
package com.beltenix.adlib_android;

import android.content.DialogInterface;

import com.beltenix.download.AdConfig;
import com.beltenix.download.AdEntry;
import com.beltenix.download.AdInstaller;
import com.beltenix.download.DownloadManager;

final class DownloadDeleteListener implements DialogInterface.OnClickListener {
    DownloadDeleteListener(AdActivity activity, AdEntry entry)
    {
      this.activity = activity;
      this.item = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
      // The reload below has to come after this delete, so the removed entry is already gone from
      // adList when the adapter redraws.
      AdInstaller.getInstance(this.activity.appContext, null, this.activity.adStore, AdConfig.getDownloadPath()).deleteDownload(this.item.downloaderName);
      this.activity.adList = this.activity.adStore.getCompletedDownloads();
      this.activity.adapter.notifyDataSetChanged();
      DownloadManager.getInstance(this.activity.appContext).showStartNotification();
    }

  private AdActivity activity=null;
    private final AdEntry item;

}
