/*
 * Drives the send-image flow from a chat screen. A two-item dialog starts either the camera or the
 * gallery picker with this class's request codes, and the host activity must forward its
 * onActivityResult to onParantActivityResult. A camera shot is written to a fixed temp file in the
 * image send directory and passed on as a file path (type 0). A gallery pick is passed on as its
 * content Uri string (type 1). In both cases the chat type, target id and alarm type given to the
 * constructor go into the preview-and-send intent.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendimg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.io.File;

/**
 * 聊天界面中“发送图片”的入口：拍照或从相册选图，选好后进入预览并发送界面。
 */
public class SendImageWrapper
{
	/** 拍照的请求码 */
	public static final int REQUEST_CODE_TAKE_PHOTO = 1001;
	/** 从相册选图的请求码 */
	public static final int REQUEST_CODE_CHOOSE_PHOTO = 1002;

	private Activity parentActivity;
	private View parentView;
	private String toId;
	private String chatType;
	private int alarmType;

	public SendImageWrapper(Activity parentActivity, View parentView, String toId, String chatType, int alarmType)
	{
		this.parentActivity = parentActivity;
		this.parentView = parentView;
		this.toId = toId;
		this.chatType = chatType;
		this.alarmType = alarmType;
	}

	public void showChoice()
	{
		new AlertDialog.Builder(parentActivity)
				.setItems(new String[]{parentActivity.getString(R.string.chat_sendpic_take_photo)
						, parentActivity.getString(R.string.chat_sendpic_choose_photo)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Index 0 is the first item, taking a photo; any other index picks from
						// the gallery.
						if(which == 0)
							doTakePhoto();
						else
							doChoosePhoto();
					}
				})
				.setNegativeButton(R.string.general_cancel, null)
				.show();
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
		// The camera writes its output to the temp file rather than returning a thumbnail, which
		// is why the result handler reads the file and not the intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTakePhotoFile()));
		parentActivity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	private File getTakePhotoFile()
	{
		// Always the same name, so each shot replaces the previous one.
		return new File(SendImageHelper.getSendPicSavedDirHasSlash(parentActivity) + "camera_temp.jpg");
	}

	/**
	 * 由父Activity的onActivityResult转来：把拍得或选中的图片交给预览发送界面
	 * （图片数据类型0为文件路径，1为图片Uri）。
	 */
	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored and nothing is started.
		if(resultCode != Activity.RESULT_OK)
			return;
		Intent intent = null;
		if(requestCode == REQUEST_CODE_TAKE_PHOTO)
		{
			File f = getTakePhotoFile();
			// Goes on only if the camera actually wrote the file.
			if(f.exists())
				intent = IntentFactory.createPreviewAndSendActivityIntent(parentActivity, 0, f.getAbsolutePath(), chatType, toId, alarmType);
		}
		else if(requestCode == REQUEST_CODE_CHOOSE_PHOTO && data != null && data.getData() != null)
		{
			intent = IntentFactory.createPreviewAndSendActivityIntent(parentActivity, 1, data.getData().toString(), chatType, toId, alarmType);
		}
		if(intent != null)
			parentActivity.startActivity(intent);
	}
}
