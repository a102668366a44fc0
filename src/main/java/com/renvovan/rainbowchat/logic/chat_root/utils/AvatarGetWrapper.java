/*
 * Holds a chat screen's two avatar bitmaps, the local user's and the chat partner's, loaded from
 * the avatar cache at 120 by 120. refreshAvatar fills them. The getters return whatever was last
 * loaded, which is null before the first refresh or after releaseAvatarBitmap.
 */
package com.renvovan.rainbowchat.logic.chat_root.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;

/**
 * 聊天界面用到的我和聊天对象的头像（本地缓存的头像图片）的读取与释放。
 */
public class AvatarGetWrapper
{
	private static final int AVATAR_SIZE = 120;

	private Activity parentActivity;
	private String friendUid;
	private Bitmap localAvatarBitmap;
	private Bitmap friendAvatarBitmap;

	public AvatarGetWrapper(Activity parentActivity, String friendUid)
	{
		this.parentActivity = parentActivity;
		this.friendUid = friendUid;
	}

	/**
	 * 重新读取双方的头像缓存。
	 *
	 * @param onlyFriend true表示只刷新聊天对象的头像
	 */
	public void refreshAvatar(boolean onlyFriend)
	{
		// Skipped when only the partner's avatar changed; the local bitmap then keeps its earlier
		// value.
		if(!onlyFriend)
		{
			RosterElementEntity1 local = MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo();
			// With no logged-in user the previous local bitmap is kept.
			if(local != null)
				localAvatarBitmap = AvatarHelper.getUserCachedAvatarBitmap(parentActivity, local.getUserId(), AVATAR_SIZE, AVATAR_SIZE, 1);
		}
		// The partner's avatar is reloaded on every call whenever a uid was given.
		if(friendUid != null)
			friendAvatarBitmap = AvatarHelper.getUserCachedAvatarBitmap(parentActivity, friendUid, AVATAR_SIZE, AVATAR_SIZE, 1);
	}

	public Bitmap getLocalAvatarBitmap()
	{
		return localAvatarBitmap;
	}

	public Bitmap getFriendAvatarBitmap()
	{
		return friendAvatarBitmap;
	}

	/**
	 * Drops both references only; the getters return null until refreshAvatar runs again.
	 */
	public void releaseAvatarBitmap()
	{
		localAvatarBitmap = null;
		friendAvatarBitmap = null;
	}
}
