/*
 * Stand-in for the ad service (http://ads.example/): see StubServer. Its answers are
 * computed from stubs/data/ads.properties and from the request:
 *   /sdk/ad       the next ad (JSON) of those whose action type the request's "types" allow; 404 when none
 *   /img/ID.png   the ad's image, a PNG made in its colour
 *   /sdk/click    click info (JSON: url, at, name) by the ad's action type; with test=1 the bare target url
 *   /page/ID      the ad's landing page, with a link to the advertised app
 *   /sdk/key      the publisher's current sec key; /sdk/update the update file's url when "ver" is older
 *                 than the data's newest version (or the system property stub.update.version, as a test sets it)
 *   /sdk/downloaded, /sdk/installed, /sdk/confirm  reports and messages: answered "ok" (kept in requests)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.imageio.ImageIO;

final class AdStub {
  private static final String HOST = "http://ads.example";

  private AdStub() {
  }

  static void handle(StubServer server, HttpExchange ex, byte[] body) throws IOException {
    Properties data = ServiceStub.data("ads.properties");
    String path = ex.getRequestURI().getPath();
    Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
    if (path.equals("/sdk/ad")) {
      List<String> ads = new ArrayList<String>();
      for (String id : data.getProperty("ads").split(",")) {
        if (q.get("types") == null || ("," + q.get("types") + ",").contains("," + data.getProperty("ad." + id + ".at") + ",")) {
          ads.add(id);
        }
      }
      if (ads.isEmpty()) {
        StubServer.send(ex, 404, "text/plain", new byte[0]);
        return;
      }
      // the requests so far with the same types, this one included, pick the next ad in turn
      int seen = 0;
      for (String r : server.requestsWith(HOST + "/sdk/ad?")) {
        if (String.valueOf(q.get("types")).equals(String.valueOf(StubServer.query(r.substring(r.indexOf('?') + 1).split(" ")[0]).get("types")))) {
          seen++;
        }
      }
      String id = ads.get((seen - 1) % ads.size());
      String json = "{\"aid\":" + id + ",\"clickurl\":\"" + HOST + "/sdk/click?aid=" + id + ("1".equals(q.get("test")) ? "&test=1" : "")
          + "\",\"imgurl\":\"" + HOST + "/img/" + id + ".png\",\"at\":" + data.getProperty("ad." + id + ".at")
          + ",\"style\":" + data.getProperty("ad." + id + ".style") + ",\"text\":\"" + data.getProperty("ad." + id + ".text")
          + "\",\"appid\":\"app" + id + "\",\"mid\":\"" + q.get("pid") + "\",\"areaid\":\"banner\"}";
      // a test may name a field (system property stub.ad.lacks) that the answer then leaves out
      if (System.getProperty("stub.ad.lacks") != null) {
        json = json.replaceFirst(",\"" + System.getProperty("stub.ad.lacks") + "\":[^,]*", "");
      }
      sendText(ex, "application/json", json);
    } else if (path.startsWith("/img/")) {
      String id = path.substring("/img/".length(), path.length() - ".png".length());
      BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
      int rgb = Integer.parseInt(data.getProperty("ad." + id + ".color"), 16);
      for (int x = 0; x < 320; x++) {
        for (int y = 0; y < 50; y++) {
          image.setRGB(x, y, rgb);
        }
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(image, "png", png);
      StubServer.send(ex, 200, "image/png", png.toByteArray());
    } else if (path.equals("/sdk/click")) {
      String id = q.get("aid");
      int type = Integer.parseInt(data.getProperty("ad." + id + ".at"));
      String target = type == 1 || type == 2 ? HOST + "/page/" + id
          : type == 3 ? AppFile.url(server)
          : data.getProperty("ad." + id + ".target", HOST + "/page/" + id);
      if ("1".equals(q.get("test"))) {
        sendText(ex, "text/plain", target);
        return;
      }
      int clicks = server.requestsWith(HOST + "/sdk/click?aid=" + id + "&").size();
      String json = "{\"url\":\"" + encode(target) + "\",\"at\":\"" + id + "." + clicks + "\""
          + (type == 3 ? ",\"name\":\"" + encode(data.getProperty("ad." + id + ".name")) + "\"" : "") + "}";
      sendText(ex, "application/json", json);
    } else if (path.startsWith("/page/")) {
      String id = path.substring("/page/".length());
      sendText(ex, "text/html", "<html><body><h1>" + data.getProperty("ad." + id + ".text") + "</h1><a href=\""
          + AppFile.url(server) + "?name=" + encode(data.getProperty("ad." + id + ".text")) + "\">Download</a></body></html>");
    } else if (path.equals("/sdk/key") && data.getProperty("key." + q.get("pid")) != null) {
      sendText(ex, "text/plain", data.getProperty("key." + q.get("pid")));
    } else if (path.equals("/sdk/update")) {
      boolean older = Double.parseDouble(q.get("ver")) < Double.parseDouble(System.getProperty("stub.update.version", data.getProperty("update.version")));
      sendText(ex, "text/plain", older ? AppFile.url(server) : "");
    } else if (path.equals("/sdk/downloaded") || path.equals("/sdk/installed") || path.equals("/sdk/confirm")) {
      sendText(ex, "text/plain", "ok");
    } else {
      StubServer.send(ex, 404, "text/plain", new byte[0]);
    }
  }

  private static String encode(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  private static void sendText(HttpExchange ex, String type, String text) throws IOException {
    StubServer.send(ex, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
  }
}
