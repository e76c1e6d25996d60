// Stand-in for afinal's FinalBitmap: loads an image URL into an ImageView on a worker thread,
// with loading/fail images and a memory cache (there is no disk cache: its settings do nothing).
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
	private static FinalBitmap instance;
	private final Context context;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
	private final Map<ImageView, String> loading = new WeakHashMap<ImageView, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int loadingImage, failImage;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static synchronized FinalBitmap create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new FinalBitmap(app);
		return instance;
	}

	/** 没有磁盘缓存，回收与磁盘设置不起作用 */
	public void configRecycleImmediately(boolean b) {
	}

	/** 内存缓存的图片张数 */
	public void configMemoryCacheSize(int size) {
		// Android's LruCache counts entries unless sizeOf is overridden, so this size is a number
		// of bitmaps, while afinal takes this size in bytes.
		cache.resize(size);
	}

	public void configDiskCachePath(String path) {
	}

	public void configDiskCacheSize(int size) {
	}

	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configLoadfailImage(int resId) {
		failImage = resId;
	}

	public void display(final ImageView view, final String url) {
		Bitmap bm = cache.get(url);
		if (bm != null) {
			loading.remove(view);
			view.setImageBitmap(bm);
			return;
		}
		loading.put(view, url);
		view.setImageResource(loadingImage);
		final int fail = failImage;
		new Thread(() -> {
			Bitmap b = null;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				if (c.getResponseCode() == 200) {
					InputStream in = c.getInputStream();
					b = BitmapFactory.decodeStream(in);
					in.close();
				}
				c.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Bitmap r = b;
			handler.post(() -> {
				if (r != null)
					cache.put(url, r);
				// 只在该 ImageView 仍在等这个地址时设置
				if (!url.equals(loading.get(view)))
					return;
				loading.remove(view);
				if (r != null)
					view.setImageBitmap(r);
				else
					view.setImageResource(fail);
			});
		}).start();
	}

	public void clearCache(String url) {
		cache.remove(url);
	}

	public void clearCache() {
		cache.evictAll();
	}
}
