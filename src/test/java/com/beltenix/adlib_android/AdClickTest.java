/*
 * Robolectric tests that tap ads of several action types and check what follows: the activity
 * started, the click record, the requests the server receives, the registered downloads and the
 * toasts. Each test starts with AdTestSupport.start, which resets the library's static state and
 * returns a fresh StubServer. tap builds a banner restricted to one type, waits for its AdView,
 * clicks it and waits for the next started activity. download polls the database until a download
 * with the given url appears.
 */
package com.beltenix.adlib_android;

import static com.beltenix.adlib_android.AdTestSupport.await;
import static com.beltenix.adlib_android.AdTestSupport.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebViewClient;

import com.beltenix.download.AdEntry;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.AppFile;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {

  /** Taps the ad a banner of the given action type shows and gives the activity it starts, if any. */
  private static Intent tap(Activity activity, int type) throws Exception {
    return tap(activity, false, type);
  }

  private static Intent tap(Activity activity, boolean testing, int type) throws Exception {
    final BeltenixView banner = AdTestSupport.banner(activity, testing, type);
    await(() -> child(banner, AdView.class)).performClick();
    // Type 3 returns null at once. That type's effect is checked through the download list, and
    // waiting for an activity that is never started would time out after 400 polls.
    return type == 3 ? null : await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  /** The registered download of the given url, once there is one. */
  private static AdEntry download(final String url) throws Exception {
    return await(() -> {
      // Returning null keeps await polling, and the first entry whose url matches ends it.
      for (Iterator i = AdDatabase.getInstance(null, null).getAllDownloads().values().iterator(); i.hasNext();) {
        AdEntry e = (AdEntry) i.next();
        if (e.url.equals(url)) {
          return e;
        }
      }
      return null;
    });
  }

  @Test
  public void landingPageAdOpensItsPageWhichConfirmsToTheServiceAndDownloadsApkLinks() throws Exception {
    final StubServer server = AdTestSupport.start();
    Activity activity = AdTestSupport.activity();
    final BeltenixView banner = AdTestSupport.banner(activity, false, 1);
    AdView shown = await(() -> child(banner, AdView.class));
    // another ad's answer that lacks its action type fails to load: the shown ad keeps its id
    AdParams.setTypes(new int[] {3});
    System.setProperty("stub.ad.lacks", "at");
    assertNull(AdNetworkClient.requestAd(activity));
    // The property is cleared straight after the failed request so later requests get complete
    // answers.
    System.clearProperty("stub.ad.lacks");
    // The banner still shows ad 101, so the click goes to that ad rather than to the one that
    // failed.
    shown.performClick();
    Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("http://ads.example/page/101", intent.getStringExtra("realURL"));
    JSONObject click = AdDatabase.getInstance(null, null).getClickAds().getJSONObject(0);
    // The click record's at value begins with the ad id and a dot, so for aid 101 it starts with
    // "101.".
    assertTrue(click.toString(), click.getString("aid").equals("101") && click.getString("at").startsWith("101."));

    AdActivity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    assertEquals("http://ads.example/page/101", shadowOf(page.webView).getLastLoadedUrl());
    WebViewClient client = shadowOf(page.webView).getWebViewClient();
    client.onPageFinished(page.webView, "http://ads.example/page/101");
    AdTestSupport.banner(AdTestSupport.activity());
    // The callable yields null until the server has seen a confirm POST, so await keeps idling the
    // main looper.
    String confirm = await(() -> server.requestsWith("POST http://ads.example/sdk/confirm").isEmpty() ? null
        : server.requestsWith("POST http://ads.example/sdk/confirm").get(0));
    assertTrue(confirm, confirm.contains("t=4&") && confirm.contains("aid=101") && confirm.contains("&sec="));

    String apk = AppFile.url(server) + "?name=Reader";
    // True means the WebView does not load the link itself. Instead a download is registered, with
    // its file name taken from the name parameter.
    assertTrue(client.shouldOverrideUrlLoading(page.webView, apk));
    assertEquals("Reader", download(apk).fileName);
  }

  @Test
  public void downloadAdRegistersTheAppDownloadWithItsReports() throws Exception {
    StubServer server = AdTestSupport.start();
    tap(AdTestSupport.activity(), 3);
    AdEntry entry = download(AppFile.url(server));
    assertEquals("Reader App", entry.fileName);
    // ca and ci are stored encrypted, and decrypting them gives the downloaded report (t=2) and
    // the installed report (t=3).
    assertTrue(AdNetworkClient.decrypt(entry.ca).startsWith("http://ads.example/sdk/downloaded?t=2&"));
    assertTrue(AdNetworkClient.decrypt(entry.ci).startsWith("http://ads.example/sdk/installed?t=3&"));
  }

  @Test
  public void withoutSdCardDownloadAdAndApkLinkOnlyToast() throws Exception {
    StubServer server = AdTestSupport.start();
    // start() mounts the storage, so this line must come after it to make the card absent.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    Activity activity = AdTestSupport.activity();
    BeltenixView banner = AdTestSupport.banner(activity, false, 3);
    AdView ad = await(() -> child(banner, AdView.class));
    int clicks = server.requestsWith("sdk/click?aid=102&").size();
    ad.performClick();
    // The sleep gives background threads time to send a click report. An unchanged count
    // afterwards shows the tap sent none.
    Thread.sleep(300);
    assertEquals(clicks, server.requestsWith("sdk/click?aid=102&").size());
    assertEquals("\u60a8\u6ca1\u6709SD\u5361\uff0c\u64cd\u4f5c\u65e0\u6cd5\u8fdb\u884c\uff01", ShadowToast.getTextOfLatestToast());
    // The tap started no activity, so the landing page intent is built by hand.
    Intent intent = new Intent(activity, AdActivity.class).setData(Uri.parse("http://ads.example/sdk/click?aid=101"))
        .putExtra("realURL", "http://ads.example/page/101").putExtra("jsonRtn", "{\"aid\":\"101\"}");
    AdActivity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    // Clearing the toasts here lets showedToast see only what the apk link produced.
    ShadowToast.reset();
    shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, AppFile.url(server));
    assertTrue(ShadowToast.showedToast("\u60a8\u6ca1\u6709SD\u5361\uff0c\u64cd\u4f5c\u65e0\u6cd5\u8fdb\u884c\uff01"));
    assertTrue(AdDatabase.getInstance(null, null).getAllDownloads().isEmpty());
  }

  @Test
  public void inTestModeTheClickFollowsTheClickUrl() throws Exception {
    AdTestSupport.start();
    Activity activity = AdTestSupport.activity();
    final BeltenixView banner = AdTestSupport.banner(activity, true, 4);
    await(() -> child(banner, AdView.class)).performClick();
    Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertEquals(Intent.ACTION_VIEW + " http://ads.example/page/103", intent.getAction() + " " + intent.getDataString());
    // A test-mode click leaves no latest ad in the database.
    assertEquals(null, AdDatabase.getInstance(null, null).getLatestAd());
  }

  @Test
  public void dialAdOpensTheDialer() throws Exception {
    AdTestSupport.start();
    Intent intent = tap(AdTestSupport.activity(), 8);
    assertEquals(Intent.ACTION_DIAL + " tel:4000123456", intent.getAction() + " " + intent.getDataString());
  }

  @Test
  public void smsAndMailAdsWithOnlyANumberOrAddressAreSentToIt() throws Exception {
    AdTestSupport.start();
    // Both normal and test-mode banners must give the same intents.
    for (boolean testing : new boolean[] {false, true}) {
      Intent sms = tap(AdTestSupport.activity(), testing, 12);
      assertEquals(Intent.ACTION_SENDTO + " smsto:10086", sms.getAction() + " " + sms.getDataString());
      Intent mail = tap(AdTestSupport.activity(), testing, 13);
      assertEquals("message/rfc822 ads@example.com", mail.getType() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
  }
}
