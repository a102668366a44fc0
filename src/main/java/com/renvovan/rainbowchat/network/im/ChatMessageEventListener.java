/*
 * Implements the IM SDK's message callbacks and the audio/video SDK's event callback, and holds
 * the observers that call screens and chat screens register through setters. onReceiveEvent packs
 * each AV event into an Android Message and posts it to vvEventHandler, which turns event codes 1
 * (video accepted) and 2 (voice accepted) into a notification to the matching call-out observer.
 * addMessagesObserver is static, so every instance and the static addChatMessageData_incoming
 * share it; that method only delegates to ChatDataHelper. A JSON signalling dispatcher routes
 * messages by eventName to handlers; these parse the "data" payload, store call state in the
 * MyApplication singleton (room id, group id, other member ids) and forward the values to the
 * SocketManager singleton.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsanor.skywebrtc.SkyEngineKit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.webrtc.socket.SocketManager;
import com.renvovan.rainbowchat.webrtc.voip.CallMultiActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import net.x52im.mobileimsdk.android.event.ChatMessageEvent;
import net.x52im.rainbowav.sdk.iface.IReceiveEventListener;

/**
 * 底层框架的消息接收监听器及音视频事件回调实现。
 *
 */
public class ChatMessageEventListener implements ChatMessageEvent, IReceiveEventListener
{
	private static final String TAG = ChatMessageEventListener.class.getSimpleName();
	
	/** 上下文对象 */
	private Context context = null;
	
	/** “来自好友的视频聊天信息”观察者：用于实时视频界面显示聊天信息而设计 */
	private Observer viodeoChatRequestObserver = null;
	/** “来自好友的实时语音聊天信息”观察者：用于实时语音界面显示聊天信息而设计 */
	private Observer realTimeVoiceChatRequestObserver = null;
	/** “来自好友的实时语音聊天请求”观察者：在非聊天界面即有用户请求进行音视频通话 */
	private Observer realTimeVoiceChatRequestForNotIntChatUIObserver = null;
	
	/** 收到的消息加入聊天消息列表时使用的观察者 */
	private static Observer addMessagesObserver;
	
	/** “我发起VV请求，并且对方已同意”观察者：用于调整视频通话UI跳转等 */
	private Observer videoCallOutObserver = null;
	/** “好友发起VV请求”观察者：在非聊天界面即有用户请求进行视频通话 */
	private Observer videoCallComeObserver = null;
	/** “我发起实时音频请求，并且对方已同意”观察者：用于调整实时音频UI跳转等 */
	private Observer realTimeVoiceCallOutObserver = null;
	/** “好友发起实时音频请求”观察者：在非聊天界面即有用户请求进行实时音频通话 */
	private Observer realTimeVoiceCallComeObserver = null;

	/**“工具条界面”的“礼物”消息观察者 */
	private Observer receivedGiftObserverForGiftToolsUI = null;
	/**除“工具条界面”外的其它地方的“礼物”消息观察者 */
	private Observer receivedGiftObserverForCommonUI = null;
	
