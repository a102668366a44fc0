/*
 * Builds the file names, local cache folders and server download URLs for received short videos. A
 * video is named "<duration in ms>_<name>.mp4", and getDurationFromShortVideoFileName reads the
 * duration back from that prefix. The local thumbnail takes the video's base name plus ".jpg",
 * while the server thumbnail is the md5 plus ".jpg". The folder getters build on the app's
 * external cache dir and return null when it is missing; the HasSlash variants add "/" so callers
 * can append a file name. The URL builders need a logged-in local user and return null otherwise.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.content.Context;
import android.util.Log;

import com.selsatec.epc.common.file.FileHelper;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;

import java.io.File;

/**
 * 已接收短视频存储根目录的相关帮助功能方法。
 *
 */
public class ReceivedShortVideoHelper
{
	private static String TAG = ReceivedShortVideoHelper.class.getSimpleName();

	// 构造短视频首图预览文件名
    public static String constructShortVideoThumbName_localSaved(String shortVideoFileName)
	{
		// A null name is logged and gives null rather than an exception.
		if(shortVideoFileName == null)
		{
			Log.w(TAG, "无效的参数：videoFileName == null!");
			return null;
		}

		// The local thumbnail keeps the video's base name, so it can be found again from the video
		// file name alone.
		return FileHelper.getFileNameWithoutExt(shortVideoFileName)+".jpg";
	}

	// 构造短视频首图预览文件名（用于上传到服务器端时，需采用与服务端约定的命名方式）
	public static String constructShortVideoThumbName_toServer(String md5)
	{
		if(md5 == null)
		{
			Log.w(TAG, "无效的参数：videoFileMd5 == null!");
			return null;
		}

		// The server-side thumbnail name depends only on the video's md5, not on its local name:
		// md5 "abc" gives "abc.jpg".
		return md5+".jpg";
	}

	// 构造短视频文件名
	public static String constructShortVideoFileName(long duration, String fileNameNoExt)
	{
        if(fileNameNoExt == null)
        {
            Log.w(TAG, "无效的参数：fileNameNoExt == null!");
            return null;
        }

		// Duration 75353 with name "24af" gives "75353_24af.mp4". The duration is not checked, so
		// a negative value would start the name with "-".
		return String.valueOf(duration)+"_"+fileNameNoExt+".mp4";
	}

	/**
	 * 从短视频文件名中解析出时长值（该时长在短视频文件名中的是以毫秒为单位表示，本方法返回的以秒为单位，请知晓）。
	 *
	 * 短视频文件名的格式为：“时长_随机md. mp4”，比如：75353_24af8c44eac48e5c4e54dc46f7e62bf6.mp4
	 *
	 * @param shortVideoFileName 短视频文件名称，如：75353_24af8c44eac48e5c4e54dc46f7e62bf6.mp4
	 * @return 解析成功则以秒为单位的时长值，否则返回0
	 */
	public static int getDurationFromShortVideoFileName(String shortVideoFileName)
	{
		int ret = 0;
		// A null name or one with no underscore returns 0.
		if (shortVideoFileName != null && shortVideoFileName.contains("_"))
		{
			// 75353_24af8c44eac48e5c4e54dc46f7e62bf6.mp4
			String durationStr = shortVideoFileName.substring(0, shortVideoFileName.indexOf("_"));

			// A prefix that is not a number, such as an empty one when the name starts with "_",
			// throws NumberFormatException, which is swallowed so the result stays 0.
			try
			{
				// 注意：时长部分的以毫秒为单位，但本方法返回的却是秒（方便APP直接使用）
				long d = Long.parseLong(durationStr) / 1000;
				// Integer division truncates: 75353 ms becomes 75 s. The int cast only matters for
				// values beyond the int range.
				ret = (int) d;
			} catch (Exception e)
			{
				// nop
			}
		}

		return ret;
	}

	/**
	 * 已接短视频保存文件夹地址（手机中存储的位置），末尾带斜线：
	 *
	 * 本方法用于依附在context上的调用场景
	 *
	 * @param context 不能为null
	 * @return
	 *
	 * @see ReceivedShortVideoHelper#getReceivedShortVideoSavedDir(Context)
	 */
	public static String getReceivedShortVideoSavedDirHasSlash(Context context)
	{
		String receivedShortVideoSavedDir = getReceivedShortVideoSavedDir(context);
		// The null from an unavailable cache dir is passed on instead of becoming "null/".
		return receivedShortVideoSavedDir == null?null:receivedShortVideoSavedDir + "/";
	}

