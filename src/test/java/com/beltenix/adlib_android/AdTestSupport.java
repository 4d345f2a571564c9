package com.beltenix.adlib_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.beltenix.download.AdInstaller;
import com.beltenix.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/**
 * Shared set-up of the ad library tests: a fresh library state, the phone's id (the one the app's
 * tests use: a late thread of an ad test may leave its database, with this id in it, to them) and SD
 * card, the stand-in.
 */
final class AdTestSupport {
  /** The banners of earlier tests: their refresh timers are stopped so they don't reach this test's database. */
  private static final List<BeltenixView> BANNERS = new ArrayList<BeltenixView>();

  static StubServer start() throws Exception {
    for (BeltenixView banner : BANNERS) {
      banner.scheduleRefresh(false);
    }
    BANNERS.clear();
    // the last test's DownloadManager keeps its 20 s refresh timer: send its ticks to a quit looper
    Object last = ReflectionHelpers.getStaticField(DownloadManager.class, "instance");
    if (last != null) {
      HandlerThread quit = new HandlerThread("stale");
      quit.start();
      ReflectionHelpers.setField(last, "handler", new Handler(quit.getLooper()));
      quit.quit();
    }
    ReflectionHelpers.setStaticField(AdDatabase.class, "_defaultInstance", null);
    ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
    ReflectionHelpers.setStaticField(AdInstaller.class, "instance", null);
    ReflectionHelpers.setStaticField(FullAdView.class, "pendingView", null);
    AdParams.setTestMode(false);
    Context app = RuntimeEnvironment.getApplication();
    AdDatabase.getInstance(app, null);
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000042");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    return StubServer.start();
  }

  static Activity activity() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** A banner as main.xml inflates it (an AttributeSet without library attributes). */
  static BeltenixView banner(Activity activity) {
    return show(activity, new BeltenixView(activity, Robolectric.buildAttributeSet().build()));
  }

  /** A banner built in code that takes ads of the given action types only. */
  static BeltenixView banner(Activity activity, boolean testing, int... types) {
    return show(activity, new BeltenixView(activity, 0, 0xFFFFFF, testing, 40, types));
  }

  private static BeltenixView show(Activity activity, BeltenixView view) {
    activity.setContentView(view);
    BANNERS.add(view);
    return view;
  }

  /** Runs the main looper until the condition holds (background threads talk to the stand-in). */
  static <T> T await(Callable<T> condition) throws Exception {
    for (int i = 0; i < 400; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      T value = condition.call();
      if (value != null && !Boolean.FALSE.equals(value)) {
        return value;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out");
  }

  /** The last child of the given type, or null. */
  static <T extends View> T child(ViewGroup group, Class<T> type) {
    for (int i = group.getChildCount() - 1; i >= 0; i--) {
      if (type.isInstance(group.getChildAt(i))) {
        return type.cast(group.getChildAt(i));
      }
    }
    return null;
  }
}
