/*
 * Sends a short video, either recorded (leixing 0) or picked from storage, to a friend, guest or
 * group chat. The flow runs doSend, the confirmation dialog, doSendImpl with beforeSend, a
 * background MD5 pass, then doSendLogic. After the MD5 is known, a recorded file is renamed on
 * disk while a picked file keeps its path and only gets a send name. Duplicate uploads are refused
 * by MD5, and a first-frame thumbnail is saved. doSendLogic then shows the outgoing message and
 * starts the upload, and the IM message is sent only from the upload observer.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

public class SendShortVideoProcessor {
	private final static String TAG = SendShortVideoProcessor.class.getSimpleName();

	/**
	 * Used for dialogs, strings and toasts, and passed to doSendLogic, whose upload observer casts
	 * it to Activity, so it must be an Activity or the cast fails when the upload reports back.
	 */
	private Context context=null;
	// 一般为收消息的好友uid，如果是群聊则为对应的群id
	private String toId = null;
	// 消息接收者的名字（主要用于无好友关系的“临时聊天”中）
	private String toName = null;
	// 好友聊、临时聊、群聊
	private String usedFor="";

	// 原始文件地址
	private String originalPath = null;
	// 短视频时长（毫秒）
	private long originalDuration = 0;
	// 是否达到了最大录制时长（影响确认对话框中显示的提示内容）
	private boolean reachedMaxRecordTime = false;

	// 短视频类型
	private int type;

	// 短视频来源：0表示录制，否则表示选择的已有视频
	private int leixing;

	/**
	 * Only stores the arguments; nothing is validated here, since doSend and beforeSend do the
	 * checks when sending starts.
	 */
	public SendShortVideoProcessor(Context context, String usedFor
			, String toId, String toName, String originalPath, long originalDuration, boolean reachedMaxRecordTime, int type,int leixing) {
		this.context = context;
		this.usedFor = usedFor;
		this.toId = toId;
		this.toName = toName;
		this.originalPath = originalPath;
		this.originalDuration = originalDuration;
		this.reachedMaxRecordTime = reachedMaxRecordTime;
		this.type = type;
		this.leixing = leixing;
	}


	/**
	 * 确认发送逻辑并最终进入发送逻辑流程处理中去.
	 */
	public void doSend() {
		// A null path skips the dialog and only shows the error in the else branch; the existence
		// check here is repeated by beforeSend after the user confirms.
		if(this.originalPath != null)
		{
			File originalFile = new File(this.originalPath);
			if(!originalFile.exists() || originalFile.isDirectory()){
				com.selsatec.android.widget.WidgetUtils.showWithDialog(this.context, "友情提示",
						"要发送的短视频不存在，请稍后再试！");
				return;
			}

			// 向用户展示发送确认对话框
			{
				// The file length in bytes, formatted by the library with two decimals for the
				// dialog text.
				String fileSizeStr = CommonUtils.getConvenientFileSize(originalFile.length(), 2);

				String msgContent;
				// The text is built from resource pieces; only the max-time variant inserts the
				// fixed number of seconds.
				if (this.reachedMaxRecordTime){
					// 提示内容中的最大录制时长为10秒
					msgContent = this.context.getString(R.string.short_video_content1)+"10"+this.context.getString(R.string.short_video_content2)+fileSizeStr+this.context.getString(R.string.short_video_content3);
				}
				else{
					msgContent = this.context.getString(R.string.short_video_content4)+fileSizeStr+this.context.getString(R.string.short_video_content3);
				}

				String title1 = "";
				// leixing 0 means the video was just recorded, so the title says recording
				// finished; any other value uses the selection title.
				if(leixing == 0){
					title1 = context.getResources().getString(R.string.short_video_recording_complete_alert_title);
				}else {
					title1 = context.getResources().getString(R.string.short_video_select_alert_title);
				}
				// show() returns at once, so doSend ends before the user chooses; sending
				// continues only from the positive button's doSendImpl call.
				AlertDialog.Builder builder2 = new AlertDialog.Builder(context).setTitle(title1).setMessage(msgContent)
						.setPositiveButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							doSendImpl();
							}
						});
				// Declining deletes a just-recorded video; a video picked from the gallery is the
				// user's own file and stays.
				builder2.setNeutralButton(context.getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(leixing == 0)
							FileHelper.deleteFile(originalPath);
					}
				});
				// The dialog cannot be dismissed without a button, so every outcome either sends
				// or cancels.
				builder2.setCancelable(false);
				builder2.show();
			}
		}
		else
			com.selsatec.android.widget.WidgetUtils.showWithDialog(this.context, "友情提示", "无效的参数，短视频发送没有继续！");
	}

	/**
	 * Nothing starts unless beforeSend passes; the MD5 is then computed in doInBackground, and the
	 * result is handled in onPostExecuteImpl.
	 */
	private void doSendImpl() {
		if(beforeSend()) {

			new com.selsatec.android.widget.DataLoadingAsyncTask<String, Integer, String>(this.context, context.getResources().getString(R.string.void_playing)) {
				@Override
				protected String doInBackground(String... arg0) {
					try {
						// Any failure becomes null, which onPostExecuteImpl reports with the MD5
						// failure toast and stops.
						return ToolKits.getFileMD5(originalPath);
					} catch (Exception e) {
						Log.w(TAG, e);
						return null;
					}
				}

				@Override
				protected void onPostExecuteImpl(Object dataObj) {
					// 正常返回后的处理代码
					if (dataObj != null && dataObj instanceof String) {
						String fileMD5 = (String) dataObj;
						String newFileName = null;		// 非录制来源时发送用的文件名
						File fileAfterShortVideoRenamed = null;
						// A recorded video is renamed to a name built from duration and MD5. A
						// picked video stays where it is, and newFileName carries that same kind
						// of name only as the name sent and used for the thumbnail.
						if(leixing==0) {
							fileAfterShortVideoRenamed = renameUseMD5(new File(originalPath), fileMD5, originalDuration);
						}else {
							fileAfterShortVideoRenamed = new File(originalPath);
							newFileName = ReceivedShortVideoHelper.constructShortVideoFileName(originalDuration, fileMD5);
						}

						// Only the recorded branch can give null here, when renameUseMD5 fails.
						if(fileAfterShortVideoRenamed == null)
						{
							Log.e(TAG, "【SendShortVideo】要发送的短视频重命名失败！");
							com.selsatec.android.widget.WidgetUtils.showToast(context, "短视频文件重命名失败，请检查SD卡，发送已被取消！", com.selsatec.android.widget.WidgetUtils.ToastType.INFO);
						}
						else
						{
							Log.d(TAG, "【SendShortVideo】要发送的短视频文件重命名完成.");

							String fileAfterShortVideoRenamedName = fileAfterShortVideoRenamed.getName();
							long fileAfterShortVideoRenamedLength = fileAfterShortVideoRenamed.length();
							String fileAfterShortVideoRenamedPath = fileAfterShortVideoRenamed.getAbsolutePath();

							{
								BigFileUploadManager bfum = MyApplication.getInstance(context).getBigFileUploadManager();
								// A missing upload manager counts as no upload running, so sending
								// goes on.
								boolean isUploading = (bfum != null && bfum.isUploading(fileMD5));

								// 发现已有该文件的上传任务(IM中的图片/短视频是根据它的MD5码来判断两个图片是否是一样的)
								if (isUploading) {
									Log.d(TAG, "【短视频上传】要上传的短视频：" + fileAfterShortVideoRenamedPath + "， 已存在相同的上传任务，本次任务没有继续！");

									// 给出提示：正在发送中
									com.selsatec.android.widget.WidgetUtils.showToast(context, "文件" + fileAfterShortVideoRenamedName + "已经在发送中，无需重复发送！", com.selsatec.android.widget.WidgetUtils.ToastType.INFO);
									// Returning here skips doSendLogic, so no second chat message
									// or upload is created for the same MD5.
									return;
								} else // 开始上传（发送）
								{
									// 短视频首帧预览图生成逻辑
									try {
										// Returns a Bitmap representation of the frame at the first frame.
										Bitmap firstFrameForVideo = com.selsatec.android.ToolKits.getFirstFrameForVideo(fileAfterShortVideoRenamedPath);
										// A failure at any thumbnail step is only logged; control
										// still reaches doSendLogic, so the video is sent without
										// a saved preview.
										if (firstFrameForVideo != null) {
											// 长宽压缩到原图的 0.6
											Bitmap bmp = BitmapHelper.decreaseBitmapSize(firstFrameForVideo, 0.6f, true);
											// Both sides are scaled by 0.6, e.g. a 1280×720 frame
											// becomes 768×432.
											if (bmp != null) {
												// 首帧独立文件保存的文件名：优先采用新文件名，如果没有则采用重命名后的文件名
												String shortVideoFirstFrameThumbName = newFileName!=null
														?ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(newFileName)
														:ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(fileAfterShortVideoRenamedName);

												// The thumbnail name follows the name the message
												// will carry: newFileName for a picked video, the
												// renamed file's name for a recorded one.
												File firstFrameSavedFile = new File(ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash(context) + shortVideoFirstFrameThumbName);

												// Creates the preview folder so the save can succeed
												// the first time it is used.
												if (!firstFrameSavedFile.getParentFile().exists())
													firstFrameSavedFile.getParentFile().mkdirs();


												// Saved at quality 75; a false result is not logged.
												boolean firstFrame = BitmapHelper.saveBitmapToFile(bmp, 75, firstFrameSavedFile);
												// 保存文件成功
												if (firstFrame) {
													Log.i(TAG, "【短视频上传-首帧预览图生成】首帧保存文件成功【OK】（位置：" + firstFrameSavedFile.getAbsolutePath() + "）");
												}
											} else
												Log.w(TAG, "【短视频上传-首帧预览图生成】视频" + fileAfterShortVideoRenamedPath + "的首帧图片尺寸压缩失败了，结果为null，本次首帧处理提前结束！");
										} else
											Log.w(TAG, "【短视频上传-首帧预览图生成】视频" + fileAfterShortVideoRenamedPath + "的首帧预览图保存失败！");
									} catch (OutOfMemoryError oom) {
										// OutOfMemoryError is an Error, not an Exception, so it
										// needs its own catch to keep a large frame from ending
										// the send.
										Log.w(TAG, "【短视频上传-首帧预览图生成】视频" + fileAfterShortVideoRenamedPath + "的首帧图片尺寸压缩时OOM了", oom);
									} catch (Exception e) {
										Log.w(TAG, "【短视频上传-首帧预览图生成】视频" + fileAfterShortVideoRenamedPath + "的首帧生成过程中出错了，原因：" + e.getMessage(), e);
									}
								}
							}

							// The eight-argument overload makes a new fingerprint for this
							// message.
							doSendLogic(context, toId, toName, usedFor, fileAfterShortVideoRenamedPath, fileMD5, type, newFileName);

						}
					} else {
						// Reached when doInBackground returned null because hashing threw.
						Toast.makeText(context, "短视频的MD5码计算失败，发送已被取消！", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}

	/**
	 * 抽离出短视频要发送的逻辑，目的是用于转发短视频功能的实现(使同一套逻辑不用重复代码的调用).
	 *
	 * @param context
	 * @param toUid
	 * @param toName
	 * @param usedFor
	 * @param filePath
	 * @param fileMD5
	 * @param type
	 * @param fingerPring
	 * @param ForwardfileName 发送用的文件名，为null时使用文件本身的名称
	 */
	public static void doSendLogic(final Context context, final String toUid, final String toName,
								   final String usedFor, final String filePath, final String fileMD5, final int type, final String fingerPring, final String ForwardfileName) {
		// The caller supplies the fingerprint, which is both the local message id and the id of
		// the message sent after upload. The entity is added to the chat list before the upload
		// starts. If usedFor matches none of the three chat types, msgEntity stays null and the
		// observer sends nothing.
		final File targetFile = new File(filePath);                                                    // 要发送的短视频文件
		final long originalFileSize = targetFile.length();
		// With ForwardfileName "a.mp4" and file "/x/b.mp4", the name shown and sent is "a.mp4".
		final String originalFileName = ForwardfileName != null ? ForwardfileName : targetFile.getName();

		Message msgEntity = null;
		{
			// This FileMeta keeps the local path for the displayed entity; the one built in the
			// observer passes null instead.
			FileMeta fm = new FileMeta(originalFileName, fileMD5, originalFileSize, filePath);

			// 显示消息到界面
			if (Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor)) {
				// Only friend chat takes the type argument.
				msgEntity = ChatDataHelper.addChatMessageData_outgoing(context, toUid,
						MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, fingerPring), type);
			} else if (Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor)) {
				msgEntity = TChatDataHelper.addChatMessageData_outgoing(context, toUid,
						MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, fingerPring));
			} else if (Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor)) {
				msgEntity = GChatDataHelper.addChatMessageData_outgoing(context, toUid,
						MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, fingerPring));
			}
		}
		// 真正处理发送短视频的逻辑
		SendShortVideoHelper.processShortVideoUpload(context, originalFileName, filePath, fileMD5, msgEntity, new Observer() {
			public void update(Observable o, Object arg) {
				FileMeta fm = new FileMeta(originalFileName, fileMD5, originalFileSize, null);

				// 上传完成后发送短视频消息
				if (Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor)) {
					//----------------------------------------------------------------- 好友聊天
					MessageHelper.sendShortVideoMessageAsync((Activity) context, toUid, fm, fingerPring, null, type);
				} else if (Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor)) {
					//----------------------------------------------------------------- 临时聊天
					TMessageHelper.sendShortVideoMessageAsync((Activity) context, toUid, toName, fm, fingerPring, null);
				} else if (Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor)) {
					//----------------------------------------------------------------- 群聊
					GMessageHelper.sendShortVideoMessageAsync((Activity) context, toUid, fm, fingerPring, null);
				}
			}
		});
	}

	/**
	 * 使用新生成的消息指纹发送短视频.
	 *
	 * @param ForwardfileName 发送用的文件名，为null时使用文件本身的名称
	 */
	public static void doSendLogic(final Context context, final String toUid, final String toName,
								   final String usedFor, final String filePath, final String fileMD5, final int type, final String ForwardfileName) {
		// A fresh fingerprint is made for each call; everything after matches the overload that
		// takes one.
		final String fingerPring = Protocal.genFingerPrint();	// 本地消息id
		final File targetFile = new File(filePath);                                                    // 要发送的短视频文件
		final long originalFileSize = targetFile.length();
		final String originalFileName = ForwardfileName != null ? ForwardfileName : targetFile.getName();

		Message msgEntity = null;
		{
			FileMeta fm = new FileMeta(originalFileName, fileMD5, originalFileSize, filePath);

			// 显示消息到界面
			if (Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor)) {
				msgEntity = ChatDataHelper.addChatMessageData_outgoing(context, toUid,
						MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, fingerPring), type);
			} else if (Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor)) {
				msgEntity = TChatDataHelper.addChatMessageData_outgoing(context, toUid,
						MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, fingerPring));
			} else if (Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor)) {
				msgEntity = GChatDataHelper.addChatMessageData_outgoing(context, toUid,
						MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, fingerPring));
			}
		}
		// 真正处理发送短视频的逻辑
		SendShortVideoHelper.processShortVideoUpload(context, originalFileName, filePath, fileMD5, msgEntity, new Observer() {
			public void update(Observable o, Object arg) {
				// Same metadata as the displayed entity but without the local path.
				FileMeta fm = new FileMeta(originalFileName, fileMD5, originalFileSize, null);

				// 上传完成后发送短视频消息
				if (Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor)) {
					//----------------------------------------------------------------- 好友聊天
					MessageHelper.sendShortVideoMessageAsync((Activity) context, toUid, fm, fingerPring, null, type);
				} else if (Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor)) {
					//----------------------------------------------------------------- 临时聊天
					TMessageHelper.sendShortVideoMessageAsync((Activity) context, toUid, toName, fm, fingerPring, null);
				} else if (Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor)) {
					//----------------------------------------------------------------- 群聊
					GMessageHelper.sendShortVideoMessageAsync((Activity) context, toUid, fm, fingerPring, null);
				}
			}
		});
	}

	/**
	 * 对发送前的各种预检，通过后才允许开始发送
	 *
	 * @return
	 */
	public boolean beforeSend() {
		// The checks run in order: exists, not a directory, size range, duration. Each failure
		// logs and informs the user, then falls to return false; only the last branch returns
		// true.
		try {
			File f = new File(originalPath);
			if (originalPath == null || !f.exists()) {
				Log.w(TAG, "【SendShortVideo】要发送的短视频文件" + originalPath + "不存在，本地发送没有继续！");

				// 给出提示：文件不存在
				com.selsatec.android.widget.WidgetUtils.showToast(context, "短视频文件不存在，发送已被取消！", com.selsatec.android.widget.WidgetUtils.ToastType.WARN);
			}
			// 是文件？
			else if (f.isDirectory()) {
				Log.w(TAG, "【SendShortVideo】要发送的" + originalPath + "不是文件，本地发送没有继续！");

				// 给出提示：不是文件
				com.selsatec.android.widget.WidgetUtils.showToast(context, "不是文件，发送已被取消！", com.selsatec.android.widget.WidgetUtils.ToastType.WARN);
			}
			// 文件大小有超限？
			else if (f.length() > 52428800L || f.length() <= 0) {
				// 52428800 is 50 × 1024 × 1024 bytes. A zero-length file is rejected too, so the
				// accepted range is 1 to 52428800 bytes.
				Log.w(TAG, "【SendShortVideo】要发送的短视频文件" + originalPath+ "大小非法，(MAX=52428800字节)，本地发送没有继续！");

				// 给出提示：文件超限
				com.selsatec.android.widget.WidgetUtils.showWithDialog(context, "文件超限提示", "文件过大，当前允许最大发送"+CommonUtils.getConvenientFileSize(5.24288E07, 0)+"的短视频，本次发送已取消！");
			}
			else {
				// 时长不足1秒？
				if (this.originalDuration / 1000 < 1){
					// Integer division: 999 ms gives 0 and is rejected, 1000 ms gives 1 and
					// passes; negative durations give 0 or less and are also rejected.
					Log.w(TAG, "【SendShortVideo】要发送的短视频文件" + originalPath+ "时长太短duration="+this.originalDuration+"毫秒(MIN=1秒)，本地发送没有继续！");

					// 给出提示：时长太短
					com.selsatec.android.widget.WidgetUtils.showToast(context, "视频时间太短，发送已被取消！", com.selsatec.android.widget.WidgetUtils.ToastType.INFO);
				}
				else {
					return true;
				}
			}

		} catch (Exception e) {
			// Any exception during the checks is treated as failure and returns false.
			Log.e(TAG, "【SendShortVideo】短视频文件发送前的检查过程中出错了！", e);
			com.selsatec.android.widget.WidgetUtils.showToast(context, "短视频文件发送失败，请重试！", com.selsatec.android.widget.WidgetUtils.ToastType.INFO);
		}
		return false;
	}

	/**
	 * 将传入的文件根据指定的md5码进行重命名,且文件名包含了短视频时间.
	 *
	 * @param file 要重命名的文件
	 * @param fileMD5 要拟定文件名的文件MD5码
	 * @param shortVideoTime 短视频时长
	 * @return 重命名后的file对象，null表示修改失败了
	 */
	public static File renameUseMD5(File file, String fileMD5, long shortVideoTime){
		// A null MD5 returns null without touching the file.
		if(fileMD5 != null)
		{
			File renamedFile = null;
			try
			{
				// The same helper builds the send name for picked videos, so both sources share
				// one naming scheme.
				String shortVideoFileName = ReceivedShortVideoHelper.constructShortVideoFileName(shortVideoTime, fileMD5);

				try
				{
					// The new file goes in the original file's directory, so only the name
					// changes.
					renamedFile = new File(file.getParent() + "/" + shortVideoFileName);
					// renameTo reports failure by returning false, not by throwing; in that case
					// null is returned and the original file is left at its old path.
					if (file.renameTo(renamedFile)) {
						Log.e(TAG, "【SendShortVideo】重命名短视频文临时文件成功");
						return renamedFile;
					}
					return null;
				}
				catch (Exception e) {
					Log.e(TAG, "【SendShortVideo】将临时文件"+file+"重命名失败了，上传将不能继续！", e);
				}
			}
			catch (Exception e) {
				// renamedFile is still null here, because an exception in building the name
				// happens before the inner try sets it.
				Log.e(TAG, "【SendShortVideo】重命名短视频文临时文件的逻辑中出错了，" + e.getMessage() + "，上传将不能继续！", e);
				return renamedFile;
			}

			try
			{
				// Reached only when the inner rename attempt threw. Both the target and the source
				// are deleted, and the results of the deletes are ignored.
				renamedFile.delete();
				file.delete();// 删除临时文件，不对删除是否成功进行判断处理
			}
			catch (Exception ee){}
			return renamedFile;
		}
		return null;
	}
}
