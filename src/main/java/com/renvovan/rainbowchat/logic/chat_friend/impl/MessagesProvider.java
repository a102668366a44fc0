/*
 * Keeps the chat message lists that the chat screens display, stores messages in local storage and
 * tracks sent messages until they are acknowledged or fail. Lists are cached in allFriendsMessages
 * and built on first request. Ordinary chats (chatType 0) read from and write to the
 * ChatHistoryTable SQLite table. Any other chatType reads and writes MessageDB rows through
 * LitePal, and rows read more than 59 seconds ago are purged before each read. putMessage and
 * putMessageTwo fetch the list through getMessages, so that list exists before anything is added.
 * Every outgoing fingerprint goes into a ghost map, which friendReceivedMessage, sendToFriendFaild
 * and clear empty again.
 */
package com.renvovan.rainbowchat.logic.chat_friend.impl;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.MessageListByIdData;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.alarm.AlarmsProvider;
import com.renvovan.rainbowchat.logic.chat_friend.FriendChattingActivity;
import com.renvovan.rainbowchat.logic.chat_group.GroupChattingActivity;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;
import java.util.Set;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import org.litepal.LitePal;

/**
 * Holds per-conversation state on the instance, so one instance should serve every screen that
 * needs to see the same lists and ghost entries.
 */
public class MessagesProvider{

	/**
	 * Log tag shared by every Log call in this class, including the QoS ghost-map traces.
	 */
	private static final String TAG = "MessagesProvider";

	/**
	 * Conversation uid, message and context from the most recent putMessage or putMessageTwo call;
	 * each call overwrites them, and saveToSqlite receives MPuid and MPme from them.
	 */
	private String MPuid = null;
	private Message MPme = null;
	private Context context;
	/**
	 * Cache of display lists. Ordinary chats use the bare uid as key. Other chat types use uid
	 * concatenated with chatType as a string, so uid "1001" with chatType 1 becomes "10011". Both
	 * kinds of key share this one map.
	 */
	private HashMap<String, ArrayListObservable<Message>> allFriendsMessages = new HashMap<String, ArrayListObservable<Message>>();

	//已发出消息的ghost列表（key为消息指纹），收到应答或发送失败时从中删除
	private HashMap<String, Message> allFriendsMessagesGhostForNoReceived = new HashMap<String, Message>();

