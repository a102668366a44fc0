/*
 * Fills an ImageView with a user's avatar in two stages. showCahedAvatar first shows the cached
 * bitmap at the requested size. When needTryGerAvatarFromServer is set and uid is not null, a
 * background thread then downloads the current avatar, caches it under a name built from the uid
 * and the MD5 of its bytes, and shows it on the UI thread. Both stages go through showAvatar, so
 * avatarUpdate can be called twice for one request, and subclasses override it to react to each
 * bitmap shown.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Shows a user's avatar from the local cache and, if asked, fetches the newest one from the server into the
 * cache (uid_md5.jpg) and shows that; avatarUpdate is told of each avatar shown.
 */
public class ShowUserAvatar
{
	private static final String TAG = ShowUserAvatar.class.getSimpleName();

	private Activity context;
	private String uid;
	private ImageView viewAvatar;
	private boolean needTryGerAvatarFromServer;
	private int reqWidth, reqHeight, type;

	public ShowUserAvatar(Activity context, String uid, ImageView viewAvatar, boolean needTryGerAvatarFromServer
			, int reqWidth, int reqHeight, int type)
	{
		this.context = context;
		this.uid = uid;
		this.viewAvatar = viewAvatar;
		this.needTryGerAvatarFromServer = needTryGerAvatarFromServer;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.type = type;
	}

	public void setNeedTryGerAvatarFromServer(boolean needTryGerAvatarFromServer)
	{
		this.needTryGerAvatarFromServer = needTryGerAvatarFromServer;
	}

	/**
	 * needTryGerAvatarFromServer is read only here, so set it before this call. On a cache miss
	 * nothing is shown until the download succeeds.
	 */
	public void showCahedAvatar()
	{
		Bitmap cached = AvatarHelper.getUserCachedAvatarBitmap(context, uid, reqWidth, reqHeight, type);
		if(cached != null)
			showAvatar(cached);
		if(needTryGerAvatarFromServer && uid != null)
			new Thread(this::downloadAvatar).start();
	}

	private void showAvatar(Bitmap avatar)
	{
		// viewAvatar may be null; only avatarUpdate then receives the bitmap.
		if(viewAvatar != null)
			viewAvatar.setImageBitmap(avatar);
		avatarUpdate(avatar);
	}

	/**
	 * Called with each avatar shown; subclasses act on it.
	 */
	protected void avatarUpdate(Bitmap avatar)
	{
	}

	private void downloadAvatar()
	{
		HttpURLConnection conn = null;
		try
		{
			FriendInfo friend = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(uid);
			// A uid that is not in the friends list passes null as the face URL when the download
			// address is built.
			String url = AvatarHelper.getUserAvatarDownloadURL(context, uid, friend != null ? friend.getUserFaceUrl() : null);
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setRequestProperty("authorization", MyApplication.AVATAR_TOKEN);
			// Any non-200 reply ends the fetch and leaves the cached avatar on screen.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try(InputStream in = conn.getInputStream())
			{
				byte[] buf = new byte[8192];
				int len;
				while((len = in.read(buf)) != -1)
					bytes.write(buf, 0, len);
			}
			byte[] data = bytes.toByteArray();
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			if(bm == null)
				return;
			String dir = AvatarHelper.getUserAvatarSavedDirHasSlash(context, type);
			if(dir != null)
			{
				String fileName = AvatarHelper.getUserCachedAvatarFileName(uid
						, String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))));
				File f = new File(dir + fileName);
				// An existing file with this MD5-based name already holds the same bytes, so it is
				// neither rewritten nor followed by deleteUserAvatar; the bitmap is shown either
				// way.
				if(!f.exists())
				{
					f.getParentFile().mkdirs();
					try(FileOutputStream out = new FileOutputStream(f))
					{
						out.write(data);
					}
					AvatarHelper.deleteUserAvatar(context, uid, fileName, type);
				}
			}
			// Views may only be touched on the UI thread, so showing is posted there; this also
			// runs when dir is null and nothing was cached.
			context.runOnUiThread(() -> showAvatar(bm));
		}
		catch (Exception e)
		{
			Log.w(TAG, "avatar of " + uid + " not fetched: " + e.getMessage());
		}
		finally
		{
			if(conn != null)
				conn.disconnect();
		}
	}
}
