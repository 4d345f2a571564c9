/*
 * Main screen: a ViewPager with home, list and history pages, a RadioGroup of tabs and a
 * PlayPlatform player control. MainFunc drives playback and calls the overridden methods here,
 * which forward to playPlatform, to homeTab or to dialogs. The listener fields are built at
 * construction and attached in setupViews, which BaseActivity.onCreate calls before the rest of
 * onCreate runs. Back opens an exit confirmation instead of closing the screen.
 */
package com.elmevia.tyyd.db.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.elmevia.tyyd.db.adapter.MainPagerAdapter;
import com.elmevia.tyyd.db.controller.MainFunc;
import com.elmevia.tyyd.db.helper.impl.DefaultDbHelper;
import com.elmevia.tyyd.db.helper.impl.PlayRecordStore;
import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db.model.PlayRecord;
import com.elmevia.tyyd.db150519.R;
import com.elmevia.tyyd.ui.DialogBuilder;
import com.elmevia.tyyd.ui.PlayControlListener;
import com.elmevia.tyyd.ui.PlayPlatform;
import com.elmevia.tyyd.ui.PlayTransportListener;
import com.elmevia.tyyd.ui.SeekListener;
import com.beltenix.adlib_android.BeltenixView;

import java.util.ArrayList;
import java.util.List;

public class Main extends MainFunc {
  RadioGroup tabGroup;
  ViewPager viewPager;
  BeltenixView adView;
  PlayPlatform playPlatform;
  
  MainPagerAdapter pagerAdapter;
  int selectedTab=-1;
  
  private static final String TAG = Main.class.getSimpleName();
  
  /**
   * Field initializers run before onCreate, so these listeners exist when setupViews attaches
   * them.
   */
  ViewPager.OnPageChangeListener pageChangeListener=new PageChangeListener(this);
  PlayTransportListener playStateListener=new PlayStateListener(this);
  PlayControlListener playerCallback=new PlayerListener(this);
  SeekListener playerEventCallback=new PlayerEventListener(this);
  RadioGroup.OnCheckedChangeListener tabCheckListener=new TabCheckListener(this);
  
  final void showTimerExitDialog() {
    TimerExitView timerView=new TimerExitView(this);
    DialogBuilder b=new DialogBuilder(context);
    b.setTitleText(resources.getString(R.string.timeExit));
    b.setContent(timerView.getView());
    b.setPositiveButton(resources.getString(R.string.ok), new TimerExitClickListener(this, timerView, b), false);
    b.setNegativeButton(resources.getString(R.string.cancle), null);
    b.show();
  }

  final void showAboutDialog() {
    AboutView aboutView=new AboutView(this);
    DialogBuilder b=new DialogBuilder(context);
    b.setTitleText(resources.getString(R.string.about_us_title));
    b.setContent(aboutView.getView());
    b.setPositiveButton(resources.getString(R.string.ok), null, true);
    b.show();
  }

  @Override
  public final void prepareSwitch() {
    playPlatform.prepare();
  }

  @Override
  public final void updatePlaybackPosition(int progress) {
    playPlatform.setPlaybackPosition(progress);
  }
  
  final void showExitDialog() {
    DialogBuilder b=new DialogBuilder(context);
    b.setTitleText(resources.getString(R.string.ensure));
    // The ensure_exit text is formatted with the app name.
    b.setMessageText(String.format(resources.getString(R.string.ensure_exit), resources.getString(R.string.app_name)));
    b.setPositiveButton(resources.getString(R.string.ok), new ExitDialogListener(this), true);
    b.setNegativeButton(resources.getString(R.string.cancle), null);
    b.show();
  }
  
  @Override
  public final void restorePlayback(PlayRecord pr) {
    DialogBuilder b=new DialogBuilder(context);
    b.setTitleText(resources.getString(R.string.ensure));
    long seconds=pr.playSeconds;
    // Minutes are not wrapped into hours: 125 seconds gives 2 and 5, while 3725 gives 62 and 5.
    int minute=(int) (seconds/60);
    int second=(int) (seconds%60);
    b.setMessageText(String.format(resources.getString(R.string.play_continue), pr.chapter.title, minute+"分"+second+"秒"));
    // OK resumes from the record through PlayContinueListener; Cancel only closes the dialog.
    b.setPositiveButton(resources.getString(R.string.ok), new PlayContinueListener(this, pr), true);
    b.setNegativeButton(resources.getString(R.string.cancle), null);
    b.show();
  }
  
  @Override
  public final void showText(String text) {
    homeTab.infoText.setText(text);
  }
  
  @Override
  public final void resetPlayer() {
    // Posted through BaseActivity's handler, so player callbacks from other threads can call this
    // method and hideLoading.
    showLoading("正在努力为您加载数据，请稍候。");
  }

  @Override
  public final void hideLoading() {
    dismissLoading();
  }
  
  @Override
  public final void setBufferProgress(int progress) {
    playPlatform.setBufferProgress(progress);
  }
  
  @Override
  public final void setTitle(String title) {
    playPlatform.setTitle(title);
  }

  @Override
  public final void setPlayerState(int state) {
    playPlatform.setPlayerState(state);
  }
  
  @Override
  public final void setTimeText(String timeText) {
    playPlatform.setTimeText(timeText);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, so setupViews has already created homeTab. The database helpers
    // are stored in AppConfig before homeTab loads its data and the silent download starts.
    AppConfig.getInstance().dbHelper=new DefaultDbHelper(context);
    AppConfig.getInstance().recordStore=new PlayRecordStore(context);
    homeTab.loadData();
    startSilentDownload();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed and only shows the confirmation; ExitDialogListener handles its OK.
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      showExitDialog();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public final void setupViews() {
    // The layout must be set before the findViewById lookups below.
    setContentView(R.layout.main);
    tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
    tabGroup.setOnCheckedChangeListener(tabCheckListener);
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    viewPager.setOnPageChangeListener(pageChangeListener);
    playPlatform = (PlayPlatform) findViewById(R.id.playPlatform);
    playPlatform.setTransportListener(playStateListener);
    playPlatform.setSeekListener(playerEventCallback);
    playPlatform.setControlListener(playerCallback);
    
    // The tab views are inherited fields, and each is given this activity as its callback.
    homeTab = new HomeTabView(this);
    listTab = new ListTabView(this);
    historyTab=new HistoryTabView(this);
    
    homeTab.setCallback(this);
    listTab.setCallback(this);
    historyTab.setCallback(this);
    // The pages are home, list and history, in the order they are added.
    List<View> list = new ArrayList<View>();
    list.add(homeTab.getView());
    list.add(listTab.getView());
    list.add(historyTab.getView());
    pagerAdapter = new MainPagerAdapter(list);
    viewPager.setAdapter(pagerAdapter);
    
    adView = (BeltenixView) findViewById(R.id.ad);
  }
}
