/*
 * Replaces the avatar of the local user (type 1) or of the group groupId (any other type). Tapping
 * either of two avatar views offers camera or album, and the host activity must forward its result
 * to onParantActivityResult, which decodes the picture and passes it to upload. upload shrinks it
 * so its longer side is at most 480 px and writes it as JPEG into the avatar cache, under a name
 * built from the owner and the MD5 of the bytes. It then sends it with
 * AvatarHelper.AvatarUploadAsync. On success the settings avatar view is updated, plus the local
 * user's face URL for type 1; on failure the cached file is deleted.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Changes my avatar (type 1) or a group's (type 2): a tap on the avatar offers camera or album, the picture
 * is scaled, cached as owner_md5.jpg and uploaded, then shown.
 */
public class ProfileAvatarChangeWrapper
{
	private static final String TAG = ProfileAvatarChangeWrapper.class.getSimpleName();
	/**
	 * Request codes matched in onParantActivityResult; the host activity must pass its
	 * onActivityResult arguments through unchanged for either to be recognised.
	 */
	private static final int TAKE_BIG_PICTURE = 991;
	private static final int CHOOSE_BIG_PICTURE2 = 996;
	private static final int AVATAR_SIZE = 480;

	private Activity parentActivity;
	private int type;
	private String groupId;

	/**
	 * parentView is not read; the clickable views are looked up on parentActivity, and a layout
	 * holding neither id simply gets no listener.
	 */
	public ProfileAvatarChangeWrapper(Activity parentActivity, View parentView, int type, String groupId)
	{
		this.parentActivity = parentActivity;
		this.type = type;
		this.groupId = groupId;
		for(int id : new int[]{R.id.user_info_avatarRL, R.id.main_more_settings_avatarView})
		{
			View v = parentActivity.findViewById(id);
			if(v != null)
				v.setOnClickListener(view -> showChoice());
		}
	}

	private void showChoice()
	{
		new AlertDialog.Builder(parentActivity)
				.setItems(new String[]{parentActivity.getString(R.string.chat_sendpic_take_photo)
						, parentActivity.getString(R.string.chat_sendpic_choose_photo)}, (dialog, which) -> {
					if(which == 0)
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full-size photo to a fixed cache file, and
						// onParantActivityResult decodes that same path, so each new photo
						// overwrites the previous one.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTakePhotoFile()));
						parentActivity.startActivityForResult(intent, TAKE_BIG_PICTURE);
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						parentActivity.startActivityForResult(intent, CHOOSE_BIG_PICTURE2);
					}
				})
				.setNegativeButton(R.string.general_cancel, null)
				.show();
	}

	private File getTakePhotoFile()
	{
		return new File(parentActivity.getExternalCacheDir(), "avatar_camera_temp.jpg");
	}

	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result, or a request code that belongs to another feature of the host
		// activity, is ignored here.
		if(resultCode != Activity.RESULT_OK || (requestCode != TAKE_BIG_PICTURE && requestCode != CHOOSE_BIG_PICTURE2))
			return;
		Bitmap bm = null;
		try
		{
			if(requestCode == TAKE_BIG_PICTURE)
				bm = BitmapFactory.decodeFile(getTakePhotoFile().getAbsolutePath());
			else if(data != null && data.getData() != null)
			{
				try(InputStream in = parentActivity.getContentResolver().openInputStream(data.getData()))
				{
					bm = BitmapFactory.decodeStream(in);
				}
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "picture not read: " + e.getMessage());
		}
		// A picture that could not be read or decoded leaves bm null and ends the flow silently,
		// without a toast.
		if(bm != null)
			upload(bm);
	}

	private void upload(Bitmap picture)
	{
		try
		{
			// The scale never exceeds 1, so small pictures keep their size: 3000x2000 gives
			// 480/3000 = 0.16 and a 480x320 result, while 400x300 stays 400x300.
			float scale = Math.min(1f, (float)AVATAR_SIZE / Math.max(picture.getWidth(), picture.getHeight()));
			// Math.max(1, ...) keeps each side at least 1 px: for a 4000x5 strip the scale is
			// 0.12, and 5 * 0.12 would truncate to 0, which createScaledBitmap rejects.
			Bitmap bm = Bitmap.createScaledBitmap(picture, Math.max(1, (int)(picture.getWidth() * scale)), Math.max(1, (int)(picture.getHeight() * scale)), true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
			byte[] data = bytes.toByteArray();
			final String owner = type == 1 ? MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() : groupId;
			// The name embeds the MD5 of the compressed JPEG bytes as 32 lowercase hex digits,
			// zero-padded by %032x, so identical pictures map to the same file name.
			final String fileName = AvatarHelper.getUserCachedAvatarFileName(owner
					, String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))));
			final File file = new File(AvatarHelper.getUserAvatarSavedDirHasSlash(parentActivity, type) + fileName);
			file.getParentFile().mkdirs();
			try(FileOutputStream out = new FileOutputStream(file))
			{
				out.write(data);
			}
			// For a group, the group id is appended to the group upload root; the user's URL is
			// the root alone.
			String url = type == 1 ? MyApplication.AVATAR_UPLOAD_CONTROLLER_URL_ROOT : MyApplication.AVATAR_UPLOAD_CONTROLLER_URL_ROOT_GROUP + groupId;
			new AvatarHelper.AvatarUploadAsync(parentActivity)
			{
				@Override
				protected void afterSucess(Bitmap bmOfTempAvatar)
				{
					AvatarHelper.deleteUserAvatar(parentActivity, owner, fileName, type);
					if(type == 1)
						MyApplication.getInstances().getIMClientManager().getLocalUserInfo().setUserFaceUrl(fileName);
					ImageView avatarView = parentActivity.findViewById(R.id.main_more_settings_avatarView);
					if(avatarView != null)
						avatarView.setImageBitmap(bmOfTempAvatar);
					Toast.makeText(parentActivity, R.string.user_info_avatar_upload_sucess, Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void afterFaild()
				{
					// Removes the JPEG written above, so a failed upload leaves no file of it in
					// the avatar cache.
					file.delete();
					Toast.makeText(parentActivity, R.string.user_info_avatar_upload_faild, Toast.LENGTH_SHORT).show();
				}
			}.execute(url, file.getAbsolutePath(), fileName, owner, bm);
		}
		catch (Exception e)
		{
			Log.w(TAG, "avatar not uploaded: " + e.getMessage());
		}
	}
}
