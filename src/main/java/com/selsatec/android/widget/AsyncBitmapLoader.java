/*
 * Loads bitmaps from three tiers, all keyed by file name: an in-memory map, a file in the save
 * directory, and a download through HttpFileDownloadHelper. Loading and decoding run on a shared
 * three-thread pool, and the callback always runs on the main thread. The memCache lock also
 * guards the url-to-file-name map, which lets clearCache accept either key.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.selsatec.android.HttpFileDownloadHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载器：先查内存缓存，再查本地文件缓存（保存目录+文件名），都没有时从URL下载到本地，
 * 解码后放入内存缓存并在主线程回调。
 */
public class AsyncBitmapLoader
{
	private final static String TAG = AsyncBitmapLoader.class.getSimpleName();
	/**
	 * The pool is static, so every loader instance shares the same three worker threads.
	 */
	private final static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/** 本地文件缓存目录（以"/"结尾） */
	private final String savedDirHasSlash;
	/** 解码时的最大边长（像素），<=0表示不限制 */
	private final int maxSize;
	private final Map<String, Bitmap> memCache = new HashMap<String, Bitmap>();
	private final Map<String, String> urlToFileName = new HashMap<String, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AsyncBitmapLoader(String savedDirHasSlash)
	{
		this(savedDirHasSlash, 0);
	}

	public AsyncBitmapLoader(String savedDirHasSlash, int maxSize)
	{
		this.savedDirHasSlash = savedDirHasSlash;
		this.maxSize = maxSize;
	}

	public Bitmap loadBitmap(ImageView imageView, String url, String fileName, ImageCallBack callBack)
	{
		return loadBitmap(imageView, url, fileName, callBack, maxSize, maxSize);
	}

	/**
	 * 加载图片。
	 *
	 * @return 内存缓存中已有时直接返回该图片，否则返回null并在加载完成后回调callBack
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final String fileName
			, final ImageCallBack callBack, final int reqWidth, final int reqHeight)
	{
		synchronized (memCache)
		{
			// The url is recorded so that clearCache can later be called with the url instead of
			// the file name.
			if(url != null)
				urlToFileName.put(url, fileName);
			Bitmap cached = memCache.get(fileName);
			// A recycled bitmap counts as a miss and is loaded again.
			if(cached != null && !cached.isRecycled())
				return cached;
		}
		EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bmp = null;
				try
				{
					File f = new File(savedDirHasSlash + fileName);
					// The downloaded file is named from the URL's file_name parameter or last path
					// segment, which may differ from fileName. The returned path is used directly,
					// so this load still decodes the right file.
					if(!f.exists() && url != null)
						f = new File(HttpFileDownloadHelper.download(url, savedDirHasSlash, null));
					if(f.exists())
						bmp = decode(f.getAbsolutePath(), reqWidth, reqHeight);
				}
				catch (Exception e)
				{
					Log.w(TAG, "图片加载失败：" + url + "（" + fileName + "）：" + e.getMessage());
				}
				final Bitmap result = bmp;
				// Failed loads are not cached, so the next call for the same name tries again.
				if(result != null)
				{
					synchronized (memCache)
					{
						memCache.put(fileName, result);
					}
				}
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A null callback skips only the notification; a successful bitmap is
						// already cached.
						if(callBack == null)
							return;
						if(result != null)
							callBack.imageLoad(imageView, result);
						else
							callBack.imageLoadFaild(imageView);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Sampling applies only when both bounds are positive; otherwise the image is decoded at
		// full size. The loop matches computeSampleSize2, so 4000x3000 with 1000x1000 also gives
		// 4.
		if(reqWidth > 0 && reqHeight > 0)
		{
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while(opts.outWidth / (sample * 2) >= reqWidth || opts.outHeight / (sample * 2) >= reqHeight)
				sample *= 2;
			// A fresh Options object drops inJustDecodeBounds, so the second decodeFile call
			// returns pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 清除指定图片（以URL或文件名标识）的内存缓存和本地文件缓存，下次加载时将重新下载。
	 */
	public void clearCache(String urlOrFileName)
	{
		synchronized (memCache)
		{
			// A url mapping is consumed on first use. A key not found among the urls is treated as
			// a file name.
			String fileName = urlToFileName.containsKey(urlOrFileName) ? urlToFileName.remove(urlOrFileName) : urlOrFileName;
			if(fileName != null)
			{
				memCache.remove(fileName);
				// Deleting the cached file forces the next load for this name to download it
				// again.
				new File(savedDirHasSlash + fileName).delete();
			}
		}
	}

	/**
	 * 异步加载完成的回调（在主线程执行）。
	 */
	public interface ImageCallBack
	{
		void imageLoad(ImageView imageView, Bitmap bitmap);

		/**
		 * The default does nothing, so implementers only need to handle success.
		 */
		default void imageLoadFaild(ImageView imageView)
		{
		}
	}
}
