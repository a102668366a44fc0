/*
 * Builds chat Message objects for friend and non-friend chats, stores them through the IM client
 * manager's messages provider, and adds alarm entries. The JSON overload parses a MsgIO with Gson
 * and hands its fields to the field-based overload. That overload and its longer sibling run in
 * two phases: first build and store the message when a friend is given, then play the prompt, work
 * out a notification title, preview text and prompt flag, add an alarm, and finally ping the
 * chatting observer. addChatMessageData_incoming1 only builds the message. The non-friend and
 * outgoing helpers store with fewer steps. All shared state lives in the application's IM client
 * manager providers, not in this class.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.MessageListByIdData;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.logic.chat_root.utils.NotificationPromptHelper;
import com.renvovan.rainbowchat.logic.chat_root.utils.PromtHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 本类中含有客户端层面
 * 添加与管理（发送、接收等）“好友”聊天消息对象<br>
 * 的数据封装方法。<br>
 */
public class ChatDataHelper
{

	private static final String TAG = "ChatDataHelper";
	
	/**
	 * 收到好友类型的消息后对消息入库等进行通用处理的代码封装<br>
	 * （ <b>注意</b>：本方法不仅用于接收方的入库，同时也用于自已发出的消息的入库，
	 *  这样发送方和接收方的消息就能策略统一。） 
	 * 
	 * @param context 上下文对象 
	 * @param friend 消息来源方（发送方）的好友对象
	 * @param msgObjectJson 收到的消息Object对象的json封装
	 * @param serverMessageCreateTimeStamp 未使用，时间戳取自消息json
	 * @param playMsgReceivedPromt 是否播放消息收到时的铃声和震动
	 * @param showMsgReceivedUINotivication 是否显示消息的UI通知
	 * @param chattingActObserver 当前chat.chatting界面对象的观察者
	 * @param messageObserver 消息入库时使用的观察者
	 * @param chattingOfaOrder 未使用
	 * @param isSelfMessage true表示是自已发出的消息，否则是别人发来的消息
	 * @param alarmType 消息提醒类型，为0时才显示系统通知
	 */
	public static void addChatMessageData_incoming(Context context, FriendInfo friend, String msgObjectJson, long serverMessageCreateTimeStamp,
			boolean playMsgReceivedPromt, boolean showMsgReceivedUINotivication, Observer chattingActObserver, Observer messageObserver, int chattingOfaOrder, boolean isSelfMessage, int alarmType)
	{
		// The message's own create time, content, type, fingerprint, sender and reply JSON are
		// read from the MsgIO, so the serverMessageCreateTimeStamp argument of this overload never
		// reaches storage.
		MsgIO io = new Gson().fromJson(msgObjectJson, MsgIO.class);

		// The rewrite happens before forwarding, so storage, the preview text and the alarm all
		// see type 1 for a type 3 message.
		if(io.getMsgType() == 3){
			// 类型3统一按类型1处理
			io.setMsgType(1);
		}

		// This goes to the shorter overload, so the message is always stored through putMessage
		// with a null list argument and the alarm gets empty fingerprint and seq id.
		addChatMessageData_incoming(context, friend, io.getContent(), io.getCreate(), playMsgReceivedPromt,
				showMsgReceivedUINotivication, io.getMsgType(), chattingActObserver, io.getFinger(), io.getFrom(), messageObserver, chattingOfaOrder, isSelfMessage, alarmType,io.getReplyContent());
	}

