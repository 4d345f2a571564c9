/*
 * Starts Main as Loading hands it over (Phone.startMain cancels any upgrade dialog) against the
 * stub server. It then checks the tab and page sync, the ad banner and the ad library's local
 * store, the home page, the paged chapter list, the timed exit, the about dialog and product list,
 * and the exit on back with its last flow report. It also checks the silent update download. Each
 * test first calls setUp, which starts the server and sets the network, device id and mounted SD
 * card. The server log and static AppConfig fields carry over between tests, so counts are taken
 * before an action and compared after it.
 */
package com.elmevia.tyyd.db.view;

import static com.elmevia.tyyd.db.view.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenix.adlib_android.AdDatabase;
import com.beltenix.adlib_android.AdParams;
import com.beltenix.adlib_android.AdView;
import com.beltenix.adlib_android.BeltenixView;
import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db.model.ChapterInfo;
import com.elmevia.tyyd.db.service.UpdateService;
import com.elmevia.tyyd.db.util.CountdownTimer;
import com.elmevia.tyyd.db150519.R;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ServiceStub;
import stubs.StubServer;

/** Main as Loading starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
  @Test
  public void tabsAndPagesFollowEachOther() throws Exception {
    setUp(ConnectivityManager.TYPE_MOBILE);
    Main main = startMain("1.0.1");
    // Tabs and pager stay in step both ways: checking the third tab shows page 2, and paging to 1
    // checks the list tab.
    main.tabGroup.check(R.id.tabMore);
    assertEquals(2, main.viewPager.getCurrentItem());
    main.viewPager.setCurrentItem(1);
    assertEquals(R.id.tabList, main.tabGroup.getCheckedRadioButtonId());
  }

  @Test
  public void bannerInMainShowsTheAdServicesAdsInTurnAndKeepsThem() throws Exception {
    StubServer server = setUp(ConnectivityManager.TYPE_MOBILE);
    ShadowBuild.setModel("HTC Desire");
    Main main = startMain("1.0.1");
    BeltenixView banner = main.adView;
    // An ad has been shown once the banner's last child is an AdView.
    await(() -> banner.getChildCount() > 0 && banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
    AdView first = (AdView) banner.getChildAt(banner.getChildCount() - 1);
    // the shown ad's AdInfo (a class of the library's own package)
    Object shown = ReflectionHelpers.getField(first, "adData");
    String imgUrl = ReflectionHelpers.callInstanceMethod(shown, "getImageUrl");
    String clickUrl = ReflectionHelpers.callInstanceMethod(shown, "getDownloadUrl");
    // The id is the image file name without ".png": for .../img/3.png it is "3".
    String id = imgUrl.substring(imgUrl.lastIndexOf('/') + 1, imgUrl.length() - 4);
    Bitmap image = ((BitmapDrawable) ((ImageView) first.getChildAt(0)).getDrawable()).getBitmap();
    // AdStub fills the whole image with the ad's colour from ads.properties, so a pixel equal to
    // that colour with full alpha shows that the served image is what is drawn.
    assertEquals(0xFF000000 | Integer.parseInt(ServiceStub.data("ads.properties").getProperty("ad." + id + ".color"), 16), image.getPixel(10, 10));
    List<String> requests = server.requestsWith("ads.example/sdk/ad?");
    String request = requests.get(requests.size() - 1);
    // The ad request must carry the publisher id and mi=2, and must not ask for test ads.
    assertTrue(request, request.contains("pid=b150519") && request.contains("mi=2") && !request.contains("test=1"));
    AdDatabase db = AdDatabase.getInstance(main, null);
    // The library's AdDatabase keeps the shown ad as its latest.
    assertEquals(clickUrl, ReflectionHelpers.callInstanceMethod(db.getLatestAd(), "getDownloadUrl"));
    await(() -> "k2b15052".equals(AdParams.getSecKey(main)));
    // Fetching the image again must come from the database: the same bytes, and no new image
    // request reaches the server.
    int imageRequests = server.requestsWith(imgUrl).size();
    assertArrayEquals(db.getAdImage(imgUrl), ReflectionHelpers.callInstanceMethod(shown, "fetchImageData", ClassParameter.from(String.class, imgUrl)));
    assertEquals(imageRequests, server.requestsWith(imgUrl).size());

    // AdStub serves the next ad in turn for each request with the same types, so this load brings
    // a different ad. The banner then keeps only the new view, and currentAd moves to it.
    ReflectionHelpers.callInstanceMethod(banner, "loadAd");
    await(() -> banner.getChildAt(banner.getChildCount() - 1) != first);
    AdView second = (AdView) banner.getChildAt(0);
    assertEquals(1, banner.getChildCount());
    Object next = ReflectionHelpers.getField(second, "adData");
    assertNotEquals(clickUrl, ReflectionHelpers.callInstanceMethod(next, "getDownloadUrl"));
    await(() -> ReflectionHelpers.getField(banner, "currentAd") == second);
    // The new ad's image is stored too.
    assertTrue(db.hasAdImage(ReflectionHelpers.callInstanceMethod(next, "getImageUrl")));
  }

  @Test
  public void homeShowsTitleCoverAndBrief() throws Exception {
    setUp(ConnectivityManager.TYPE_MOBILE);
    Main main = startMain("1.0.1");
    ImageView cover = main.findViewById(R.id.homeCover);
    await(() -> cover.getDrawable() != null);
    assertEquals("山河旧梦", ((TextView) main.findViewById(R.id.homeTitle)).getText().toString());
    TextView brief = main.findViewById(R.id.homeInfo);
    assertTrue(brief.getText().toString().startsWith("一部讲述"));
    shadowOf(Looper.getMainLooper()).idle();
    // After the looper runs layout, the brief view is at least as tall as its laid-out text, so
    // none of the brief is cut off.
    assertTrue(brief.getHeight() >= brief.getLayout().getHeight());
    // The cover shown is 90 px wide.
    assertEquals(90, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void chapterListPagesToItsEndAndARowPlays() throws Exception {
    StubServer server = setUp(ConnectivityManager.TYPE_MOBILE);
    Main main = startMain("1.0.1");
    ListView list = main.findViewById(R.id.chapterList);
    // The first page brings at least 10 rows.
    await(() -> list.getCount() >= 10);
    // with the service down the next page adds no rows (not the last page's again), and comes when asked again
    ListTabView tab = ReflectionHelpers.getField(main, "listTab");
    System.setProperty("stub.service.status", "503");
    try {
      list.setSelection(9);
      await(() -> !server.requestsWith("pageIndex=2").isEmpty() && !tab.loading);
    } finally {
      // Cleared in finally so a failed wait does not leave the service failing for later tests.
      System.clearProperty("stub.service.status");
    }
    // The failed page-2 request added no rows.
    assertEquals(10, list.getCount());
    // Selecting the last row asks for the next page. With 10 rows a page, 23 rows take pages 1 to
    // 3, the third holding 3.
    while (list.getCount() < 23) {
      int before = list.getCount();
      list.setSelection(before - 1);
      await(() -> list.getCount() > before);
    }
    list.setSelection(22);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Thread.sleep(300);
    assertEquals("第23章 后记", ((ChapterInfo) list.getItemAtPosition(22)).title);
    // Reaching row 23 asks for no fourth page.
    assertTrue(server.requestsWith("pageIndex=4").isEmpty());
    Drawable.ConstantState[] rows = new Drawable.ConstantState[3];
    for (int i = 0; i < 3; i++) {
      rows[i] = list.getAdapter().getView(i, null, list).getBackground().getConstantState();
    }
    // Row backgrounds alternate: rows 0 and 2 share one drawable state and row 1 has another.
    assertTrue(rows[0] == rows[2] && rows[0] != rows[1]);
    // Row 2 is chapter 3, so its audio file is what gets requested.
    list.performItemClick(null, 2, 2);
    await(() -> !server.requestsWith("/files/audio3.mp3").isEmpty());
  }

  @Test
  public void timerExitRefusesBadInputThenCountsDownAndExits() throws Exception {
    StubServer server = setUp(ConnectivityManager.TYPE_MOBILE);
    Main main = startMain("1.0.1");
    main.tabGroup.check(R.id.tabMore);
    main.findViewById(R.id.timerExit).performClick();
    EditText minutes = dialog().findViewById(R.id.timerMinutes);
    // Empty, non-numeric and zero inputs each keep the dialog open and show the same toast.
    for (String bad : new String[] {"", "x1", "0"}) {
      minutes.setText(bad);
      click(DialogInterface.BUTTON_POSITIVE);
      assertNotNull(dialog());
      assertEquals("请输入退出前的分钟数", ShadowToast.getTextOfLatestToast());
    }
    minutes.setText("2");
    click(DialogInterface.BUTTON_POSITIVE);
    // Two minutes is accepted and closes the dialog; opening it again shows the time left.
    assertNull(dialog());
    main.findViewById(R.id.timerExit).performClick();
    assertTrue(((TextView) dialog().findViewById(R.id.timerLeft)).getText().toString().contains("分"));
    // Setting the shared countdown to one second skips the wait. When it runs out, the process is
    // killed after a quit report (isquit=1) has been sent.
    CountdownTimer.getInstance().remainingSeconds = 1;
    await(() -> ShadowProcess.wasKilled(Process.myPid()));
    assertTrue(server.requestsWith("isquit=1").size() > 0);
  }

  @Test
  public void aboutAndMoreProducts() throws Exception {
    setUp(ConnectivityManager.TYPE_MOBILE);
    Main main = startMain("1.0.1");
    main.tabGroup.check(R.id.tabMore);
    main.findViewById(R.id.aboutUs).performClick();
    assertEquals("关于我们", shadowOf(dialog()).getTitle().toString());
    // The about dialog's content view shows the about_us_text resource.
    assertEquals(main.getString(R.string.about_us_text), ((TextView) shadowOf(dialog()).getView()).getText().toString());
    ListView more = main.findViewById(R.id.moreList);
    // The more-products list has 12 rows; the last row's name view holds the twelfth product.
    assertEquals(12, more.getCount());
    TextView last = more.getAdapter().getView(11, null, more).findViewById(R.id.moreProductBookName);
    assertEquals("更多作品十二", last.getText().toString());
  }

  @Test
  public void backAsksThenReportsTheFlowAndEnds() throws Exception {
    StubServer server = setUp(ConnectivityManager.TYPE_MOBILE);
    Main main = startMain("1.0.1");
    int reports = server.requestsWith("isquit=1").size();
    // Back asks for confirmation first. OK then sends exactly one more isquit=1 report, with
    // onlinetime=0, and kills the process.
    main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals("确定要退出有声书吗？", message());
    click(DialogInterface.BUTTON_POSITIVE);
    await(() -> ShadowProcess.wasKilled(Process.myPid()));
    List<String> sent = server.requestsWith("isquit=1");
    assertEquals(reports + 1, sent.size());
    assertTrue(sent.get(reports).contains("onlinetime=0"));
  }

  @Test
  public void newVersionDownloadsSilentlyOnWifiOnly() throws Exception {
    setUp(ConnectivityManager.TYPE_MOBILE);
    startMain("1.0.0");
    // On mobile data an older version starts no update service.
    assertNull(shadowOf(app()).getNextStartedService());

    setUp(ConnectivityManager.TYPE_WIFI);
    startMain("1.0.0");
    Intent update = shadowOf(app()).getNextStartedService();
    // On wifi UpdateService is started with kind 0, unlike the 1 of an upgrade the user accepted.
    assertEquals(0, update.getIntExtra("kind", -1));
    Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
    File file = new File(Environment.getExternalStorageDirectory(), "tyyd/tyydysb");
    // The silent download writes the 60000-byte file and clears AppConfig.isBusy, and it offers no
    // install.
    await(() -> file.length() == 60000 && !AppConfig.isBusy);
    assertNull(shadowOf(app()).getNextStartedActivity());

    // a download the network cuts off ends the service and leaves no file
    int closedPort;
    // Binding to port 0 and closing the socket yields a local port with nothing listening, so a
    // download from it fails.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    UpdateService failed = Robolectric.buildService(UpdateService.class,
        update.putExtra("url", "http://localhost:" + closedPort + "/tyydysb")).create().startCommand(0, 1).get();
    // The failed download stops the service itself, clears the busy flag and removes the file.
    await(() -> shadowOf(failed).isStoppedBySelf() && !AppConfig.isBusy && !file.exists());
  }
}