	/**
	 * Adds message me to the cached list for uid unless a message with the same fingerprint is
	 * already there, then persists it. The storage depends on chatType: ChatHistoryTable for 0,
	 * LitePal MessageDB otherwise. obs is notified once the message has been stored.
	 */
	public void putMessage(Context context, String uid, Message me, Observer obs, int chatType ,MessageListByIdData messageListByIdData) {
		this.context = context;
		MPuid = uid;
		MPme = me;
		// Calling getMessages here also creates and fills the cache entry if the conversation has
		// not been opened yet, so the duplicate check below sees the stored history.
		ArrayListObservable<Message> messages = getMessages(context, uid, chatType);
		// When the incoming record has cmd 20 and msgType 100, its remarks JSON carries in key "f"
		// the fingerprint of an earlier message. That message's type becomes 90 and its text is
		// replaced by the record's content.
		if (messages != null && messageListByIdData!=null && messageListByIdData.getCmd() ==20 && messageListByIdData.getMsgType() ==100){
			JSONObject object = JSONObject.parseObject(messageListByIdData.getRemarks());
			String finger = object.getString("f");
			for (Message message: messages.getDataList()){
				if (message.getFingerPrintOfProtocal().equals(finger)){
					message.setMsgType(90);
					message.setText(messageListByIdData.getMsgContent());
				}
			}
		}


		// Duplicate check by fingerprint: a message already present, for example one the server
		// sends back, is not appended a second time, but it still goes through the ghost and
		// storage steps below.
		Boolean isPush = true;
		if (messages!=null){
			for (Message message: messages.getDataList()){
				if (message.getFingerPrintOfProtocal().equals(me.getFingerPrintOfProtocal())){
					isPush = false;
				}
			}
		}
		if (messages != null && isPush) {
			// The new message is compared with the current last item so the time header only
			// appears after a gap; an empty list means it is the first message and always shows
			// the time.
			int size = messages.getDataList().size();
			Message previous = null;
			if (size > 0) {
				previous = messages.get(size - 1);
			}
			setMessageShowTopTime(me, previous);
			messages.add(me);
		}
		//如果有指纹串，就放入ghost列表，等待对方的应答
		if(me.getFingerPrintOfProtocal() != null && me.getFingerPrintOfProtocal().length() > 0)
		{
			// Keyed by fingerprint, so putting the same message again replaces the entry rather
			// than adding another one.
			allFriendsMessagesGhostForNoReceived.put(me.getFingerPrintOfProtocal(), me);

			Log.w(TAG, "【QoS------------A0】fingerPrint="+me.getFingerPrintOfProtocal()+"已发出，正在放入ghost列表中哦."+allFriendsMessagesGhostForNoReceived.size());
		}
		if (chatType == 0){
			try {
				JSONObject jsonObject = null; // 如果消息有extra，从extra中解析
				// Starts from the message's existing extra JSON so that reply fields are merged
				// into it rather than replacing it; an empty or null extra starts from an empty
				// object.
				if (MPme.getExtra() != null && MPme.getExtra().length() > 0) {
					// 将extra字符串转化为json对象
					jsonObject = JSONObject.parseObject(MPme.getExtra());
				} else {
					// 否则把jsonObject = 空json
					jsonObject = new JSONObject();
				}

				if (jsonObject == null){
					jsonObject = new JSONObject();
				}

				// The message being replied to is read from a static field on the chat screen. Its
				// sender name becomes the local user's nickname when that sender is the local
				// user.
				if (FriendChattingActivity.messageReply != null) {
					String messageDisplayName = FriendChattingActivity.messageReply.getSenderDisplayName();
					RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
					String senderDisplayName = FriendChattingActivity.messageReply.getSenderId().equals(localUserInfo.getId()) ? localUserInfo.getUserNickname() : messageDisplayName;
					jsonObject.put("type", 1);
					jsonObject.put("finger", FriendChattingActivity.messageReply.getFingerPrintOfProtocal());
					jsonObject.put("senderDisplayName", senderDisplayName);
					jsonObject.put("senderId", FriendChattingActivity.messageReply.getSenderId());
					jsonObject.put("messageContent", FriendChattingActivity.messageReply.getText());
					jsonObject.put("msgType", FriendChattingActivity.messageReply.getMsgType());
					// The reply JSON is written back into extra only when getReceive() is 0;
					// otherwise extra keeps its original value.
					if (MPme.getReceive() == 0) {
						MPme.setExtra(jsonObject.toJSONString());
					}
				}

				// Runs after the friend-screen block and writes the same keys, so when both
				// screens hold a reply the group values are the ones kept.
				if (GroupChattingActivity.messageReply != null) {
					String messageDisplayName = GroupChattingActivity.messageReply.getSenderDisplayName();
					RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
					String senderDisplayName = GroupChattingActivity.messageReply.getSenderId().equals(localUserInfo.getId()) ? localUserInfo.getUserNickname() : messageDisplayName;
					jsonObject.put("type", 1);
					jsonObject.put("finger", GroupChattingActivity.messageReply.getFingerPrintOfProtocal());
					jsonObject.put("senderDisplayName", senderDisplayName);
					jsonObject.put("senderId", GroupChattingActivity.messageReply.getSenderId());
					jsonObject.put("messageContent", GroupChattingActivity.messageReply.getText());
					jsonObject.put("msgType", GroupChattingActivity.messageReply.getMsgType());
					if (MPme.getReceive() == 0) {
						MPme.setExtra(jsonObject.toJSONString());
					}
				}
			} catch (Exception e) {
				// Parse or lookup failures are only logged, and the message is still saved below
				// using whatever extra it already had.
				Log.e(TAG, e.getMessage());
			}
			ChatHistoryTable chatHistoryTable = ChatHistoryTable.getInstance(context);  // 连接数据库
			chatHistoryTable.open();  // 打开数据库
			GroupChatHistoryTable groupChatHistoryTable = GroupChatHistoryTable.getInstance(context);
			groupChatHistoryTable.open();
			// Both the group and the one-to-one history tables are searched for this fingerprint.
			// The message is inserted only when neither table contains it, so a message that is
			// put again is never stored twice.
			Cursor cursor = groupChatHistoryTable.FindHistorytoFinger(me.getFingerPrintOfProtocal());
			Cursor cursortwo = chatHistoryTable.FindHistorytoFinger(me.getFingerPrintOfProtocal());

			// 判断消息指纹是否已经存储到数据库
			if (cursortwo.getCount() <= 0 && cursor.getCount() <= 0){
				// 未存储到数据库
				saveToSqlite(context, MPuid, MPme, obs);
			}
			cursor.close();
			cursortwo.close();

			if (chatHistoryTable != null) {
				chatHistoryTable.close();
			}
			if (groupChatHistoryTable != null) {
				groupChatHistoryTable.close();
			}
		}else {
			// Non-zero chat types are stored as LitePal rows. The fingerprint is prefixed with
			// "<localUserId>##" so that the getMessages readers can strip it back off. The
			// conversation key is the local id concatenated with uid, which is the same key those
			// readers query.
			MessageDB messageDB = new MessageDB();
			messageDB.setMessageId(me.getMessageId());
			messageDB.setSenderId(me.getSenderId());
			messageDB.setExtra(me.getExtra());
			messageDB.setDate(me.getDate());
			messageDB.setFingerPrintOfProtocal(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+"##"+me.getFingerPrintOfProtocal());
			messageDB.setSendStatus(me.getSendStatus());
			messageDB.setText(me.getText());
			messageDB.setMsgType(me.getMsgType());
			messageDB.setSendStatus(me.getSendStatus());
			messageDB.setSendStatusSecondary(me.getSendStatusSecondary());
			messageDB.setSenderDisplayName(me.getSenderDisplayName());
			messageDB.setUseridfriendid(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+uid);
			messageDB.save();
			//消息入库完成，通知观察者
			if (obs != null){
				obs.update(null,null);
			}

		}
	}

