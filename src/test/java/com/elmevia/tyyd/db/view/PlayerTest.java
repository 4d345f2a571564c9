/*
 * Plays chapters through Main's player bar, using the real PlayerController and StreamMediaPlayer,
 * with audio from the stub server after MediaDecoder.install. Each logged audio request ends with
 * its Range header, so helpers read which byte offsets were fetched. Since the audio is 2000 bytes
 * a second, an offset divided by 2000 gives a second of playback. StreamMediaPlayer is one shared
 * instance, so start and end stop it and one test's playback stays out of the next.
 */
package com.elmevia.tyyd.db.view;

import static com.elmevia.tyyd.db.view.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db.model.PlayRecord;
import com.elmevia.tyyd.db.player.PlayerController;
import com.elmevia.tyyd.db.player.StreamMediaPlayer;
import com.elmevia.tyyd.db150519.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.MediaDecoder;
import stubs.StubServer;

/** The player bar of Main as Loading starts it, the real player classes, the stand-in's audio. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
  StubServer server;
  Main main;

  @Before
  public void start() throws Exception {
    // Stopped before setUp so nothing left from an earlier test is still playing or fetching.
    StreamMediaPlayer.getInstance().stop();
    server = setUp(ConnectivityManager.TYPE_MOBILE);
    MediaDecoder.install();
    main = startMain("1.0.1");
  }

  @After
  public void end() {
    StreamMediaPlayer.getInstance().stop();
  }

  /** Plays the chapter of the given list row (chapter n is row n-1; its audio is 2000 bytes a second). */
  void choose(int row) throws Exception {
    ListView list = main.findViewById(R.id.chapterList);
    // The row must exist first, as the list fills page by page.
    await(() -> list.getCount() > row);
    list.performItemClick(null, row, row);
    shadowOf(Looper.getMainLooper()).idle();
  }

  String text(int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }

  boolean loading() {
    // The player is loading while BaseActivity's progress dialog is showing.
    return ((BaseActivity) main).progressDialog != null && ((BaseActivity) main).progressDialog.isShowing();
  }

  List<String> audio(int n) {
    return server.requestsWith("/files/audio" + n + ".mp3");
  }

  /** Whether chapter n's audio was asked for from the given byte on, since its request number from. */
  boolean fetched(int n, int from, int offset) {
    List<String> requests = audio(n);
    // Only requests from index from onward count, so earlier fetches of the same file cannot
    // match.
    return requests.subList(from, requests.size()).stream().anyMatch(r -> r.endsWith("Range: bytes=" + offset + "-"));
  }

  static int offset(String request) {
    // Takes the number after "Range: bytes=" at the end of the logged request: "... Range:
    // bytes=26000-" gives 26000.
    return Integer.parseInt(request.replaceAll(".*Range: bytes=(\\d+)-$", "$1"));
  }

  static void touch(View v, int action, float x) {
    // One touch point at x, centred vertically, timed now.
    v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
  }

  @Test
  public void chosenChapterStreamsInSegmentsThenNextPreviousAndStop() throws Exception {
    int before = audio(2).size();
    int before3 = audio(3).size();
    int playInfo = server.requestsWith("PlayInfo_dbs.aspx").size();
    choose(1);
    assertTrue(loading());
    assertEquals("第2章 夜雨行舟", text(R.id.playTitle));
    await(() -> PlayerController.isPlaying() && !loading());
    assertEquals("暂停", text(R.id.playButton));
    // The first segment starts at byte 0.
    assertEquals("GET " + server.base + "/files/audio2.mp3 Range: bytes=0-", audio(2).get(before));
    await(() -> audio(2).size() == before + 2);
    int second = offset(audio(2).get(before + 1));
    // The second segment starts between 20000 and 54000 bytes, that is between 10 and 27 seconds
    // into the chapter.
    assertTrue(second >= 20000 && second < 54000);
    // Playback goes on to chapter 3 by itself, and that costs one PlayInfo request.
    await(() -> text(R.id.playTitle).startsWith("第3章") && audio(3).size() > before3);
    assertEquals(playInfo + 1, server.requestsWith("PlayInfo_dbs.aspx").size());
    main.findViewById(R.id.prevButton).performClick();
    await(() -> text(R.id.playTitle).startsWith("第2章"));
    View next = main.findViewById(R.id.playNext);
    touch(next, MotionEvent.ACTION_DOWN, next.getWidth() / 2f);
    touch(next, MotionEvent.ACTION_UP, next.getWidth() / 2f);
    await(() -> text(R.id.playTitle).startsWith("第3章"));
    // Previous and next add one PlayInfo request each, making three since the start.
    assertEquals(playInfo + 3, server.requestsWith("PlayInfo_dbs.aspx").size());
    // one worker thread for all the chapters played; stop releases the media player
    assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
        .anyMatch(f -> f.getClassName().equals(StreamMediaPlayer.class.getName()) && f.getMethodName().equals("run"))).count());
    // Taken before stop, so after stop its state can show it was released (END).
    MediaPlayer played = ReflectionHelpers.getField(StreamMediaPlayer.getInstance(), "mediaPlayer");
    main.findViewById(R.id.stopButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(PlayerController.isPlaying());
    assertEquals("播放", text(R.id.playButton));
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
  }

  @Test
  public void draggingTheBarPlaysOnFromTheMatchingByteOffset() throws Exception {
    choose(1);
    await(() -> PlayerController.isPlaying() && !loading());
    int before = audio(2).size();
    SeekBar bar = main.findViewById(R.id.playSeekBar);
    touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
    touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
    // The bar spans the 27-second chapter over 0 to 100, so the middle is about 13 s: progress 50
    // gives 50 * 27 / 100 = 13.
    int seconds = bar.getProgress() * 27 / 100;
    assertTrue(seconds >= 12 && seconds <= 14);
    // Playing on fetches from seconds * 2000 bytes: 13 s gives bytes=26000-.
    await(() -> fetched(2, before, seconds * 2000));
    await(() -> PlayerController.isPlaying() && !loading());
    // Playback resumes within 3 seconds of the chosen point.
    assertTrue(PlayerController.getPosition() >= seconds && PlayerController.getPosition() < seconds + 3);
  }

  @Test
  public void recordSavedWhilePlayingIsOfferedAtTheNextStart() throws Exception {
    choose(1);
    await(() -> PlayerController.getPosition() >= 4);
    PlayRecord record = AppConfig.getInstance().recordStore.findRecord();
    assertEquals("第2章 夜雨行舟", record.chapter.title);
    // After 4 seconds of play, the record holds at least 3 seconds.
    assertTrue(record.playSeconds >= 3);
    StreamMediaPlayer.getInstance().stop();
    // A fresh start offers the saved record in a dialog whose message names the chapter and the
    // second.
    main = startMain("1.0.1");
    Matcher m = Pattern.compile("上次播放到《第2章 夜雨行舟》的0分(\\d+)秒，是否继续播放？").matcher(message());
    assertTrue(m.matches());
    int seconds = Integer.parseInt(m.group(1));
    int before = audio(2).size();
    click(DialogInterface.BUTTON_POSITIVE);
    await(() -> PlayerController.isPlaying() && !loading());
    // Accepting plays on from that second's byte offset, and the time view shows it against 00:27.
    assertTrue(fetched(2, before, seconds * 2000));
    assertTrue(text(R.id.playTime).startsWith(String.format("00:%02d/00:27", seconds)));
  }

  @Test
  public void phoneCallPausesPlayback() throws Exception {
    choose(1);
    await(() -> PlayerController.isPlaying() && !loading());
    main.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
    // Two seconds of looper time let the ringing broadcast pause playback; the play button then
    // resumes it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertFalse(PlayerController.isPlaying());
    assertFalse(loading());
    assertEquals("播放", text(R.id.playButton));
    main.findViewById(R.id.playButton).performClick();
    assertTrue(PlayerController.isPlaying());
  }

  @Test
  public void playWithNoChapterDoesNothingAndBaseButtonActsOnlyWhenReleasedOnIt() throws Exception {
    main.findViewById(R.id.playButton).performClick();
    // With no chapter chosen yet, play does nothing.
    assertFalse(PlayerController.isPlaying());
    choose(0);
    int playInfo = server.requestsWith("PlayInfo_dbs.aspx").size();
    ImageButton next = main.findViewById(R.id.playNext);
    touch(next, MotionEvent.ACTION_DOWN, next.getWidth() / 2f);
    // Pressing shows the pressed drawable, and moving three widths away restores the normal one.
    assertEquals(R.drawable.play_next_pressed, shadowOf(next.getDrawable()).getCreatedFromResId());
    touch(next, MotionEvent.ACTION_MOVE, next.getWidth() * 3f);
    assertEquals(R.drawable.play_next, shadowOf(next.getDrawable()).getCreatedFromResId());
    touch(next, MotionEvent.ACTION_UP, next.getWidth() * 3f);
    // Releasing off the button must not go to the next chapter. Looper and real time are given so
    // that a stray PlayInfo request would have shown up.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Thread.sleep(300);
    assertEquals(playInfo, server.requestsWith("PlayInfo_dbs.aspx").size());
  }

  @Test
  public void firstChapterHasNoPreviousAndPlaybackStopsAfterTheLastChapter() throws Exception {
    choose(0);
    int playInfo = server.requestsWith("PlayInfo_dbs.aspx").size();
    main.findViewById(R.id.prevButton).performClick();
    // Previous on the first chapter asks again, but chapter 1 stays the one playing.
    await(() -> server.requestsWith("PlayInfo_dbs.aspx").size() > playInfo);
    await(() -> PlayerController.isPlaying());
    assertEquals("第1章 山门初启", text(R.id.playTitle));
    ListView list = main.findViewById(R.id.chapterList);
    // Pages the list up to its 23 rows, three pages at most. The list is laid out after each
    // selection so the selection can lead to the next page's request.
    for (int i = 0; i < 3 && list.getCount() < 23; i++) {
      list.setSelection(list.getCount() - 1);
      list.layout(0, 0, 320, 400);
      int count = list.getCount();
      await(() -> list.getCount() > count);
    }
    choose(22);
    main.seekTo(90);
    // After main.seekTo(90) the last chapter ends. Having no next chapter, playback stops: chapter
    // 23 is requested once, the play button is back, and the play state is null.
    await(() -> server.requestsWith("paid=23").size() == 1);
    await(() -> "播放".equals(text(R.id.playButton)) && !loading());
    assertEquals("第23章 后记", text(R.id.playTitle));
    assertEquals(null, StreamMediaPlayer.getInstance().getPlayState());
  }
}
