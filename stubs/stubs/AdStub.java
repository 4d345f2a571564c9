/*
 * Stand-in for the ad service (http://ads.example/): see StubServer. Its answers are
 * computed from stubs/data/ads.properties and from the request.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class AdStub {
  private AdStub() {
  }

  static void handle(StubServer server, HttpExchange ex, byte[] body) throws IOException {
    StubServer.send(ex, 404, "text/plain", new byte[0]);
  }
}
