/*
 * Robolectric tests of the full-screen ad. Constructing a FullAdView starts FullActivity, after an
 * update check on the day's first view. The tests build FullActivity from the intent it was
 * started with and drive its timer, its focus and the update dialog. fullAdView constructs the
 * view and waits for the started activity. The second test answers the update dialog once with
 * later, then again with download after clearing the stored alertTime.
 */
package com.beltenix.adlib_android;

import static com.beltenix.adlib_android.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.beltenix.download.AdEntry;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AppFile;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FullAdTest {

  /** A FullAdView as a layout inflates it; gives the FullActivity it starts. */
  private static Intent fullAdView(Activity activity) throws Exception {
    new FullAdView(activity, Robolectric.buildAttributeSet().build());
    return startedFullActivity();
  }

  private static Intent startedFullActivity() throws Exception {
    return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  @Test
  public void fullScreenAdShowsAndClosesAfterItsSeconds() throws Exception {
    StubServer server = AdTestSupport.start();
    Activity activity = AdTestSupport.activity();
    // the day's first view with no newer library: the update check, then the ad
    System.setProperty("stub.update.version", AdParams.VERSION);
    Intent intent;
    // The finally block clears the property even if await times out, so later tests still get the
    // update prompt.
    try {
      intent = fullAdView(activity);
    } finally {
      System.clearProperty("stub.update.version");
    }
    assertEquals(FullActivity.class.getName(), intent.getComponent().getClassName());

    FullActivity full = Robolectric.buildActivity(FullActivity.class, intent).setup().get();
    assertNotNull(((ImageView) full.adView.getChildAt(0)).getDrawable());
    int seconds = full.adView.adData.getDisplaySeconds();
    assertTrue(seconds > 1);
    // For an ad of 4 seconds, 3500 ms leaves the activity open and 500 ms more finishes it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 - 500));
    assertFalse(full.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertTrue(full.isFinishing());

    // the day's next view loads the ad without a second update check
    int checks = server.requestsWith("ads.example/sdk/update?").size();
    assertEquals(FullActivity.class.getName(), fullAdView(activity).getComponent().getClassName());
    assertEquals(checks, server.requestsWith("ads.example/sdk/update?").size());
  }

  @Test
  public void updatePromptLaterLoadsTheAdAndDownloadFetchesTheUpdate() throws Exception {
    final StubServer server = AdTestSupport.start();
    Activity activity = AdTestSupport.activity();
    new FullAdView(activity, Robolectric.buildAttributeSet().build());
    final AlertDialog later = await(() -> ShadowAlertDialog.getLatestAlertDialog());
    later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    FullActivity full = Robolectric.buildActivity(FullActivity.class, startedFullActivity()).setup().get();
    // Losing window focus finishes the ad activity.
    full.onWindowFocusChanged(false);
    assertTrue(full.isFinishing());

    AdDatabase db = AdDatabase.getInstance(activity, null);
    // Clearing alertTime lets the next view prompt again.
    db.saveSystemInfo("alertTime", "");
    new FullAdView(activity, Robolectric.buildAttributeSet().build());
    // The callable returns null while the latest dialog is still the old one, so only the new
    // prompt is clicked.
    await(() -> ShadowAlertDialog.getLatestAlertDialog() != later ? ShadowAlertDialog.getLatestAlertDialog() : null)
        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AdEntry update = (AdEntry) await(() -> db.getAllDownloads().isEmpty() ? null : db.getAllDownloads().values().iterator().next());
    // The download button registers a download of the library update's url.
    assertEquals(AppFile.url(server), update.url);
  }
}
