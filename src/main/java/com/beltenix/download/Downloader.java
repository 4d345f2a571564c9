/*
 * Downloads one APK from an entry's URL into a file under its save path, splitting the byte range
 * into segments that worker threads fetch. The constructor probes the server: it reads the content
 * length, then asks again with a Range header to learn whether partial responses are supported,
 * and it either reuses segment records from the store or creates and saves new ones. startThreads
 * launches one worker per segment. Workers report back through the DownloadObserver methods, which
 * add up progress and, when the last worker ends, check the file and post a finish or fail
 * message. Results reach the UI only as messages on the given handler.
 */
package com.beltenix.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beltenix.adlib_android.AdDatabase;
import com.beltenix.adlib_android.AdNetworkClient;
import com.beltenix.adlib_android.HexUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class Downloader
			implements DownloadObserver{
	/**
	 * Workers keyed by segment thread id; an entry is removed as each worker finishes or fails.
	 */
	private HashMap threads;
	private int percent;
	private String url;
	private String savePath;
	private int threadCount;
	private String pkgName;
	private int fileSize;
	/**
	 * Bytes received so far, including amounts restored from saved segments in startThreads.
	 */
	private Integer downloaded;
	private List segments;
	private boolean resumable;
	private AdDatabase store;
	private Context context;
	private Handler handler;
	private String fileName;
	
	public Downloader() {}
	
	/**
	 * 获取文件大小，用 Range 请求检查服务器是否支持断点下载（返回206），
	 * 然后从数据库读取或新建下载分段
	 * @param cxt  Context
	 * @param ad  AdEntry
	 * @param uiHandler  Handler
	 * @param adDatabase  AdDatabase
	 */
	public Downloader(Context cxt, AdEntry ad, Handler uiHandler, AdDatabase adDatabase) {
		threads = new HashMap();
		percent = 0;
		url = "";
		savePath = "";
		threadCount = 1;
		pkgName = "";
		fileSize = -1;
		downloaded = 0;
		segments = new ArrayList();
		resumable = false;
		store = null;
		context = null;
		context = cxt;
		url = ad.url;
		savePath = ad.savePath;
		handler = uiHandler;
		store = adDatabase;
		// With one thread, splitSegments makes a single segment that covers the whole file.
		threadCount = 1;
		pkgName = ad.packageName;
		HttpURLConnection conn = null;
		
		try {
			URL realUrl = new URL(url);
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", AdNetworkClient.getUserAgent());
			HttpURLConnection.setFollowRedirects(true);
			conn.setReadTimeout(30 * 1000);
			// Without a saved file name, a random UUID followed by ".apk" is used and appended to
			// the directory.
			fileName = ad.saveFileName != null ? ad.saveFileName : UUID.randomUUID()+".apk";
			savePath += File.separator + fileName;
			fileSize = conn.getContentLength();
			int responseCode = conn.getResponseCode();
				
			// An HTTP error status posts the error message and leaves segments empty; the finally
			// block still closes the connection.
			if(responseCode >= 400) {
				sendErrorMessage();
				return;
			}
			
			// When the length is unknown, no range probe is made, so resumable stays false.
			if (fileSize <= 0) {
				/**如果未从网络连接中获取下载文件大小，则设定一个值*/
				fileSize = 5000000;
			} else {
				if (conn != null) {
					conn.disconnect();
				}
					
				/**设置断点续传参数，重新连接*/
				conn = (HttpURLConnection) realUrl.openConnection();
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-Agent", AdNetworkClient.getUserAgent());
				conn.setReadTimeout(30 * 1000);
				// Asks for byte 1 onward: a 206 reply means ranges are honoured and a 200 means
				// the full body is sent; any other status leaves resumable false.
				conn.setRequestProperty("Range", "bytes=1-");
				int serverResponseCode = conn.getResponseCode(); 
			
				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					resumable = false;
				} else if (serverResponseCode == HttpURLConnection.HTTP_PARTIAL) {
					resumable = true;
				}
					
			}
			
			// Saved records are dropped when the server can't resume, so the file starts again
			// from zero.
			if (!store.isDownloadInfoAbsent(url) && !resumable) {
				store.deleteDownloadInfo(url);
			}
			
			// Saved segments are reused only when a record exists and the server can resume;
			// otherwise new segments are split and saved, and the file name is stored against the
			// URL.
			if (!store.isDownloadInfoAbsent(url) && (store.isDownloadInfoAbsent(url) || resumable)) {					
				segments = store.getDownloadInfos(url);
			} else {
				splitSegments();
				store.saveDownloadInfos(segments);
				store.updateSaveFileName(url, fileName);
			}
			// Both branches then read the segments back from the store.
			segments = store.getDownloadInfos(url);	
		} catch (Exception e) {
			// Any exception during the probe posts the error message.
			sendErrorMessage();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * DES 加密，密文经 HexUtil 编码
	 */
	public static String encrypt(String data, DESKeySpec keySpec) {
		// Returns null instead of throwing on any failure; the text is converted with the
		// platform's default charset.
		String result;
		try {
			byte[] bytes = data.getBytes();
			SecureRandom random = new SecureRandom();
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, random);
			result = HexUtil.toHexString(cipher.doFinal(bytes));
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * 经 HexUtil 解码后 DES 解密
	 */
	public static String decrypt(String data, DESKeySpec keySpec) {
		// Returns null instead of throwing on any failure, and decodes the plaintext with the
		// platform's default charset.
		String result;
		try {
			byte[] bytes = HexUtil.fromHexString(data.getBytes());
			SecureRandom random = new SecureRandom();
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key, random);
			byte[] plain = cipher.doFinal(bytes);
			result = new String(plain);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * DESKeySpec uses the first 8 bytes of the key's default-charset encoding and throws
	 * InvalidKeyException if there are fewer than 8.
	 */
	public static DESKeySpec createKeySpec(String key) throws InvalidKeyException {
		return new DESKeySpec(key.getBytes());
	}

	/**
	 * 拆分下载段
	 */
	private void splitSegments() {
		// Uses integer division, and the last segment takes the remainder: fileSize 1000 with 3
		// threads gives 0–332, 333–665 and 666–999.
		int blockSize = fileSize / threadCount;
		for (int threadId = 0; threadId < threadCount; threadId++) {
			AdEntry ad = new AdEntry();
			ad.url = url;
			int startPos = threadId * blockSize;
			int endPos = threadId == threadCount - 1 ? fileSize - 1 : (threadId + 1) * blockSize - 1;
			ad.startPos = startPos;
			ad.endPos = endPos;
			ad.downloadedSize = 0;
			ad.threadId = threadId;
			segments.add(ad);
		}
	}
	
	private boolean verifyFile() {
		// The download counts as valid only if a package name can be read from the saved file;
		// then its segment records are deleted and the name is stored.
		String packageName = AdConfig.getApkPackageName(context, savePath);
		if (packageName == null) {
			return false;
		}
		try {
			store.deleteDownloadInfosFor(url);
			store.updatePackageName(url, packageName);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Posted when the probe fails; the handler shows a toast, tells the installer and removes the
	 * notification.
	 */
	private void sendErrorMessage() {
		if (handler != null) {
			Message message = new Message();
			message.what = 1110004;
			Bundle bundle = new Bundle();
			bundle.putString("PKG", pkgName);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Posted when workers or verification fail; the handler's cancelTask resets the store status
	 * and removes the notification.
	 */
	private void sendFailMessage() {
		if (handler != null) {
		Message message = new Message();
		message.what = 1110003;
		Bundle bundle = new Bundle();
		bundle.putString("PKG", pkgName);
		message.setData(bundle);
		handler.sendMessage(message);
		}
	}
	
	public final String getFileName() {
		return fileName;
	}
	
	@Override
	public final void addProgress(int read) {
		int progress ;
		 synchronized (downloaded) {
			downloaded += read;
			// A long product keeps the multiplication from overflowing an int: 2,500,000 of
			// 5,000,000 bytes gives 50.
			progress = (int) (downloaded * 100L / fileSize); 
		}
		
		 // A message goes out only when the whole-number percent changes and stays at or below 95;
		 // completion is signalled by onThreadFinished instead.
		 if (progress != percent) {
			 percent = progress;
			if (percent <= 95) { 
			 if (handler != null) {
				Message message = new Message();
				message.what = 1110001;
				Bundle bundle = new Bundle();
				bundle.putString("PKG", pkgName);
				bundle.putInt("PCT", percent);
				message.setData(bundle);
				handler.sendMessage(message);
			}
			}
		 }
		
	}

	@Override
	public final void onThreadFinished(String thread) {
		synchronized(threads) {
			threads.remove(Integer.valueOf(thread));
			// Only the last worker to end verifies the file and posts the finish or fail message.
			if (threads.size() == 0){
				if (verifyFile()) {
					if (handler != null) {
						Message message = new Message();
						message.what = 1110002;
						Bundle bundle = new Bundle();
						bundle.putString("PKG", pkgName);
						message.setData(bundle);
						handler.sendMessage(message);
					}
				} else {
					sendFailMessage();
				}
			}
		}
	}
	
	@Override
	public final void addDownloadAmount(String downLoadUrl, int index,
			int amount) {
		// Saves a worker's progress for each URL and segment index in the store.
		store.addDownloadAmount(downLoadUrl, index, amount);		
	}
	
	@Override
	public final void onThreadFailed(String thread) {
		synchronized(threads) {
			threads.remove(Integer.valueOf(thread));
			// A failed worker posts the fail message only if no workers remain.
			if (threads.size() == 0) {
				sendFailMessage();
			}
		}
	}
	
	/**
	 * 下载文件，线程开始数据下载
	 */
	public final void startThreads() {
		try 
		{
			for (Iterator it = segments.iterator(); it.hasNext();) {
				AdEntry segment = (AdEntry)it.next();
				// Adds the bytes already stored for each segment, so the percentage continues from
				// the resumed point.
				downloaded += segment.amount;
				threads.put(segment.threadId,new SegmentThread(segment , savePath, url, this, resumable));
			}
			
			for (Iterator it = threads.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = 	(Map.Entry) it.next();
				// Each worker is started as a Thread at priority 2, below the normal priority of
				// 5.
				Thread thread =(Thread)entry.getValue();
				thread.setPriority(2);//设置线程优先级
				thread.start();//开始线程执行
			}
		} catch(Exception e) {
			sendFailMessage();
		}
	}

}
