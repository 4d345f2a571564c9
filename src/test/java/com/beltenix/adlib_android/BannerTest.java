package com.beltenix.adlib_android;

import static com.beltenix.adlib_android.AdTestSupport.await;
import static com.beltenix.adlib_android.AdTestSupport.child;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

  @Test
  public void failedAdRequestShowsNoAd() throws Exception {
    final StubServer server = AdTestSupport.start();
    BeltenixView banner = AdTestSupport.banner(AdTestSupport.activity(), false, 99);
    await(() -> adRequests(server) == 1);
    Thread.sleep(300);
    await(() -> true);
    assertNull(child(banner, AdView.class));
    assertNull(AdDatabase.getInstance(banner.getContext(), null).getLatestAd());
    banner.loadAd();
    await(() -> adRequests(server) == 2);
  }

  @Test
  public void databaseKeepsAdsImagesAndSystemValuesThroughTheColumnEncoding() throws Exception {
    AdTestSupport.start();
    AdDatabase db = AdDatabase.getInstance(AdTestSupport.activity(), null);
    db.saveSystemInfo("alertTime", "2026-12-16");
    db.saveSystemInfo("alertTime", "2026-12-17");
    db.saveSystemInfo("seckey", null);
    assertEquals("2026-12-17", db.getSystemInfo("alertTime"));
    assertNull(db.getSystemInfo("seckey"));

    AdInfo ad = new AdInfo();
    ad.setClickUrl("http://ads.example/sdk/click?aid=102");
    ad.setDownloadUrl("http://ads.example/sdk/click?aid=102");
    ad.setAppName("http://ads.example/img/102.png");
    ad.setActionType(3);
    ad.setAdStyle(4);
    ad.setAppId("app102");
    ad.setMediaId("b150519");
    ad.setAreaId("banner");
    db.saveAd(ad);
    AdInfo back = db.getLatestAd();
    assertEquals(ad.getDownloadUrl() + ad.getAppName() + "3 4 app102 b150519 banner", back.getDownloadUrl()
        + back.getAppName() + back.getActionType() + " " + back.getAdStyle() + " " + back.getAppId() + " "
        + back.getMediaId() + " " + back.getAreaId());
    byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
    db.saveAdImage(ad.getAppName(), png);
    assertArrayEquals(png, db.getAdImage(ad.getAppName()));
  }

  private static long adRequests(StubServer server) {
    return server.requestsWith("/sdk/ad?").stream().filter(r -> r.endsWith("types=99")).count();
  }
}
