/*
 * Sends a local file as a chat message to a friend, guest or group chat. An instance holds the
 * target and file path; doSend runs beforeSend, computes the file's MD5 on a background task, then
 * hands off to the static doSendLogic. Either doSendLogic overload can be called directly with a
 * precomputed MD5; the second one takes the caller's fingerprint instead of generating one. Each
 * overload first adds an outgoing file record to local history, then starts a big-file upload
 * whose observer sends the network message.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.WidgetUtils.ToastType;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.Const;
import com.renvovan.rainbowchat.MyApplication;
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

public class SendFileProcessor {
	private final static String TAG = "SendFileProcessor";
	
	private Context context = null;
	/**
	 * 要发送的文件路径
	 */
	private String filePath = null;
	
	/**
	 * 接收方id
	 */
	private String toId = null;

	/**
	 * 接收方用户名
	 */
	private String toName = null;
	
	/** 聊天来源（目前是指在哪个聊天界面供当前类使用） */
	private String usedFor = "";
	
	/** 消息类型 */
	private int type;
	
	/**
	 * 构造函数。
	 * 
	 * @param context
	 * @param usedFor 聊天来源（目前是指在哪个聊天界面供当前类使用）
	 * @param toId 接收方用户id
	 * @param toName 接收方用户名
	 * @param filePath 要发送的文件路径
	 * @param type 消息类型
	 */
	public SendFileProcessor(Context context, String usedFor, String toId, String toName, String filePath, int type) {
		// The constructor only stores its arguments; path, existence and size are checked later by
		// beforeSend, so a bad path is accepted here without error.
		this.context = context;
		this.usedFor = usedFor;
		this.toId = toId;
		this.toName = toName;
		this.filePath = filePath;
		this.type = type;
	}
	
	/**
	 * 先执行发送前的检查，检查通过后异步计算文件的MD5码，并执行文件的发送逻辑。
	 * 
	 * @see #beforeSend()
	 */
	public void doSend()
	{
		// When any check fails, beforeSend has already shown its own toast or dialog, so nothing
		// more is reported here.
		if(beforeSend())
		{
			File file = new File(this.filePath);
			
			new DataLoadingAsyncTask<String, Integer, String>(context
					, "文件准备中，请稍候..")
			{
				@Override
				protected String doInBackground(String... params)
				{
					// 计算文件MD5码（比较费CPU时间）
					try
					{
						// MD5 hashing reads the whole file, so it runs in doInBackground; any
						// exception is logged and turned into a null result.
						return ToolKits.getFileMD5(filePath);
					}
					catch (Exception e) 
					{
						Log.w(TAG, e);
					}
					return null;
				}

				@Override
				protected void onPostExecuteImpl(Object result)
				{
					// A null result means hashing failed, so only a non-null String continues to
					// doSendLogic; everything else ends in the warning toast.
					if (result != null && result instanceof String)
					{
						String fileMD5 = (String) result;
						
						//  计算好文件的MD5码后执行文件发送逻辑
						doSendLogic(context, toId, toName, usedFor, filePath, fileMD5, type);
					}
					else
					{
						// 文件MD5值计算失败，提示用户文件发送已取消
						WidgetUtils.showToast(context, "文件的MD5码计算失败，发送已被取消！", ToastType.WARN);
					}
				}
				
			}.execute();
		}
	}
	
	/**
	 * 对待发送的文件进行发送前的合法性检查。
	 * 
	 * <br>
	 * <b>目前检查项：</b><br>
	 * 1) 文件路径是否存在（存在则继续，否则取消发送操作）；<br>
	 * 2) 文件是否是目录（不是则继续，否则取消发送操作）；<br>
	 * 3) 文件的大小是否在允许发送的范围内（是则继续，否则取消发送操作）；<br>
	 * 
	 * @return true表示所有检查项通过，否则不通过
	 * @see #doSend()
	 */
	public boolean beforeSend()
	{
		boolean result = false;
		
		try
		{
			// 检查项1
			File file = (filePath == null ? null : new File(filePath));
			// Testing filePath for null first keeps file.exists() from running on the null File
			// built just above.
			if(this.filePath == null || !file.exists())
			{
				Log.w(TAG, "【SendFile】要发送的文件"+filePath+"不存在，本地发送没有继续！");
				WidgetUtils.showToast(this.context, "文件不存在，发送已被取消！", ToastType.WARN);
				return false;
			}
			// 检查项2
			if(file.isDirectory())
			{
				Log.w(TAG, "【SendFile】要发送的"+filePath+"不是文件，本地发送没有继续！");
				WidgetUtils.showToast(this.context, "不是文件，发送已被取消！", ToastType.WARN);
				return false;
			}
			// 检查项3（最大允许26214400字节）
			if(file.length() > 26214400L || file.length() <= 0)
			{
				Log.w(TAG, "【SendFile】要发送的文件"+filePath+"大小非法，(MAX=26214400字节)，本地发送没有继续！");

				WidgetUtils.showWithDialog(this.context
						, "文件超限提示"
						, "文件过大，当前允许最大发送"+CommonUtils.getConvenientFileSize(26214400.0, 0)+"的文件，本次发送已取消！");

				return false;
			}
			
			// 能执行至此说明检查项全部通过
			result = true;
		}
		catch (Exception e)
		{
			// Any exception from the file checks lands here; result is still false, so the send is
			// abandoned.
			Log.e(TAG, "【SendFile】文件发送前的检查过程中出错了！", e);
			WidgetUtils.showToast(this.context, "文件发送失败，请重试！", ToastType.INFO);
		}
		
		return result;
	}
	
	/**
	 * 执行真正的文件发送逻辑（消息指纹将在本方法中生成）。
	 * 
	 * @param context 上下文
	 * @param toId 接收方用户id
	 * @param toName 接收方用户名
	 * @param usedFor 聊天来源（目前是指在哪个聊天界面供当前类使用）
	 * @param filePath 要发送的文件的路径
	 * @param fileMD5 要发送的文件的md5码
	 * @param type 消息类型
	 */
	public static void doSendLogic(Context context, String toId, String toName, String usedFor, String filePath, String fileMD5, int type)
	{
		File file = new File(filePath);
		final String fileName = file.getName();
		final long fileLength = file.length();
		
		// 同一文件已有上传任务时不再重复发送
		BigFileUploadManager bigFileUploadManager = MyApplication.getInstance(context).getBigFileUploadManager();
		// Uploads are keyed by MD5, so the same content under another path also counts as already
		// uploading. When the manager is null, this check is skipped.
		if(bigFileUploadManager != null && bigFileUploadManager.isUploading(fileMD5))
		{
			Log.d(TAG, "【大文件上传】要上传的大文件："+filePath+"， 已存在相同的上传任务，本次任务没有继续！");
			WidgetUtils.showToast(context, "文件"+fileName+"已经在发送中，无需重复发送！", ToastType.INFO);
			return;
		}
		
		// 构造文件"头"信息（最后一个参数为文件的本地路径）
		final FileMeta meta = new FileMeta(fileName, fileMD5, fileLength, filePath);
		
		// 生成消息指纹
		final String fingerPring = Protocal.genFingerPrint();
		
		// 加入到自已的本地聊天记录中
		Message fileMessage = null;
		// Only the friend-chat branch passes type on; guest and group records take no type. If
		// usedFor matches none of the three constants, fileMessage stays null and is still passed
		// to processBigFileUpload.
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
		{
			fileMessage = ChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(meta, fingerPring), type);
		}
		// 聊天来源于：游客聊天
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
		{
			fileMessage = TChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(meta, fingerPring));
		}
		// 聊天来源于：群聊
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
		{
			fileMessage = GChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(meta, fingerPring));
		}
		
		// 上传大文件
		SendFileHelper.processBigFileUpload(context, fileName, filePath, fileMD5, fileMessage, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// 发送文件消息，此时传递的FileMeta中不带本地文件路径
				FileMeta f = new FileMeta(fileName, fileMD5, fileLength, null);
				// The casts to Activity require context to be an Activity, or a ClassCastException
				// is thrown. toName is used only by the guest branch, and an unknown usedFor sends
				// nothing.
				if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
				{
					MessageHelper.sendFileMessageAsync((Activity)context, toId, f, fingerPring, null, type);
				}
				// 聊天来源于：游客聊天
				else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
				{
					TMessageHelper.sendFileMessageAsync((Activity)context, toId, toName, f, fingerPring, null);
				}
				// 聊天来源于：群聊
				else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
				{
					GMessageHelper.sendFileMessageAsync((Activity)context, toId, f, fingerPring, null);
				}
			}
		});
	}

	/**
	 * 执行真正的文件发送逻辑（使用调用方给定的消息指纹）。
	 *
	 * @param context 上下文
	 * @param toId 接收方用户id
	 * @param toName 接收方用户名
	 * @param usedFor 聊天来源（目前是指在哪个聊天界面供当前类使用）
	 * @param filePath 要发送的文件的路径
	 * @param fileMD5 要发送的文件的md5码
	 * @param type 消息类型
	 * @param fingerPring 消息指纹
	 */
	public static void doSendLogic(Context context, String toId, String toName, String usedFor, String filePath, String fileMD5, int type, String fingerPring)
	{
		// This overload does the same work as the one above, except the fingerprint comes from the
		// caller instead of Protocal.genFingerPrint().
		File file = new File(filePath);
		final String fileName = file.getName();
		final long fileLength = file.length();

		// 同一文件已有上传任务时不再重复发送
		BigFileUploadManager bigFileUploadManager = MyApplication.getInstance(context).getBigFileUploadManager();
		// As above, an existing upload with the same MD5 stops this call before any history record
		// is written.
		if(bigFileUploadManager != null && bigFileUploadManager.isUploading(fileMD5))
		{
			Log.d(TAG, "【大文件上传】要上传的大文件："+filePath+"， 已存在相同的上传任务，本次任务没有继续！");
			WidgetUtils.showToast(context, "文件"+fileName+"已经在发送中，无需重复发送！", ToastType.INFO);
			return;
		}

		// 构造文件"头"信息（最后一个参数为文件的本地路径）
		final FileMeta meta = new FileMeta(fileName, fileMD5, fileLength, filePath);

		// 加入到自已的本地聊天记录中
		Message fileMessage = null;
		// The caller's fingerPring goes into the local record here and into the sent message
		// below. A null or reused value passes through both unchanged.
		if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
		{
			fileMessage = ChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(meta, fingerPring), type);
		}
		// 聊天来源于：游客聊天
		else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
		{
			fileMessage = TChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(meta, fingerPring));
		}
		// 聊天来源于：群聊
		else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
		{
			fileMessage = GChatDataHelper.addChatMessageData_outgoing(context, toId, MessageExt.createChatMsgEntity_OUTGO_FILE(meta, fingerPring));
		}

		// 上传大文件
		SendFileHelper.processBigFileUpload(context, fileName, filePath, fileMD5, fileMessage, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// 发送文件消息，此时传递的FileMeta中不带本地文件路径
				FileMeta f = new FileMeta(fileName, fileMD5, fileLength, null);
				// The same routing rules apply as in the first overload: type is used only for
				// friend chat, toName only for guest chat, and context must be an Activity.
				if(Const.CHAT_TYPE_FREIDN$CHAT.equals(usedFor))
				{
					MessageHelper.sendFileMessageAsync((Activity)context, toId, f, fingerPring, null, type);
				}
				// 聊天来源于：游客聊天
				else if(Const.CHAT_TYPE_GUEST$CHAT.equals(usedFor))
				{
					TMessageHelper.sendFileMessageAsync((Activity)context, toId, toName, f, fingerPring, null);
				}
				// 聊天来源于：群聊
				else if(Const.CHAT_TYPE_GROUP$CHAT.equals(usedFor))
				{
					GMessageHelper.sendFileMessageAsync((Activity)context, toId, f, fingerPring, null);
				}
			}
		});
	}
}
