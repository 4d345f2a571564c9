package com.elmevia.tyyd.db.controller;

import android.content.Intent;

import com.elmevia.tyyd.db.model.PlayRecord;
import com.elmevia.tyyd.db.service.UpdateService;
import com.elmevia.tyyd.db.view.BaseActivity;
import com.elmevia.tyyd.db.view.HistoryTabView;
import com.elmevia.tyyd.db.view.HomeTabView;
import com.elmevia.tyyd.db.view.ListTabView;

public abstract class MainFunc extends BaseActivity {
  protected HomeTabView feeView;
  protected ListTabView listView;
  protected HistoryTabView playlistPanel;

  public abstract void prepareSwitch();
  public abstract void updatePlaybackPosition(int playSeconds);
  public abstract void restorePlayback(PlayRecord pr);
  public abstract void showText(String text);
  public abstract void resetPlayer();
  public abstract void hideLoading();
  public abstract void setBufferProgress(int progress);
  public abstract void setTitle(String title);
  public abstract void setPlayerState(int state);
  public abstract void setTimeText(String timeText);

  // the new version's file, handed on by Loading when the version check found one
  public final void startSilentDownload() {
    String url=getIntent().getStringExtra("url");
    if(url!=null && isWifi()) {
      Intent intent=new Intent(context, UpdateService.class);
      intent.putExtra("kind", 0);
      intent.putExtra("url", url);
      startService(intent);
    }
  }

  // playback (PlayerController, PlayInfo, play record)
  // ListTabView's rows call play(ChapterInfo chapter), ExitDialogListener calls stopPlay() (stops
  // playback and saves the play record): APP-2 writes both here
}
