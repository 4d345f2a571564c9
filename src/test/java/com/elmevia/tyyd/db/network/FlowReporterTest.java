/*
 * Checks the hourly flow report: each FlowReportTask run adds an idle minute on the FlowReporter,
 * and the run that reaches the sixtieth sends the request byte count to the stub server and zeroes
 * both counters. The report reaches the server only after some waiting, so the test polls for it.
 */
package com.elmevia.tyyd.db.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmevia.tyyd.db.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The hourly flow report: after 60 one-minute ticks, the counters since the last report (isquit=0). */
@RunWith(RobolectricTestRunner.class)
public class FlowReporterTest {
  @Test
  public void everySixtiethTickReportsAndResetsTheCounters() throws Exception {
    StubServer server = StubServer.start();
    FlowReporter reporter = FlowReporter.getInstance(false);
    // 58 puts the reporter two ticks short. The first run makes 59 and must keep the bytes; the
    // second reaches the hour and resets.
    reporter.idleMinutes = 58;
    AppConfig.requestBytes = 1234;
    FlowReportTask tick = new FlowReportTask(reporter);
    tick.run();
    assertEquals(1234, AppConfig.requestBytes);
    tick.run();
    assertEquals(0, AppConfig.requestBytes);
    assertEquals(0, reporter.idleMinutes);
    // Polls up to 200 rounds 20 ms apart (about 4 s), idling the main looper each round so posted
    // work can run, until a request carrying the byte count is logged.
    for (int i = 0; i < 200 && server.requestsWith("upflow=1234").isEmpty(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    String sent = server.requestsWith("upflow=1234").get(0);
    assertTrue(sent.contains("isquit=0") && sent.contains("onlinetime=0"));
  }
}
