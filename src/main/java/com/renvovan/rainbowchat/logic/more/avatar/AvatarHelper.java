/*
 * Keeps a local cache of user and group avatar images and builds their download URLs. Cached files
 * live in an avatar or group folder under the external cache directory, chosen by the type
 * argument, and are named uid_md5.jpg. The lookup, display and delete methods all scan that folder
 * and match entries by the text before the first "_". The lookup keeps the newest match by
 * modification time, and the delete helper removes stale copies after a refresh. AvatarUploadAsync
 * uploads a new avatar in the background and then passes the temporary bitmap to subclass
 * callbacks.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.IntentFactory;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Observer;

public class AvatarHelper
{
	private final static  String TAG = AvatarHelper.class.getSimpleName();
	
    /**
     * 显示用户的头像.
     * <p>
     * 此方法会显示缓存在本地的头像图片.
     * <p>
     * 当头像没有缓存到本地时，本方法不会执行下载动作，而执行回调传入的{@link Observer}.
     * 
     * @param context
     * @param uid 
     *            用户的uid
     * @param observerForSaveFileNoFound 
     *            当没有找到头像缓存文件时的回调处理逻辑
     */
    public static void showAvatarImage(Activity context, String uid, Observer observerForSaveFileNoFound, int type)
    {
    	// Only the local cache is consulted here, so an uncached avatar triggers the observer
    	// rather than a download.
    	File f = getUserCachedAvatar(context, uid, type);

    	if(f != null)
			context.startActivity(IntentFactory.createImageViewActivityIntent_fromFile(context, f.getAbsolutePath(), null, null));
    	else
    	{
    		// Both update arguments are null, so the observer can only learn that no cached file
    		// was found.
    		if(observerForSaveFileNoFound != null)
    			observerForSaveFileNoFound.update(null, null);
    	}
    }

	/**
	 * Builds the cache file name, e.g. uid "42" and md5 "ab" give "42_ab.jpg". The lookup and
	 * delete methods compare only the text before the first "_", so a uid containing "_" would not
	 * match its own files.
	 */
	public static String getUserCachedAvatarFileName(String uid, String md5ForCachedAvatar)
	{
		if(uid != null && md5ForCachedAvatar != null)
			return uid + "_" +  md5ForCachedAvatar + ".jpg";
		else
		{
			// Callers get null when either part is missing and must handle it before creating a
			// File.
			Log.w(TAG, "无效的参数：uid == null || md5ForCachedAvatar == null!");
			return null;
		}
	}
    
    /**
     * 获取头像下载url地址
     * 
     * @param context
     * @param uid
     * @param fileName
     * @return
     * @see #getUserAvatarDownloadURLGlide(Context, String, String)
     */
    public static String getUserAvatarDownloadURL(Context context, String uid, String fileName)
    {
		// Delegates with isForGlide set to false; the shared private overload builds the actual
		// URL.
		return getUserAvatarDownloadURL(context, uid, fileName,false);
    }
	
	/**
     * 获取头像下载url地址（用于Glide）。
     * 
     * @param context
     * @param uid
     * @return
     */
    public static String getUserAvatarDownloadURL(Context context, String uid)
    {
    	// for Glide
		return getUserAvatarDownloadURL(context, uid, null, true);
    }
    
    /**
     * 获取头像下载url地址（用于Glide）。
     * 
     * @param context
     * @param uid
     * @param fileName
     * @return
     */
    public static String getUserAvatarDownloadURLGlide(Context context, String uid, String fileName)
    {
    	// for Glide
		return getUserAvatarDownloadURL(context, uid, fileName, true);
    }
    
    /**
     * Builds the URL as the avatar root plus "?file_name=" plus fileName, e.g. "42_ab.jpg" gives
     * root?file_name=42_ab.jpg.
     */
    private static String getUserAvatarDownloadURL(Context context, String uid, String fileName, boolean isForGlide)
    {	
    	// 文件名为空且uid为本地自己的账号时，使用本地用户信息中的头像文件名
  		if(fileName == null && MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId().equals(uid))
		{
  			// Only the local user's own avatar name can be filled in this way, because it is the
  			// only one known from local user info.
  			fileName = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getUserFaceUrl();
		}

    	return MyApplication.AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT
				+ "?file_name=" + fileName;
    }

    /**
     * 客户端头像保存位置：getExternalCacheDir()+/bros_pro/xxx,xxx分别为avatar或group.
     *
     * @param context
     * @return
     */
	public static String getUserAvatarSavedDirHasSlash(Context context, int type)
	{
		// A missing cache directory propagates as null instead of the string "null/".
		String imageDirectory = getUserAvatarSavedDir(context, type);
		if(imageDirectory == null) return null;

		return imageDirectory + "/";
	}

	public static String getUserAvatarSavedDir(Context context,int type)
	{
		if(context == null) {
			return null;
		}

		// getExternalCacheDir returns null when external storage is unavailable, so both null and
		// a missing directory end with null.
		File dir = context.getExternalCacheDir();

		if(dir == null || !dir.exists()) {
			return null;
		}
		String uploadImageDirectory = null;
		//type为1/3用户头像，其它为群组头像
		if(type==1||type==3){//avatar
			uploadImageDirectory = dir.getAbsolutePath() + "/bros_pro/avatar";
		}else{//group
			uploadImageDirectory = dir.getAbsolutePath() + "/bros_pro/group";
		}
		return uploadImageDirectory;
	}
	
	/**
	 * 删除用户的头像缓存文件（类似于删除uid对应的头像文件）。
	 * <p>
	 * 此方法主要用于用户头像刷新场景时调用，可避免文件被多次缓存时耗尽磁盘空间。
	 * 
	 * @param context
	 * @param uid 要被删除的头像对应的uid
	 * @param exceptFileName 如果不为null表示要被保留的文件名
	 */
	public static void deleteUserAvatar(Context context, String uid, String exceptFileName, int type)
	{
		String dir = getUserAvatarSavedDir(context, type);
		if(dir == null)
			return;
		File f = new File(dir);
		if(f.exists())
		{
			File[] fs = f.listFiles();
			// listFiles returns null on an I/O error, so that case and an empty folder both skip
			// the loop.
			if(fs != null && fs.length > 0)
			{
				for(File ff : fs)
				{
					String fileName = ff.getName();
					// The uid is taken as the text before the first "_", matching the uid_md5.jpg
					// naming.
					int indexOfTime = fileName.indexOf("_");
					if(fileName != null && indexOfTime != -1)
					{
						// 读取文件名中的"_"之前的"user_uid"部份
						String id = fileName.substring(0, indexOfTime);
						if(id != null && id.equals(uid))
						{
							// 当外部需要传此参数时，就需要删除时忽略之
							if (exceptFileName == null || !exceptFileName.equals(fileName))
							{
								// 删除uid对应的文件头像缓存
								ff.delete();
							}
						}
					}
				}
			}
		}
		else
		{
			Log.d(TAG, "【ChangeAvatar】用户的头像缓存目录不存，"
					+ "上传自已头像操作时无需尝试删除自已的头像缓存.");		
		}
	}
	
    /**
	 * 读取uid对应的且最近的头像图片的Bitmap对象。
     * 
     * @param context
     * @param uid
     * @param reqWidth Bitmap显示过程中要求的尺寸(可用于创建inSampleSize).-1表示按图片原尺寸
     * @param reqHeight Bitmap显示过程中要求的尺寸(可用于创建inSampleSize).-1表示按图片原尺寸
     * @return 用户对应的头像的Bitmap对象，无缓存图片时返回null
     */
    public static Bitmap getUserCachedAvatarBitmap(Context context, String uid, int reqWidth, int reqHeight, int type)
    {
        // Stays null when nothing is cached, which the caller treats as no avatar.
        Bitmap userCachedAvatarBitmap = null;
    	File avatarCachedFile = getUserCachedAvatar(context, uid, type);
    	if(avatarCachedFile != null && avatarCachedFile.exists())
        {
            // 读取缓存文件中的图片，将被限制显示的图片尺寸以控制显示时的内存开销
            //		如果不加以控制的话，就很容易发生OutOfMemoryError错误（即OOM错误）
            userCachedAvatarBitmap = BitmapHelper.loadLocalBitmap(avatarCachedFile.getAbsolutePath()
                    , BitmapHelper.computeSampleSize2(avatarCachedFile.getAbsolutePath(), reqWidth, reqHeight));
        }
        
        return userCachedAvatarBitmap;
    }


	/**
	 * 读取uid对应的且最近的头像图片的File对象。
	 *
	 * @param context
	 * @param uid
	 * @return 用户对应的头像的File对象，无缓存图片时返回null
	 */
    public static File getUserCachedAvatar(Context context, String uid, int type)
	{
		File cachedUserAvatarFile = null;
		
		// 计算uid对应的用户的最近的那个头像的文件存储目录
        String uploadImageDirectory = getUserAvatarSavedDir(context, type);
        
        // 如果此目录下的确有此用户对应的头像存在，则取最近更新的头像来用来显示
        if(uploadImageDirectory != null)
        {
        	File targetDirectory = new File(uploadImageDirectory);
        	// A null uid skips the scan, which also keeps the contains check below from receiving
        	// null.
        	if(uid != null && targetDirectory.exists())
    		{
    			// 取出所有可能的头像文件列表
	            File fs[] = targetDirectory.listFiles();
	            if (fs != null && fs.length > 0)
	            {
	                // 找出最新的头像
	                for (File file : fs)
	                {
	                	String fileName = file.getName();
	    	        	int indexOfTime = fileName.indexOf("_");
	    	        	if(fileName != null && indexOfTime != -1)
	    	        	{
	    	        	    String id = fileName;
	    	        	    // For types 1 and 3 the prefix before "_" must equal uid. For other
	    	        	    // types the whole file name is searched for uid.
	    	        	    if(type==1||type==3) {
                                id = fileName.substring(0, indexOfTime);
                            }
	    	        		// 与uid对应的才是我们需要扫描的对象
	    	        		if(id !=null && ((type==1||type==3) ? id.equals(uid) : id.contains(uid)))
	    	        		{
	    	        			// The strict greater-than keeps the first file listed when two
	    	        			// matches share a modification time.
	    	        			if (cachedUserAvatarFile == null || file.lastModified() > cachedUserAvatarFile.lastModified())
	    	                    {
	    	                        cachedUserAvatarFile = file;
	    	                    }
	    	        		}
	    	        	}
	                }
	            }
    		}
        }
        
        return cachedUserAvatarFile;
	}

	/**
	 * 获取群头像下载URL。
	 *
	 * @param groupId 群id
	 * @return 群头像的url地址
	 */
	public static String getGroupAvatarDownloadURL(Context context, String groupId)
	{
		// Returns null when there is no local user info, because the URL needs the local user id.
		return MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() != null?
				MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT
				+"?action=gavartar_d&user_uid="
				+ MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUserId()
				+ "&file_name=group_avatar_" + groupId + ".jpg":null;
	}

	/**
	 * 获取群头像下载URL（用于Glide）。
	 *
	 * @param groupId 群id
	 * @return 群头像的url地址
	 */
	public static String getGroupAvatarDownloadURLGlide(Context context, String groupId)
	{
		// Unlike the method above, the group id is used directly as file_name with no prefix or
		// ".jpg".
		return MyApplication.AVATAR_DOWNLOAD_CONTROLLER_URL_ROOT
					+ "?file_name=" + groupId;
	}

	/**
	 * Subclasses supply the success and failure callbacks. Execute expects exactly five params:
	 * upload URL, local file path, server file name, user id and the temporary Bitmap.
	 */
	public abstract static class AvatarUploadAsync extends DataLoadingAsyncTask<Object, Integer, Boolean>
	{
		/**
		 * Set on the background thread and read in onPostExecuteImpl, so it carries the bitmap
		 * from the upload to the callback.
		 */
		private Bitmap bmOfTempAvatar = null;

		public AvatarUploadAsync(Activity contextIn)
		{
			super(contextIn, contextIn.getString(R.string.user_info_avatar_uploading));
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			Boolean upLoadResult = false;
			// Any other parameter count skips the upload, logs the count and reports false.
			if(params != null && params.length == 5)
			{
				String targetURL = (String)params[0];
				String uploadFileName = (String)params[1];
				String uploadFileNameOnServer = (String)params[2];
				String user_id = (String)params[3];
				bmOfTempAvatar = (Bitmap)params[4];

				HashMap<String, String> valuePairs = new HashMap<String, String>();
				// These form fields tell the server whose avatar this is and the name to store it
				// under.
				valuePairs.put("user_uid", user_id);
			    valuePairs.put("file_name", uploadFileNameOnServer);
			    upLoadResult = HttpFileUploadHelper.uploadFile(uploadFileName, uploadFileNameOnServer
			    		, targetURL, valuePairs, this.context);
			}
			else
				Log.e(AvatarUploadAsync.class.getSimpleName(), "无效的参数个数："+(params != null ? params.length : 0));

			return upLoadResult;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// A null result triggers neither callback.
			if(result != null)
			{
				boolean success = (Boolean)result;
				if(success)
				{
					this.afterSucess(bmOfTempAvatar);
				}
				else
				{
					// 清理之前的临时bitmap资源
					if(bmOfTempAvatar != null && !bmOfTempAvatar.isRecycled())
						bmOfTempAvatar.recycle();
					
					this.afterFaild();
				}
			}
		}

		/**
		 * 图片上传成功后的回调。
		 * 
		 * @param bmOfTempAvatar
		 */
		protected abstract void afterSucess(Bitmap bmOfTempAvatar);
		
		/**
		 * 图片上传失败后的回调。
		 */
		protected abstract void afterFaild();
	}
}
