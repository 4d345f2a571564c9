/*
 * The host of the start command (README "Start"), not a test: Robolectric stands for the phone.
 * It starts the stand-ins, sets the phone's part (Wi-Fi on, IMEI, SD card mounted, media decoder,
 * a cell of stubs/data/cells.properties, the geocoder's stand-in and its HttpClient's proxy route),
 * starts the launcher activity as the launcher does, follows the activities and services the app
 * starts, and saves each screen it reaches as target/screens/NN-name.png, printing its texts.
 * Where a dialog asks, it answers as a user would: the no-thanks button (the app goes on).
 * Run: mvn -B -q test -Dtest=PhoneHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {GeocoderShadow.class, HttpClientShadow.class}, instrumentedPackages = "org.apache.http.impl.client")
public final class PhoneHost {
  private int shots;

  @Test
  public void run() throws Exception {
    StubServer.start();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    phone.setDeviceId("860000000000001");
    // the phone is in a cell of stubs/data/cells.properties (operator mcc 460, mnc 00)
    GsmCellLocation cell = new GsmCellLocation();
    cell.setLacAndCid(4133, 23001);
    phone.setCellLocation(cell);
    phone.setNetworkOperator("46000");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    MediaDecoder.install();

    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    while (intent != null) {
      Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
      // the window manager shows the activity's window (Robolectric leaves it GONE to its views)
      ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
          ClassParameter.from(boolean.class, true));
      settle();
      show(activity);
      RadioGroup tabs = activity.findViewById(activity.getResources().getIdentifier("radioGroup", "id", app.getPackageName()));
      for (int i = 1; tabs != null && i < tabs.getChildCount(); i++) {
        ((RadioButton) tabs.getChildAt(i)).setChecked(true);
        settle();
        show(activity);
      }
      ListView chapters = activity.findViewById(activity.getResources().getIdentifier("chapterList", "id", app.getPackageName()));
      if (chapters != null) {
        // a user picks the second chapter and listens: it is fetched by byte range, segment by segment
        ((RadioButton) tabs.getChildAt(1)).setChecked(true);
        chapters.performItemClick(null, 1, 1);
        for (int s = 0; s < 15; s++) {
          settle();
        }
        show(activity);
        for (String request : StubServer.start().requestsWith("/files/audio")) {
          System.out.println("audio: " + request);
        }
      }
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
      }
      intent = shadowOf(app).getNextStartedActivity();
    }
    for (String request : StubServer.start().requestsWith("ads.example/sdk/ad?")) {
      System.out.println("ad request: " + request);
    }
  }

  /** Lets the app run until nothing changes for a while and runs the services it started. */
  private static void settle() throws Exception {
    for (int quiet = 0; quiet < 10; quiet++) {
      if (shadowOf(Looper.getMainLooper()).isIdle()) {
        Thread.sleep(100);
      } else {
        quiet = 0;
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      if (service != null) {
        System.out.println("service: " + service.getComponent().getShortClassName() + " " + service.getExtras());
        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
            .create().startCommand(0, 1);
      }
    }
  }

  /** Saves the screen (and the dialog on it) and prints its texts. */
  private void show(Activity activity) throws Exception {
    Dialog dialog = ShadowDialog.getLatestDialog();
    save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    if (dialog != null && dialog.isShowing()) {
      save(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
    }
  }

  private void save(String name, View view) throws Exception {
    File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
    file.getParentFile().mkdirs();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    StringBuilder texts = new StringBuilder();
    collect(view, texts);
    System.out.println("screen " + file + ":" + texts);
  }

  private static void collect(View view, StringBuilder texts) {
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.append("\n  ").append(((TextView) view).getText());
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }
}
