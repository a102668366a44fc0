/*
 * Builds local paths, file names and download URLs for image messages, and uploads an image from
 * the local send directory. Local images live under the external cache directory in bros_pro/image
 * and are named by MD5 with a .jpg or .gif suffix. processImageUpload reports through a
 * SendStatusSecondaryResult. It calls processing at once, runs the upload on a background thread,
 * then calls ok or failed on the main thread.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import java.io.File;
import java.util.HashMap;

/**
 * 图片消息的本地存放目录、文件命名、下载地址和上传。
 */
public class SendImageHelper
{
	private static final String TAG = SendImageHelper.class.getSimpleName();

	public static String constructImageFileName(String fileMD5)
	{
		// For example "abc" yields "abc.jpg"; a null MD5 yields null rather than "null.jpg".
		return fileMD5 == null ? null : fileMD5 + ".jpg";
	}

	public static String constructImageGifFileName(String fileMD5)
	{
		return fileMD5 == null ? null : fileMD5 + ".gif";
	}

	public static String getSendPicSavedDirHasSlash(Context context)
	{
		String dir = getSendPicSavedDir(context);
		// Null passes through when no external cache directory exists, so callers must check it
		// before appending a file name.
		return dir == null ? null : dir + "/";
	}

	public static String getSendPicSavedDir(Context context)
	{
		// getExternalCacheDir can return null when shared storage is unavailable.
		File dir = context.getExternalCacheDir();
		if(dir == null)
			return null;
		File picDir = new File(dir, "bros_pro/image");
		// Created on first use, including any missing parent directories.
		if(!picDir.exists())
			picDir.mkdirs();
		return picDir.getAbsolutePath();
	}

	public static String getImageDownloadURL(Context context, String imageFileName, boolean isNeedDump)
	{
		RosterElementEntity1 localUInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUInfo == null)
			return null;
		// The query carries the local user's id, the file name as given, and need_dump as 1 or 0.
		// Without a logged-in user there is no URL.
		return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=image_d&user_uid=" + localUInfo.getUserId()
				+ "&file_name=" + imageFileName + "&need_dump=" + (isNeedDump ? 1 : 0);
	}

	/**
	 * 上传图片消息的图片文件（消息正文是带说明文字的JSON时，取其中的imageName）。
	 */
	public static void processImageUpload(final Context context, String fileName, final Message.SendStatusSecondaryResult result, boolean forMyPhoto)
	{
		if(result != null)
			result.processing();
		// A name starting with "{" is taken as the message's JSON body and replaced by its
		// imageName field.
		if(fileName != null && fileName.startsWith("{"))
			fileName = JSONObject.parseObject(fileName).getString("imageName");
		RosterElementEntity1 localUInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		String dir = getSendPicSavedDirHasSlash(context);
		// Any missing piece ends in processFaild right after processing, with no background work
		// started.
		if(fileName == null || localUInfo == null || dir == null)
		{
			if(result != null)
				result.processFaild();
			return;
		}
		final String name = fileName;
		// The image is expected in the send directory under exactly this name.
		final String path = dir + fileName;
		final String uid = localUInfo.getUserId();
		new AsyncTask<Object, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params)
			{
				HashMap<String, String> args = new HashMap<String, String>();
				args.put("user_uid", uid);
				args.put("file_name", name);
				try
				{
					// Exceptions are turned into a false result so the callback still fires.
					return HttpFileUploadHelper.uploadFile(path, name, MyApplication.MSG$IMG_UPLOAD_CONTROLLER_URL_ROOT, args, context);
				}
				catch (Exception e)
				{
					Log.e(TAG, "图片上传失败", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok)
			{
				if(result == null)
					return;
				if(ok != null && ok)
					result.processOk();
				else
					result.processFaild();
			}
		}.execute();
	}
}
