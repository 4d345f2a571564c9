/*
 * Stand-in, not the real thing: one small JDK HTTP server that plays the remote servers the
 * app talks to, the audiobook service (http://service.example/, ServiceStub), the ad service
 * (http://ads.example/, AdStub) and the geolocation server (www.google.com, GeolocationStub).
 * The app reaches it through Android's proxy setting
 * (http.proxyHost/http.proxyPort), so every request arrives with its absolute URL and is
 * dispatched on its host. Answers are computed from the data files in stubs/data and from the
 * request; every request line (with its Range header, if any) is kept in `requests` for the tests to read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
  private static StubServer instance;

  /** This server's own address, http://host:port; URLs it hands out (files, images) start with it. */
  public final String base;
  /** Each request as "METHOD absolute-url" followed by its body, oldest first. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  private final HttpServer server;

  private StubServer() throws IOException {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
    server.createContext("/", this::dispatch);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
  }

  /** Starts the one server of this process (once) and points the proxy setting at it. */
  public static synchronized StubServer start() throws IOException {
    if (instance == null) {
      instance = new StubServer();
    }
    System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
    System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
    return instance;
  }

  private void dispatch(HttpExchange ex) throws IOException {
    try {
      String host = ex.getRequestURI().getHost();
      if (host == null) {
        host = ex.getRequestHeaders().getFirst("Host");
      }
      byte[] body = readAll(ex.getRequestBody());
      String range = ex.getRequestHeaders().getFirst("Range");
      requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (range != null ? " Range: " + range : "")
          + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
      if (host != null && host.startsWith("ads.example")) {
        AdStub.handle(this, ex, body);
      } else if (host != null && host.startsWith("service.example")) {
        ServiceStub.handle(this, ex, body);
      } else if (host != null && host.startsWith("www.google.com")) {
        GeolocationStub.handle(ex, body);
      } else if (ex.getRequestURI().getPath().startsWith("/files/")) {
        FileStore.serve(ex, ex.getRequestURI().getPath().substring("/files/".length()));
      } else {
        send(ex, 404, "text/plain", new byte[0]);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  /** The requests seen so far whose line contains the given text. */
  public List<String> requestsWith(String text) {
    List<String> found = new ArrayList<String>();
    synchronized (requests) {
      for (String r : requests) {
        if (r.contains(text)) {
          found.add(r);
        }
      }
    }
    return found;
  }

  public static Map<String, String> query(String raw) {
    Map<String, String> map = new LinkedHashMap<String, String>();
    if (raw == null) {
      return map;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return map;
  }

  public static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
    if (data.length > 0) {
      OutputStream out = ex.getResponseBody();
      out.write(data);
      out.close();
    }
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }
}