	/**
	 * Sends messages from both sides down one path: the message is stored only when friend is
	 * non-null, while the sound prompt is checked before the null return, so playMsgReceivedPromt
	 * still plays for a null friend. The display name used to build the message is the passed
	 * friend's alias, or its nickname when the alias is null. A timestamp of 0 or less is replaced
	 * with ToolKits.getTimeStamp() when building.
	 */
	public static void addChatMessageData_incoming(Context context, FriendInfo friend, String msgContent,
			long serverMessageCreateTimeStamp, boolean playMsgReceivedPromt, boolean showMsgReceivedUINotivication,
			int msgType, Observer chattingActObserver, String fingerPrint, String from, Observer messageObserver, int chattingOfaOrder, boolean isSelfMessage, int alarmType,
						   String replyContents){
		if (friend != null)
		{
			// 构建消息Messages对象
			Message msg = MessageExt.prepareChatMessageData_incoming(from
					, friend.getUserFriendAlias() != null ? friend.getUserFriendAlias() : friend
					.getUserNickname()
					, msgContent, context, serverMessageCreateTimeStamp > 0 ? serverMessageCreateTimeStamp : ToolKits.getTimeStamp(), msgType);
			// The protocol fingerprint is copied onto the stored message so it matches the packet
			// it came from.
			msg.setFingerPrintOfProtocal(fingerPrint);

			// Both flags are set to 1 whatever isSelfMessage is, so self-sent and received
			// messages are stored alike.
			msg.setSendStatus(1);
			msg.setReceive(1);
			msg.setUserAvatarFileNameForBBSCome(friend.getUserFaceUrl());

			// 有附加内容时在其中加入时间后保存
			if(replyContents!=null && replyContents.length()>0){
				// If the reply text parses to null, extra is left unset. The sysdate key holds the
				// timestamp as passed, not the fallback: with a timestamp of 0 the message time is
				// the current time but sysdate is 0.
				JSONObject jsonObject = JSONObject.parseObject(replyContents);
				if(jsonObject!=null){
					jsonObject.put("sysdate" ,serverMessageCreateTimeStamp);
					msg.setExtra(jsonObject.toJSONString());
				}
			}else {
				// 否则只保存时间
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("sysdate" ,serverMessageCreateTimeStamp);
				msg.setExtra(jsonObject.toJSONString());
			}

			// Only self messages get the local user's id as sender. Other messages keep whatever
			// prepareChatMessageData_incoming set from the from argument.
			if(isSelfMessage)
				msg.setSenderId(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getId());

			// 加消息进数据库
			MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, friend.getId(), msg, messageObserver,alarmType,null);
		}
		//==========================================================================================


		if(playMsgReceivedPromt)
			PromtHelper.messagePromt(context);
		
		//** 消息系统通知的显示逻辑
		
		// 构建用于提示UI的头部字符串（即系统通知时的标题怎么显示，比如用户昵称）
		if(friend == null)
			return;
		// The title starts as the passed friend's nickname and is replaced by the alias from a
		// fresh friends-list lookup. The alias on the passed friend object is not used for the
		// title.
		String title = friend.getUserNickname();
		// 优先用好友备注做系统通知标题文本
		if(MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider() != null)
		{
			FriendInfo newFriend = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(friend.getId()); 
			if(newFriend != null && newFriend.getUserFriendAlias() != null)
				title = newFriend.getUserFriendAlias();
		}

		// 消息通知要显示的具体内容文本
		String msgContentStr = (msgType == 9) ? context.getString(R.string.alarm_lottei) : MessageExt.parseMessageContentPreview(context, msgContent, msgType);
		
		// 是否需要提示，true表示需要
		boolean playMessageArrivedPromt = true;

		//** 当前没有正在聊天的好友界面且不是自已发出的消息时，才进行通知栏提示
		if(MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID() == null
				&& !isSelfMessage)
		{
			// 类型为90的消息，除非同时含有中英文撤回提示，否则不提示
			if((!msgContent.contains("withdrew the message")
					|| !msgContent.contains("撤回了一条消息 "))
					&& msgType == 90)
			{
				// In this overload this branch runs only when no chat screen is in front at all.
				// An open chat with any user, or a self message, takes the else branch and clears
				// the flag.
				playMessageArrivedPromt = false;
			}
			
			// The system notification depends only on showMsgReceivedUINotivication and alarmType
			// being 0, not on playMessageArrivedPromt. So a type 90 message without both texts
			// still shows a notification, while its alarm gets flag 0.
			if(showMsgReceivedUINotivication && alarmType==0)
				NotificationPromptHelper.showRecievedFriendMessageNotivication(context, friend.getId(), title, msgContentStr);
		}
		else
			playMessageArrivedPromt = false;
		
		//** 类型9的消息以9作为提醒类型
		int alramType4Silanet = (msgType == 9) ? 9 : alarmType;
		
		//** 记录用于通知的数据
		// 要显示的最新聊天时间
		long latestChatTime = serverMessageCreateTimeStamp;
		
