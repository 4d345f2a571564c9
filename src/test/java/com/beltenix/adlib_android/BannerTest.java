/*
 * Robolectric tests of banner ad requests and of AdDatabase storage, each starting from a reset
 * AdTestSupport.start. One test checks that a failed request shows no AdView, stores no ad, and
 * lets loadAd send another request. Another stores system values, ad fields and image bytes and
 * reads them back. The last sets a cell location and shadows the geocoder and HTTP client, then
 * checks that an ad request carries the position and address listed in cells.properties.
 */
package com.beltenix.adlib_android;

import static com.beltenix.adlib_android.AdTestSupport.await;
import static com.beltenix.adlib_android.AdTestSupport.child;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.GeocoderShadow;
import stubs.HttpClientShadow;
import stubs.ServiceStub;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

  @Test
  public void failedAdRequestShowsNoAd() throws Exception {
    final StubServer server = AdTestSupport.start();
    // Type 99 marks this banner's requests, and adRequests counts by that value.
    BeltenixView banner = AdTestSupport.banner(AdTestSupport.activity(), false, 99);
    await(() -> adRequests(server) == 1);
    Thread.sleep(300);
    // await with a condition that is always true just idles the main looper once, so a late answer
    // is handled before the assertions.
    await(() -> true);
    assertNull(child(banner, AdView.class));
    assertNull(AdDatabase.getInstance(banner.getContext(), null).getLatestAd());
    banner.loadAd();
    // The count must land on exactly 2. If it jumps past 2, the condition stays false until await
    // times out.
    await(() -> adRequests(server) == 2);
  }

  @Test
  public void databaseKeepsAdsImagesAndSystemValuesThroughTheColumnEncoding() throws Exception {
    AdTestSupport.start();
    AdDatabase db = AdDatabase.getInstance(AdTestSupport.activity(), null);
    db.saveSystemInfo("alertTime", "2026-12-16");
    db.saveSystemInfo("alertTime", "2026-12-17");
    // Saving null for a key makes getSystemInfo return null; the second alertTime save replaces
    // the first.
    db.saveSystemInfo("seckey", null);
    assertEquals("2026-12-17", db.getSystemInfo("alertTime"));
    assertNull(db.getSystemInfo("seckey"));

    AdInfo ad = new AdInfo();
    ad.setClickUrl("http://ads.example/sdk/click?aid=102");
    ad.setDownloadUrl("http://ads.example/sdk/click?aid=102&d=1");
    ad.setImageUrl("http://ads.example/img/102.png");
    ad.setActionType(3);
    ad.setDisplaySeconds(4);
    ad.setAppId("app102");
    ad.setMediaId("b150519");
    ad.setAreaId("banner");
    db.saveAd(ad);
    AdInfo back = db.getLatestAd();
    assertEquals(ad.getClickUrl(), back.getClickUrl());
    assertEquals(ad.getDownloadUrl() + ad.getImageUrl() + "3 4 app102 b150519 banner", back.getDownloadUrl()
        + back.getImageUrl() + back.getActionType() + " " + back.getDisplaySeconds() + " " + back.getAppId() + " "
        + back.getMediaId() + " " + back.getAreaId());
    // The bytes include 0 and a value above 127, so binary data must survive the column encoding.
    byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
    db.saveAdImage(ad.getImageUrl(), png);
    assertArrayEquals(png, db.getAdImage(ad.getImageUrl()));
  }

  @Test
  @Config(shadows = {GeocoderShadow.class, HttpClientShadow.class}, instrumentedPackages = "org.apache.http.impl.client")
  public void adRequestAfterCellLookupCarriesPositionAndAddress() throws Exception {
    final StubServer server = AdTestSupport.start();
    // The entry is a comma list: fields 0 and 1 are the expected ll, and fields 2 to 6 the
    // expected loc.
    String[] cell = ServiceStub.data("cells.properties").getProperty("cell.405.854.6166.12288").split(",");
    Activity activity = AdTestSupport.activity();
    // the phone's window manager shows the app's window (Robolectric leaves it GONE to its views)
    ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
        ClassParameter.from(boolean.class, true));
    // Idling 100 ms lets the visibility change take effect before the banner is added.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    GsmCellLocation location = new GsmCellLocation();
    location.setLacAndCid(6166, 12288);
    phone.setCellLocation(location);
    // Operator "405854" with lac 6166 and cid 12288 matches the key cell.405.854.6166.12288 read
    // above.
    phone.setNetworkOperator("405854");
    BeltenixView banner = AdTestSupport.banner(activity, false, 1);
    // Waits for the location lookup so the request sent by loadAd can include it.
    await(() -> AdNetworkClient.getLocation() != null);
    banner.loadAd();
    // Requests sent before the lookup lack &loc=, so the first request that has it is chosen.
    String request = await(() -> server.requestsWith("/sdk/ad?").stream().filter(r -> r.contains("&loc=")).findFirst().orElse(null));
    // The recorded request has a space after the url, so split(" ")[0] keeps only the query
    // string.
    Map<String, String> q = StubServer.query(request.substring(request.indexOf('?') + 1).split(" ")[0]);
    assertEquals(cell[0] + "," + cell[1], q.get("ll"));
    assertEquals(String.join(",", Arrays.copyOfRange(cell, 2, 7)), q.get("loc"));
  }

  private static long adRequests(StubServer server) {
    return server.requestsWith("/sdk/ad?").stream().filter(r -> r.endsWith("types=99")).count();
  }
}
