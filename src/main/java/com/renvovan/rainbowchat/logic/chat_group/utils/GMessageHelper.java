/*
 * Sends outgoing group chat messages over the app's Socket.IO socket, and parses incoming group
 * notifications from JSON with Gson. Each public send method wraps the caller's observer and
 * passes a numeric type code to sendMessageAsyncSKIO: 0 text, 9 lottei, 1 image, 2 voice, 5 file,
 * 6 short video, 7 contact, 8 location. The text, lottei, contact and location wrappers also store
 * the outgoing record locally. sendMessageAsyncSKIO builds a MsgIO packet, emits it, and right
 * away runs the success observer, clears the shared quote in GroupChattingActivity.messageReply
 * and adds a local alarm. Its ack callback later finds the pending message by fingerprint, marks
 * it sent or failed, and writes it to GroupChatHistoryTable. A second path goes through an
 * AsyncTask to SendDataHelper.sendMessageImpl instead.
 */
package com.renvovan.rainbowchat.logic.chat_group.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.widget.WidgetUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.emoji.DisplayRules;
import com.renvovan.rainbowchat.emoji.bean.Emojicon;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.im.dto.CMDBody4GroupNameChangedNotification;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.impl.MessagesProvider;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.impl.GroupsProvider;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.sendimg.SendImageHelper;
import com.renvovan.rainbowchat.network.im.SendDataHelper;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 群聊界面中与消息发送放收发相关的工具方法类。
 */
public class GMessageHelper {
	/**
	 * Log tag used by the Log calls in this class; the parse methods print to standard output
	 * instead.
	 */
	private static final String TAG = GMessageHelper.class.getSimpleName();

	/**
	 * 解析服务端发过来的群聊消息通知指令的数据。
	 *
	 * @param messageBody  通知指令中的data字段内容
	 * @return MsgBody4Group实体对象
	 */
	public static MsgBody4Group parseGroupChatMsg_SERVER$TO$B_Message(String messageBody) {
		System.out.println("!!!!!!收到服务端发过来的群聊聊天信息："+messageBody);
		// Gson maps JSON keys to fields of the same name and leaves absent keys at their defaults;
		// malformed JSON throws a JsonSyntaxException to the caller.
		return new Gson().fromJson(messageBody, MsgBody4Group.class);
	}

	/**
	 * 解析服务端发过来的群聊Be Invited指令的数据。
	 *
	 * @param messageBody  通知指令中的data字段内容
	 * @return GroupInfo实体对象
	 */
	public static GroupInfo parseResponse4GroupSysCMD4MyselfBeInvited(String messageBody) {
		System.out.println("!!!!!!收到服务端发过来的群聊指令be_invited："+messageBody);
		return new Gson().fromJson(messageBody, GroupInfo.class);
	}

