/*
 * Part of the stand-in servers (see StubServer), not the real thing: the advertised app that the
 * ad service hands out for download ads and .apk links. It is a real tiny APK, built by aapt at
 * build time from stubs/data/app/AndroidManifest.xml (path in the system property stub.app.apk),
 * served by FileStore with byte ranges.
 */
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class AppFile {
  /** The package name in stubs/data/app/AndroidManifest.xml. */
  public static final String PACKAGE = "example.advertised.app";

  private AppFile() {
  }

  /** Puts the APK into FileStore (as "app.apk") and gives its URL. */
  public static String url(StubServer server) {
    try {
      byte[] data = Files.readAllBytes(Paths.get(System.getProperty("stub.app.apk")));
      return FileStore.put(server, "app.apk", "application/vnd.android.package-archive", data);
    } catch (IOException e) {
      throw new IllegalStateException("stub app file missing", e);
    }
  }
}
