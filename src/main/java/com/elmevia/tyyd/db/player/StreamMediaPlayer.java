/*
 * Streams HTTP media by downloading it with Range requests into cache files and chaining
 * MediaPlayer over them. play() stops any current playback, deletes both cache files and posts
 * message 3; PlayerHandler then resets the counters and sets active, which lets the worker loop in
 * run() begin. Each 100 ms tick holds lock, reads one buffer, starts the first file after 10
 * seconds are cached, ends a segment at 50 seconds or at end of stream, and plays the next file
 * once onCompletion has set completed. The final completion is turned into message 2 and reaches
 * the PlaybackListener through the handler.
 */
package com.elmevia.tyyd.db.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmevia.tyyd.db.model.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads the stream in segments into two cache files, MediaFile0.dat and MediaFile1.dat. The
 * worker thread fills one file while MediaPlayer plays the other. fileId alternates 0, 1, 0, and
 * -1 marks that the last segment is now playing. Shared fields are touched under lock by the
 * worker thread; the completion callback only sets completed and never waits for the worker.
 */
public final class StreamMediaPlayer implements MediaPlayer.OnCompletionListener, Runnable {
	/**
	 * stop() clears this, so the next getInstance() builds a new player with a fresh MediaPlayer
	 * instead of the released one.
	 */
	private static StreamMediaPlayer instance = null;
	private Context context;
	private HttpURLConnection connection = null;
	private InputStream inputStream = null;
	/**
	 * The worker loop runs while this is true; play() starts a thread only when it is false, and
	 * stop() clears it so the loop exits after its current sleep.
	 */
	private boolean running;
	private boolean enabled;

	private File cacheFile = null;
	private FileOutputStream cacheStream = null;
	MediaPlayer mediaPlayer = null;
	/**
	 * Each tick reads at most 10240 bytes, about 5 seconds of audio at the 16000 bits per second
	 * used below.
	 */
	private byte[] buffer = new byte[10240];
	/**
	 * The worker skips every tick while this is false; play() clears it, message 3 sets it, and
	 * stop() or the final completion clears it again.
	 */
	boolean active;
	Object lock = new Object();
	private String mediaUrl;
	PlaybackListener listener;
	private PlayState playState;

	private int retryCount = 0;

	// Playback Progress
	long seekOffset;
	private boolean localPlayback;
	/**
	 * Set when a read hits end of data or the connection throws FileNotFoundException; from then
	 * on the file being filled is the last one.
	 */
	boolean streamEnded;
	int cachedSeconds;
	int cachedBytes;
	/**
	 * True from message 3 until the first file starts; getPosition() reports 0 meanwhile.
	 */
	boolean startPending;
	/**
	 * True once the file being filled is closed and waits for the playing file to complete before
	 * it is started.
	 */
	boolean switchPending;
	boolean completed;
	boolean pendingStop;
	/**
	 * Milliseconds of audio before the current file: seeded from seekOffset by message 3 and grown
	 * by each finished file's duration.
	 */
	long playedDuration;
	int fileId;
	/**
	 * Built in the field initializer, so it uses the Looper of the thread that first calls
	 * getInstance(); all messages are handled there.
	 */
	Handler handler = new PlayerHandler(this);
	boolean started = false;
	boolean needConnect;
	private boolean directConnect;// If no proxy

	private StreamMediaPlayer() {
		mediaPlayer = new MediaPlayer();
	}

	private static String encodeUrl(String url) {
		String scheme = "http://";
		String path = url.substring(scheme.length());
		int index = 0;
		while ((index = path.indexOf("/")) != -1) {
			String sub = path.substring(0, index);
			scheme += scheme.equals("http://") ? sub : URLEncoder.encode(sub);// host[:port] as it is
			scheme += "/";
			path = path.substring(index + "/".length());
		}
		return scheme + URLEncoder.encode(path);
	}

	public static StreamMediaPlayer getInstance() {
		if (instance == null) {
			instance = new StreamMediaPlayer();
		}
		return instance;
	}