	/**
	 * A Handler made with the no-argument constructor binds to the Looper of the thread that
	 * constructs this listener, so construction must happen on a thread that has a Looper;
	 * handleMessage, and therefore every observer notified from it, runs on that thread.
	 */
	private Handler vvEventHandler =new Handler() {
		public void handleMessage(android.os.Message message) {
			// The value defaults to 0 when the bundle has no "fromAccount" entry, and both cases
			// below treat 0 as an invalid sender and only log it.
			long fromAccount = message.getData().getLong("fromAccount", 0);
			String userId = null;
			// message.what carries the AV event code: 1 means the peer accepted a video call and 2
			// means it accepted a voice call; every other code is ignored.
			switch (message.what) {
			case 1:
				System.out.println("NTMD:2同意了！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！");
				Log.d(TAG, "《VV》《VEDEO》收到来自" + fromAccount + "的实时视频聊天\"同意\"指令。。。");
				if (fromAccount != 0) {
					// The numeric account becomes a decimal string, for example 10086 becomes
					// "10086", and that string is only used in log output further down.
					userId = String.valueOf(fromAccount);
					processVideoChatRequest_forAccept(userId);
				}else{
					Log.e(TAG, "《VV》《VEDEO》收到来自" + fromAccount + "的实时视频聊天\"同意\"指令，可是fromAccount=0！");
				}

				break;
			case 2:
				Log.d(TAG, "《VV》《VOICE》收到来自" + fromAccount + "的实时语音聊天\"同意\"指令。。。");
				if (fromAccount != 0) {
					userId = String.valueOf(fromAccount);
					processRealTimeVoiceInteractProtocal_forAccept(userId);
				}else{
					Log.e(TAG, "《VV》《VOICE》收到来自" + fromAccount + "的实时语音聊天\"同意\"指令，可是fromAccount=0！");
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * 构造函数。
	 * 
	 * @param context App的上下文
	 */
	public ChatMessageEventListener(Context context)
	{
		this.context = context;
	}
	/**
	 * 添加消息到聊天消息列表。
	 * 
	 * @see ChatDataHelper#addChatMessageData_incoming(Context, FriendInfo, String, long, boolean, boolean, int, Observer, String, String, Observer, int, boolean, int, String)
	 */
	public static void addChatMessageData_incoming(Context context, FriendInfo fi, final String msgContent
			, long timestampDelta, boolean secretMessage, final boolean isGroupMessage, final int msgType, final String fingerPrint, final Observer afterAddedDo, int talkType,
			boolean fromOtherApp, int friendId, String tempNickName)
	{
		// Passes the shared static addMessagesObserver in the observer slot and an empty string
		// for the argument after fingerPrint; if no observer has been registered yet, null is
		// passed.
		ChatDataHelper.addChatMessageData_incoming(context, fi, msgContent, timestampDelta, secretMessage, isGroupMessage, msgType, addMessagesObserver, fingerPrint, "", afterAddedDo, talkType, fromOtherApp, friendId, tempNickName);
	}
	
	@Override
	public void onErrorResponse(int code, String errorMsg)
	{
		// Server error responses are only logged; no observer is notified.
		Log.e(TAG, "收到了服务端返回的错误信息：errorCode=" + code + ", errorMsg=" + errorMsg);
	}
	
	@Override
	public void onRecieveMessage(String from_user_id, String dataContent, String fingerPrint
			, int typeu)
	{

	}

	// 对方同意实时语音通话后的处理
	private void processRealTimeVoiceInteractProtocal_forAccept(String fromUserUid)
	{
		if(fromUserUid == null) return;
		
		// 通知观察者对方已同意，以切换显示界面
		if(realTimeVoiceCallOutObserver != null)
			realTimeVoiceCallOutObserver.update(null, 1);
		else{
			// Without a registered observer, the acceptance is logged and dropped; it is not kept
			// for an observer that registers later.
			Log.d(TAG, "收到了来自"+fromUserUid+"的同意实时语音聊天请求，但realTimeVoiceCallOutObserver==null，无法进入实时语音聊天!");
		}
	}

	// 对方同意视频通话后的处理
	private void processVideoChatRequest_forAccept(String fromUserUid)
	{
		if(fromUserUid == null) return;
		
		// 通知观察者对方已同意，以切换显示界面
		if(videoCallOutObserver != null)
			videoCallOutObserver.update(null, 1);
		else{
			Log.d(TAG, "收到了来自"+fromUserUid+"的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
		}
	}
	/**
	 * 获取当前已设置的，在实时视频界面显示聊天信息的观察者。
	 * 
	 * @return
	 */
	public Observer getViodeoChatRequestObserver() {
		return viodeoChatRequestObserver;
	}

	/**
	 * 设置当前已设置的，在实时视频界面显示聊天信息的观察者。
	 * 
	 * @param viodeoChatRequestObserver
	 */
	public void setViodeoChatRequestObserver(Observer viodeoChatRequestObserver) { 
		this.viodeoChatRequestObserver = viodeoChatRequestObserver;
	}

	/**
	 * 获取当前已设置的，“来自好友的实时语音聊天请求”观察者。
	 * 
	 * @return
	 */
	public Observer getRealTimeVoiceChatRequestForNotIntChatUIObserver() {
		return realTimeVoiceChatRequestForNotIntChatUIObserver;
	}

	/**
	 * 设置当前已设置的，“来自好友的实时语音聊天请求”观察者。
	 * 
	 * @param realTimeVoiceChatRequestForNotIntChatUIObserver
	 */
	public void setRealTimeVoiceChatRequestForNotIntChatUIObserver(Observer realTimeVoiceChatRequestForNotIntChatUIObserver) { 
		this.realTimeVoiceChatRequestForNotIntChatUIObserver = realTimeVoiceChatRequestForNotIntChatUIObserver;
	}
	
	/**
	 * 获取当前已设置的，在实时语音界面显示聊天信息的观察者。
	 * 
	 * @return
	 */
	public Observer getRealTimeVoiceChatRequestObserver() {
		return realTimeVoiceChatRequestObserver;
	}

	/**
	 * 设置当前已设置的，在实时语音界面显示聊天信息的观察者。
	 * 
	 * @param realTimeVoiceChatRequestObserver
	 */
	public void setRealTimeVoiceChatRequestObserver(Observer realTimeVoiceChatRequestObserver) { 
		this.realTimeVoiceChatRequestObserver = realTimeVoiceChatRequestObserver;
	}

	public Observer getAddMessagesObserver() {
		return addMessagesObserver;
	}

	public void setAddMessagesObserver(Observer addMessagesObserver) {
		ChatMessageEventListener.addMessagesObserver = addMessagesObserver;
	}

	public Observer getVideoCallOutObserver() {
		return videoCallOutObserver;
	}

	public void setVideoCallOutObserver(Observer videoCallOutObserver) {
		this.videoCallOutObserver = videoCallOutObserver;
	}

	public Observer getVideoCallComeObserver() {
		return videoCallComeObserver;
	}

	public void setVideoCallComeObserver(Observer videoCallComeObserver) {
		this.videoCallComeObserver = videoCallComeObserver;
	}

	public Observer getRealTimeVoiceCallOutObserver() {
		return realTimeVoiceCallOutObserver;
	}

	public void setRealTimeVoiceCallOutObserver(Observer realTimeVoiceCallOutObserver) {
		this.realTimeVoiceCallOutObserver = realTimeVoiceCallOutObserver;
	}

	public Observer getRealTimeVoiceCallComeObserver() {
		return realTimeVoiceCallComeObserver;
	}

	public void setRealTimeVoiceCallComeObserver(Observer realTimeVoiceCallComeObserver) {
		this.realTimeVoiceCallComeObserver = realTimeVoiceCallComeObserver;
	}
	
	public Observer getReceivedGiftObserverForGiftToolsUI() {
		return receivedGiftObserverForGiftToolsUI;
	}

	public void setReceivedGiftObserverForGiftToolsUI(
			Observer receivedGiftObserverForGiftToolsUI) {
		this.receivedGiftObserverForGiftToolsUI = receivedGiftObserverForGiftToolsUI;
	}

	public Observer getReceivedGiftObserverForCommonUI() {
		return receivedGiftObserverForCommonUI;
	}

	public void setReceivedGiftObserverForCommonUI(
			Observer receivedGiftObserverForCommonUI) {
		this.receivedGiftObserverForCommonUI = receivedGiftObserverForCommonUI;
	}
	


	/**
	 * The AV SDK reports events here; instead of acting on them directly, the method forwards them
	 * to vvEventHandler, which handles them on the handler's thread.
	 */
	@Override
	public void onReceiveEvent(int eventCode, long userId, byte[] event) {
		Message msg =new Message();
		msg.what=eventCode;
		Bundle b = new Bundle();
		b.putLong("fromAccount", userId);
		// The raw payload is stored under "detail", but vvEventHandler reads only "fromAccount"
		// and message.what.
		b.putByteArray("detail", event);
		msg.setData(b);
		// sendMessage only queues the message, so the observers are notified after this method
		// returns, in queue order.
		vvEventHandler.sendMessage(msg);
	}


	/**
	 * Signalling messages are JSON objects whose "eventName" selects a handler; most handlers
	 * expect "data" to be a further JSON string that they parse again.
	 */
	private void handleMessage(String message) {
		// A raw Map is used, so each value is cast where it is read; a non-string "eventName"
		// would throw ClassCastException.
		Map map = JSON.parseObject(message, Map.class);

		String eventName = (String) map.get("eventName");
		Log.e(TAG , eventName);
		// A message without an "eventName" stops here, after it has been logged.
		if (null == eventName) return;

		if (eventName.equals("__login_success")) {
			handleLogin(map);
		} else if (eventName.equals("__invite")) {
			handleInvite(map);
		} else if (eventName.equals("__new_invite_user")) {
			handleGroupnewInvite(map);
		} else if (eventName.equals("__invite_again")) {
			handleInviteAgain(map);
		} else if (eventName.equals("__cancel")) {
			handleCancel(map);
		} else if (eventName.equals("__ring")) {
			handleRing(map);
		} else if (eventName.equals("__peers")) {
			handlePeers(map);
		} else if (eventName.equals("__new_peer")) {
			handleNewPeer(map);
		} else if (eventName.equals("__reject")) {
			handleReject(map);
		} else if (eventName.equals("__offer")) {
			handleOffer(map);
		} else if (eventName.equals("__answer")) {
			handleAnswer(map);
		} else if (eventName.equals("__ice_candidate")) {
			handleIceCandidate(map);
		}
		// These checks are separate ifs rather than part of the else-if chain, but each compares
		// against a different literal, so at most one handler runs for any message.
		if (eventName.equals("__leave")) {
			handleLeave(map);
		}
		if (eventName.equals("__audio")) {
			handleTransAudio(map);
		}

		if (eventName.equals("__disconnect")) {
			handleDisConnect(map);
		}
		if (eventName.equals("__open_camera")) {
			handleOpenCamera(map);
		}
		if (eventName.equals("__close_camera")) {
			handleCloseCamera(map);
		}

		if (eventName.equals("__group_leave")) {
			handleGroupLeave(map);
		}
		if (eventName.equals("__connect_success")) {
			handleGroupConnectSuccess(map);
		}
		if (eventName.equals("__busy")){
			handleGroupBusy(map);
		}
		// The "__rtc_error" event is routed to handleGroupalReady.
		if (eventName.equals("__rtc_error")) {
			handleGroupalReady(map);
		}
	}


	/**
	 * Unlike the other handlers, this one casts "data" to a nested Map rather than reading it as a
	 * JSON string, so a string payload would throw ClassCastException.
	 */
	private void handleDisConnect(Map map){
		Map dataMap = (Map) map.get("data");
		if (null != dataMap) {
			String fromId = (String) dataMap.get("fromID");
			SocketManager.getInstance().onDisConnect(fromId);
		}
	}

	private void handleTransAudio(Map map){
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			final String fromID = jsonObject.getString("fromID");
			// SocketManager.onTransAudio takes no arguments, but the payload is still parsed
			// first, so malformed JSON throws before the call.
			SocketManager.getInstance().onTransAudio();
		}
	}


	private void handleLogin(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// 发送者id
			final String userID = jsonObject.getString("userID");
			final String avatar = jsonObject.getString("avatar");
			// getString returns null for a missing key, so a payload without userID or avatar
			// forwards null to SocketManager.
			SocketManager.getInstance().loginSuccess(userID,avatar);
		}
	}


	private void handleIceCandidate(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// 发送者id
			final String fromID = jsonObject.getString("fromID");
			// ice id
			final String id = jsonObject.getString("id");
			// ice label
			final int label = jsonObject.getInteger("label");
			// ice data
			final String dataJson = jsonObject.getString("candidate");
			SocketManager.getInstance().onIceCandidate( fromID, id, label, dataJson);
		}
	}

	private void handleAnswer(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// sdp 数据
			String sdp = jsonObject.getString("sdp");
			// 发送者id
			String fromID = jsonObject.getString("fromID");
			// An answer forwards the sender id and the SDP in that order; handleOffer uses the
			// same shape.
			SocketManager.getInstance().onAnswer( fromID, sdp);
		}
	}

	private void handleOffer(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// sdp 数据
			String sdp = jsonObject.getString("sdp");
			// 发送者id
			String fromID = jsonObject.getString("fromID");
			SocketManager.getInstance().onOffer( fromID, sdp);
		}
	}

