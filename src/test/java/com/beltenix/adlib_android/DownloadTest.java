/*
 * Robolectric tests of the app-download path. registerDownload opens an AdActivity for a landing
 * page and passes it an apk url; the download then lands in AdConfig's download directory, and the
 * tests check the file bytes, database records, notifications, server reports and the install
 * manager list. setUp resets the library with AdTestSupport.start and reads the reference apk from
 * the stub.app.apk property. The download helper registers a download, waits for it to complete,
 * checks its bytes and package, and returns the intent behind notification 10000.
 */
package com.beltenix.adlib_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenix.download.AdConfig;
import com.beltenix.download.AdEntry;
import com.beltenix.download.AdInstaller;
import com.beltenix.download.DownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.AppFile;
import stubs.FileStore;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  private StubServer server;
  private Application app;
  private ShadowNotificationManager notes;
  /**
   * The expected file contents that every finished download is compared against.
   */
  private byte[] apk;

  @Before
  public void setUp() throws Exception {
    server = AdTestSupport.start();
    app = RuntimeEnvironment.getApplication();
    notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    apk = Files.readAllBytes(new File(System.getProperty("stub.app.apk")).toPath());
  }

  /** An .apk link on the landing page, as an ad click opens it. */
  private void registerDownload(String url) {
    Intent intent = new Intent(app, AdActivity.class)
        .setData(android.net.Uri.parse("http://ads.example/click?url=http://ads.example/page"))
        .putExtra("realURL", "http://ads.example/page").putExtra("jsonRtn", "{\"aid\":\"7\"}");
    // The activity is only created, not resumed, and downloadApp is called on it directly.
    Robolectric.buildActivity(AdActivity.class, intent).create().get().downloadApp(url);
  }

  private File downloaded() {
    File[] files = new File(AdConfig.getDownloadDir()).listFiles();
    // Exactly one file must be in the directory.
    assertEquals(1, files.length);
    return files[0];
  }

  /** Waits for the one report of this download (its aid) to the given path. */
  private void awaitReport(String path, String aid) throws Exception {
    AdTestSupport.await(() -> server.requestsWith(aid).stream().anyMatch(r -> r.contains(path)));
    // After the first matching report appears, the count must be exactly 1, so a repeated report
    // fails the test.
    assertEquals(1, server.requestsWith(aid).stream().filter(r -> r.contains(path)).count());
  }

  private Intent download(String query) throws Exception {
    registerDownload(AppFile.url(server) + query);
    // Polls until the database lists at least one completed download.
    AdTestSupport.await(() -> !AdDatabase.getInstance(app, null).getCompletedDownloads().isEmpty());
    assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
    AdEntry done = (AdEntry) AdDatabase.getInstance(app, null).getCompletedDownloads().values().iterator().next();
    assertEquals(AppFile.PACKAGE, done.packageName);
    // After completion, notification 2 is no longer posted and notification 10000 carries the
    // install intent returned below.
    assertNull(notes.getNotification(2));
    Notification canInstall = notes.getNotification(10000);
    return shadowOf(canInstall.contentIntent).getSavedIntent();
  }

  @Test
  public void registeredDownloadLandsOnSdCardAndOffersInstall() throws Exception {
    Intent manager = download("");
    assertEquals(AdActivity.class.getName(), manager.getComponent().getClassName());
    assertTrue(manager.getBooleanExtra("INSTALL_MANAGER", false));
  }

  @Test
  public void stoppedDownloadResumesFromStoredAmount() throws Exception {
    String url = AppFile.url(server);
    registerDownload(url);
    // before the refresh runs: what a stopped run leaves, 100 bytes of its one segment in its file
    AdDatabase db = AdDatabase.getInstance(app, null);
    // These steps run before the manager's refresh picks the download up, so it starts from the
    // saved state.
    db.updateSaveFileName(url, "part.apk");
    AdEntry segment = new AdEntry();
    segment.url = url;
    // endPos is the index of the last byte, so the one segment covers the whole file.
    segment.endPos = apk.length - 1;
    segment.amount = 100;
    db.saveDownloadInfos(Collections.singletonList(segment));
    byte[] head = new byte[100];
    Arrays.fill(head, (byte) 'x');
    File part = new File(AdConfig.getDownloadDir(), "part.apk");
    Files.write(part.toPath(), head);
    // The file is complete when its length equals the apk's length. With amount 100, only bytes
    // 100 to the end should be fetched.
    AdTestSupport.await(() -> part.length() == apk.length && notes.getNotification(2) == null);
    byte[] data = Files.readAllBytes(part.toPath());
    // The first 100 bytes are still 'x', which shows the resumed run appended rather than rewrote
    // the file.
    assertArrayEquals(head, Arrays.copyOf(data, 100));
    assertArrayEquals(Arrays.copyOfRange(apk, 100, apk.length), Arrays.copyOfRange(data, 100, data.length));
  }

  @Test
  public void installManagerListsOpensAndDeletes() throws Exception {
    AdActivity activity = Robolectric.buildActivity(AdActivity.class, download("")).setup().get();
    // The list is the second child of the first view in the activity's content.
    ListView list = (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    assertEquals(1, list.getAdapter().getCount());
    ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
    assertEquals("app.apk", ((TextView) row.getChildAt(0)).getText().toString());
    File file = downloaded();

    // Child 1 of a row opens the file for install; child 2 deletes it after confirmation.
    row.getChildAt(1).performClick();
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals(file.getPath(), install.getData().getPath());

    row.getChildAt(2).performClick();
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(ask.isShowing());
    // The file still exists while the dialog is open; it is deleted only after the positive button
    // is pressed.
    assertTrue(file.exists());
    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling lets the list adapter refresh before the count is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, list.getAdapter().getCount());
    assertTrue(!file.exists());
  }

  @Test
  public void reportsReachAdServiceAtFinishAndInstall() throws Exception {
    // two downloads of one app: the one added first is cut (its file not there yet) and finishes last
    String first = "aid=" + System.nanoTime();
    // nanoTime values give the aid and file name unique in this run, so requestsWith matches only
    // these downloads.
    String name = System.nanoTime() + ".apk";
    // No file exists at this path yet, so this download fails and the test waits for its toast.
    registerDownload(server.base + "/files/" + name + "?" + first);
    AdTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
    String again = "aid=" + System.nanoTime();
    download("?" + again);
    awaitReport("ads.example/sdk/downloaded?", again);
    // The file now exists on the server, and showStartNotification is called before the first
    // download's report is awaited.
    FileStore.put(server, name, "application/vnd.android.package-archive", apk);
    DownloadManager.getInstance(app).showStartNotification();
    awaitReport("ads.example/sdk/downloaded?", first);
    // Two more passes, each with idling and a sleep, followed by checks that each report was still
    // sent only once.
    for (int i = 0; i < 2; i++) {
      DownloadManager.getInstance(app).showStartNotification();
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(300);
    }
    awaitReport("ads.example/sdk/downloaded?", first);
    awaitReport("ads.example/sdk/downloaded?", again);
    PackageInfo info = new PackageInfo();
    info.packageName = AppFile.PACKAGE;
    // The package now counts as installed, so the next pass should send the installed report and
    // clear notification 10000.
    shadowOf(app.getPackageManager()).installPackage(info);
    DownloadManager.getInstance(app).showStartNotification();
    shadowOf(Looper.getMainLooper()).idle();
    awaitReport("ads.example/sdk/installed?", first);
    assertNull(notes.getNotification(10000));
  }

  @Test
  public void fileThatIsNoApkIsNotMarkedDone() throws Exception {
    // The body "no zip" is 6 bytes, the length awaited below.
    registerDownload(FileStore.put(server, "fake.apk", "application/vnd.android.package-archive", "no zip".getBytes()));
    File dir = new File(AdConfig.getDownloadDir());
    AdTestSupport.await(() -> dir.list().length == 1 && dir.listFiles()[0].length() == 6 && notes.getNotification(2) == null);
    // Invalid contents never appear among completed downloads.
    assertTrue(AdDatabase.getInstance(app, null).getCompletedDownloads().isEmpty());
  }

  @Test
  public void failedDownloadShowsToastAndCancelsItsNotification() throws Exception {
    registerDownload(server.base + "/files/missing.apk");
    // Idling once lets the failure toast be posted.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("\u7f51\u7edc\u72b6\u51b5\u4e0d\u4f73\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01", ShadowToast.getTextOfLatestToast());
    assertNull(notes.getNotification(2));
  }
}
