/*
 * Sends a short video through confirm, check, hash, preview, upload and send steps. doSend checks
 * the path and shows a confirmation dialog whose wording depends on reachedMaxRecordTime and
 * leixing. Confirming runs doSendImpl, which calls beforeSend, computes the file's MD5 in a
 * DataLoadingAsyncTask, renames recorded files with renameUseMD5, stops if that MD5 is already
 * uploading, and writes a scaled first-frame thumbnail. It then calls the static eight-argument
 * doSendLogic, which stores an outgoing message for the chat type in usedFor and hands the file to
 * SendShortVideoHelper.processShortVideoUpload with an Observer that sends once notified. The
 * static uploadingPd dialog is shared across instances and is shown and dismissed by that same
 * overload.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendshortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.AProgressDialog;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialog;
import com.selsatec.epc.common.file.FileHelper;
import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GMessageHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_guest.utils.TMessageHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.sns_group.GroupMemberActivity1;
import com.renvovan.rainbowchat.network.http.bigfile.BigFileUploadManager;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * “发送短视频”逻辑处理器。
 * <p>
 * 处理流程：用户确认发送后，先做发送前检查，再计算短视频文件的MD5码（录制的短视频会按MD5码重命名），
 * 然后在本地生成首帧预览图，最后创建短视频消息、上传短视频文件，上传完成后发出短视频消息。
 */
public class SendShortVideoProcessor1
{
	// log tag
	private static final String TAG = SendShortVideoProcessor1.class.getSimpleName();
	
	/** 表示是否在短视频上传中的状态 */
	private static AProgressDialog uploadingPd = null;
    
	/** 来源 */
	private Context context = null;
	/** 会话接收方UID */
	private String toId = null;
	/** 会话接收方NickName */
	private String toName = null;
	/** 表示消息是用于好友、陌生人还是临时群聊 */
	private String usedFor = "";
	/** 短视频文件的原始位置(录制出来的短视频位于SDCard中的位置，或者是本地短视频被选中后所在本地位置) */
	private String originalPath = null;
	/** 短视频的时长（单位：豪秒，3000表示3秒的短视频） */
	private long originalDuration = 0;
	/** true表示录制时已达到最大录制时间（表示是非用户手工发出的停止录制指令而结束的） */
	private boolean reachedMaxRecordTime = false;
	/**
	 * Passed unchanged into doSendLogic, where only the friend-chat branch reads it, when storing
	 * the outgoing message through ChatDataHelper.
	 */
	private int type;
	/** 0表示录制的短视频，其它表示选择的短视频 */
	private int leixing;
	
