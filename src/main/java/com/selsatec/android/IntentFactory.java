/*
 * Builds the Intents that open the image viewer and the short video player, and reads the video
 * player's extras back. The extra keys are string literals, so the screens that read them must use
 * the same names. createImageViewActivityIntent is the base, and the file, URL and path-list
 * variants add keys on top of it. The two video builders share one private method, and
 * parseShortVideoPlayerActivityIntent returns those extras in a fixed order.
 */
package com.selsatec.android;

import android.content.Context;
import android.content.Intent;

import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.selsatec.android.shortvideo.ShortVideoPlayerActivity;
import com.selsatec.android.widget.ImageViewActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 框架界面（图片查看、短视频播放）的Intent创建与解析。
 */
public class IntentFactory
{
	/**
	 * 打开图片查看类界面。
	 *
	 * @param imageDataType 图片来源类型，见{@link ImageViewActivity}中的常量
	 * @param imageDataSrc 图片来源（文件路径、Uri或URL）
	 * @param activityClass ImageViewActivity或其子类
	 * @param maxWidth 图片解码的最大宽度，-1表示默认
	 * @param maxHeight 图片解码的最大高度，-1表示默认
	 * @param exData1 交给界面子类使用的附加数据（exData1~exData6）
	 */
	public static Intent createImageViewActivityIntent(Context context, int imageDataType, String imageDataSrc
			, Class<?> activityClass, int maxWidth, int maxHeight
			, String exData1, String exData2, String exData3, String exData4, String exData5, String exData6)
	{
		// Because the target class is a parameter, a subclass of the viewer receives the same set
		// of extras.
		Intent intent = new Intent(context, activityClass);
		intent.putExtra("__imageDataType__", imageDataType);
		intent.putExtra("__imageDataSrc__", imageDataSrc);
		intent.putExtra("__maxWidth__", maxWidth);
		intent.putExtra("__maxHeight__", maxHeight);
		intent.putExtra("__exData1__", exData1);
		intent.putExtra("__exData2__", exData2);
		intent.putExtra("__exData3__", exData3);
		intent.putExtra("__exData4__", exData4);
		intent.putExtra("__exData5__", exData5);
		// Null exData values are still written, so a reader gets null for any value that was not
		// supplied.
		intent.putExtra("__exData6__", exData6);
		return intent;
	}

	/**
	 * 同{@link #createImageViewActivityIntent}，另带一组图片文件路径。
	 */
	public static Intent createImageViewActivityIntent1(Context context, int imageDataType, String imageDataSrc
			, Class<?> activityClass, int maxWidth, int maxHeight
			, String exData1, String exData2, String exData3, String exData4, String exData5, String exData6
			, ArrayList<String> bitmapPathList)
	{
		Intent intent = createImageViewActivityIntent(context, imageDataType, imageDataSrc, activityClass
				, maxWidth, maxHeight, exData1, exData2, exData3, exData4, exData5, exData6);
		// The list is added after every base extra, so a screen reading the list still finds all
		// the fields set by createImageViewActivityIntent.
		intent.putStringArrayListExtra("__bitmapPathList__", bitmapPathList);
		return intent;
	}

	/**
	 * 查看本地图片文件。
	 *
	 * @param remarks 图片的说明文字，可为null
	 * @param downloadUrl 本地文件不可用时从此URL重新下载，可为null
	 */
	public static Intent createImageViewActivityIntent_fromFile(Context context, String filePath, String remarks, String downloadUrl)
	{
		// Opens the base viewer class with default decode bounds and no extra data.
		Intent intent = createImageViewActivityIntent(context, ImageViewActivity.IMAGE_DATA_TYPE_FILE_PATH, filePath
				, ImageViewActivity.class, -1, -1, null, null, null, null, null, null);
		intent.putExtra("__remarks__", remarks);
		intent.putExtra("__downloadUrl__", downloadUrl);
		// The save directory is the file's own folder, so "/a/b/c.jpg" gives "/a/b". getParent
		// returns null for a bare file name with no folder.
		intent.putExtra("__saveDir__", new File(filePath).getParent());
		return intent;
	}

	/**
	 * 查看网络图片（下载保存到saveDir）。
	 */
	public static Intent createImageViewActivityIntent_fromUrl(Context context, String url, String saveDir)
	{
		Intent intent = createImageViewActivityIntent(context, ImageViewActivity.IMAGE_DATA_TYPE_URL, url
				, ImageViewActivity.class, -1, -1, null, null, null, null, null, null);
		// For a network image, the source URL is also the download URL.
		intent.putExtra("__downloadUrl__", url);
		intent.putExtra("__saveDir__", saveDir);
		return intent;
	}

	public static Intent createShortVideoPlayerActivityIntent_fromFile(Context context, String fileName, String filePath, Message message)
	{
		// A local file needs no save directory, so null is passed for saveDir.
		return createShortVideoPlayerActivityIntent(context, ShortVideoPlayerActivity.VideoDataType.FILE_PATH, filePath, null, fileName, message);
	}

	public static Intent createShortVideoPlayerActivityIntent_fromUrl(Context context, String fileName, String url, String saveDir, Message message)
	{
		return createShortVideoPlayerActivityIntent(context, ShortVideoPlayerActivity.VideoDataType.URL, url, saveDir, fileName, message);
	}

	private static Intent createShortVideoPlayerActivityIntent(Context context, int dataType, String dataSrc
			, String saveDir, String fileName, Message message)
	{
		Intent intent = new Intent(context, ShortVideoPlayerActivity.class);
		intent.putExtra("__videoDataType__", dataType);
		intent.putExtra("__videoDataSrc__", dataSrc);
		intent.putExtra("__saveDir__", saveDir);
		intent.putExtra("__videoName__", fileName);
		// The message is read back below with getSerializableExtra under the same key.
		intent.putExtra("__message__", message);
		return intent;
	}

	/**
	 * @return 依次为：数据类型(Integer)、数据来源、保存目录、视频文件名、消息(Message)
	 */
	public static ArrayList<Object> parseShortVideoPlayerActivityIntent(Intent intent)
	{
		ArrayList<Object> r = new ArrayList<Object>();
		// An Intent without a type extra is treated as a local file path.
		r.add(intent.getIntExtra("__videoDataType__", ShortVideoPlayerActivity.VideoDataType.FILE_PATH));
		r.add(intent.getStringExtra("__videoDataSrc__"));
		r.add(intent.getStringExtra("__saveDir__"));
		r.add(intent.getStringExtra("__videoName__"));
		// Elements are typed Object, so callers must cast each one by its position in the list.
		r.add(intent.getSerializableExtra("__message__"));
		return r;
	}
}