	/**
	 * Same storage and ghost handling as putMessage, except that a new message is not added to the
	 * cached list. It is tagged with location witch and handed to obsListView inside
	 * viewsMoreData, and the buffer is cleared right after the update call.
	 */
	public void putMessageTwo(Context context, String uid, Message me, Observer obs, int chatType,Observer obsListView ,int witch, ArrayList<Message> viewsMoreData) {
		this.context = context;
		MPuid = uid;
		MPme = me;
		ArrayListObservable<Message> messages = getMessages(context, uid, chatType);
		Boolean ispush = true;
		if (messages!=null){
			for (Message message: messages.getDataList()){
				// Same fingerprint check as putMessage, but here it only decides whether
				// obsListView is told about the message; storage below still runs either way.
				if (message.getFingerPrintOfProtocal().equals(me.getFingerPrintOfProtocal())){
					ispush = false;
				}
			}
		}
		if (messages != null) {
			int size = messages.getDataList().size();
			Message previous = null;
			if (size > 0) {
				previous = messages.get(size - 1);
			}
			// The time-header flag is set against the cached list's last item even when the
			// message is skipped as a duplicate.
			setMessageShowTopTime(me, previous);
			if (ispush){
				me.setLocation(witch);
				viewsMoreData.add(me);
				obsListView.update(null,viewsMoreData);
				// Clearing after update means the observer must use or copy the list during
				// update; afterwards the buffer is empty for the next call.
				viewsMoreData.clear();

			}
		}
		//如果有指纹串，就放入ghost列表，等待对方的应答
		if(me.getFingerPrintOfProtocal() != null && me.getFingerPrintOfProtocal().length() > 0)
		{
			// Same ghost bookkeeping as in putMessage: the entry stays until an acknowledgement or
			// a failure removes it.
			allFriendsMessagesGhostForNoReceived.put(me.getFingerPrintOfProtocal(), me);

			Log.w(TAG, "【QoS------------A0】fingerPrint="+me.getFingerPrintOfProtocal()+"已发出，正在放入ghost列表中哦."+allFriendsMessagesGhostForNoReceived.size());
		}
		if (chatType == 0){
			try {
				JSONObject jsonObject = null; // 如果消息有extra，从extra中解析
				if (MPme.getExtra() != null && MPme.getExtra().length() > 0) {
					// 将extra字符串转化为json对象
					jsonObject = JSONObject.parseObject(MPme.getExtra());
				} else {
					// 否则把jsonObject = 空json
					jsonObject = new JSONObject();
				}

				if (jsonObject == null){
					jsonObject = new JSONObject();
				}

				if (FriendChattingActivity.messageReply != null) {
					String messageDisplayName = FriendChattingActivity.messageReply.getSenderDisplayName();
					RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
					String senderDisplayName = FriendChattingActivity.messageReply.getSenderId().equals(localUserInfo.getId()) ? localUserInfo.getUserNickname() : messageDisplayName;
					jsonObject.put("type", 1);
					jsonObject.put("finger", FriendChattingActivity.messageReply.getFingerPrintOfProtocal());
					jsonObject.put("senderDisplayName", senderDisplayName);
					jsonObject.put("senderId", FriendChattingActivity.messageReply.getSenderId());
					jsonObject.put("messageContent", FriendChattingActivity.messageReply.getText());
					jsonObject.put("msgType", FriendChattingActivity.messageReply.getMsgType());
					if (MPme.getReceive() == 0) {
						MPme.setExtra(jsonObject.toJSONString());
					}
				}

				if (GroupChattingActivity.messageReply != null) {
					String messageDisplayName = GroupChattingActivity.messageReply.getSenderDisplayName();
					RosterElementEntity1 localUserInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
					String senderDisplayName = GroupChattingActivity.messageReply.getSenderId().equals(localUserInfo.getId()) ? localUserInfo.getUserNickname() : messageDisplayName;
					jsonObject.put("type", 1);
					jsonObject.put("finger", GroupChattingActivity.messageReply.getFingerPrintOfProtocal());
					jsonObject.put("senderDisplayName", senderDisplayName);
					jsonObject.put("senderId", GroupChattingActivity.messageReply.getSenderId());
					jsonObject.put("messageContent", GroupChattingActivity.messageReply.getText());
					jsonObject.put("msgType", GroupChattingActivity.messageReply.getMsgType());
					if (MPme.getReceive() == 0) {
						MPme.setExtra(jsonObject.toJSONString());
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			ChatHistoryTable chatHistoryTable = ChatHistoryTable.getInstance(context);  // 连接数据库
			chatHistoryTable.open();  // 打开数据库
			GroupChatHistoryTable groupChatHistoryTable = GroupChatHistoryTable.getInstance(context);
			groupChatHistoryTable.open();
			// The fingerprint lookup covers both history tables; saveToSqlite only runs when both
			// cursors are empty.
			Cursor cursor = groupChatHistoryTable.FindHistorytoFinger(me.getFingerPrintOfProtocal());
			Cursor cursortwo = chatHistoryTable.FindHistorytoFinger(me.getFingerPrintOfProtocal());

			// 判断消息指纹是否已经存储到数据库
			if (cursortwo.getCount() <= 0 && cursor.getCount() <= 0){
				// 未存储到数据库
				saveToSqlite(context, MPuid, MPme, obs);
			}
			cursor.close();
			cursortwo.close();

			if (chatHistoryTable != null) {
				chatHistoryTable.close();
			}
			if (groupChatHistoryTable != null) {
				groupChatHistoryTable.close();
			}
		}else {
			// Same LitePal row layout as in putMessage: prefixed fingerprint and a
			// local-id-plus-uid conversation key.
			MessageDB messageDB = new MessageDB();
			messageDB.setMessageId(me.getMessageId());
			messageDB.setSenderId(me.getSenderId());
			messageDB.setExtra(me.getExtra());
			messageDB.setDate(me.getDate());
			messageDB.setFingerPrintOfProtocal(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+"##"+me.getFingerPrintOfProtocal());
			messageDB.setSendStatus(me.getSendStatus());
			messageDB.setText(me.getText());
			messageDB.setMsgType(me.getMsgType());
			messageDB.setSendStatus(me.getSendStatus());
			messageDB.setSendStatusSecondary(me.getSendStatusSecondary());
			messageDB.setSenderDisplayName(me.getSenderDisplayName());
			messageDB.setUseridfriendid(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+uid);
			messageDB.save();
			//消息入库完成，通知观察者
			if (obs != null){
				obs.update(null,null);
			}

		}
	}

	/**
	 * Returns the cached list for a conversation and builds it on first use. For chatType 0, at
	 * most one batch of history is loaded from ChatHistoryTable. For other types, LitePal rows are
	 * converted into Message objects.
	 */
	public ArrayListObservable<Message> getMessages(Context c, String uid, int chatType) {
		if(chatType == 0)
		{

			ArrayListObservable<Message> messages;
			messages = allFriendsMessages.get(uid);
			if (messages == null) {
				messages = new ArrayListObservable<Message>();
				// Filled before it is put into the cache, so other callers never see a half-loaded
				// list.
				loadChatMessageHistory(c, messages, uid);
				allFriendsMessages.put(uid, messages);
			}
			return messages;
		} else { //"暗恋"聊天，从本地LitePal中读取自己的聊天记录

			//当前暗恋给朋友的 自己发的
			List<MessageDB> messageDBList = LitePal.where("useridfriendid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + uid).find(MessageDB.class);
			//先判断本地是否存在过期消息未删除，此处应该*先删*！
			if (messageDBList!=null && messageDBList.size()>0){
				for (MessageDB messageDB : messageDBList){
					if (messageDB.getReaddate()!=null) {
						// Age in whole seconds since readdate, rounded down: 60,500 ms gives 60
						// and the row is deleted, while 59,999 ms gives 59 and the row is kept.
						// Rows without a readdate are never purged here.
						long inttime = (System.currentTimeMillis() - (messageDB.getReaddate())) / 1000;
						if (inttime>59) {
							messageDB.delete();
						}
					}
				}
			}

			//重新查询数据库
			List<MessageDB> messageDBListnew = LitePal.where("useridfriendid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + uid).find(MessageDB.class);
			// The purge above runs on every call, but conversion only happens when no list is
			// cached under uid+chatType yet.
			ArrayListObservable<Message> messages2 = allFriendsMessages.get(uid+chatType);
			if (messages2 == null){
				messages2 = new ArrayListObservable<>();
				ArrayList<Message> messageArrayList = new ArrayList<Message>();
				if (messageDBListnew !=null && messageDBListnew.size()>0){
					for (MessageDB messageDB : messageDBListnew){
						Message message = new Message();
						message.setMessageId(messageDB.getMessageId());
						message.setExtra(messageDB.getExtra());
						message.setDate(messageDB.getDate());
						// Strips everything up to and including the first "##", so a stored
						// "42##abc" becomes "abc", the fingerprint the rest of the code compares
						// against.
						message.setFingerPrintOfProtocal(messageDB.getFingerPrintOfProtocal().replaceFirst("^.*?##", ""));
						message.setSendStatus(messageDB.getSendStatus());

						message.setText(messageDB.getText());
						message.setMsgType(messageDB.getMsgType());
						message.setSendStatus(messageDB.getSendStatus());
						message.setSendStatusSecondary(messageDB.getSendStatusSecondary());
						message.setSenderDisplayName(messageDB.getSenderDisplayName());
						message.setSenderId(messageDB.getSenderId());
						message.setType(1);
						if (messageDB.getReaddate()!=null){
							message.setReaddate(messageDB.getReaddate());
						}
						messageArrayList.add(message);
					}
				}

				// Walks from the end of the list to the front, comparing each item with the one
				// after it. The item at the end has no predecessor and always shows its time.
				for (int i = messageArrayList.size() - 1; i >= 0; i--) {
					Message current = messageArrayList.get(i);
					Message previous = null;
					if (i != messageArrayList.size() - 1) {
						previous = messageArrayList.get(i + 1);
					}
					setMessageShowTopTime(current, previous);
				}
				for (Message mess: messageArrayList){
					// Inserting each item at index 0 reverses the query order, so the item that
					// was at the end of the query result ends up at the top of the displayed list.
					messages2.add(0, mess,false);
				}
				allFriendsMessages.put(uid+chatType, messages2);
			}
			return messages2;
		}
	}

	/**
	 * Unlike getMessages, this always rebuilds the list and replaces any cached one, so a screen
	 * using it starts from fresh storage data.
	 */
	public ArrayListObservable<Message> onegetMessages(Context c, String uid, int chatType ) {
		if(chatType == 0)
		{
			ArrayListObservable<Message> messages;
			//单聊消息直接展示
			messages = new ArrayListObservable<Message>();
			//加载数据库原有消息（优先放入）
			loadChatMessageHistory(c, messages, uid);
			// Replaces the cached entry, so a list that another screen got earlier from
			// getMessages no longer receives putMessage additions.
			allFriendsMessages.put(uid, messages);
			return messages;
		} else {
			// The local user id is taken from getId; when that is missing or empty, getIdStr is
			// tried, and userId stays "" when the user info is null.
			String userId = "";
			RosterElementEntity1 rosterElementEntity = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
			if (rosterElementEntity!=null){
				if (rosterElementEntity.getId() != null){
					userId = rosterElementEntity.getId();
				}
				if (userId.length() == 0){
					if (rosterElementEntity.getIdStr() != null){
						userId = rosterElementEntity.getIdStr();
					}
				}
				if (userId.length() == 0){
					if (rosterElementEntity.getId() != null){
						userId = rosterElementEntity.getId();
					}
				}
			}
			//当前暗恋给朋友的 自己发的
			List<MessageDB> messageDBList = LitePal.where("useridfriendid = ?", userId + uid).find(MessageDB.class);
			//先判断本地是否存在过期消息未删除，此处应该*先删*！
			if (messageDBList!=null && messageDBList.size()>0){
				for (MessageDB messageDB : messageDBList){
					if (messageDB.getReaddate()!=null) {
						long inttime = (System.currentTimeMillis() - (messageDB.getReaddate())) / 1000;
						if (inttime>59) {
							messageDB.delete();
						}
					}
				}
			}

			//重新查询数据库
			List<MessageDB> messageDBListnew = LitePal.where("useridfriendid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + uid).find(MessageDB.class);
			ArrayListObservable<Message> messages2 = new ArrayListObservable<>();
			ArrayList<Message> messageArrayList = new ArrayList<Message>();
			if (messageDBListnew !=null && messageDBListnew.size()>0){
				for (MessageDB messageDB : messageDBListnew){
					Message message = new Message();
					message.setMessageId(messageDB.getMessageId());
					message.setExtra(messageDB.getExtra());
					message.setDate(messageDB.getDate());
					message.setFingerPrintOfProtocal(messageDB.getFingerPrintOfProtocal().replaceFirst("^.*?##", ""));
					//当前消息发送成功
					if (messageDB.getSendStatus()==1){
						message.setSendStatus(messageDB.getSendStatus());
					}else {
						message.setSendStatus(2);
					}

					message.setText(messageDB.getText());
					message.setMsgType(messageDB.getMsgType());
					message.setSendStatusSecondary(messageDB.getSendStatusSecondary());
					message.setSenderDisplayName(messageDB.getSenderDisplayName());
					message.setSenderId(messageDB.getSenderId());
					message.setType(1);
					if (messageDB.getReaddate()!=null){
						message.setReaddate(messageDB.getReaddate());
					}
					messageArrayList.add(message);
				}
			}

			for (int i = messageArrayList.size() - 1; i >= 0; i--) {
				Message current = messageArrayList.get(i);
				Message previous = null;
				if (i != messageArrayList.size() - 1) {
					previous = messageArrayList.get(i + 1);
				}
				setMessageShowTopTime(current, previous);
			}
			for (Message mess: messageArrayList){
				// Appended in query order here, whereas getMessages inserts at index 0 and so
				// reverses the order.
				messages2.add(mess,false);
			}

			// A synthetic message with type 90, the current time and a fresh fingerprint is placed
			// at the top. It is never written to storage, so a new one is made on every rebuild.
			Message secret = new Message();
			//暗恋
			secret.setDate(System.currentTimeMillis());
			secret.setText(c.getString(R.string.secret_content));
			secret.setMsgType(90);
			secret.setSenderId(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
			secret.setFingerPrintOfProtocal(Protocal.genFingerPrint());
			messages2.add(0,secret);

			allFriendsMessages.put(uid+chatType, messages2);
			return messages2;
		}
	}

	/**
	 * For chatType 0, caches and returns an empty list without loading any history. Other chat
	 * types get exactly the same rebuild as the three-argument overload, including the synthetic
	 * type-90 message at the top.
	 */
	public ArrayListObservable<Message> onegetMessages(Context c, String uid, int chatType,
													   boolean isgroup) {
		if(chatType == 0)
		{
			ArrayListObservable<Message> messages;
			messages = new ArrayListObservable<Message>();
			// Replaces any cached list for uid with the empty one.
			allFriendsMessages.put(uid, messages);
			return messages;
		} else {
			String userId = "";
			RosterElementEntity1 rosterElementEntity = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
			if (rosterElementEntity!=null){
				if (rosterElementEntity.getId() != null){
					userId = rosterElementEntity.getId();
				}
				if (userId.length() == 0){
					if (rosterElementEntity.getIdStr() != null){
						userId = rosterElementEntity.getIdStr();
					}
				}
				if (userId.length() == 0){
					if (rosterElementEntity.getId() != null){
						userId = rosterElementEntity.getId();
					}
				}
			}
			//当前暗恋给朋友的 自己发的
			List<MessageDB> messageDBList = LitePal.where("useridfriendid = ?", userId + uid).find(MessageDB.class);
			//先判断本地是否存在过期消息未删除，此处应该*先删*！
			if (messageDBList!=null && messageDBList.size()>0){
				for (MessageDB messageDB : messageDBList){
					if (messageDB.getReaddate()!=null) {
						long inttime = (System.currentTimeMillis() - (messageDB.getReaddate())) / 1000;
						if (inttime>59) {
							messageDB.delete();
						}
					}
				}
			}

			//重新查询数据库
			List<MessageDB> messageDBListnew = LitePal.where("useridfriendid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + uid).find(MessageDB.class);
			ArrayListObservable<Message> messages2 = new ArrayListObservable<>();
			ArrayList<Message> messageArrayList = new ArrayList<Message>();
			if (messageDBListnew !=null && messageDBListnew.size()>0){
				for (MessageDB messageDB : messageDBListnew){
					Message message = new Message();
					message.setMessageId(messageDB.getMessageId());
					message.setExtra(messageDB.getExtra());
					message.setDate(messageDB.getDate());
					message.setFingerPrintOfProtocal(messageDB.getFingerPrintOfProtocal().replaceFirst("^.*?##", ""));
					//当前消息发送成功
					if (messageDB.getSendStatus()==1){
						message.setSendStatus(messageDB.getSendStatus());
					}else {
						message.setSendStatus(2);
					}

					message.setText(messageDB.getText());
					message.setMsgType(messageDB.getMsgType());
					message.setSendStatusSecondary(messageDB.getSendStatusSecondary());
					message.setSenderDisplayName(messageDB.getSenderDisplayName());
					message.setSenderId(messageDB.getSenderId());
					message.setType(1);
					if (messageDB.getReaddate()!=null){
						message.setReaddate(messageDB.getReaddate());
					}
					messageArrayList.add(message);
				}
			}

			for (int i = messageArrayList.size() - 1; i >= 0; i--) {
				Message current = messageArrayList.get(i);
				Message previous = null;
				if (i != messageArrayList.size() - 1) {
					previous = messageArrayList.get(i + 1);
				}
				setMessageShowTopTime(current, previous);
			}
			for (Message mess: messageArrayList){
				messages2.add(mess,false);
			}
			Message secret = new Message();
			//暗恋
			secret.setDate(System.currentTimeMillis());
			secret.setText(c.getString(R.string.secret_content));
			secret.setMsgType(90);
			secret.setSenderId(MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
			secret.setFingerPrintOfProtocal(Protocal.genFingerPrint());
			messages2.add(0,secret);
			allFriendsMessages.put(uid+chatType, messages2);
			return messages2;
		}
	}

	/**
	 * Only the bare-uid cache key is cleared, which is the key used for chatType 0. The list
	 * object stays in the cache, so observers attached to it keep their link.
	 */
	public void removeMessages(Context c, String uid, boolean clearHistoryRecord) {
		ArrayListObservable<Message> messages = allFriendsMessages.get(uid);
		if (messages != null) {
			messages.clear();
		}
		if (clearHistoryRecord) {
			deleteChatMessageHistory(c, uid);
		}
	}

	/**
	 * Same in-memory clear as removeMessages; the storage step goes to
	 * deleteChatMessageHistoryTime with the given time.
	 */
	public void removeMessagesTime(Context c, String uid, boolean clearHistoryRecord ,String time) {
		ArrayListObservable<Message> messages = allFriendsMessages.get(uid);
		if (messages != null) {
			messages.clear();
		}
		if (clearHistoryRecord) {
			deleteChatMessageHistoryTime(c, uid, time);
		}
	}

	/**
	 * Sends an update of type unknow with null data to every cached list of either chat kind, so
	 * observers have to reload everything rather than apply a single change.
	 */
	public void notifyAllObserver() {
		Set<String> keys = allFriendsMessages.keySet();
		for (String key : keys) {
			ArrayListObservable<Message> messages = allFriendsMessages.get(key);
			if (messages != null) {
				messages.notifyObservers(new ArrayListObservable.UpdateDataToObserver<Message>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
			}
		}
	}

	/**
	 * Sets cm's show-time flag when there is no previous message or when cm is more than 120
	 * seconds newer than pcm. For example, dates 100,000 and 221,000 differ by 121,000 ms, so the
	 * flag is set, while a gap of exactly 120,000 ms is not. The method never sets the flag to
	 * false.
	 */
	public static void setMessageShowTopTime(Message cm, Message pcm) {
		if (cm != null) {
			// 前一个为空，则为第一条
			if (pcm == null) {
				cm.setShowTopTime(true);
			}
			// 当前一条跟上一条时间差超过时间差
			else {
				long curr = cm.getDate();
				long prev = pcm.getDate();
				long limit = 120 * 1000L;
				if ((curr - prev) > limit) {
					cm.setShowTopTime(true);
				}
			}
		}
	}

	/**
	 * Adds a local chat alarm when friendUID is in the friends list, inserts the message into
	 * ChatHistoryTable and then notifies obs. The notification also happens when the insert fails.
	 */
	public void saveToSqlite(Context ctx, String friendUID, Message message, Observer obs) {

		// 加入到"消息"列表中并提示声音
		FriendInfo friendInfo = MyApplication.getInstance(ctx).getIMClientManager().getFriendsListProvider()
				.getFriendInfoByUid(friendUID);
		if(friendInfo != null)
		{
			String tempNickName = friendInfo.getUserNickname();
			// The friend alias is shown when one is set; otherwise the nickname is used.
			String displayUserNickName = friendInfo.getUserFriendAlias() != null ? friendInfo.getUserFriendAlias() : tempNickName;
			// 准备一条聊天消息提醒
			AlarmsProvider.addChatMsgAlarmForLocal(ctx,
					friendInfo.getId(),  // 向谁发的消息
					displayUserNickName,// 发给谁的时候界面显示谁的名字（可能是备注或昵称）
					friendInfo.getUserFaceUrl(),
					message.getText(),
					message.getMsgType(),
					MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId(),
					message.getDate(),
					0,"", message.getSeqId());
		}

		RosterElementEntity1 currentLoginUser = MyApplication.getInstance(ctx).getIMClientManager().getLocalUserInfo();
		// This check comes after the alarm step, so with no logged-in user the alarm may already
		// exist while the insert and the obs notification are skipped.
		if(currentLoginUser == null)
			return;

		// 存入本地数据库
		ChatHistoryTable chatHistoryTable = null;
		try {
			chatHistoryTable = ChatHistoryTable.getInstance(ctx);
			chatHistoryTable.open();
			chatHistoryTable.insertHistory(currentLoginUser.getId(), friendUID, message);
		}catch (Exception e) {
			Log.w(TAG, e);
		}finally {
			// Close errors are swallowed so that cleanup cannot throw out of the finally block and
			// hide the outcome of the insert.
			try {
				if (obs != null){
					obs.update(null,null);
				}
				if (chatHistoryTable != null) {
					chatHistoryTable.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Fills histroyMsg with stored one-to-one history for friendUID. Expired rows are removed
	 * first, and the list ends up in the same reversed order getMessages uses.
	 */
	protected void loadChatMessageHistory(Context ctx, ArrayListObservable<Message> histroyMsg,
												 String friendUID) {
		if(histroyMsg == null)
			return;

		RosterElementEntity1 currentLoginUser = MyApplication.getInstance(ctx).getIMClientManager().getLocalUserInfo();
		if(currentLoginUser == null)
			return;

		ChatHistoryTable chatHistoryTable = null;
		try {
			chatHistoryTable = ChatHistoryTable.getInstance(ctx);
			chatHistoryTable.open();

			// 删除超出存储期限的老记录
			long deleteOldCount = chatHistoryTable.deleteOldHistory(currentLoginUser.getId(), friendUID);

			Log.i(TAG, "删除与uid:"+friendUID+"的超出存储期限的老聊天消息完成，影响的行数为："+deleteOldCount);

			// 加载聊天记录一次性加载多少条
			int loadNumForOnce = 30;
			// Only a single batch is requested here (loadNumForOnce is 30); this method loads no
			// further pages.
			ArrayList<Message> loadedMsg = chatHistoryTable.getAllItems(currentLoginUser.getId(), friendUID, 1, loadNumForOnce);
			if(loadedMsg != null && loadedMsg.size() > 0)
			{
				for (int i = loadedMsg.size() - 1; i >= 0; i--) {
					Message current = loadedMsg.get(i);
					Message previous = null;
					if (i != loadedMsg.size() - 1) {
						previous = loadedMsg.get(i + 1);
					}
					setMessageShowTopTime(current, previous);
				}
				for (Message mess:loadedMsg) {
					// Index-0 inserts reverse the query order; the show-time flags were set before
					// this, while the items were still in query order.
					histroyMsg.add(0, mess,false);
				}
				Log.i(TAG, "与uid:"+friendUID+"本地历史记录读取完成，读取的行数为："+loadedMsg.size());
			}
			else
				Log.i(TAG, "与uid:"+friendUID+"本地历史记录读取完成，但没有数据记录.");
		} catch (Exception e) {
			Log.w(TAG, e);
		} finally {
			try {
				if (chatHistoryTable != null) {
					chatHistoryTable.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	protected void deleteChatMessageHistoryTime(Context ctx, String friendUID, String end) {
	}

	/**
	 * Deletes the stored one-to-one history between the logged-in user and friendUID. It does
	 * nothing without a logged-in user or a uid, and errors are only logged.
	 */
	protected void deleteChatMessageHistory(Context ctx, String friendUID) {
		RosterElementEntity1 currentLoginUser = MyApplication.getInstance(ctx).getIMClientManager().getLocalUserInfo();
		if(currentLoginUser == null)
			return;
		if (friendUID == null){
			return;
		}
		ChatHistoryTable chatHistoryTable = null;
		try {
			chatHistoryTable = ChatHistoryTable.getInstance(ctx);
			chatHistoryTable.open();
			chatHistoryTable.deleteHistory(currentLoginUser.getId(), friendUID);
		}catch (Exception e) {
			Log.w(TAG, e);
		}finally {
			try {
				if (chatHistoryTable != null) {
					chatHistoryTable.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Updates the stored copy of message in ChatHistoryTable for the logged-in user and friendUID.
	 * The in-memory lists are not touched, so callers change the cached Message objects
	 * themselves.
	 */
	public void updateChatMessageHistory(Context ctx, String friendUID, Message message) {
		RosterElementEntity1 currentLoginUser = MyApplication.getInstance(ctx).getIMClientManager().getLocalUserInfo();
		if(currentLoginUser == null)
			return;

		if (friendUID == null){
			return;
		}

		ChatHistoryTable chatHistoryTable = null;
		try {
			chatHistoryTable = ChatHistoryTable.getInstance(ctx);
			chatHistoryTable.open();
			chatHistoryTable.updateHistory(currentLoginUser.getId(), friendUID, message);
		}catch (Exception e) {
			Log.w(TAG, e);
		}finally {
			try {
				if (chatHistoryTable != null) {
					chatHistoryTable.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 对方接收消息完成后的回调：把该指纹从ghost列表中删除.
	 *
	 * @param fingerPrint 已收到消息的指纹
	 * @see {@link MessagesProvider#allFriendsMessagesGhostForNoReceived}
	 */
	public void friendReceivedMessage(String fingerPrint)
	{
		if(fingerPrint != null)
		{
			Message rm;
			// The log line is written only when the fingerprint was actually in the map; unknown
			// fingerprints are ignored without any output.
			if((rm = allFriendsMessagesGhostForNoReceived.remove(fingerPrint)) != null)
			{
				Log.w(TAG, "【QoS------------R1】fingerPrint="+fingerPrint+"已收到应答，已从ghost中删除！"+allFriendsMessagesGhostForNoReceived.size());
			}
		}
	}

	/**
	 * 返回已发出消息的ghost列表.
	 *
	 * @return
	 * @see {@link MessagesProvider#allFriendsMessagesGhostForNoReceived}
	 */
	public HashMap<String, Message> getAllFriendsMessagesGhostForNoReceived()
	{
		// Returns the map itself rather than a copy, so changes made by callers are visible to
		// friendReceivedMessage and sendToFriendFaild.
		return allFriendsMessagesGhostForNoReceived;
	}

	/**
	 * 消息发送失败的处理（从ghost中拿掉）.
	 *
	 * @param fingerPrint 发送失败消息的指纹
	 * @see {@link MessagesProvider#allFriendsMessagesGhostForNoReceived}
	 */
	public void sendToFriendFaild(String fingerPrint)
	{
		if(fingerPrint != null)
		{
			// Removes the entry whether or not it is present, and the log line is written in
			// either case.
			allFriendsMessagesGhostForNoReceived.remove(fingerPrint);
			Log.w(TAG, "【QoS------------R2】fingerPrint="+fingerPrint+"未收到应答且超时了，已从ghost中删除！"+allFriendsMessagesGhostForNoReceived.size());
		}
	}

	/**
	 * Empties both the cached lists and the ghost map. Afterwards getMessages rebuilds from
	 * storage, and any acknowledgement for an earlier fingerprint finds nothing to remove.
	 */
	public void clear() {
		if (allFriendsMessages != null) {
			allFriendsMessages.clear();
		}
		if (allFriendsMessagesGhostForNoReceived != null)
			allFriendsMessagesGhostForNoReceived.clear();
	}

}
