/*
 * Static helpers for the app's screens: click throttling, hiding the keyboard, dp-to-pixel
 * conversion, time formatting, MD5 hashing, round bitmaps, toasts, a shake animation, input
 * filters, e-mail checks, file deletion and saving media through MediaStore. The methods are
 * independent of each other except for a few internal calls: the hash methods share toHex, toRound
 * feeds getRoundedCornerBitmap, and one toast overload resolves a resource before calling the
 * other. The only mutable shared state is lastClickTime, which every isFastClick caller reads and
 * overwrites. Helpers that need a Context expect a non-null one and do not check for it.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovan.rainbowchat.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 应用通用工具方法。
 */
public class ToolKits
{
	private static final String TAG = ToolKits.class.getSimpleName();
	/** 两次点击的最小间隔（毫秒） */
	private static final long FAST_CLICK_INTERVAL = 800;
	/**
	 * Shared by every isFastClick caller, so a tap on one view can block a tap on another within
	 * the interval.
	 */
	private static long lastClickTime = 0;

	/** 设置点击监听：间隔过短的重复点击被忽略。 */
	public static void fastClickChecked(View v, final View.OnClickListener l)
	{
		if(v == null)
			return;
		v.setOnClickListener(new View.OnClickListener()
		{
			// Each wrapped listener keeps its own time, unlike isFastClick, so views are throttled
			// independently; starting at 0 lets the first tap through.
			private long last = 0;

			@Override
			public void onClick(View view)
			{
				long now = SystemClock.elapsedRealtime();
				// elapsedRealtime is monotonic, so changing the wall clock cannot block or release
				// taps; a tap 500 ms after the last accepted one is dropped and does not reset
				// last.
				if(now - last < FAST_CLICK_INTERVAL)
					return;
				last = now;
				if(l != null)
					l.onClick(view);
			}
		});
	}

	/** 距上次调用已达间隔时返回true（调用者在true时才执行点击动作）。 */
	public static boolean isFastClick()
	{
		long now = SystemClock.elapsedRealtime();
		boolean allowed = now - lastClickTime >= FAST_CLICK_INTERVAL;
		// Updated on every call, allowed or not, so taps repeated every 500 ms keep returning
		// false until an 800 ms gap occurs.
		lastClickTime = now;
		return allowed;
	}

