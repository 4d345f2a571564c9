package com.elmevia.tyyd.db.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db.model.ChapterInfo;
import com.elmevia.tyyd.db.model.ChapterPair;
import com.elmevia.tyyd.db.model.PlayRecord;
import com.elmevia.tyyd.db.network.ApiClient;
import com.elmevia.tyyd.db.network.PlayInfoListener;
import com.elmevia.tyyd.db.player.PlayState;
import com.elmevia.tyyd.db.player.PlaybackListener;
import com.elmevia.tyyd.db.player.PlayerController;
import com.elmevia.tyyd.db.player.StreamMediaPlayer;
import com.elmevia.tyyd.db.service.UpdateService;
import com.elmevia.tyyd.db.view.BaseActivity;
import com.elmevia.tyyd.db.view.HistoryTabView;
import com.elmevia.tyyd.db.view.HomeTabView;
import com.elmevia.tyyd.db.view.ListTabView;

public abstract class MainFunc extends BaseActivity implements PlayInfoListener, PlaybackListener {
  protected HomeTabView homeTab;
  protected ListTabView listTab;
  protected HistoryTabView historyTab;

  public abstract void prepareSwitch();
  public abstract void updatePlaybackPosition(int progress);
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

  // playback (PlayerController, PlayInfo, play record): ListTabView's rows call play(ChapterInfo),
  // the exit calls stopPlay() (stops playback and saves the play record)
  ChapterInfo chapter;
  boolean loading;
  boolean seeking;
  final Handler playbackHandler=new PlaybackHandler(this);

  public final void play(ChapterInfo chapter) {
    play(chapter, 0);
  }

  public final void play(ChapterInfo chapter, long seconds) {
    this.chapter=chapter;
    prepareSwitch();
    setTitle(chapter.title);
    startPlayer(seconds);
  }

  // streams the chapter from the given second: 16 kbit/s, 2000 bytes a second, as StreamMediaPlayer counts
  final void startPlayer(long seconds) {
    resetPlayer();
    loading=true;
    StreamMediaPlayer.getInstance().setListener(this);
    PlayerController.getInstance().play(context, chapter.linkUrl, seconds*2000, false);
    playbackHandler.removeMessages(1);
    playbackHandler.sendEmptyMessage(1);
  }

  public final void togglePlay() {
    if(PlayerController.isPlaying()) {
      PlayerController.pause();
    }
    else if(StreamMediaPlayer.getInstance().getPlayState()==PlayState.PAUSE) {
      PlayerController.resume();
    }
    else if(chapter!=null && StreamMediaPlayer.getInstance().getPlayState()==null) {
      play(chapter);
    }
  }

  // PlayInfo index: 0 the previous chapter, 1 the next, 2 the next after this one ended
  public final void playPrevious() {
    if(chapter!=null) {
      ApiClient.getInstance().requestPlayInfo(this, chapter.audioId, 0, false);
    }
  }

  public final void playNext() {
    if(chapter!=null) {
      ApiClient.getInstance().requestPlayInfo(this, chapter.audioId, 1, false);
    }
  }

  @Override
  public final void onCompleted() {
    ApiClient.getInstance().requestPlayInfo(this, chapter.audioId, 2, false);
  }

  // none at the ends of the book: after the last chapter playback stops
  @Override
  public final void onPlayInfo(ChapterPair playInfo, int index) {
    ChapterInfo c=index==0 ? playInfo.first : playInfo.second;
    if(c.linkUrl.length()>0) {
      play(c);
    }
    else if(index==2) {
      stopPlay();
    }
  }

  public final void stopPlay() {
    saveRecord();
    StreamMediaPlayer.getInstance().stop();
    playbackHandler.removeMessages(1);
    prepareSwitch();
    setPlayerState(0);
    hideLoading();
    loading=false;
  }

  public final void beginSeek() {
    seeking=true;
  }

  // progress is a percentage of the chapter
  public final void seekTo(int progress) {
    seeking=false;
    if(chapter!=null) {
      startPlayer(progress*(Integer.parseInt(chapter.fileSize)/2000)/100);
    }
  }

  // the play record: the chapter and the second reached, while it plays or stands paused
  final void saveRecord() {
    if(PlayerController.isPlaying() || StreamMediaPlayer.getInstance().getPlayState()==PlayState.PAUSE) {
      PlayRecord pr=new PlayRecord();
      pr.chapter=chapter;
      pr.playSeconds=PlayerController.getPosition();
      AppConfig.getInstance().recordStore.saveRecord(pr);
    }
  }

  // once a second while a chapter is on: position, buffer, time, state; loading shown while it buffers
  final void updatePlayback() {
    int total=Integer.parseInt(chapter.fileSize)/2000;
    int position=PlayerController.getPosition();
    if(!seeking) {
      updatePlaybackPosition(position*100/total);
    }
    setBufferProgress(PlayerController.getBufferedSeconds()*100/total);
    setTimeText(String.format("%02d:%02d/%02d:%02d", position/60, position%60, total/60, total%60));
    boolean playing=PlayerController.isPlaying();
    setPlayerState(playing ? 1 : 0);
    if(playing) {
      saveRecord();
      if(loading) {
        hideLoading();
        loading=false;
      }
    }
    else if(!loading && StreamMediaPlayer.getInstance().getPlayState()==PlayState.PLAYING) {
      resetPlayer();
      loading=true;
    }
  }

  // at start the last play record, if there is one, is offered to play on
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    PlayRecord pr=AppConfig.getInstance().recordStore.findRecord();
    if(pr!=null) {
      restorePlayback(pr);
    }
  }
}
