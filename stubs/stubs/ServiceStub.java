/*
 * Stand-in for the audiobook service (http://service.example/): see StubServer. Its answers are
 * computed from stubs/data/service.properties and from the request: the version check compares
 * the V the app sends with the data's versions and hands a user id per IMEI; the product info and
 * the paged chapter list are for the product whose id the app sends as PID; PlayInfo gives the
 * chapters before and after the one asked (indented, as a server's XML writer does). Files (update,
 * cover, each chapter's audio) go out through FileStore with this server's own address. One path
 * dispatch holds every endpoint. While a test sets the system property stub.service.status, every
 * request gets that status (the service down).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceStub {
  static final Path DATA = Paths.get("stubs", "data");
  private static final Map<String, String> USER_IDS = new ConcurrentHashMap<String, String>();

  private ServiceStub() {
  }

  static void handle(StubServer server, HttpExchange ex, byte[] body) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
    Properties data = data("service.properties");
    if (System.getProperty("stub.service.status") != null) {
      StubServer.send(ex, Integer.parseInt(System.getProperty("stub.service.status")), "text/plain", new byte[0]);
    } else if (path.equals("/Versioncheck.aspx")) {
      xml(ex, versionCheck(server, data, q));
    } else if (path.equals("/flowReportrec.aspx")) {
      StubServer.send(ex, 200, "text/plain", new byte[0]);
    } else if (path.equals("/ProductInfo_dbs.aspx")) {
      xml(ex, productInfo(server, data, q.get("PID")));
    } else if (path.equals("/ProductAudioInfo_dbs.aspx")) {
      xml(ex, audioList(server, data, q));
    } else if (path.equals("/PlayInfo_dbs.aspx")) {
      xml(ex, playInfo(server, data, q));
    } else {
      StubServer.send(ex, 404, "text/plain", new byte[0]);
    }
  }

  /** A data file of stubs/data, read as UTF-8. */
  public static Properties data(String file) throws IOException {
    Properties p = new Properties();
    try (Reader r = Files.newBufferedReader(DATA.resolve(file), StandardCharsets.UTF_8)) {
      p.load(r);
    }
    return p;
  }

  static void xml(HttpExchange ex, String xml) throws IOException {
    StubServer.send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
  }

  /** Negative, zero or positive as dotted version a is below, equal to or above b. */
  static int compareVersions(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
      if (d != 0) {
        return d;
      }
    }
    return 0;
  }

  static String versionCheck(StubServer server, Properties data, Map<String, String> q) {
    String v = q.get("V");
    String current = data.getProperty("version.current");
    String status = compareVersions(v, current) >= 0 ? "0"
        : compareVersions(v, data.getProperty("version.minimum")) < 0 ? "2" : "1";
    String name = data.getProperty("version.file");
    byte[] file = new byte[Integer.parseInt(data.getProperty("version.fileSize"))];
    for (int i = 0; i < file.length; i++) {
      file[i] = (byte) (i * 31 + name.length());
    }
    String url = FileStore.put(server, name, "application/vnd.android.package-archive", file);
    String imei = q.containsKey("IMEI") ? q.get("IMEI") : "";
    String uid = USER_IDS.computeIfAbsent(imei,
        k -> String.valueOf(Long.parseLong(data.getProperty("user.firstId")) + USER_IDS.size()));
    return "<root><Info><UserInfo><Result>0</Result><UserID>" + uid + "</UserID><TEL></TEL>"
        + "<NickName></NickName><sex></sex><age></age><Province></Province></UserInfo>"
        + "<NowVersion>" + esc(v) + "</NowVersion><NewVersion>" + current + "</NewVersion>"
        + "<UpdateVersionPrompt>" + esc(data.getProperty("version.prompt")) + "</UpdateVersionPrompt>"
        + "<UpdateStatus>" + status + "</UpdateStatus><VersionFileUrl>" + esc(url) + "</VersionFileUrl></Info></root>";
  }

  static String productInfo(StubServer server, Properties data, String pid) throws IOException {
    if (!data.getProperty("pid").equals(pid)) {
      return "<root></root>";
    }
    String cover = data.getProperty("product.cover");
    String url = FileStore.put(server, cover, "image/png", Files.readAllBytes(DATA.resolve(cover)));
    return "<root><ProductInfo><Title>" + esc(data.getProperty("product.title")) + "</Title><Cover>" + esc(url)
        + "</Cover><Brief>" + esc(data.getProperty("product.brief")) + "</Brief></ProductInfo></root>";
  }

  /** Chapter n (1-based) of the data: {title, seconds}. */
  static String[] chapter(Properties data, int n) {
    return data.getProperty("chapter." + n).split("\\|");
  }

  /** Where chapter n's audio is served (FileStore name audioN.mp3): its bytes, 2000 a second, made from n. */
  static String audioUrl(StubServer server, int n, int seconds) {
    byte[] audio = new byte[seconds * 2000];
    for (int i = 0; i < audio.length; i++) {
      audio[i] = (byte) (i * 7 + n);
    }
    return FileStore.put(server, "audio" + n + ".mp3", "audio/mpeg", audio);
  }

  static String audioList(StubServer server, Properties data, Map<String, String> q) {
    int count = data.getProperty("pid").equals(q.get("PID")) ? Integer.parseInt(data.getProperty("chapter.count")) : 0;
    int page = Integer.parseInt(q.get("pageIndex"));
    int size = Integer.parseInt(q.get("pageSize"));
    int from = Math.min((page - 1) * size, count);
    int to = Math.min(from + size, count);
    StringBuilder sb = new StringBuilder();
    sb.append("<ProductAudioList page=\"").append(page).append("\" total=\"").append(count)
        .append("\" partCount=\"").append(to - from).append("\" status=\"0\" summary=\"")
        .append(esc(data.getProperty("product.brief"))).append("\">");
    for (int n = from + 1; n <= to; n++) {
      String[] c = chapter(data, n);
      int seconds = Integer.parseInt(c[1]);
      sb.append("<ProductAudio><ID>").append(n).append("</ID><Title>").append(esc(c[0]))
          .append("</Title><LinkUrl>").append(esc(audioUrl(server, n, seconds))).append("</LinkUrl><FileSize>")
          .append(seconds * 2000).append("</FileSize><Length>").append(seconds)
          .append("</Length><IsFee>0</IsFee></ProductAudio>");
    }
    return sb.append("</ProductAudioList>").toString();
  }

  /** The chapters before and after the one asked (paid): empty past either end. */
  static String playInfo(StubServer server, Properties data, Map<String, String> q) {
    int count = data.getProperty("pid").equals(q.get("pid")) ? Integer.parseInt(data.getProperty("chapter.count")) : 0;
    int n = Integer.parseInt(q.get("paid"));
    return "<root>\r\n  <PlayInfo>\r\n    <Previous>" + playItem(server, data, "Pre", n - 1, count) + "</Previous>\r\n    <Next>"
        + playItem(server, data, "Next", n + 1, count) + "</Next>\r\n  </PlayInfo>\r\n</root>";
  }

  static String playItem(StubServer server, Properties data, String tag, int n, int count) {
    if (n < 1 || n > count) {
      return "";
    }
    String[] c = chapter(data, n);
    int seconds = Integer.parseInt(c[1]);
    return "<" + tag + "ID>" + n + "</" + tag + "ID><" + tag + "Title>" + esc(c[0]) + "</" + tag + "Title><"
        + tag + "LinkUrl>" + esc(audioUrl(server, n, seconds)) + "</" + tag + "LinkUrl><" + tag + "FileSize>"
        + seconds * 2000 + "</" + tag + "FileSize><" + tag + "Length>" + seconds + "</" + tag + "Length><"
        + tag + "IsFee>0</" + tag + "IsFee>";
  }

  static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