	public static void hideInputMethod(Activity activity, View v)
	{
		if(activity == null || v == null)
			return;
		// The keyboard is hidden through the window token of v, so v must be attached to a window.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static int dip2px(Context context, float dpValue)
	{
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 5 dp at
		// density 1.5 gives 7.5 + 0.5 = 8, where plain truncation would give 7.
		return (int)(dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static long getTimeStamp()
	{
		return System.currentTimeMillis();
	}

	public static long getcurrentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	/** 当前时间，SQLite datetime可用的格式"yyyy-MM-dd HH:mm:ss"。 */
	public static String getDate()
	{
		// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe; Locale.US keeps ASCII digits, and the device's default time zone is used.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** 把毫秒时间戳格式化为"yyyy-MM-dd HH:mm:ss"。 */
	public static String getCurrentTime(long timeMillis)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
	}

	/** 本地用户信息丢失等无法继续时的提示。 */
	public static void fetalErrorAlert(final Context context)
	{
		Log.e(TAG, "本地用户信息不存在，请重新登录！");
		// The Toast is posted to the main looper, so this may be called from a background thread;
		// with a null context only the log line is written.
		if(context != null)
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, R.string.general_faild, Toast.LENGTH_LONG).show();
				}
			});
	}

	public static String MD5(String s)
	{
		try
		{
			// Hashes the UTF-8 bytes; a null s throws inside the try and leaves wrapped in a
			// RuntimeException, like a missing algorithm.
			return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** 文件内容的MD5（小写十六进制），出错时返回null。 */
	public static String getFileMD5(String filePath)
	{
		try(InputStream in = new FileInputStream(filePath))
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of file, which stops the loop; the file is hashed in 8 KB
			// chunks, so its size does not bound memory use.
			while((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
			return toHex(md.digest());
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return null;
		}
	}

	private static String toHex(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for(byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** 给TextView左侧设置图标。 */
	public static void setDrawLeft(Context context, int drawableResId, TextView v)
	{
		Drawable d = context.getResources().getDrawable(drawableResId);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon has no size.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		v.setCompoundDrawables(d, null, null, null);
	}

	/** 把图片裁成圆形。 */
	public static Bitmap toRound(Context context, Bitmap bitmap)
	{
		// Crops the top-left square, not the centre: a 300x200 bitmap gives a 200x200 square with
		// radius 100, which makes the rounded rectangle a full circle.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return getRoundedCornerBitmap(Bitmap.createBitmap(bitmap, 0, 0, size, size), size / 2f);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx)
	{
		// ARGB_8888 gives the output an alpha channel, so pixels outside the rounded rectangle
		// stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the anti-aliased mask drawn just before is
		// opaque, so the mask must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static void showCommonTosat(Context context, boolean ok, int msgResId, int duration)
	{
		showCommonTosat(context, ok, context.getString(msgResId), duration);
	}

	public static void showCommonTosat(Context context, boolean ok, String msg, int duration)
	{
		// A duration of 0 gives a short toast, and any other value gives a long one; the ok flag
		// does not change the toast.
		Toast.makeText(context, msg, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	/** 左右晃动的动画，counts为晃动次数。 */
	public static Animation shakeAnimation(int counts)
	{
		// Moves up to 10 px along x; CycleInterpolator follows a sine wave, so the view swings
		// between -10 and +10 px counts times within the 1000 ms.
		Animation a = new TranslateAnimation(0, 10, 0, 0);
		a.setInterpolator(new CycleInterpolator(counts));
		a.setDuration(1000);
		return a;
	}

	/** 禁止在输入框中输入空格。 */
	public static void setEditTextInhibitInputSpace(EditText editText)
	{
		// Returning null keeps the inserted text as typed, and returning the stripped copy
		// replaces it, so pasting "a b" inserts "ab"; setFilters replaces every filter the field
		// had before.
		editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> source.toString().contains(" ") ? source.toString().replace(" ", "") : null});
	}

	public static boolean isEmail(String s)
	{
		// Requires at least one ".label" after the host, so a host without a dot fails; \w matches
		// only ASCII letters, digits and underscore.
		return s != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
	}

	public static int getVersionCode(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// 0 means the package info could not be read.
			return 0;
		}
	}

	public static boolean deleteSingleFile(String filePath)
	{
		File f = filePath == null ? null : new File(filePath);
		// Returns false for a null path, a missing path, a directory, or a failed delete.
		return f != null && f.isFile() && f.delete();
	}

	/** 把图片保存到系统相册。 */
	public static boolean saveBitmap(Context context, Bitmap bitmap)
	{
		ContentValues v = new ContentValues();
		// The current millisecond time in the display name gives each save its own file name; PNG
		// is lossless, so the quality of 100 has no effect.
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".png");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		try
		{
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			try(OutputStream out = context.getContentResolver().openOutputStream(uri))
			{
				boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				// A toast is shown for both outcomes, and the same result is returned.
				Toast.makeText(context, ok ? R.string.general_save_success : R.string.general_faild, Toast.LENGTH_SHORT).show();
				return ok;
			}
		}
		catch (Exception e)
		{
			// Any failure, from inserting the row through writing, is logged, shown as the failure
			// toast and returned as false.
			Log.w(TAG, e);
			Toast.makeText(context, R.string.general_faild, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/** 把视频文件复制到系统相册。 */
	public static boolean saveVideoToAlbum(Context context, String videoPath)
	{
		File f = new File(videoPath);
		ContentValues v = new ContentValues();
		// The album entry keeps the source file name, and its MIME type is always video/mp4,
		// whatever the file holds.
		v.put(MediaStore.Video.Media.DISPLAY_NAME, f.getName());
		v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// The source is opened before the MediaStore row is inserted, so a missing file fails
		// before any album entry is created.
		try(InputStream in = new FileInputStream(f))
		{
			Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
			try(OutputStream out = context.getContentResolver().openOutputStream(uri))
			{
				byte[] buf = new byte[8192];
				int n;
				while((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			}
			// true once every byte has been copied; unlike saveBitmap, no toast is shown, so the
			// caller reports the result.
			return true;
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return false;
		}
	}
}