	/**
	 * APP收到短视频后，在手机中存储的根目录文件夹地址（已接收的短视频都统一存储到这个目录中）：
	 * 本文件存储地址位于getExternalCacheDir()目录下，该目录不存在时返回null。
	 *
	 * 本方法用于依附在context上的调用场景
	 *
	 * @param context 不能为null
	 * @return
	 *
	 * @see ReceivedShortVideoHelper#getReceivedShortVideoSavedDirHasSlash(Context)
	 */
	public static String getReceivedShortVideoSavedDir(Context context)
	{
		String result = null;

		// getExternalCacheDir can return null when external storage is unavailable.
		File file = context.getExternalCacheDir();
		// Only the cache root must exist. The shortvideo subfolder itself is neither checked nor
		// created here.
		String recoderBasePath = file != null&&file.exists()?(file.getAbsolutePath() + "/bros_pro/shortvideo"):null;

		if(recoderBasePath != null)
			result = recoderBasePath;

		return result;
	}

	/**
	 * 已接短视频预览图保存文件夹地址（手机中存储的位置），末尾带斜线：
	 *
	 * 本方法用于依附在context上的调用场景
	 *
	 * @param context 不能为null
	 * @return
	 *
	 * @see ReceivedShortVideoHelper#getReceivedShortVideoSavedDir(Context)
	 */
	public static String getReceivedShortVideoPreviewSavedDirHasSlash(Context context)
	{
		String receivedShortVideoSavedDir = getReceivedShortVideoPreviewSavedDir(context);
		return receivedShortVideoSavedDir == null?null:receivedShortVideoSavedDir + "/";
	}

	/**
	 * APP收到短视频后，在手机中存储的预览图根目录文件夹地址（已接收的短视频的预览图都统一存储到这个目录中）：
	 * 本文件存储地址位于getExternalCacheDir()目录下，该目录不存在时返回null。
	 *
	 * 本方法用于依附在context上的调用场景
	 *
	 * @param context 不能为null
	 * @return
	 *
	 * @see ReceivedShortVideoHelper#getReceivedShortVideoPreviewSavedDirHasSlash(Context)
	 */
	public static String getReceivedShortVideoPreviewSavedDir(Context context)
	{
		String result = null;

		File file = context.getExternalCacheDir();
		// Thumbnails sit in a sibling "img" folder under the same cache root, which likewise is
		// not created here.
		String recoderBasePath = file != null&&file.exists()?(file.getAbsolutePath() + "/bros_pro/img"):null;

		if(recoderBasePath != null)
			result = recoderBasePath;

		return result;
	}

	/**
	 * 短视频文件在文件服务器上的下载地址。
	 *
	 * @param shortVideoFileName 短视频文件在服务器端的名字（请注意：是名称而不是路径地址。举例：2992_bee33a06cf88247bc138015c9b47c780.mp4）（不能为空字符串）
	 * @param shortVideoFileMd5 短视频文件在服务器端的md5（值该短视频文件本身的md5值，这可以读取短视频文件得到，而不是发送消息指纹码md5）
	 * @return 无效出错时返回null哦哦
	 */
	public static String getShortVideoDownloadURL(Context context, String shortVideoFileName, String shortVideoFileMd5)
	{
		String ret = null;

		// 已登陆的当前用户id
		RosterElementEntity1 localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUser != null)
		{
			// The parameters are appended verbatim, so the file name and md5 must already be valid
			// in a query string.
			ret = MyApplication.SHORTVIDEO_DOWNLOADER_CONTROLLER_URL_ROOT
					+"?user_uid="+localUser.getId()
					+"&file_name="+shortVideoFileName
					+"&file_md5="+shortVideoFileMd5;
		}

		return ret;
	}

	/**
	 * 短视频文件首帧预览图在文件服务器上的下载地址。
	 *
	 * @param thumbImageFileName 短视频首帧预览图文件在服务器端的名字（请注意：是名称而不是路径地址。举例：2992_bee33a06cf88247bc138015c9b47c780.jpg）（不能为空字符串）
	 * @param videoFileMd5 短视频文件在服务器端的md5（值该短视频文件本身的md5值，这可以读取短视频文件得到，而不是发送消息指纹码md5）
	 * @return 无效出错时返回null哦哦
	 *
	 * @see ReceivedShortVideoHelper#getShortVideoDownloadURL(Context, String, String)
	 */
	public static String getShortVideoThumbDownloadURL(Context context, String thumbImageFileName, String videoFileMd5)
	{
		String ret = null;

		// 已登陆的当前用户id
		RosterElementEntity1 localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUser != null)
		{
			// The thumbnail is requested with its own file name but the video's md5, not the
			// thumbnail's.
			ret = MyApplication.SHORTVIDEO_THUMB_DOWNLOADER_CONTROLLER_URL_ROOT
					+"?user_uid="+localUser.getId()
					+"&thumb_image_file_name="+thumbImageFileName
					+"&video_file_md5="+videoFileMd5;
		}

		return ret;
	}
}