	private void handleReject(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// 发送者id
			String fromID = jsonObject.getString("fromID");
			// 拒绝类型
			int refuseType = Integer.parseInt(String.valueOf(jsonObject.getString("refuseType")));
			SocketManager.getInstance().onReject( fromID, refuseType);
		}
	}

	private void handlePeers(Map map) {
		String data = (String) map.get("data");
		// 聊天类型：2 单聊，9 群聊
		String chatType = "2";
		String userList = "";
		if (null != data) {
			if (MyApplication.getInstances().isGroupchat()){
				JSONObject jsonObject = JSONObject.parseObject(data);
				String data1 = jsonObject.getString("userList");
				if (data1 != null) {
					Gson gson = new Gson();
					// Gson parses the "userList" JSON array into a list of maps; userList1 is the
					// same list round-tripped through fastjson and Gson, and here it is only
					// checked for null.
					ArrayList<Map<String, Object>> map1 = gson.fromJson(data1, new TypeToken<List<Map<String, Object>>>() {
					}.getType());
					String
							userListJsonString = JSON.toJSONString(map1);
					List<Map<String, Object>> userList1 = gson.fromJson(userListJsonString, new TypeToken<List<Map<String, Object>>>() {
					}.getType());
					if (map1!=null&&userList1!=null){
						// A list that contains only the local user (size 1) does nothing; with
						// three members including self, the two other ids are stored and passed to
						// joinRoomQL.
						if (map1.size()>1){
							List<String> userlist = new ArrayList<>();
							for (Map<String, Object> usermap : map1) {
								// The match is String.equals against the local user id, so every
								// entry needs a non-null string "userId"; Gson would turn a
								// numeric id into a Double, which never matches and then fails the
								// String cast.
								if (!usermap.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())){
									userlist.add((String) usermap.get("userId"));
								}
							}
							// 记录除自己以外的成员id
							MyApplication.getInstances().setYqrid(userlist);
							SkyEngineKit.Instance().getCurrentSession().iEngine.joinRoomQL(MyApplication.getInstances().getYqrid());
						}
					}
				}
				chatType = "9";
			}else {
				// In a one-to-one call, the peer list is the single other user id kept in
				// MyApplication, not anything from the payload.
				userList = MyApplication.getInstances().getOtherUserId();
			}
		}

		String selfid=MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();

		// Integer.valueOf turns "2" or "9" into the numeric chat type expected by onPeers.
		SocketManager.getInstance().onPeers(selfid,userList, Integer.valueOf(chatType));

	}

	private void handleNewPeer(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// id
			String userId = jsonObject.getString("userID");
			String nickName = jsonObject.getString("groupAlias");
			String icon = jsonObject.getString("userAvatarFileName");
			Map<String,String> push = new HashMap<>();
			push.put("userId", userId);
			push.put("userAvatarFileName", icon);
			push.put("groupAlias", nickName);

			if (MyApplication.getInstances().isGroupchat()) {
			}
			// Only the user id is passed to SocketManager.
			SocketManager.getInstance().onNewPeer(userId);
		}
	}

	private void handleRing(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			String fromID = jsonObject.getString("fromID");
			SocketManager.getInstance().onRing( fromID);
		}
	}

	private void handleInvite(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// 房间号
			String roomId = jsonObject.getString("room");
			// The room id is stored app-wide before anything else is checked, so every invite
			// replaces the previous room id.
			MyApplication.getInstances().setRoomId(roomId);
			// 聊天模式
			final boolean audioOnly = jsonObject.getString("audioOnly").equals("1");
			// 发起人id
			final String inviteID = jsonObject.getString("inviteID");
			final String data1 = jsonObject.getString("userList");
			ArrayList<Map<String, Object>> map1 = new Gson()
					.fromJson(data1, new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			// Any list with more than one entry is treated as a group: for userList [self, B], the
			// group id becomes the room id and the stored other-member ids become [B].
			if (map1!=null&&map1.size()>1) {
				MyApplication.getInstances().setGroupId(roomId);
				if (map1!=null&&map1!=null){
					if (map1.size()>1){
						List<String> userlist = new ArrayList<>();
						for (Map<String, Object> usermap : map1) {
							if (!usermap.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())){
								userlist.add((String) usermap.get("userId"));
							}
						}
						// 记录除自己以外的成员id
						MyApplication.getInstances().setYqrid(userlist);
					}
				}
			}

			// The raw "userList" JSON string is forwarded unchanged, so SocketManager parses the
			// members itself.
			SocketManager.getInstance().onInvite(roomId, audioOnly,inviteID, data1);
		}
	}


	private void handleInviteAgain(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// 房间号
			String roomId = jsonObject.getString("room");
			MyApplication.getInstances().setRoomId(roomId);
			// 聊天模式
			final boolean audioOnly = jsonObject.getString("audioOnly").equals("1");
			// 发起人id
			final String inviteID = jsonObject.getString("inviteID");
			final String data1 = jsonObject.getString("userList");
			// Unlike handleInvite, a repeated invite sets the group id to the room id before the
			// member count is checked.
			MyApplication.getInstances().setGroupId(roomId);
			ArrayList<Map<String, Object>> map1 = new Gson()
					.fromJson(data1, new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			if (map1!=null&&map1!=null){
				if (map1.size()>1){
					List<String> userlist = new ArrayList<>();
					for (Map<String, Object> usermap : map1) {
						if (!usermap.get("userId").equals(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId())){
							userlist.add((String) usermap.get("userId"));
						}
					}
					// 记录除自己以外的成员id
					MyApplication.getInstances().setYqrid(userlist);
				}
			}

			SocketManager.getInstance().onInvite(roomId, audioOnly,inviteID, data1);
		}
	}

	private void handleCancel(Map map) {

	}


	private void handleLeave(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// The value is cast to String, so a non-string "fromID" throws ClassCastException; the
			// QieHuan flag is reset before SocketManager is told that the peer has left.
			String fromID = (String) jsonObject.get("fromID");
			MyApplication.getInstances().setQieHuan(false);
			SocketManager.getInstance().onLeave(fromID);
		}
	}

	private void handleOpenCamera(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
		}
	}

	private void handleCloseCamera(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
		}
	}

	private void handleGroupBusy(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			JSONObject jsonObject = JSONObject.parseObject(data);
			String msg = jsonObject.getString("userList");
		}
	}

	private void handleGroupalReady(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
			// This uses the static fragmentMeeting field of CallMultiActivity, which must already
			// be set when this event arrives, or the call throws NullPointerException.
			CallMultiActivity.fragmentMeeting.alReady();
		}
	}
	private void handleGroupLeave(Map map) {
		String data = (String) map.get("data");
		if (null != data) {
		}
	}

	private void handleGroupnewInvite(Map map) {
		String data = (String) map.get("data");
		if (null != data) {

		}
	}

	private void handleGroupConnectSuccess(Map map) {


	}
}
