/*
 * Stand-in for the audiobook service (http://service.example/): see StubServer. Its answers are
 * computed from stubs/data/service.properties and from the request.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class ServiceStub {
  private ServiceStub() {
  }

  static void handle(StubServer server, HttpExchange ex, byte[] body) throws IOException {
    StubServer.send(ex, 404, "text/plain", new byte[0]);
  }
}
