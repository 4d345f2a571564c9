/*
 * Part of the stand-in servers (see StubServer): the files they hand out (update file, audio,
 * images, the advertised app) under base + "/files/NAME", served whole or by byte range
 * ("Range: bytes=N-" or "bytes=N-M" gives 206 with its Content-Range; any other Range is ignored, as servers do).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileStore {
  private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();
  private static final Map<String, String> TYPES = new ConcurrentHashMap<String, String>();

  private FileStore() {
  }

  /** Keeps a file under its name and gives the URL it is served at. */
  public static String put(StubServer server, String name, String type, byte[] data) {
    FILES.put(name, data);
    TYPES.put(name, type);
    return server.base + "/files/" + name;
  }

  static void serve(HttpExchange ex, String name) throws IOException {
    byte[] data = FILES.get(name);
    if (data == null) {
      StubServer.send(ex, 404, "text/plain", new byte[0]);
      return;
    }
    String type = TYPES.get(name);
    String range = ex.getRequestHeaders().getFirst("Range");
    if (range == null || !range.matches("bytes=\\d+-\\d*")) {
      StubServer.send(ex, 200, type, data);
      return;
    }
    String[] ends = range.substring("bytes=".length()).split("-", -1);
    int from = Integer.parseInt(ends[0].trim());
    int to = ends.length > 1 && !ends[1].trim().isEmpty() ? Math.min(Integer.parseInt(ends[1].trim()), data.length - 1) : data.length - 1;
    if (from >= data.length || from > to) {
      ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
      StubServer.send(ex, 416, type, new byte[0]);
      return;
    }
    byte[] part = new byte[to - from + 1];
    System.arraycopy(data, from, part, 0, part.length);
    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
    StubServer.send(ex, 206, type, part);
  }
}