	/**
	 * Ends the current segment by closing the cache file, the input stream and the connection;
	 * each is set to null, so a repeated call does nothing.
	 */
	private void closeConnection() {
		Log.e("BD", getClass().getSimpleName() + " : closeConnect");
		if (cacheStream != null) {
			try {
				cacheStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			cacheStream = null;
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
		}

		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/** 开始播放 */
	private void startMediaPlayer() throws IOException {
		// Plays MediaFile{fileId} and then moves fileId to the other file, so the next download
		// fills it: fileId 0 plays MediaFile0 and becomes 1.
		synchronized (lock) {
			Log.e("BD", getClass().getSimpleName() + " : startMediaPlayer 1: m_nFileId = " + fileId);
			File playFile = new File(context.getCacheDir(), "MediaFile" + fileId + ".dat");
			Log.e("BD", getClass().getSimpleName()
					+ " : startMediaPlayer : playFile = " + playFile.getPath() + "正在播放");
			mediaPlayer.reset(); // 将多媒体播放器重置到闲置状态
			mediaPlayer.setOnCompletionListener(this);
			FileInputStream fis = new FileInputStream(playFile);
			mediaPlayer.setDataSource(fis.getFD());
			// The descriptor can be closed once setDataSource has returned.
			fis.close();
			// prepare() is synchronous, so the worker thread waits here while holding lock.
			mediaPlayer.prepare();// 准备
			mediaPlayer.start();// 开始播放

			if (++fileId > 1)
				fileId = 0;
			Log.e("BD", getClass().getSimpleName() + " : startMediaPlayer 2: m_nFileId = " + fileId);
		}
	}

	/**
	 * 连接媒体流并创建缓存文件
	 */
	private boolean openConnection() {
		Log.e("BD", getClass().getSimpleName() + " : initConnect");
		try {
			if (directConnect) {
				URL url = new URL(mediaUrl);
				connection = (HttpURLConnection) url.openConnection();
			} else {
				// Without directConnect, the system default HTTP proxy is used when one is set;
				// otherwise the connection is direct.
				String proxyHost=Proxy.getDefaultHost();
				if(proxyHost!=null){
					int proxyPort=Proxy.getDefaultPort();
					java.net.Proxy proxy = new java.net.Proxy(
							java.net.Proxy.Type.HTTP,
							new InetSocketAddress(proxyHost, proxyPort));
					connection = (HttpURLConnection) new URL(mediaUrl).openConnection(proxy);
				}else{
					connection = (HttpURLConnection) new URL(mediaUrl).openConnection();
				}
			}

			// Each segment resumes where the last file ended: after a first file of 20000 bytes,
			// seekOffset is 20000 and the header is "bytes=20000-".
			connection.setRequestProperty("Range", "bytes=" + seekOffset + "-");
			connection.connect();

			Log.e("BD", getClass().getName() + " : initConnect : mediaUrl = " + mediaUrl);

			inputStream = connection.getInputStream();
			if (inputStream == null) {
				Log.e(getClass().getName(), "Unable to get inputstream for mediaUrl:" + mediaUrl);
				Log.e(getClass().getSimpleName(), "initConnect 被执行了");
				if (retryCount++ < 5) {
					return openConnection();
				} else {
					retryCount = 0;
				}
			}

			// Named by fileId, the file being filled; the other file may be playing at the same
			// time.
			cacheFile = new File(context.getCacheDir(), "MediaFile" + fileId + ".dat");
			// 如果文件存在当前目录下则删除该文件
			synchronized (lock) {
				if (cacheFile.exists()) {
					if (cacheFile.delete()) {
						Log.e(getClass().getSimpleName(), "MediaFile" + fileId + ".dat已被删除！");
					} else {
						cacheFile.delete();
						Log.e(getClass().getSimpleName(), "MediaFile" + fileId + ".dat没有被删除！");
					}
				}
			}
			cacheStream = new FileOutputStream(cacheFile);
			return true;
		} catch (FileNotFoundException e) {
			// HttpURLConnection raises this for a missing resource, and FileOutputStream raises it
			// when the cache file cannot be opened; both end the stream.
			Log.e("myError", "StreamMediaPlayer initConnect FileNotFoundException");
			streamEnded = true;
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("myError", "StreamMediaPlayer initConnect Exception");
			Log.e(getClass().getSimpleName(), "Exception : initConnect 被执行了");
			// Retries by calling itself while retryCount is below 5; after that the counter
			// returns to 0 and false is returned, so needConnect stays set and the worker tries
			// again next tick.
			if (retryCount++ < 5) {
				return openConnection();
			} else {
				retryCount = 0;
			}
			e.printStackTrace();
		}

		return false;
	}

	public final PlayState getPlayState() {
		return playState;
	}

	/**
	 * The player's one worker thread, started by its first play, idles until message 3 sets active
	 * to true. By then the URL, offset and cache files below are in place.
	 */
	public final void play(Context context, String url, long pos, boolean directConnect) {
		playState = PlayState.PLAYING;
		Log.e("BD", "StreamMediaPlayer : playMedia : pos =" + pos + " mediaUrl =" + url);
		this.directConnect = directConnect;
		localPlayback = false;
		// Keeps the worker idle while the fields below are reset; message 3 turns it back on.
		active = false;
		if (!running) {
			running = true;
			new Thread(this).start();
		}

		cachedBytes = 0;
		this.context = context;
		mediaUrl = encodeUrl(url);
		seekOffset = pos;

		// The previous segment's connection and playback must stop before the cache files they use
		// are deleted.
		closeConnection();
		// 如果媒体播放器正在播放则将其暂停，然后停止
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}

		// 删除所有的临时媒体文件
		this.context.getCacheDir().delete();
		File f1 = new File(this.context.getCacheDir(), "MediaFile0.dat");
		if (f1.exists())
			f1.delete();
		File f2 = new File(this.context.getCacheDir(), "MediaFile1.dat");
		if (f2.exists())
			f2.delete();

		// Handled later on the handler's thread, so the counter reset in PlayerHandler happens
		// after play() returns.
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	public final void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/* 释放资源 */
	public final void stop() {
		closeConnection();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.stop();
		}
		// After release() this MediaPlayer cannot be reused; clearing instance makes getInstance()
		// build a new one.
		mediaPlayer.release();
		running = false;
		active = false;
		playState = null;
		instance = null;
	}

	/* 暂停 */
	public final void pause() {
		try {
			// MediaPlayer errors in a wrong state are caught, and playState changes only when the
			// call succeeds.
			mediaPlayer.pause();
			playState = PlayState.PAUSE;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 继续 */
	public final void resume() {
		try {
			mediaPlayer.start();
			playState = PlayState.PLAYING;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 判断是否播放 */
	public final boolean isPlaying() {
		try {
			return mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/* 获取BufferedSeconds */
	public final int getBufferedSeconds() {
		// Seconds downloaded from the start of the stream, with each part truncated on its own:
		// seekOffset 40000 and cachedBytes 10000 give 20 + 5 = 25.
		return localPlayback ? 1 : (int) (seekOffset * 8 / 16000 + cachedBytes * 8 / 16000);
	}

	/* 获取位置 */
	public final int getPosition() {
		// Once the first file plays, adds whole seconds of the current file to whole seconds
		// already played: 7500 ms in with playedDuration 30000 gives 7 + 30 = 37; otherwise 0.
		return localPlayback ? mediaPlayer.getCurrentPosition() / 1000 : active
				&& !startPending ? (int) (mediaPlayer.getCurrentPosition() / 1000 + playedDuration
				/ 1000) : 0;
	}

	/*播放完毕事件*/
	@Override
	public final void onCompletion(MediaPlayer mp) {
		Log.e("BD", "onCompletion : m_nFileId = " + fileId + "的另一个文件播放完了");
		// The worker reads this flag to start the next file.
		completed = true;
		if (localPlayback) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}

		// fileId -1 with streamEnded means the last file just ended, so the worker is stopped and
		// message 2 makes the handler call the listener.
		if (streamEnded && fileId == -1) {
			active = false;
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	/*获取网络流事件*/
	@Override
	public final void run() {
		while (running) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// The whole tick runs under lock; each continue releases it and waits for the next
			// tick.
			synchronized (lock) {
				if (!active)
					continue;
				// Connect to stream
				if (needConnect) {
					if (openConnection()) {
						needConnect = false;
					} else {
						// If reconnecting fails after the stream has ended, the file already
						// cached is handed on as the last segment.
						if (streamEnded && !switchPending) {
							closeConnection();
							switchPending = true;
						}
					}
				}
				// Fetch data
				if (!streamEnded) {
					try {
						if (inputStream != null) {
							int bytes = inputStream.read(buffer);
							if (bytes <= 0) {
								streamEnded = true;
							} else {
								AppConfig.responseBytes += bytes;
								cacheStream.write(buffer, 0, bytes);
								cachedBytes = bytes + cachedBytes;
								// 20000 cached bytes give 160000 bits / 16000 = 10 seconds, the
								// threshold for starting the first file.
								cachedSeconds = cachedBytes * 8 / 16000;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// the stream broke: fetch this segment again from its start
						closeConnection();
						needConnect = true;
						cachedBytes = 0;
						cachedSeconds = 0;
					}
				}

				// Start first file playback
				if (startPending && cachedSeconds >= 10) {
					startPending = false;
					try {
						startMediaPlayer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					seekOffset += cachedBytes;
					cachedBytes = 0;
					cachedSeconds = 0;
					completed = false;
					closeConnection();
					needConnect = true;
					continue;
				} else if (startPending && !completed && streamEnded && cachedSeconds < 10) {
					startPending = false;
					try {
						startMediaPlayer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					seekOffset += cachedBytes;
					cachedBytes = 0;
					cachedSeconds = 0;
					completed = false;
					fileId = -1;
					closeConnection();
					continue;
				}

				// When cached enough data, switch buffer and continue
				// (Background preBuffer)
				if (!switchPending && streamEnded && cachedSeconds < 50 && cachedSeconds > 10) {
					seekOffset += cachedBytes;
					cachedBytes = 0;
					cachedSeconds = 0;
					closeConnection();
					switchPending = true;
					continue;
				} else if (!switchPending && !streamEnded && !startPending && cachedSeconds >= 50) {
					seekOffset += cachedBytes;
					cachedBytes = 0;
					cachedSeconds = 0;
					closeConnection();
					switchPending = true;
					continue;
				}

				// Stream ended in  switching condition
				else if (streamEnded && !switchPending) {
					closeConnection();
					switchPending = true;
					continue;
				}

				// When the playing file has finished and the next one is ready, it is played, and
				// the following fileId or -1 is chosen.
				if (completed && switchPending) {
					completed = false;
					// Start mediaplayer
					try {
						Log.e("BD", getClass().getSimpleName() + " : startPlayer ");
						playState = PlayState.PLAYING;
						File playFile = new File(context.getCacheDir(), "MediaFile" + fileId
								+ ".dat");
						Log.e("BD", getClass().getSimpleName()
								+ " : startPlayer : playFile = " + playFile.getPath());
						// getDuration() is read before reset(), which discards it.
						playedDuration += mediaPlayer.getDuration();
						mediaPlayer.reset();// 重置为初始状态
						mediaPlayer.setOnCompletionListener(this);
						try {
							FileInputStream in = new FileInputStream(playFile);
							Log.e(getClass().getSimpleName(), "现在播放的是 MediaFile" + fileId + ".dat");
							mediaPlayer.setDataSource(in.getFD());
							in.close();

							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (FileNotFoundException e) {
							Log.e(getClass().getSimpleName(), "找不到"+fileId+".dat 文件");
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						// fileId 1 plays MediaFile1 and becomes 0; after the last segment it
						// becomes -1.
						if (streamEnded)
							fileId = -1;
						else if (++fileId > 1)
							fileId = 0;

						// Retry to get next segment
						if (!streamEnded) {
							needConnect = true;
							switchPending = false;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

}