		// Example: msgType 9 with alarmType 2 records alarm type 9, while msgType 0 with alarmType
		// 2 records 2. The latest chat time is the raw argument, so it can be 0 even though the
		// stored message got the current time.
		MyApplication.getInstance(context)
				.getIMClientManager()
				.getAlarmsProvider()
				.addChatMessageAlarm(
						context
						, friend.getId()
						
						, title
						, friend.getUserFaceUrl()
						, msgContentStr
						, playMessageArrivedPromt ? 1 :0
						, from
						, latestChatTime
						, alramType4Silanet
						, ""
						, "");
		
		// The observer is called after storage and the alarm, with null arguments, so it must
		// reload what it shows itself.
		if(chattingActObserver != null)
			chattingActObserver.update(null, null);
	}

	/**
	 * Works like the shorter overload, but also puts msgId and seqId on the message, picks the
	 * storage call by whether observer is given, and passes fingerPrint and seqId to the alarm.
	 * The prompt is cleared only when the front chat is this same friend.
	 */
	public static void addChatMessageData_incoming(Context context, FriendInfo friend, String msgContent,
			long serverMessageCreateTimeStamp, boolean playMsgReceivedPromt, boolean showMsgReceivedUINotivication,
			int msgType, Observer chattingActObserver, String fingerPrint, String from, Observer messageObserver, int chattingOfaOrder, boolean isSelfMessage, int alarmType,
			String replyContents,String msgId,String seqId, Observer observer, int position, ArrayList<Message> lastMsg, MessageListByIdData msgList){
		if (friend != null)
		{
			// 构建消息Messages对象
			Message msg = MessageExt.prepareChatMessageData_incoming(from
					, friend.getUserFriendAlias() != null ? friend.getUserFriendAlias() : friend
					.getUserNickname()
					, msgContent, context, serverMessageCreateTimeStamp > 0 ? serverMessageCreateTimeStamp : ToolKits.getTimeStamp(), msgType);
			// The seq id is set before storage so the provider and the later alarm see the same
			// value.
			msg.setSeqId(seqId);
			msg.setFingerPrintOfProtocal(fingerPrint);

			msg.setSendStatus(1);
			msg.setReceive(1);
			msg.setUserAvatarFileNameForBBSCome(friend.getUserFaceUrl());
			msg.setMessageId(msgId);

			// 有附加内容时在其中加入时间、id后保存
			if(replyContents!=null && replyContents.length()>0){
				JSONObject jsonObject = JSONObject.parseObject(replyContents);
				if(jsonObject!=null){
					jsonObject.put("sysdate" ,serverMessageCreateTimeStamp);
					// msgId goes into extra next to sysdate. A key of the same name already in
					// replyContents is overwritten, for example a reply JSON holding msgId "a"
					// ends with the msgId argument.
					jsonObject.put("msgId" ,msgId);
					msg.setExtra(jsonObject.toJSONString());
				}
			}else {
				// 否则只保存时间、id
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("sysdate" ,serverMessageCreateTimeStamp);
				jsonObject.put("msgId" ,msgId);
				msg.setExtra(jsonObject.toJSONString());
			}

			if(isSelfMessage)
				msg.setSenderId(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getId());

			// 加消息进数据库，有observer时按位置补数据，后面排序用
			if(observer!=null){
				// With an observer, position and lastMsg go to putMessageTwo and msgList is
				// ignored. Without one, msgList goes to putMessage and position and lastMsg are
				// ignored.
				MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessageTwo(context, friend.getId(), msg, messageObserver,alarmType, observer, position, lastMsg);
			}else {
				MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, friend.getId(), msg, messageObserver, alarmType, msgList);
			}

		}
		//==========================================================================================


		if(playMsgReceivedPromt)
			PromtHelper.messagePromt(context);

		//** 消息系统通知的显示逻辑

		// 构建用于提示UI的头部字符串（即系统通知时的标题怎么显示，比如用户昵称）
		if(friend == null)
			return;
		String title = friend.getUserNickname();
		// 优先用好友备注做系统通知标题文本
		if(MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider() != null)
		{
			FriendInfo newFriend = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().getFriendInfoByUserId(friend.getId());
			if(newFriend != null && newFriend.getUserFriendAlias() != null)
				title = newFriend.getUserFriendAlias();
		}

		// 消息通知要显示的具体内容文本
		String msgContentStr = (msgType == 9) ? context.getString(R.string.alarm_lottei) : MessageExt.parseMessageContentPreview(context, msgContent, msgType);

		// 是否需要提示，true表示需要
		boolean playMessageArrivedPromt = true;

		//** 正在与此好友聊天或是自已发出的消息时不提示，否则进行通知栏提示
		if((MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID() != null
				&& MyApplication.getInstance(context).getIMClientManager().getCurrentFrontChattingUserUID().equals(friend.getId())) || isSelfMessage)
		{
			// Only a front chat with this friend id, or a self message, clears the flag here. A
			// chat open with another user still lets the notification below show.
			playMessageArrivedPromt = false;
		}
		else
		{
			// 类型为90的消息，除非同时含有中英文撤回提示，否则不提示
			if((!msgContent.contains("withdrew the message")
					|| !msgContent.contains("撤回了一条消息 "))
					&& msgType == 90)
			{
				playMessageArrivedPromt = false;
			}

			if(showMsgReceivedUINotivication &&  alarmType==0)
				NotificationPromptHelper.showRecievedFriendMessageNotivication(context, friend.getId(), title, msgContentStr);
		}

		//** 类型9的消息以9作为提醒类型
		int alramType4Silanet = (msgType == 9) ? 9 : alarmType;

		//** 记录用于通知的数据
		// 要显示的最新聊天时间
		long latestChatTime = serverMessageCreateTimeStamp;

		// Unlike the shorter overload, the alarm carries the message fingerprint and seq id
		// instead of empty strings.
		MyApplication.getInstance(context)
				.getIMClientManager()
				.getAlarmsProvider()
				.addChatMessageAlarm(
						context
						, friend.getId()

						, title
						, friend.getUserFaceUrl()
						, msgContentStr
						, playMessageArrivedPromt ? 1 :0
						, from
						, latestChatTime
						, alramType4Silanet
						, fingerPrint
						, seqId);

		if(chattingActObserver != null)
			chattingActObserver.update(null, null);
	}

	/**
	 * 根据收到的好友类型的消息构建消息对象，但不入数据库，也不做提示。
	 * 
	 * @param context 上下文对象 
	 * @param friend 消息来源方（发送方）的好友对象
	 * @param msgContent 消息内容
	 * @param serverMessageCreateTimeStamp 消息的时间戳（单位：毫秒），不大于0时取当前时间
	 * @param msgType 消息的类型
	 * @param fingerPrint 消息指纹
	 * @param from 消息发送方
	 * @param isSelfMessage true表示是自已发出的消息，否则是别人发来的消息
	 * @param replyContents 附加内容的json
	 * @param msgId 消息id
	 * @param seqId 消息序号
	 * @return 构建好的消息对象，friend为null时返回null
	 */
	public static Message addChatMessageData_incoming1(Context context, FriendInfo friend, String msgContent,
													   long serverMessageCreateTimeStamp, boolean playMsgReceivedPromt, boolean showMsgReceivedUINotivication,
													   int msgType, Observer chattingActObserver, String fingerPrint, String from, Observer messageObserver, int chattingOfaOrder, boolean isSelfMessage, int alarmType,
													   String replyContents,String msgId,String seqId, Observer observer, int position, ArrayList<Message> lastMsg, MessageListByIdData msgList){
		// msg stays null when friend is null, and the caller gets null. None of the prompt,
		// observer or alarm arguments are read here, so the caller must store the result itself.
		Message msg = null;
		if (friend != null)
		{
			// 构建消息Messages对象
			msg = MessageExt.prepareChatMessageData_incoming(from
					, friend.getUserFriendAlias() != null ? friend.getUserFriendAlias() : friend
					.getUserNickname()
					, msgContent, context, serverMessageCreateTimeStamp > 0 ? serverMessageCreateTimeStamp : ToolKits.getTimeStamp(), msgType);
			msg.setSeqId(seqId);
			msg.setFingerPrintOfProtocal(fingerPrint);

			msg.setSendStatus(1);
			msg.setReceive(1);
			msg.setUserAvatarFileNameForBBSCome(friend.getUserFaceUrl());
			msg.setMessageId(msgId);

			// 有附加内容时在其中加入时间、id后保存
			if(replyContents!=null && replyContents.length()>0){
				JSONObject jsonObject = JSONObject.parseObject(replyContents);
				if(jsonObject!=null){
					jsonObject.put("sysdate" ,serverMessageCreateTimeStamp);
					jsonObject.put("msgId" ,msgId);
					msg.setExtra(jsonObject.toJSONString());
				}
			}else {
				// 否则只保存时间、id
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("sysdate" ,serverMessageCreateTimeStamp);
				jsonObject.put("msgId" ,msgId);
				msg.setExtra(jsonObject.toJSONString());
			}

			// Same sender rule as the storing overloads: only self messages get the local user's
			// id.
			if(isSelfMessage)
				msg.setSenderId(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getId());
		}
		//==========================================================================================

		return msg;
	}

	/**
	 * 收到非好友（用户与用户间）聊天消息后的处理.
	 * @param context 上下文
	 * @param uid 发送方的id
	 * @param msgContent 消息内容
	 * @param serverMessageCreateTimeStamp 消息在服务端的创建时间
	 * @param playMsgReceivedPromt 是否播放消息收到时的铃声和震动
	 * @param showMsgReceivedUINotivication 未使用
	 * @param msgType 消息的业务类型
	 * @param chattingActObserver 未使用
	 * @param chattingOfaOrder 未使用
	 * @param alarmType 消息入库时的提醒类型
	 */
	public static void addChatMessageData_nofriend(Context context, String uid, String msgContent,
			long serverMessageCreateTimeStamp, boolean playMsgReceivedPromt, boolean showMsgReceivedUINotivication,
			int msgType, Observer chattingActObserver, int chattingOfaOrder, int alarmType)
	{
		// friend stays null when uid is null, so nothing is stored and no alarm is added.
		FriendInfo friend = null;
		if(uid != null)
		{
			// 构建消息（Messages）对象  
			Message msg = MessageExt.prepareChatMessageData_incoming(uid, "", msgContent, context, serverMessageCreateTimeStamp, msgType);   
			// No fingerprint is supplied by callers, so a new one is made. The sender name is
			// empty, and the timestamp is passed as is, with no current-time fallback.
			msg.setFingerPrintOfProtocal(Protocal.genFingerPrint());

			// 加消息入库  
			MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, uid, msg, null,alarmType, null);
			// 读取好友信息备用 
			friend = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(uid);
		}
		
		//--------------------------
		
		if( friend != null)
		{ 
			// The prompt and alarm run only when the uid is found in the friends list. A uid with
			// no entry is stored with no prompt and no alarm.
			if(playMsgReceivedPromt) 
				PromtHelper.messagePromt(context);
			
			// Unlike the friend overloads, type 9 gets no special preview text here.
			final String alise = MessageExt.parseMessageContentPreview(context, msgContent, msgType);

			// The title is the nickname with no alias lookup, and alarm type 0 is used whatever
			// alarmType was passed; alarmType only reaches storage.
			MyApplication.getInstance(context)
					.getIMClientManager()
					.getAlarmsProvider()
					.addChatMessageAlarm
				(
					context
					, uid  

					, friend.getUserNickname()
					, friend.getUserFaceUrl()
					, alise
					, 0 // 不需要提示
					, ""
					, 0L
					, 0
					, ""
					, "");
		} 
	}
	
	/**
	 * 1个简单的将某条聊天消息加到此用户的聊天对象列表中的方法<br>
	 * 需要注意的是本方法将消息加入了到和uid相对应的聊天对象列表中，<b>但您还必需接着检查uid对应是否真为好友或是陌生人</b>。<br>
	 * @param context 上下文
	 * @param uid 这条聊天消息对应的用户id
	 * @param msg 消息内容
	 * @param alarmType 消息入库时的提醒类型
	 * @return 传入的消息对象
	 */
	public static Message addChatMessageData_outgoing(Context context, String uid, Message msg, int alarmType)
	{
		// The message is stored with no observer and a null list argument, and the same object is
		// returned so callers can keep using it.
		MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().putMessage(context, uid, msg, null,alarmType,null);
		return msg;
	}
	 
}