	/**
	 * 解析服务端发过来的群聊名称更改动指令的数据。
	 *
	 * @param messageBody  通知指令中的data字段内容
	 * @return 解析后返回实体对象
	 */
	public static CMDBody4GroupNameChangedNotification parseResponse4GroupSysCMD4GroupNameChanged(String messageBody) {
		System.out.println("!!!!!!收到服务端发过来的群聊指令gname_changed："+messageBody);
		return new Gson().fromJson(messageBody, CMDBody4GroupNameChangedNotification.class);
	}
	/**
	 * Overload for callers that already hold a fingerprint. That one value keys the local record,
	 * the emitted packet and the ack lookup in the pending-message map.
	 */
	public static void sendPlainTextMessageAsync(final Activity context
			, final String toGid, final String message, Observer sucessObsExtra, List<String> aite,int lottei,String fingerPringForQoS) {
		final Observer sucessObs =  new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
				// The stored record's kind follows lottei: 9 stores a lottei entity and any other
				// value stores a text entity. sendMessageAsyncSKIO calls this observer as soon as
				// the emit is queued, not when the server acks.
				if(lottei ==9){
					// 添加聊天记录数据到本地数据库
					GChatDataHelper.addChatMessageData_outgoing(context,
							toGid, MessageExt.createChatMsgEntity_OUTGO_LOTTEI(message, fingerPringForQoS));
				}else {
					// 添加聊天记录数据到本地数据库
					GChatDataHelper.addChatMessageData_outgoing(context,
							toGid, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPringForQoS));
				}

				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}
			}
		};
		// Only lottei 9 keeps its own type code; any other value, for example 3, is sent as type 0
		// plain text.
		if(lottei ==9){
			sendMessageAsyncSKIO(context,toGid, 9,message, fingerPringForQoS, sucessObs,aite);

		}else {
			sendMessageAsyncSKIO(context,toGid, 0,message, fingerPringForQoS, sucessObs,aite);

		}
	}


	public static void sendPlainTextMessageAsync(final Activity context
			, final String toGid, final String message, Observer sucessObsExtra, List<String> aite,int lottei) {
		// A new fingerprint is made on every call. The observer captures it, so the local record
		// and the packet carry the same value.
		final String fingerPringForQoS = Protocal.genFingerPrint();
		final Observer sucessObs =  new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
				if(lottei ==9){
					// 添加聊天记录数据到本地数据库
					GChatDataHelper.addChatMessageData_outgoing(context,
							toGid, MessageExt.createChatMsgEntity_OUTGO_LOTTEI(message, fingerPringForQoS));
				}else {
					// 添加聊天记录数据到本地数据库
					GChatDataHelper.addChatMessageData_outgoing(context,
							toGid, MessageExt.createChatMsgEntity_OUTGO_TEXT(message, fingerPringForQoS));
				}

				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}
			}
		};
		if(lottei ==9){
			sendMessageAsyncSKIO(context,toGid, 9,message, fingerPringForQoS, sucessObs,aite);

		}else {
			sendMessageAsyncSKIO(context,toGid, 0,message, fingerPringForQoS, sucessObs,aite);

		}
	}
	/**
	 * Image sends add no local record here, and the wrapper only forwards to the caller's
	 * observer. A message of type 1 is measured for its width and height in sendMessageAsyncSKIO,
	 * because the @ list passed here is null.
	 */
	public static void sendImageMessageAsync(final Activity context, final String toGid, String message, final String fingerPringForQoS,Observer sucessObsExtra) {
		final Observer sucessObs = new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}
			}
		};
		sendMessageAsyncSKIO(context,toGid, 1,message, fingerPringForQoS, sucessObs,null);

	}

	/**
	 * Voice is sent as type 2 with the message string unchanged, apart from the emoji replacement
	 * that sendMessageAsyncSKIO applies to every type.
	 */
	public static void sendVoiceMessageAsync(final Activity context, final String toGid, String message, final String fingerPringForQoS,Observer sucessObsExtra) {
		final Observer sucessObs = new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}
			}
		};
		sendMessageAsyncSKIO(context,toGid, 2,message, fingerPringForQoS, sucessObs,null);

	}


	/**
	 * The FileMeta is turned into JSON with Gson and becomes the packet content under type 5.
	 */
	public static void sendFileMessageAsync(final Activity context, final String toGid,FileMeta meta, final String fingerPringForQoS,Observer sucessObsExtra) {
		final Observer sucessObs = new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}
			}
		};
		sendMessageAsyncSKIO(context,toGid, 5,new Gson().toJson(meta), fingerPringForQoS, sucessObs,null);

	}

	/**
	 * Same as the file send, except that the type code is 6.
	 */
	public static void sendShortVideoMessageAsync(final Activity context, final String toGid,FileMeta meta, final String fingerPringForQoS,Observer sucessObsExtra) {
		final Observer sucessObs = new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}
			}
		};
		sendMessageAsyncSKIO(context,toGid, 6,new Gson().toJson(meta), fingerPringForQoS, sucessObs,null);

	}

	// 点击发送名片
	public static void sendContactMessageAsync(final Activity context, final String toGid,final ContactMeta content, Observer sucessObsExtra,final String fp) {
		final Observer sucessObs = new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
			// 添加聊天记录数据到本地数据库
			GChatDataHelper.addChatMessageData_outgoing(context,
					toGid, MessageExt.createChatMsgEntity_OUTGO_CONTACT(content, fp));
				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}

			}
		};
		sendMessageAsyncSKIO(context,toGid, 7, new Gson().toJson(content), fp, sucessObs,null);
	}
	// 点击发送名片
	public static void sendContactMessageAsync(final Activity context, final String toGid,final ContactMeta content, Observer sucessObsExtra) {
		// Overload that makes its own fingerprint with Protocal.genFingerPrint.
		final String fp = Protocal.genFingerPrint();
		final Observer sucessObs = new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
				// 添加聊天记录数据到本地数据库
				GChatDataHelper.addChatMessageData_outgoing(context,
						toGid, MessageExt.createChatMsgEntity_OUTGO_CONTACT(content, fp));
				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}

			}
		};
		sendMessageAsyncSKIO(context,toGid, 7, new Gson().toJson(content), fp, sucessObs,null);
	}

	//点击发送位置
	public static void sendLocationMessageAsync(final Activity context,
												final String toGid, final LocationMeta content, Observer sucessObsExtra, final String fp){
		// Location sent as type 8, with the LocationMeta serialized by Gson as the content.
		final Observer sucessObs = new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
				// 添加聊天地理位置记录数据到本地数据库
				GChatDataHelper.addChatMessageData_outgoing(context,
						toGid, MessageExt.createChatMsgEntity_OUTGO_LOCATION(content, fp));
				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}

			}
		};
		sendMessageAsyncSKIO(context,toGid, 8, new Gson().toJson(content), fp,
				sucessObs,null);
	}

	//点击发送位置
	public static void sendLocationMessageAsync(final Activity context,
												final String toGid, final LocationMeta content, Observer sucessObsExtra){
		// Fresh fingerprint shared by the local location record and the emitted packet.
		final String fp = Protocal.genFingerPrint();
		final Observer sucessObs = new Observer() {
			@Override
			public void update(Observable arg0, Object arg1) {
				// 添加聊天地理位置记录数据到本地数据库
				GChatDataHelper.addChatMessageData_outgoing(context,
						toGid, MessageExt.createChatMsgEntity_OUTGO_LOCATION(content, fp));
				if(sucessObsExtra != null){
					sucessObsExtra.update(null, null);
				}

			}
		};
		sendMessageAsyncSKIO(context,toGid, 8, new Gson().toJson(content), fp, sucessObs,null);
	}

	/**
	 * AsyncTask variant: it sends through SendDataHelper and waits for a result code instead of a
	 * socket ack. A null or empty message returns without doing anything.
	 */
	private static void sendMessageAsync(final Activity context, final String toGid, final int messageType, final String message
			, final String fingerPringForQoS, final Observer sucessObs) {
		if (message != null && message.length() > 0) {
			GroupInfo geInMyGroups = MyApplication.getInstance(context)
					.getIMClientManager()
					.getGroupsProvider()
					.getGroupInfoByGid(toGid);  //todo 这个之后要核实实际的gid
			// World chat may be sent to without local group info. Any other gid must be one of my
			// groups, otherwise a toast is shown and nothing is sent.
			if(!GroupEntity.isWorldChat(toGid) && geInMyGroups == null){
				Toast.makeText(context, "您已不在该群组中，无法发送消息哦！", Toast.LENGTH_SHORT).show();
				return;
			}




			// The send runs in doInBackground off the UI thread, and onPostExecute handles the
			// code back on the UI thread.
			new AsyncTask<Object, Integer, Integer>() {
				private Observer sucessObs =null;

				@Override
				protected Integer doInBackground(Object... params) {
					if(params != null){
						// The observer arrives through the execute parameters, so params[0] is the
						// sucessObs given to execute below.
						this.sucessObs = (Observer)params[0];
					}
					return sendChatMessage(context, messageType, toGid, message, fingerPringForQoS);
				}
				@Override
				protected void onPostExecute(Integer code) {
					// Code 0 counts as success. Any other code is logged, an error toast is shown,
					// and neither the observer nor the alarm runs.
					if(code == 0){
						if(this.sucessObs != null){
							this.sucessObs.update(null, null);
						}
						// Non-world chats passed the membership check above, so geInMyGroups holds
						// the group name here.
						if(!GroupEntity.isWorldChat(toGid)) {
							String sdisplayName = geInMyGroups.getGroupName();
							AlarmsProvider.addAGroupChatMsgAlarmForLocal(context, messageType
									, toGid, sdisplayName, message, fingerPringForQoS, 0);
						}
					}
					else{
						Log.e(TAG, "网络发送数据失败，错误码：code="+code);
						WidgetUtils.showToast(context, context.getString(R.string.chat_message_send_error), WidgetUtils.ToastType.ERROR);
					}
				}
			}.execute(sucessObs);
		}
	}

	/**
	 * Main send path. It checks membership, builds a MsgIO, emits it with an ack callback, then
	 * runs the local follow-ups without waiting for that ack. A null or empty message returns
	 * silently: no observer, no alarm.
	 */
	private static void sendMessageAsyncSKIO(final Activity context, final String toGid, final int messageType, String message
			, final String fingerPringForQoS, final Observer sucessObs,List<String> aite) {
		if (message != null && message.length() > 0) {
			GroupInfo geInMyGroups = MyApplication.getInstance(context)
					.getIMClientManager()
					.getGroupsProvider()
					.getGroupInfoByGid(toGid);  //todo 这个之后要核实实际的gid
			// Same membership rule as sendMessageAsync: world chat skips it, and any other gid
			// without group info stops with a toast.
			if(!GroupEntity.isWorldChat(toGid) && geInMyGroups == null){
				Toast.makeText(context, "您已不在该群组中，无法发送消息哦！", Toast.LENGTH_SHORT).show();
				return;
			}
			// 发送内容中的表情替换为表情名，原文留给本地提醒使用
			String content = message;
			// Every occurrence of each emoji's value in the outgoing content becomes that emoji's
			// name. The original message stays unchanged for the local alarm at the end.
			List<Emojicon> cList = DisplayRules.getAllByType();
			for (Emojicon emojicon : cList) {
				if(content.contains(emojicon.getValue())){
					content = content.replace(emojicon.getValue(), emojicon.getName());
				}
			}
			// Packet identity: local user id as sender, the group id, the QoS fingerprint and the
			// type code. The type may change to 3 further down.
			MsgIO msgIO = new MsgIO();
			msgIO.setFrom(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
			msgIO.setGroup(toGid);
			msgIO.setFinger(fingerPringForQoS);
			msgIO.setMsgType(messageType);
			// jsonObjectss collects image dimensions, objectExtra the quote details, and json the
			// fallback extras when nothing else set any.
			JSONObject jsonObjectss = new JSONObject();
			JSONObject	objectExtra = new JSONObject();
			JSONObject	json=new JSONObject();

			// The quote comes from the static GroupChattingActivity.messageReply, which is shared
			// with the chat screen. Any exception while building it is logged, and the message is
			// then sent without reply content.
			try{
				//消息引用
				if(GroupChattingActivity.messageReply!=null) {
					// 记录回复的消息

					String  sdisplayName = GroupChattingActivity.messageReply.getSenderDisplayName();

					// 如果是发自我己的消息，则显示自己的昵称
					RosterElementEntity1 user = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
					// When the quoted message is my own, my nickname replaces the stored sender
					// display name.
					if(GroupChattingActivity.messageReply.getSenderId().equals(user.getId()))
						sdisplayName = user.getUserNickname();

					// A quoted JSON body with imageName and a non-empty remarks sets msgType 3 on
					// the shared reply object itself. This is the same rule the outgoing image
					// branch applies to its own packet.
					if(GroupChattingActivity.messageReply.getText()!=null&& GroupChattingActivity.messageReply.getText().contains("imageName")){

						JSONObject	jsonremark = JSONObject.parseObject(GroupChattingActivity.messageReply.getText());
						if(jsonremark.containsKey("remarks")&&jsonremark.get("remarks").toString()!=null&&jsonremark.get("remarks").toString().length()>0){
							GroupChattingActivity.messageReply.setMsgType(3);
						}
					}

					// The quoted text gets the same emoji-to-name replacement as the outgoing
					// content, so both travel in the same form.
					String showMessage = GroupChattingActivity.messageReply.getText();
					List<Emojicon> cList1 = DisplayRules.getAllByType();
					for (Emojicon emojicon : cList1) {
						if(showMessage.contains(emojicon.getValue())){
							showMessage = showMessage.replace(emojicon.getValue(), emojicon.getName());
						}
					}
					// type 1 marks objectExtra as a reply. It goes into the packet's replyContent,
					// not into extras.
					objectExtra.put("type", 1);//消息类型
					objectExtra.put("finger", GroupChattingActivity.messageReply.getFingerPrintOfProtocal());//原消息指纹
					objectExtra.put("senderDisplayName", sdisplayName);//原消息多用户名称
					objectExtra.put("senderId", GroupChattingActivity.messageReply.getSenderId());//原消息多用户id
					objectExtra.put("messageContent", showMessage);//原消息内容
					objectExtra.put("msgType", GroupChattingActivity.messageReply.getMsgType());//原消息类型
					msgIO.setReplyContent(objectExtra.toString());

				}
			}
			catch (Exception e){
				Log.e(TAG, e.getMessage());
			}
			// Captured before the quote is cleared at the end of this method, so the ack callback
			// knows whether this send carried a quote.
			final boolean replyAttached = GroupChattingActivity.messageReply != null;
			// The content is the emoji-replaced text; the untouched message is kept for the alarm.
			msgIO.setContent(content);
			// A non-empty @ list puts the list, serialized to a JSON string, under "aite":
			// ["u1","u2"] becomes {"aite":"[\"u1\",\"u2\"]"}. Because of the else-if, no image
			// dimensions are added then.
			if(aite!=null&& aite.size()>0){
				try{
					JSONObject aiteExtra = new JSONObject();
					aiteExtra.put("aite", JSONObject.toJSONString(aite));
					msgIO.setExtras(aiteExtra.toString());
				}catch (Exception e){
					Log.e(TAG, e.getMessage());
				}

			}
		 else if (messageType == 1&&content!=null) {

			//转账：消息包含remarks时类型设为转账
			if(content.contains("imageName")){
				// Content with imageName is parsed as JSON, and the image file is looked up by
				// that name in the send-picture directory.
				JSONObject	jsonObject = JSONObject.parseObject(content);
				String imgurl=jsonObject.get("imageName").toString();
				java.io.File file = new java.io.File(SendImageHelper.getSendPicSavedDirHasSlash(context)+imgurl);
				if (file.exists()) {
					try {
						String path = file.getAbsolutePath();
						// The sample size is computed against a 648 by 864 target. The width and
						// height put in extras come from the bitmap loaded with that sample size.
						int sampleSize = BitmapHelper.computeSampleSize2(path, 648,
								864);
						Bitmap bitmap = BitmapHelper.loadLocalBitmap(path, sampleSize);
						int	width = bitmap.getWidth();
						int		height = bitmap.getHeight();
						jsonObjectss.put("messageContentHeight", height);
						jsonObjectss.put("messageContentWidth", width);
						Log.e(TAG, width+"*@*@"+height);
					}
					catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
				else {
					// With no local file, the fixed sizes 456 and 322 are stored as strings, while
					// measured sizes are stored as numbers.
					jsonObjectss.put("messageContentHeight", "456");
					jsonObjectss.put("messageContentWidth", "322");
				}
				msgIO.setExtras(jsonObjectss.toString());
				// A non-empty remarks field switches the packet type from 1 to 3. The fingerprint
				// and the local record are unchanged.
				if(jsonObject.containsKey("remarks")&&jsonObject.get("remarks").toString()!=null&&jsonObject.get("remarks").toString().length()>0){
					msgIO.setMsgType(3);
				}
			}else {
				// Plain content is treated as the image file name itself, relative to the
				// send-picture directory.
				java.io.File file = new java.io.File(SendImageHelper.getSendPicSavedDirHasSlash(context)+content);
				if (file.exists()) {
					try {
						String path = file.getAbsolutePath();
						int sampleSize = BitmapHelper.computeSampleSize2(path, 648,
								864);
						Bitmap bitmap = BitmapHelper.loadLocalBitmap(path, sampleSize);
						int	width = bitmap.getWidth();
						int		height = bitmap.getHeight();
						jsonObjectss.put("messageContentHeight", height);
						jsonObjectss.put("messageContentWidth", width);
						Log.e(TAG, width+"*@*@"+height);
					}
					catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
				else {
					jsonObjectss.put("messageContentHeight", "456");
					jsonObjectss.put("messageContentWidth", "322");
				}
				msgIO.setExtras(jsonObjectss.toString());
			}
			}

			String cmdBBSChatMessageReq_CMD = null;
			// A group max count above 999 uses the big-group event: 1000 goes there, while 999 or
			// a missing group (world chat, count 0) uses the normal group event.
			int memberCount = geInMyGroups != null ? geInMyGroups.getGroupMaxCount() : 0;
			if(memberCount>999){
				cmdBBSChatMessageReq_CMD = MyApplication.getInstances().getSocketIoManger().bigGroupEvent;
			}else{
				cmdBBSChatMessageReq_CMD = MyApplication.getInstances().getSocketIoManger().groupEvent;
			}
			RosterElementEntity1 user = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

			// Extras always leaves here with myGroupAlias and userFaceUrl. Keys already present,
			// for example from an earlier step, are kept and not overwritten.
			if (msgIO.getExtras() != null) {
				JSONObject json2 = JSONObject.parseObject(msgIO.getExtras());//extra中的JSON字符串转换为json
				if (json2 != null && !json2.containsKey("myGroupAlias")) {
					//添加myGroupAlias字段到json2中
					json2.put("myGroupAlias", user.getUserNickname());
				}
				if (json2 != null && !json2.containsKey("userFaceUrl")) {//如果没有头像地址 添加当前用户头像到json2中
					json2.put("userFaceUrl", user.getUserFaceUrl());
				}
				if (json2 != null) {
					msgIO.setExtras(json2.toJSONString());
				}
			} else {
				//extra为空,添加myGroupAlias和userFaceUrl字段
				json.put("myGroupAlias", user.getUserNickname());
				json.put("userFaceUrl",user.getUserFaceUrl());
				msgIO.setExtras(json.toJSONString());
			}


			try {
				// MsgIO goes through Gson and then into an org.json JSONObject for the emit. A
				// failure here is only logged, and the observer, quote clearing and alarm below
				// still run.
				org.json.JSONObject jsonObject =  new org.json.JSONObject(new Gson().toJson(msgIO));


				Log.e(TAG, jsonObject.toString()+"######");

				// The ack timer is 120000 ms, that is 120 seconds. The callback treats a last
				// argument of "No Ack" as a timeout.
				MyApplication.getInstances().getSocket().emit(cmdBBSChatMessageReq_CMD, jsonObject, new AckWithTimeOut(120000) {


					@Override
					public void call(Object... args) {


						// All ack handling runs on the UI thread, because it touches the reply bar
						// and notifies message observers.
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 消息已发出，清除引用回复状态
								if(replyAttached && GroupChattingActivity.messageReply==null) {
									// Reached only when this send carried a quote and the shared
									// quote has since been cleared. If a new quote was picked
									// meanwhile, its reply bar stays visible.
									if(GroupChattingActivity.box!=null&&GroupChattingActivity.box.getLl_reply()!=null){
										GroupChattingActivity.box.getLl_reply().setVisibility(View.GONE);
									}
									GroupChattingActivity.messageReply=null;
								}
								MessagesProvider messagesProvider=null;
								Message items=null;
								if (args != null && args.length > 0) {
									// Timeout: the pending message is marked status 2 with id "0".
									// friendReceivedMessage is not called in this branch.
									if (args[args.length-1].toString().equalsIgnoreCase("No Ack")) {
										Log.d("ACK_SOCKET","AckWithTimeOut : " + args [args.length-1].toString());
										// onFailure connection with socket
										messagesProvider =MyApplication.getInstance(context).getIMClientManager()
												.getGroupsMessagesProvider();
										// The pending message is found by fingerprint in the group
										// provider's map of messages not yet acked, and is null if
										// it is not there.
										items =	(Message)messagesProvider.getAllFriendsMessagesGhostForNoReceived().get(fingerPringForQoS);
										if(items != null) {
											items.setSendStatus(2);
											items.setMessageId("0");
											items.setFingerPrintOfProtocal(fingerPringForQoS);
											MyApplication.getInstance(context).getIMClientManager()
													.getGroupsMessagesProvider().notifyAllObserver();
											Log.d("ACK_SOCKET","AckWithTimeOut : " + args [args.length-1].toString());

										}
									}
									else{
										// Any other last argument means the server answered, so
										// the timer is stopped before the code is read.
										cancelTimer();
										messagesProvider =MyApplication.getInstance(context).getIMClientManager()
												.getGroupsMessagesProvider();
										items =	(Message)messagesProvider.getAllFriendsMessagesGhostForNoReceived().get(fingerPringForQoS);

										// The last argument is the result code, args[0] the server
										// message id and args[1] the server time. For example,
										// [57, 1234, 0] gives id and seqId "57", date and sysdate
										// 1234, and status 1.
										int errorCode = (int) args [args.length-1];
										switch(errorCode) {
											case 0:
												//发送成功：回填服务端返回的消息id与时间
												if(items != null) {
													items.setMessageId(String.valueOf(args[0]));

													items.setSysdate(Long.valueOf(String.valueOf(args[1])));
													items.setSeqId(args[0].toString());
													JSONObject	jsonRelay = new JSONObject();
													if(items.getExtra()!=null&&items.getExtra().length()>0){
														// Existing extra JSON keeps its keys and gains
														// sysdate and msgid; otherwise a new object holding
														// just those two becomes the extra.
														JSONObject	alreadyplay = JSONObject.parseObject(items.getExtra());
														alreadyplay.put("sysdate",args[1]);
														alreadyplay.put("msgid",args[0]);
														items.setExtra(alreadyplay.toJSONString());
													}else {
														jsonRelay.put("sysdate",args[1]);
														jsonRelay.put("msgid",args[0]);
														items.setExtra(jsonRelay.toJSONString());
													}


													items.setDate(Long.valueOf(String.valueOf(args[1])));

													items.setFingerPrintOfProtocal(fingerPringForQoS);
													items.setSendStatus(1);

													MyApplication.getInstance(context).getIMClientManager()
															.getGroupsMessagesProvider().notifyAllObserver();

													Log.d(TAG, "【QoS】[BBS/群聊]指纹是" + fingerPringForQoS +"的应答包在待决聊天消息ghost列表里，本次成功匹配到应答包目标哦.");
												}
												else
													Log.w(TAG, "【QoS】[BBS/群聊]指纹是" + fingerPringForQoS +"的应答包不在待决聊天消息ghost列表里.");
												// For code 0 this runs whether or not the pending
												// message was found.
												messagesProvider.friendReceivedMessage(fingerPringForQoS);
												break;
											// Codes 1, 1001, 10, 11 and 12 mark the message failed
											// with status 2 and id "0". Any other code leaves it
											// as is, though the history write below still runs.
											case 1:
											case 1001:
											case 10:
											case 11:
											case 12:
												//处理返回业务
												Log.d("ACK_SOCKET","AckWithTimeOut : " + args [args.length-1].toString());

												if(items != null) {
													items.setFingerPrintOfProtocal(fingerPringForQoS);
													items.setSendStatus(2);
													items.setMessageId("0");
													MyApplication.getInstance(context).getIMClientManager()
															.getGroupsMessagesProvider().notifyAllObserver();

													Log.d("ACK_SOCKET","AckWithTimeOut : " + args [args.length-1].toString());
												}
												break;
											default:
												break;
										}
									}

								}
								else{

									// Null or empty ack arguments: the timer is stopped and the
									// message is marked failed the same way as a timeout.
									cancelTimer();
									Log.d("ACK_SOCKET","AckWithTimeOut : no ack args");
									// onFailure connection with socket
									messagesProvider =MyApplication.getInstance(context).getIMClientManager()
											.getGroupsMessagesProvider();
									items =	(Message)messagesProvider.getAllFriendsMessagesGhostForNoReceived().get(fingerPringForQoS);
									if(items != null) {
										items.setSendStatus(2);
										items.setMessageId("0");
										items.setFingerPrintOfProtocal(fingerPringForQoS);
										MyApplication.getInstance(context).getIMClientManager()
												.getGroupsMessagesProvider().notifyAllObserver();
										Log.d("ACK_SOCKET","AckWithTimeOut : no ack args");

									}
								}

								// After every branch, the pending message's current state is
								// written to the history table under the local user id and this
								// packet's group.
								GroupChatHistoryTable myDB = null;
								try {
									myDB =  GroupChatHistoryTable.getInstance(context);

									// Opened here and always closed in finally; errors on close
									// are ignored, and errors while writing are logged as
									// warnings.
									myDB.open();
									long	 cc =items.getSysdate()>0?items.getSysdate():items.getDate();
									myDB.updatewithdrawHistory(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(), msgIO.getGroup(), items.getSenderId()
											, items.getSenderDisplayName(), items.getDate(), items.getSendStatus(), items.getText(), items.getMsgType()+"",
											items.getFingerPrintOfProtocal(),items.getMessageId(),items.getExtra(),items.getSeqId());
								} catch (Exception e) {
									Log.w(TAG, e);
								} finally {
									if (myDB != null) {
										try {
											myDB.close();
										} catch (Exception e) {
											// just do nothing
										}
									}
								}


							}
						});
					}
				});
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			// Runs right after the emit is queued, before any ack, so the text, contact and
			// location wrappers store their local records at this point.
			if(sucessObs != null){
				sucessObs.update(null, null);
			}
			// The local record above takes the quote, so it is cleared only now.
			GroupChattingActivity.messageReply = null;
			// The alarm gets the original message with emoji intact, not the replaced content.
			// World chat gets no alarm, and other gids passed the membership check, so
			// geInMyGroups is set.
			if(!GroupEntity.isWorldChat(toGid)) {
				String  sdisplayName = geInMyGroups.getGroupName();
				AlarmsProvider.addAGroupChatMsgAlarmForLocal(context, messageType
						, toGid, sdisplayName, message, fingerPringForQoS, 0);
			}

		}

	}

	/**
	 * Synchronous send used by the AsyncTask path. Its int result reaches onPostExecute, where 0
	 * means success.
	 */
	private static int sendChatMessage(final Context context, final int chatMessageType, final String toGid, final String message, String fingerPringForQoS) {
		return sendBBSChatMsg_A$TO$SERVER_Message(context, chatMessageType, toGid, message, true, fingerPringForQoS);
	}

	private static int sendBBSChatMsg_A$TO$SERVER_Message(Context context, int chatMessageType, String toGid, String message, boolean notifyNeeded, String fingerPringForQoS){
		// Builds the group message body first, then passes it on with notifyNeeded as given, which
		// is true from sendChatMessage.
		return sendBBSChatMsg_A$TO$SERVER_Message(context, constructGroupChatMsgBodyForSend(context, chatMessageType, toGid, message), notifyNeeded, fingerPringForQoS);
	}

	private static int sendBBSChatMsg_A$TO$SERVER_Message(Context context,  MsgBody4Group chatMsg4Send, boolean notifyNeeded, String fingerPringForQoS) {
		// The body is serialized with Gson and sent with type value 44.
		return sendMessage(context, new Gson().toJson(chatMsg4Send), notifyNeeded, fingerPringForQoS, 44);
	}

	private static int sendMessage(Context context, String dataContent, boolean notifyNeeded, String fingerPringForQoS, int typeu) {
		// Delegates to SendDataHelper.sendMessageImpl with the fixed string "0" as its second
		// argument and returns its code unchanged.
		return SendDataHelper.sendMessageImpl(context, "0", dataContent, notifyNeeded, fingerPringForQoS, typeu);
	}

	/**
	 * The body holds the local user's id, my nickname in this group from GroupsProvider, the gid
	 * and the message text.
	 */
	private static MsgBody4Group constructGroupChatMsgBodyForSend(Context context, int chatMessageType, String toGid, String message) {
		return MsgBody4Group.constructGroupChatMsgBody(chatMessageType
				, MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUserId()
				, GroupsProvider.getMyNickNameInGroupEx(context, toGid), toGid, message);
	}
}
