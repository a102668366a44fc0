/*
 * Stateless helpers for the soft keyboard, the clipboard, the system browser, time text and video
 * thumbnails. No call depends on another.
 */
package com.selsatec.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 框架通用工具方法。
 */
public class ToolKits
{
	/**
	 * 隐藏输入法软键盘。
	 */
	public static void hideInputMethod(Activity activity, View view)
	{
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 把秒数格式化为"mm:ss"。
	 */
	public static String durationFormatToString(long seconds)
	{
		// Minutes are not wrapped into hours, so 3725 seconds gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 复制文本到系统剪贴板。
	 */
	public static void copyTextToClipborad(Context context, String text)
	{
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		if(cm != null)
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * 用系统浏览器打开网址。
	 */
	public static void openWithSystemBrowsers(Context context, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if(!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 取视频文件的首帧图片，失败时返回null。
	 */
	public static Bitmap getFirstFrameForVideo(String videoFilePath)
	{
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try
		{
			r.setDataSource(videoFilePath);
			// Time 0 with the default option picks a sync frame at or near the start of the video.
			return r.getFrameAtTime(0);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			// release runs on both the success and failure paths. Its own errors are swallowed so
			// they cannot replace the return value.
			try { r.release(); } catch (Exception e) { }
		}
	}
}
