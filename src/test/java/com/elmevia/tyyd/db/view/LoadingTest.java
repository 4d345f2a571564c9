/*
 * Drives Loading as the launcher intent starts it, through Phone's helpers and against the stub
 * server, and checks each way off the splash screen: no network, a current version, an upgrade
 * accepted or cancelled, and a version check that cannot connect. The version given to launch goes
 * into AppConfig.versionName and is sent with the check as V=. With 1.0.1 Loading goes straight to
 * Main, with 1.0.0 an upgrade dialog asks, and with 0.9 a cancel starts nothing.
 */
package com.elmevia.tyyd.db.view;

import static com.elmevia.tyyd.db.view.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.elmevia.tyyd.db.model.AppConfig;
import com.elmevia.tyyd.db.service.UpdateService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The splash and the update, through Loading as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {
  @Test
  public void noNetworkAsksToSetOneAndOkEnds() throws Exception {
    StubServer server = setUp(-1);
    // The server log may already hold check requests, so the count taken here, not zero, is what
    // must stay unchanged when there is no network.
    int before = server.requestsWith("Versioncheck").size();
    Loading loading = launch("1.0.1");
    await(() -> dialog() != null);
    assertTrue(message().startsWith("未检测到网络连接"));
    click(DialogInterface.BUTTON_POSITIVE);
    assertTrue(loading.isFinishing());
    assertEquals(before, server.requestsWith("Versioncheck").size());
  }

  @Test
  public void currentVersionKeepsTheUserIdAndGoesToMain() throws Exception {
    StubServer server = setUp(ConnectivityManager.TYPE_MOBILE);
    Loading loading = launch("1.0.1");
    await(loading::isFinishing);
    Intent main = shadowOf(app()).getNextStartedActivity();
    assertEquals(Main.class.getName(), main.getComponent().getClassName());
    assertNull(main.getStringExtra("url"));
    // setUp gives the phone this IMEI; the latest check sent with it must carry the launched
    // version.
    List<String> checks = server.requestsWith("IMEI=860000000000042");
    assertTrue(checks.get(checks.size() - 1).contains("V=1.0.1"));
    // The user id is 1000 plus one digit, and Loading saves the same value under UID.
    assertTrue(AppConfig.userId.matches("1000\\d"));
    assertEquals(AppConfig.userId, loading.preferences.getString("UID", null));
  }

  @Test
  public void upgradeOkDownloadsToTheSdCardAndOffersTheInstall() throws Exception {
    setUp(ConnectivityManager.TYPE_MOBILE);
    Loading loading = launch("1.0.0");
    await(() -> dialog() != null);
    assertEquals(loading.getString(com.elmevia.tyyd.db150519.R.string.ensure_upgrade), message());
    click(DialogInterface.BUTTON_POSITIVE);
    assertTrue(loading.isFinishing());
    Intent update = shadowOf(app()).getNextStartedService();
    assertEquals(1, update.getIntExtra("kind", -1));
    // Robolectric only records started services, so the test builds UpdateService from the
    // captured intent and runs its start command itself.
    UpdateService service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1).get();
    await(() -> shadowOf(service).peekNextStartedActivity() != null);
    Intent install = shadowOf(service).getNextStartedActivity();
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The finished download is the 60000-byte file tyyd/tyydysb on external storage, and the
    // install intent points at it.
    File apk = new File(Environment.getExternalStorageDirectory(), "tyyd/tyydysb");
    assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    assertEquals(60000, apk.length());
  }

  @Test
  public void upgradeCancelGoesToMainUnlessForced() throws Exception {
    setUp(ConnectivityManager.TYPE_MOBILE);
    Loading loading = launch("1.0.0");
    await(() -> dialog() != null);
    click(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(loading.isFinishing());
    // Cancelling with 1.0.0 still goes to Main, handing it the new apk's url.
    assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra("url").endsWith("/files/tyydysb_1.0.1.apk"));

    // With 0.9 a cancel ends Loading without starting Main or the update service.
    loading = launch("0.9");
    await(() -> dialog() != null);
    click(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(loading.isFinishing());
    assertNull(shadowOf(app()).getNextStartedActivity());
    assertNull(shadowOf(app()).getNextStartedService());
  }

  @Test
  public void noAnswerFromTheServiceGoesOnToMain() throws Exception {
    setUp(ConnectivityManager.TYPE_MOBILE);
    String port = System.getProperty("http.proxyPort");
    // Port 1 is how this test makes the version check fail; the old value is put back in finally
    // even if the wait fails.
    System.setProperty("http.proxyPort", "1");
    try {
      Loading loading = launch("1.0.0");
      await(loading::isFinishing);
    } finally {
      System.setProperty("http.proxyPort", port);
    }
    assertEquals(Main.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    // Main still starts, and a non-empty toast was shown.
    assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
  }
}
