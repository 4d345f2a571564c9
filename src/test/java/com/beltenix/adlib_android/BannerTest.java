package com.beltenix.adlib_android;

import static com.beltenix.adlib_android.AdTestSupport.await;
import static com.beltenix.adlib_android.AdTestSupport.child;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

  @Test
  public void bannerShowsTheStandInsAdsInTurnAndKeepsThemInTheDatabase() throws Exception {
    StubServer server = AdTestSupport.start();
    ShadowBuild.setModel("HTC Desire");
    Activity activity = AdTestSupport.activity();
    final BeltenixView banner = AdTestSupport.banner(activity);
    final AdView first = await(() -> child(banner, AdView.class));

    Bitmap image = ((BitmapDrawable) ((ImageView) first.getChildAt(0)).getDrawable()).getBitmap();
    String imgUrl = first.adData.getAppName();
    String id = imgUrl.substring(imgUrl.lastIndexOf('/') + 1, imgUrl.length() - 4);
    assertEquals(0xFF000000 | Integer.parseInt(props().getProperty("ad." + id + ".color"), 16), image.getPixel(10, 10));
    String request = server.requestsWith("ads.example/sdk/ad?").get(server.requestsWith("ads.example/sdk/ad?").size() - 1);
    assertTrue(request, request.contains("pid=b150519") && request.contains("mi=2") && !request.contains("test=1"));

    AdDatabase db = AdDatabase.getInstance(activity, null);
    assertEquals(first.adData.getDownloadUrl(), db.getLatestAd().getDownloadUrl());
    assertEquals("k2b15052", await(() -> "k2b15052".equals(AdParams.getSecKey(activity)) ? "k2b15052" : null));
    int imageRequests = server.requestsWith(imgUrl).size();
    assertArrayEquals(db.getAdImage(imgUrl), first.adData.fetchImageData(imgUrl));
    assertEquals(imageRequests, server.requestsWith(imgUrl).size());

    banner.loadAd();
    AdView second = await(() -> child(banner, AdView.class) != first ? child(banner, AdView.class) : null);
    assertNotEquals(first.adData.getDownloadUrl(), second.adData.getDownloadUrl());
    assertEquals(1, banner.getChildCount());
    await(() -> banner.currentAd == second);
    assertTrue(db.hasAdImage(second.adData.getAppName()));
  }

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
    Cursor stored = db.getReadableDatabase().rawQuery("select _content from systeminfo where _content is not null", null);
    assertEquals(1, stored.getCount());
    stored.moveToFirst();
    assertNotEquals("2026-12-17", stored.getString(0));
    stored.close();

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

  static java.util.Properties props() throws Exception {
    java.util.Properties p = new java.util.Properties();
    p.load(new java.io.FileInputStream("stubs/data/ads.properties"));
    return p;
  }
}