	/**
	 * 短视频消息发送处理器的构造方法。
	 * 
	 * @param context 上下文对象，一般填写Activity对象即可
	 * @param usedFor {@link Const#CHAT_TYPE_FREIDN$CHAT}、{@link Const#CHAT_TYPE_GUEST$CHAT}、{@link Const#CHAT_TYPE_GROUP$CHAT}
	 * @param toId 对方的userUID、groupGuid、guestUID
	 * @param toName 对方的userNickname、groupName、guestNickname
	 * @param originalPath 短视频文件的位置（注意：是本地文件），一般是录制的临时文件位置
	 * @param originalDuration 短视频录制时长，单位：豪秒
	 * @param reachedMaxRecordTime true表示录制时已达到最大录制时间（表示是非用户手工发出的停止录制指令而结束的）
	 */
	public SendShortVideoProcessor1(Context context, String usedFor, String toId, String toName, String originalPath, long originalDuration, boolean reachedMaxRecordTime, int type,int leixing)
	{
		this.context = context;
		this.usedFor = usedFor;
		this.toId = toId;
		this.toName = toName;
		this.originalPath = originalPath;
		this.originalDuration = originalDuration;
		this.reachedMaxRecordTime = reachedMaxRecordTime;
		this.type = type;
		this.leixing = leixing;

		// uploadingPd is static, so each new processor replaces the dialog that the static
		// doSendLogic overload later shows and dismisses; the most recently constructed instance's
		// context owns it.
		uploadingPd = new AProgressDialog(context, context.getResources().getString(R.string.void_playing));
	}
	/**
	 * 启动短视频的发送动作（会有发送前的确认对话框出来等用户确认）。
	 */
	public void doSend()
	{
		// A null path skips the file checks and the confirmation dialog entirely and ends in the
		// invalid-parameter dialog below.
		if(originalPath != null)
		{
			// 要发送的文件不存在时提示并不继续以免出错
			File f = new File(originalPath);
			// Directories are rejected here as well as in beforeSend, so the confirmation dialog
			// only appears for a path that exists and is not a directory.
			if(!f.exists() || f.isDirectory())
			{
				WidgetUtils.showWithDialog(context, "友情提示", "要发送的短视频不存在，请稍后再试！");
				return;
			}
			
			// The human-readable size is placed into either message variant, just before the
			// content3 string resource.
			String shortVideoSizeStr = CommonUtils.getConvenientFileSize(f.length(), 2);
			String s1 = null;
			String s2 = shortVideoSizeStr;
			String title;
			// A recording stopped by the time limit gets a message with a fixed "10" placed before
			// the size; any other case gets the shorter content4 form.
			if(reachedMaxRecordTime)
			{
				// ** 录制时已达到最大录制时间时，发送前的确认自然要有所不同
				s1 = context.getString(R.string.short_video_content1)+"10"+
						context.getString(R.string.short_video_content2)+s2+
						context.getString(R.string.short_video_content3);
			}
			else
			{
				s1 = context.getString(R.string.short_video_content4) + s2
						+context.getString(R.string.short_video_content3);
			}

			// leixing 0 marks a recorded video and gets the recording-complete title; any other
			// value gets the selection title.
			if (leixing==0){
				title = context.getResources().getString(R.string.short_video_recording_complete_alert_title);
			}else {
				title = context.getResources().getString(R.string.short_video_select_alert_title);
			}
			
			// ** 弹出是否确认发送的对话框
			new AlertDialog.Builder(context).setTitle(title)
                    .setMessage(s1)
                    .setPositiveButton(context.getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Confirming hands over to doSendImpl, which repeats the existence
                            // checks in beforeSend and adds the size and duration limits before
                            // any hashing starts.
                            doSendImpl();
                        }
                    })
                    .setNeutralButton(context.getResources().getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //如果录制的短视频中途取消，需要删除刚录制的短视频（选择的短视频保留）
                            if(leixing == 0)
                                FileHelper.deleteFile(originalPath);
                        }
                    })
                    .setCancelable(false)
                    .show();
		}
		else
		{
			WidgetUtils.showWithDialog(context, "友情提示", "无效的参数，短视频发送没有继续！");
			return;
		}
	}
	
	/**
	 * “发送短视频”的内部实现方法。
	 */
	private void doSendImpl()
	{
		// ** 开始正常发送前的最终准备检查
		boolean ready = beforeSend();
		// When beforeSend fails it has already shown its own toast or dialog, so nothing else
		// happens here.
		if(ready)
		{
			// ** 将文件内容转成MD5码（用于文件命名及重复上传任务的判断）
            new DataLoadingAsyncTask<String, Integer, String>(context, context.getResources().getString(R.string.void_playing))
            {
              @Override
              protected String doInBackground(String[] paramArrayOfParams)
              {
                try
                {
  					// The MD5 is used three ways below: in the renamed or constructed file name,
  					// as the key for the duplicate-upload check, and in the FileMeta that goes
  					// with the message.
  					return ToolKits.getFileMD5(originalPath);
                }
                catch (Exception e)
                {
                  Log.w(TAG, e);
                }
                // A null result, from a thrown exception, makes onPostExecuteImpl cancel the send
                // with a toast.
                return null;
              }

              @Override
              protected void onPostExecuteImpl(Object resultObj)
              {  
                   // MD5码计算失败时不继续
  		    	 if(!(resultObj != null && resultObj instanceof String))
  		    	 {
  					Toast.makeText(context, "短视频的MD5码计算失败，发送已被取消！", Toast.LENGTH_SHORT).show();
  					return;
  		    	 }

  		    	// ** 为防止多个短视频间出现重名情况，录制的短视频文件重命名后再上传
  		    	final String _fileMD5 = (String)resultObj;
  		    	String timeFileName = null;
                File finalF = null;
                // Both branches give the message the same kind of name: a recorded file is renamed
                // on disk to constructShortVideoFileName(duration, md5) and timeFileName stays
                // null, so doSendLogic falls back to the file's own name; a chosen file keeps its
                // path and the constructed name travels separately in timeFileName.
                if (SendShortVideoProcessor1.this.leixing==0){
                	finalF = renameUseMD5(new File(originalPath), _fileMD5,originalDuration);
				}else {
                	finalF = new File(originalPath);
                	timeFileName = ReceivedShortVideoHelper.constructShortVideoFileName(originalDuration,_fileMD5);
				}

                // finalF can only be null on the recorded branch, when renameUseMD5 fails; the
                // send stops and nothing is uploaded.
                if(finalF == null)
                {
                	Log.e(TAG, "【SendShortVideo】要发送的短视频重命名失败！");
          			WidgetUtils.showToast(context, "短视频文件重命名失败，请检查SD卡，发送已被取消！"
          					, WidgetUtils.ToastType.INFO);
                	return;
                }
                Log.d(TAG, "【SendShortVideo】要发送的短视频文件重命名完成.");
                
                // 至此说明本次发送逻辑正式开始
            	final String originalSVShortFileName = finalF.getName();
            	final long originalSVFileSize = finalF.length();
            	final String originalSVFileLocalFullName = finalF.getAbsolutePath();
                
                // The duplicate check runs after renaming, so a recorded file whose MD5 is already
                // uploading has been renamed, but no new message or upload is created for it.
                BigFileUploadManager bfu = MyApplication.getInstance(context).getBigFileUploadManager();
                if(bfu != null && bfu.isUploading(_fileMD5))
                {
                	Log.d(TAG, "【短视频上传】要上传的短视频："+originalSVFileLocalFullName
                			+"， 已存在相同的上传任务，本次任务没有继续！");
              			WidgetUtils.showToast(context, "文件"+originalSVShortFileName+"已经在发送中，无需重复发送！"
              					, WidgetUtils.ToastType.INFO);
      					return;
                }
                
                // Thumbnail errors, including OutOfMemoryError, are only logged; the send goes on
                // to doSendLogic whether or not a preview file was written.
                Bitmap firstFramePhoto = null;
                // ** 获得短视频的首帧预览图并保存到本地
        		try
        		{
        			// The frame is read from the final path, which for a recording is the file
        			// after its MD5 rename.
        			firstFramePhoto = com.selsatec.android.ToolKits.getFirstFrameForVideo(originalSVFileLocalFullName);
        			if(firstFramePhoto != null)
        			{
        				// The frame goes through BitmapHelper.decreaseBitmapSize with factor 0.6
        				// before saving; a null result skips saving and only logs a warning.
        				Bitmap suitableFirstFramePhoto = BitmapHelper.decreaseBitmapSize(firstFramePhoto, 0.6f, true);
        				if(suitableFirstFramePhoto != null)
        				{
        					// 选择的短视频按构造出的文件名命名预览图，否则按实际文件名
        					String thumbName = timeFileName != null
        							? ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(timeFileName)
        							: ReceivedShortVideoHelper.constructShortVideoThumbName_localSaved(originalSVShortFileName);
        					// Naming the thumbnail from timeFileName, or else from the renamed
        					// file's name, ties it to the same name the message will carry in both
        					// branches.
        					File bitmapFile = new File(ReceivedShortVideoHelper.getReceivedShortVideoPreviewSavedDirHasSlash(context)+thumbName);
        					// Creates the preview directory on first use, so the save below has a
        					// folder to write into.
        					if(!bitmapFile.getParentFile().exists())
        						bitmapFile.getParentFile().mkdirs();

        					// Only success is logged; a false return leaves no preview file and no
        					// warning.
        					if(BitmapHelper.saveBitmapToFile(suitableFirstFramePhoto, 75, bitmapFile))
        					{
        						Log.i(TAG, "【短视频上传-首帧预览图生成】首帧保存文件成功【OK】（位置："+bitmapFile.getAbsolutePath()+"）");
        					}
        				}
        				else
        				{
        					Log.w(TAG, "【短视频上传-首帧预览图生成】视频"+originalSVFileLocalFullName
        							+"的首帧图片尺寸压缩失败了，结果为null，本次首帧处理提前结束！");
        				}
        			}
        			else
        			{
        				Log.w(TAG, "【短视频上传-首帧预览图生成】视频"+originalSVFileLocalFullName+"的首帧预览图保存失败！");
        			}
        		}
        		catch (OutOfMemoryError e)
        		{
        			Log.w(TAG, "【短视频上传-首帧预览图生成】视频"+originalSVFileLocalFullName+"的首帧图片尺寸压缩时OOM了", e);
        		}
        		catch (Exception e)
        		{
        			Log.w(TAG, "【短视频上传-首帧预览图生成】视频"+originalSVFileLocalFullName
        					+"的首帧生成过程中出错了，原因："+e.getMessage(), e);
        		}

        		// ** 创建消息、上传文件并发送
        		doSendLogic(context, toId, toName, usedFor, originalSVFileLocalFullName, _fileMD5, type, timeFileName);
              }
            }.execute(new String[0]);
		}
	}
	
	/**
	 * “发送短视频”的最终处理逻辑：创建本地短视频消息并上传短视频文件，上传完成后发出短视频消息。
	 * 
	 * @param usedFor CHAT_TYPE如CHAT_TYPE_FREIDN$CHAT表示好友聊天
	 * @param toUserId 接收方id
	 * @param toUserNickname 接收方昵称
	 * @param fullShortVideoName 短视频文件的本地完整路径
	 * @param fileMD5 短视频文件的md5码
	 * @param type 好友聊天时创建消息所用的type
	 * @param finger 消息指纹码
	 * @param fileName 短视频的文件名，为null时取本地文件名
	 */
	public static void doSendLogic(Context context, String toUserId, String toUserNickname
            , String usedFor, String fullShortVideoName
			, String fileMD5, int type,String finger,String fileName)
	{
		// The caller supplies the fingerprint here, and the same finger is stored in the local
		// message and passed to every send helper, so the upload and the later send refer to one
		// message.
		File f = new File(fullShortVideoName);
		final long originalSVFileSize = f.length();
		// fileName lets a caller give the message a name that differs from the file on disk; null
		// uses the on-disk name.
		final String originalSVShortFileName = (fileName != null ? fileName : f.getName());
		
		String originalSVFileLocalFullName = fullShortVideoName;
		Message _msg = null;
		// This FileMeta carries the local path for the stored message; the one built after upload
		// passes null in that place instead.
		FileMeta fm = new FileMeta(originalSVShortFileName, fileMD5, originalSVFileSize, originalSVFileLocalFullName);

		// step1、创建一个短视频消息对象
		String _currentFingerPrint = finger;

		// A usedFor matching none of the three chat types leaves _msg null, and it is passed to
		// the upload as it is.
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
		{
			_msg = ChatDataHelper.addChatMessageData_outgoing(context, toUserId, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, _currentFingerPrint),type);
		}
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
		{
			_msg = TChatDataHelper.addChatMessageData_outgoing(context, toUserId, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, _currentFingerPrint));
		}
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
		{
			_msg = GChatDataHelper.addChatMessageData_outgoing(context, toUserId, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, _currentFingerPrint));
		}

		// step2、上传短视频文件，上传完成后发出短视频消息
		SendShortVideoHelper.processShortVideoUpload(context, originalSVShortFileName, originalSVFileLocalFullName, fileMD5, _msg, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// Built only when the Observer is notified; neither the Observable nor the data
				// argument is read.
				FileMeta meta = new FileMeta(originalSVShortFileName, fileMD5, originalSVFileSize, null);
				if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
				{
					// context is cast to Activity in every branch, so callers must pass an
					// Activity for the send to go ahead.
					MessageHelper.sendShortVideoMessageAsync((Activity) context, toUserId, meta, finger, null, type);
				}
				else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
				{
					TMessageHelper.sendShortVideoMessageAsync((Activity) context, toUserId, toUserNickname, meta, finger, null);
				}
				else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
				{
					GMessageHelper.sendShortVideoMessageAsync((Activity) context, toUserId, meta, finger, null);
				}
			}
		});
	}
	/**
	 * “发送短视频”的最终处理逻辑：创建本地短视频消息并上传短视频文件，上传完成后发出短视频消息
	 * （好友聊天时通过socket发出通知），同时显示上传中的进度框。
	 *
	 * @param usedFor CHAT_TYPE如CHAT_TYPE_FREIDN$CHAT表示好友聊天
	 * @param toUserId 接收方id
	 * @param toUserNickname 接收方昵称
	 * @param fullShortVideoName 短视频文件的本地完整路径
	 * @param fileMD5 短视频文件的md5码
	 * @param type 好友聊天时创建消息所用的type
	 * @param fileName 短视频的文件名，为null时取本地文件名
	 */
	public static void doSendLogic(Context context, String toUserId, String toUserNickname
			, String usedFor, String fullShortVideoName
			, String fileMD5, int type, String fileName)
	{
		// doSendImpl calls this overload; it generates its own fingerprint and, for friend chats,
		// emits a socket notification for the selected recipients instead of calling
		// MessageHelper.
		File f = new File(fullShortVideoName);
		final long originalSVFileSize = f.length();
		final String originalSVShortFileName = (fileName != null ? fileName : f.getName());

		String originalSVFileLocalFullName = fullShortVideoName;
		Message _msg = null;

		// step1、创建一个短视频消息对象
		final String _currentFingerPrint = Protocal.genFingerPrint();
		FileMeta fm = new FileMeta(originalSVShortFileName, fileMD5, originalSVFileSize, originalSVFileLocalFullName);

		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
		{
			_msg = ChatDataHelper.addChatMessageData_outgoing(context, toUserId, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, _currentFingerPrint),type);
		}
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
		{
			_msg = TChatDataHelper.addChatMessageData_outgoing(context, toUserId, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, _currentFingerPrint));
		}
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
		{
			_msg = GChatDataHelper.addChatMessageData_outgoing(context, toUserId, MessageExt.createChatMsgEntity_OUTGO_SHORTVIDEO(fm, _currentFingerPrint));
		}

		// step2、上传短视频文件，上传完成后发出短视频消息
		SendShortVideoHelper.processShortVideoUpload(context, originalSVShortFileName, originalSVFileLocalFullName, fileMD5, _msg, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				FileMeta meta = new FileMeta(originalSVShortFileName, fileMD5, originalSVFileSize, null);
				if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
				{
					// The local user's id becomes the sender, so local user info must be available
					// by the time the upload completes.
					RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
					String notifyFingerPrint = Protocal.genFingerPrint();
					MsgIO msgIO = new MsgIO();
					msgIO.setFrom(localUserInfo.getId());
					// to and group stay empty; the recipients travel in the friendList or
					// groupList array placed in extras below.
					msgIO.setTo("");
					msgIO.setChatType(0);
					msgIO.setCmd(37);
					msgIO.setMsgType(6);
					msgIO.setGroup("");
					msgIO.setFinger(notifyFingerPrint);

					// The friends or groups ticked on the GroupMemberActivity1 that started this send.
					ArrayList<String> list = ((GroupMemberActivity1) context).getSelectedItemsSimple();
					// context must be a GroupMemberActivity1 here; its selected ids become a JSON
					// array, for example two ticked ids a and b give ["a","b"].
					JSONArray array = new JSONArray(list);
					JSONObject extras = new JSONObject();
					try
					{
						// grouporfriend is a static flag on GroupMemberActivity1: 1 puts the ids
						// under friendList, and any other value puts them under groupList.
						if(GroupMemberActivity1.grouporfriend == 1)
							extras.put("friendList", array);
						else
							extras.put("groupList", array);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// Extras is stored as a JSON string inside MsgIO; if the put above threw,
					// extras would be sent as {} and the emit would still go ahead.
					msgIO.setExtras(extras.toString());
					// Content is the post-upload FileMeta serialized by Gson, built with null as
					// its local path.
					msgIO.setContent(new Gson().toJson(meta));

					try
					{
						// MsgIO is serialized by Gson and parsed back into an org.json JSONObject,
						// which is the payload type given to emit.
						JSONObject msgJson = new JSONObject(new Gson().toJson(msgIO));
						MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent, msgJson
								, new AckWithTimeOut(120000L)
						{
							@Override
							public void call(Object... args)
							{
								// 服务端应答的最后一个参数为"0"表示发送成功
								if(args != null && args.length > 0 && args[args.length - 1].toString().equalsIgnoreCase("0"))
								{
									// Socket acks can arrive off the UI thread, so dismissing the
									// dialog, finishing the activity and showing the toast are
									// posted to it.
									ThreadUtils.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											// Only a successful reply dismisses uploadingPd and
											// closes the activity; any other reply does nothing
											// here.
											uploadingPd.dismiss();
											((Activity) context).finish();
											Toast.makeText(context, context.getResources().getString(R.string.group_send_success), Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						});
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
				{
					// The guest and group branches use the generated fingerprint that matches the
					// stored message, and they never show the progress dialog.
					TMessageHelper.sendShortVideoMessageAsync((Activity) context, toUserId, toUserNickname, meta, _currentFingerPrint, null);
				}
				else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
				{
					GMessageHelper.sendShortVideoMessageAsync((Activity) context, toUserId, meta, _currentFingerPrint, null);
				}
			}
		});
		// The dialog is shown only for friend chats, since only the friend-chat ack path above
		// dismisses it.
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
			uploadingPd.show();
	}

	/**
	 * 发送前的必要性检查，比如文件是否存在、文件大小和时长等。
	 * 
	 * @return 返回true表示通过检查，否则不通过
	 */
	public boolean beforeSend()
	{
		// Starts false, so an exception anywhere in the checks falls through the catch's toast and
		// returns false.
		boolean passed = false;
		try
		{
			// 要发送的文件不存在时提示并不继续以免出错
			File f = new File(originalPath);
			// Each failed check shows its own notice and returns false at once, so each later
			// check assumes the earlier ones passed.
			if(originalPath == null || !f.exists())
			{
				Log.w(TAG, "【SendShortVideo】要发送的短视频文件"+originalPath+"不存在，本地发送没有继续！");
	  			WidgetUtils.showToast(context, "短视频文件不存在，发送已被取消！"
	  					, WidgetUtils.ToastType.WARN);
				return false;
			}
			
			// 文件是目录时直接中止
			if(f.isDirectory())
			{
				Log.w(TAG, "【SendShortVideo】要发送的"+originalPath+"不是文件，本地发送没有继续！");
	  			WidgetUtils.showToast(context, "不是文件，发送已被取消！"
	  					, WidgetUtils.ToastType.WARN);
				return false;
			}
			
			// 短视频文件超过52428800字节或为空时不发送
			if(f.length() > 52428800L || f.length() <= 0)
			{
				// 52428800 bytes is 50 × 1024 × 1024 (50 MiB); zero-length files are rejected too,
				// so an empty recording never reaches hashing.
				Log.w(TAG, "【SendShortVideo】要发送的短视频文件"+originalPath+"大小非法，(MAX=52428800字节)"
							+"，本地发送没有继续！");
                // 5.24288E07 is the same limit written as a double, formatted for the dialog text.
                WidgetUtils.showWithDialog(context, "文件超限提示"
                        , "文件过大，当前允许最大发送"+ CommonUtils.getConvenientFileSize(5.24288E07, 0)+"的短视频"
                                +"，本次发送已取消！");
				return false;
			}

			// 短视频时长不能少于1秒
			if(originalDuration/1000 < 1)
			{
				// Integer division: 999 ms gives 0 and is rejected, while 1000 ms gives 1 and
				// passes, so the minimum is one whole second.
				Log.w(TAG, "【SendShortVideo】要发送的短视频文件"+originalPath+"时长太短duration="+originalDuration+"毫秒(MIN=1秒)"
							+"，本地发送没有继续！");
	  			WidgetUtils.showToast(context, "视频时间太短，发送已被取消！"
	  					, WidgetUtils.ToastType.INFO);
				return false;
			}

			passed = true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "【SendShortVideo】短视频文件发送前的检查过程中出错了！", e);
  			WidgetUtils.showToast(context, "短视频文件发送失败，请重试！"
  					, WidgetUtils.ToastType.INFO);
		}
		
		return passed;
	}

	 /**
	  * 用短视频时长和文件内容的MD5码生成新的文件名，并将文件重命名。
	  * 
	  * @param file 要生成新文件名的文件本身
	  * @param contentMD5 文件内容的MD5签名
	  * @param duration 短视频时长（单位：毫秒）
	  * @return 新文件名对应的File对象；contentMD5为null或生成文件名出错时返回null
	  */
	public static File renameUseMD5(File file, String contentMD5, long duration)
	 {
		// A null contentMD5 skips all work and returns null, which doSendImpl reports as a rename
		// failure.
		File result = null;
		if(contentMD5 != null)
		{
			try
			{
				// The new name is built from the duration and the MD5, and the renamed file stays
				// in the original file's parent directory.
				String timeFileName = ReceivedShortVideoHelper.constructShortVideoFileName(duration, contentMD5);
				try
				{
					// rename file
					result = new File(file.getParent()+"/"+timeFileName);
					// The target File is returned only when renameTo succeeded; otherwise null.
					if(file.renameTo(result)) // 文件重命名成功
					{
						Log.e(TAG, "【SendShortVideo】重命名短视频文临时文件成功");
						// On success the caller gets the renamed File; the original File object
						// now names a path that no longer holds the video.
						return result;
					}
					Log.e(TAG, "【SendShortVideo】将临时文件"+file+"重命名失败了，上传将不能继续！");
					// A false renameTo returns null at once and leaves the original file where it
					// was.
					return null;
				}
				catch (Exception e) // 文件重命名失败
				{
					Log.e(TAG, "【SendShortVideo】将临时文件"+file+"重命名失败了，上传将不能继续！", e);
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "【SendShortVideo】重命名短视频文临时文件的逻辑中出错了，"+e.getMessage()+"，上传将不能继续！", e);
				return result;
			}

			// 重命名失败时删除相关文件
			try
			{
				result.delete();
				file.delete();
			}
			catch (Exception e2) {}
		}
		 return result;
	 }
}
