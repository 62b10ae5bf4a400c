/*
 * Loads remote pictures into ImageViews. show first records which URL a view wants. It then checks
 * the memory cache, then the disk file, and if both miss it queues fetch on a three-thread pool. A
 * finished download is cached and posted to the main thread. There it is applied only if the view
 * still wants that URL. All caches and the pool are static, so every wrapper class shares them.
 */
package com.evnedor.tmip.photoutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads remote images into ImageViews. A picture is kept in memory and saved under
 * EXT/D5MT_Photo_Cache; a cached picture is shown at once, others are fetched in the background.
 * DisplayImages paints the view's background.
 */
public class RemoteImgGetAndSave {

	public static final String CACHE_FOLDER = "/D5MT_Photo_Cache";

	/**
	 * sizeOf counts bytes, so the cache holds about 4 MiB (4*1024*1024) of pixels. A bitmap larger
	 * than that is evicted as soon as it is put.
	 */
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * At most three downloads run at once. Further ones wait in the pool's queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * The weak keys let views that have been discarded drop out of the map. The synchronized
	 * wrapper guards its use from several threads.
	 */
	private static final Map<ImageView, String> wanted = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Bound to the main looper, so posted results touch views on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Context context;

	public RemoteImgGetAndSave(Context context) {
		this.context = context;
	}

	/**
	 * Passes true, so the picture becomes the view's background rather than its image.
	 */
	public void DisplayImages(String url, ImageView iv) {
		show(context, url, iv, true);
	}

	/** Shows url on iv, as its background or as its image. */
	static void show(final Context context, final String url, final ImageView iv,
			final boolean background) {
		// This is recorded before any lookup, so a download for an earlier URL on the same view is
		// later ignored.
		wanted.put(iv, url);
		Bitmap bm = memory.get(url);
		if (bm == null) {
			File file = cacheFile(url);
			if (file.exists()) {
				// The disk file is decoded on the calling thread. A decodable file is also put in
				// the memory cache.
				bm = BitmapFactory.decodeFile(file.getPath());
				if (bm != null)
					memory.put(url, bm);
			}
		}
		// A hit from memory or disk is shown at once, and no download starts.
		if (bm != null) {
			set(context, iv, bm, background);
			return;
		}
		// A failed fetch returns null. Then nothing is cached and the view keeps what it already
		// shows.
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap fetched = fetch(url);
				if (fetched == null)
					return;
				// The result is cached before the check on the view, so other views that want the
				// same URL hit memory.
				memory.put(url, fetched);
				handler.post(new Runnable() {
					public void run() {
						// Suppose the view was recycled from URL A to URL B. A's result then finds
						// B here and is dropped.
						if (url.equals(wanted.get(iv)))
							set(context, iv, fetched, background);
					}
				});
			}
		});
	}

	private static void set(Context context, ImageView iv, Bitmap bm, boolean background) {
		if (background)
			iv.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bm));
		else
			iv.setImageBitmap(bm);
	}

	/**
	 * Maps a URL to a file named by the hex form of its hashCode, plus ".img", in the cache
	 * folder.
	 */
	static File cacheFile(String url) {
		return new File(Environment.getExternalStorageDirectory() + CACHE_FOLDER,
				Integer.toHexString(url.hashCode()) + ".img");
	}

	/** Downloads url, saves it in the cache folder and decodes it; null on failure. */
	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 yields null, and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The whole body is buffered, so the same bytes can be both decoded and saved.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			byte[] data = out.toByteArray();
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only decodable data is saved, so the disk cache holds only files that BitmapFactory
			// can read.
			if (bm != null) {
				File file = cacheFile(url);
				// This creates the cache folder on the first save.
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			}
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
