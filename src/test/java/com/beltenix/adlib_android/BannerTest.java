package com.beltenix.adlib_android;

import static com.beltenix.adlib_android.AdTestSupport.await;
import static com.beltenix.adlib_android.AdTestSupport.child;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
    int imageRequests = server.requestsWith(imgUrl).size();
    assertArrayEquals(db.getAdImage(imgUrl), first.adData.fetchImageData(imgUrl));
    assertEquals(imageRequests, server.requestsWith(imgUrl).size());

    banner.loadAd();
    AdView second = await(() -> child(banner, AdView.class) != first ? child(banner, AdView.class) : null);
    assertNotEquals(first.adData.getDownloadUrl(), second.adData.getDownloadUrl());
    assertEquals(1, banner.getChildCount());
    assertTrue(db.hasAdImage(second.adData.getAppName()));
  }

  static java.util.Properties props() throws Exception {
    java.util.Properties p = new java.util.Properties();
    p.load(new java.io.FileInputStream("stubs/data/ads.properties"));
    return p;
  }
}
