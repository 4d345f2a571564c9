/*
 * The phone's media decoder, the host's part (not a stand-in for a server): Robolectric's
 * ShadowMediaPlayer plays a file handed to MediaPlayer for as long as its bytes last at 16 kbit/s
 * (2000 bytes a second, as the app counts). Set by the start host and by the tests.
 */
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class MediaDecoder {
  private static final Map<DataSource, Integer> DURATIONS = new ConcurrentHashMap<DataSource, Integer>();

  private MediaDecoder() {
  }

  public static void install() {
    DataSource.setFileDescriptorTransform((fd, offset) -> {
      String key = fd + "@" + offset;
      try {
        DURATIONS.put(DataSource.toDataSource(key), (int) ((new FileInputStream(fd).getChannel().size() - offset) / 2));
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      return key;
    });
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATIONS.getOrDefault(source, 0), 0));
  }
}
