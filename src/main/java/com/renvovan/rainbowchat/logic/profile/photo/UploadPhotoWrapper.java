/*
 * Picks or shoots one picture and sends it to the friends or groups selected elsewhere.
 * doChoosePhoto and doTakePhoto start the pickers, and the host activity must forward the result
 * and the selected ids to onParantActivityResult. That method decodes and compresses the picture,
 * uploads it, and calls sendToSelected only after a successful upload. sendToSelected builds one
 * MsgIO with cmd 0x25 whose extras list every selected id, emits it on the socket, and closes the
 * host activity with RESULT_OK when the acknowledgement ends with "0".
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity1;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Sends one picture (album or camera) to all the friends or groups chosen in GroupMemberActivity1: the
 * picture is compressed, uploaded, then announced once for all of them (command 0x25).
 */
public class UploadPhotoWrapper
{
	private static final String TAG = UploadPhotoWrapper.class.getSimpleName();
	public static final int REQUEST_CODE_TAKE_PHOTO = 1001;
	public static final int REQUEST_CODE_CHOOSE_PHOTO = 1002;

	private Activity parentActivity;
	private String processedFileName = null;

	public UploadPhotoWrapper(Activity parentActivity, View parentView, String uid)
	{
		this.parentActivity = parentActivity;
	}

	public void doChoosePhoto()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		parentActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_PHOTO);
	}

	public void doTakePhoto()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTakePhotoFile()));
		parentActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	private File getTakePhotoFile()
	{
		// The camera writes its photo to this fixed path and onParantActivityResult decodes the
		// same path, so each shot replaces the previous one.
		return new File(SendImageHelper.getSendPicSavedDirHasSlash(parentActivity) + "camera_temp.jpg");
	}

	public void onParantActivityResult(int requestCode, int resultCode, Intent data, ArrayList<String> selected)
	{
		if(resultCode != Activity.RESULT_OK)
			return;
		int dataType;
		String src;
		Bitmap bm = null;
		try
		{
			// dataType 0 goes with a file path as src and 1 with a content URI string;
			// decreaseAndRenameSize receives both values.
			if(requestCode == REQUEST_CODE_TAKE_PHOTO)
			{
				dataType = 0;
				src = getTakePhotoFile().getAbsolutePath();
				bm = BitmapFactory.decodeFile(src);
			}
			else if(requestCode == REQUEST_CODE_CHOOSE_PHOTO && data != null && data.getData() != null)
			{
				dataType = 1;
				src = data.getData().toString();
				try(InputStream in = parentActivity.getContentResolver().openInputStream(data.getData()))
				{
					bm = BitmapFactory.decodeStream(in);
				}
			}
			else
				return;
		}
		catch (Exception e)
		{
			Log.w(TAG, "picture not read: " + e.getMessage());
			return;
		}
		// processedFileName is filled by this callback and read below, both as the file to upload
		// and later as the message content.
		if(!PreviewAndSendActivity.decreaseAndRenameSize(parentActivity, dataType, src, bm, 75, (o, arg) -> processedFileName = (String)arg))
		{
			Toast.makeText(parentActivity, R.string.chat_sendpic_preview_and_send_compressfailed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The broadcast depends on the upload: only processOk calls sendToSelected, while a
		// failure just shows a toast.
		SendImageHelper.processImageUpload(parentActivity, processedFileName, new Message.SendStatusSecondaryResult()
		{
			@Override
			public void processing()
			{
			}

			@Override
			public void processOk()
			{
				sendToSelected(selected);
			}

			@Override
			public void processFaild()
			{
				Toast.makeText(parentActivity, R.string.main_more_profile_photo_previewandupload_uploadfaild, Toast.LENGTH_SHORT).show();
			}
		}, false);
	}

	private void sendToSelected(ArrayList<String> selected)
	{
		MsgIO msg = new MsgIO();
		msg.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
		// To and group stay empty because the recipients travel in extras, so one message covers
		// the whole selection.
		msg.setTo("");
		msg.setChatType(0);
		msg.setCmd(0x25);
		msg.setMsgType(1);
		msg.setGroup("");
		msg.setFinger(Protocal.genFingerPrint());
		msg.setContent(processedFileName);
		try
		{
			JSONObject extras = new JSONObject();
			// GroupMemberActivity1.grouporfriend picks the key: with selected [u1, u2], the value
			// 1 gives {"friendList":["u1","u2"]}, and any other value uses groupList.
			extras.put(GroupMemberActivity1.grouporfriend == 1 ? "friendList" : "groupList", new JSONArray(selected));
			msg.setExtras(extras.toString());
			MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent
					, new JSONObject(new Gson().toJson(msg)), new AckWithTimeOut(120000)
			{
				@Override
				public void call(Object... args)
				{
					// Success counts only when the last acknowledgement argument reads "0",
					// ignoring case; any other reply leaves the screen open with no message.
					if(args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0"))
					{
						// The acknowledgement callback may run off the UI thread, so the toast,
						// result and finish are posted to it.
						parentActivity.runOnUiThread(() -> {
							Toast.makeText(parentActivity, R.string.group_send_success, Toast.LENGTH_SHORT).show();
							parentActivity.setResult(Activity.RESULT_OK);
							parentActivity.finish();
						});
					}
				}
			});
		}
		catch (Exception e)
		{
			Log.w(TAG, "group send failed: " + e.getMessage());
		}
	}
}
