package com.elmevia.tyyd.db.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elmevia.tyyd.db.model.AppConfig;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

/** The phone's part for the splash and main screen tests, and the app started as the launcher does. */
final class Phone {
  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Stand-in on, SD card in, an IMEI, and the given network (-1: none). */
  static StubServer setUp(int networkType) throws Exception {
    StubServer server = StubServer.start();
    shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkType < 0 ? null
        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
    shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000042");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    return server;
  }

  static Loading launch(String version) {
    AppConfig.versionName = version;
    Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    return Robolectric.buildActivity(Loading.class, intent).setup().get();
  }

  /** Launches the app with the given version; Main as Loading starts it (cancelling the upgrade dialog if one asks). */
  static Main startMain(String version) throws Exception {
    Loading loading = launch(version);
    await(() -> loading.isFinishing() || dialog() != null);
    if (!loading.isFinishing()) {
      click(DialogInterface.BUTTON_NEGATIVE);
    }
    Intent intent = shadowOf(app()).getNextStartedActivity();
    return Robolectric.buildActivity(Main.class, intent).setup().get();
  }

  /** Runs the main looper (the clock moves on 100 ms a round) until cond holds, 10 s at most. */
  static void await(BooleanSupplier cond) throws InterruptedException {
    for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
    assertTrue(cond.getAsBoolean());
  }

  /** The dialog showing now, or null. */
  static AlertDialog dialog() {
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    return d != null && d.isShowing() ? d : null;
  }

  static String message() {
    return shadowOf(dialog()).getMessage().toString();
  }

  static void click(int button) {
    dialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
