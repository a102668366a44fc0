/*
 * Pulls the signed-in user's offline chat messages from the server and applies each one to local
 * state: the private and group chat history tables, LitePal records for groups, friends, avatar
 * URLs, collected emoji and red packets, the in-memory group and friend providers, alarms and
 * badge counts. doInBackground only makes the HTTP request. onPostExecute runs on the main thread,
 * parses the JSON envelope, skips messages whose fingerprint is already in either history table,
 * and dispatches the rest by chat type and then by cmd. When the whole batch is accounted for, it
 * reports the batch's last create time to the server and starts another query three seconds later,
 * so paging continues until an empty batch arrives.
 */
package com.renvovan.rainbowchat.network.http.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.epc.common.util.RestHashMap;
import com.selsatec.framework.dto.DataFromClient;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.FIconUrlDB;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.FriendInfoDB;
import com.renvovan.rainbowchat.bean.GIconUrlDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupInfoDB;
import com.renvovan.rainbowchat.bean.LineSetting;
import com.renvovan.rainbowchat.bean.MessageDB;
import com.renvovan.rainbowchat.bean.OfflineMessage;
import com.renvovan.rainbowchat.bean.RedPacketDB;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.bean.collectDB;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_friend.FriendsListActivity;
import com.renvovan.rainbowchat.logic.chat_friend.impl.FriendsListProvider;
import com.renvovan.rainbowchat.logic.chat_friend.utils.MessageHelper;
import com.renvovan.rainbowchat.logic.chat_group.utils.GChatDataHelper;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.logic.launch.PortalActivity;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;
import com.renvovan.rainbowchat.network.http.HttpServiceFactory4AJASONImpl;
import com.renvovan.rainbowchat.sqlite.ChatHistoryTable;
import com.renvovan.rainbowchat.sqlite.GroupChatHistoryTable;
import com.renvovan.rainbowchat.utils.BadgeUtils;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.litepal.LitePal;

public class QueryOfflineChatMsgAsync extends AsyncTask<String, Integer, DataFromServer>
{
	private final static String TAG = "QueryOfflineChatMsgAsync";

	/**
	 * Used for the application singleton, the history tables, preferences and the broadcast. When
	 * it is an Activity, the follow-up query is scheduled on that Activity's UI thread; otherwise
	 * it is started from the acknowledging worker thread.
	 */
	private Context context = null;

	/**
	 * May be null. Follow-up queries are built with null here, so only the first query in a paging
	 * chain notifies anyone. Before each notification MyApplication.offlinmsg is set to true, and
	 * update is always called with null arguments.
	 */
	private Observer offLineChatMessageObserver = null;
	
	public QueryOfflineChatMsgAsync(Context ctx, Observer offLineChatMessageObserver)
	{
		this.context = ctx;
		this.offLineChatMessageObserver = offLineChatMessageObserver;
	}

	
	@Override
	protected DataFromServer doInBackground(String... params)
	{
		// The optional first parameter is the create time of the last offline message already
		// handled. When execute is called with no arguments, as the follow-up queries do, it stays
		// null and the server request carries no time.
		String lastOfflineMessageCreateTime = params!=null&&params.length>0?params[0]:null;
		
		// With no local user there is no user id to query for, so an alert is shown and a failed
		// result is handed to onPostExecute, which then takes its failure branch.
		if(MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null)
		{
			ToolKits.fetalErrorAlert(context);
			return DataFromServer.createDefaultFailed();
		}
		else
		{
			return HttpRestHelper.submitGetOfflineChatMessagesToServer(MyApplication.getInstance(this.context).getIMClientManager().getLocalUserInfo().getUserId(), lastOfflineMessageCreateTime != null? lastOfflineMessageCreateTime: null);
		}
	}

	/**
	 * Every outcome of the request ends in at least one observer notification when an observer is
	 * set. The exception is a reply that passes the check below but whose text is not a JSON
	 * object; that parse happens outside the try blocks.
	 */
	@Override
	protected synchronized void onPostExecute(DataFromServer dataFromServer)
	{
		// A null result means no reply was obtained. The observer is still notified so it does not
		// wait forever.
		if (dataFromServer == null) {
			if (this.offLineChatMessageObserver != null) {
				MyApplication.offlinmsg = true;
				this.offLineChatMessageObserver.update(null, null);
			}
		} else {
			// The reply text must mention "code" to count as the expected envelope. The cast below
			// requires the return value to be a StringBuilder.
			if (dataFromServer.isSuccess() && dataFromServer.getReturnValue() != null && dataFromServer.getReturnValue().toString().contains("code")) {
				JSONObject jsonObject = JSONObject.parseObject(((StringBuilder) dataFromServer.getReturnValue()).toString());
				String data = jsonObject.getString("data");
				String code = jsonObject.getString("code");
				// If the helper throws, or the code is null, control drops to the outer catch,
				// which logs the error and notifies the observer.
				try {
					OfflineMessage srcTempChatMsg = HttpRestHelper.parseGetOfflineChatMessagesFromServer(data);
					// Anything other than code "200", an unparsable payload or an empty message
					// list ends processing here. An empty batch is also what stops the chain of
					// follow-up queries started further down.
					if (!code.equals("200") || srcTempChatMsg == null || srcTempChatMsg.getOffLineMsgs().size() <= 0) {
						if (this.offLineChatMessageObserver != null) {
							MyApplication.offlinmsg = true;
							this.offLineChatMessageObserver.update(null, null);
						}
						return;
					}

					// The local user is read once. Its id becomes the prefix of every composite
					// LitePal key built below, for example id "u1" plus group "g9" gives the key
					// "u1g9".
					RosterElementEntity1 local = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
					// Alarm data is loaded before the total unread flag count is read for the
					// launcher badge. Without that load the count could come from an empty
					// provider.
					MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().loadDatasOnce();

					// Declared outside the inner try so the finally block can close whichever
					// tables were actually opened.
					ChatHistoryTable ct = null;
					GroupChatHistoryTable gct = null;

					try {
						// 设置底部那个消息未读数部分
						BadgeUtils.setCount(MyApplication.getInstance(this.context).getIMClientManager().getAlarmsProvider().getTotalFlagNum(1), context);

						ct = ChatHistoryTable.getInstance(context);
						ct.open();

						gct = GroupChatHistoryTable.getInstance(context);
						gct.open();

						// Counts messages that are accounted for: those skipped as already stored
						// and those dispatched. Example: in a batch of 3 where one fingerprint is
						// already in the private table, count ends at 1 + 2 = 3, which equals the
						// size, so the batch is acknowledged. A fingerprint present in both tables
						// adds 2.
						int count = 0;

						// Reverses the server's list in place before the loop. The acknowledged
						// time at the end comes from a separate field, so this order affects only
						// the sequence in which messages are applied.
						Collections.reverse(srcTempChatMsg.getOffLineMsgs());
						for (OfflineMessage.OffLineMsgsDTO msg : srcTempChatMsg.getOffLineMsgs()) {

							boolean isheshinDB = false;

							// Both tables are queried by fingerprint for every message, because at
							// this point the message's chat type has not been examined yet.
							Cursor cs = ct.FindHistorytoFinger(msg.getFingerprint());
							Cursor cg = gct.FindHistorytoFinger(msg.getFingerprint());

							// 本地聊天记录中已有的消息（cmd 30 除外）不再处理，只计数
							if (msg.getCmd() != 30) {
								if (cs.getCount() > 0) {
									count += 1;
									isheshinDB = true;
								}
								if (cg.getCount() > 0) {
									count += 1;
									isheshinDB = true;
								}
							}
							// Both cursors are closed on every iteration, including cmd 30
							// messages whose counts are never read.
							cs.close();
							cg.close();

							// Only messages not found in either history table reach the dispatch
							// below.
							if (!isheshinDB) {

								Log.e(TAG, count + "正在处理离线消息数据DTO->" + (msg.getCmd()));

								// A missing or non-numeric chat type becomes -1. That fails both
								// the == 2 and the == 0 tests, so it lands in the != 0 branch and,
								// being neither 3 nor 9, ends in its final else.
								if (CommonUtils.getIntValue(msg.getChatType(), -1) == 2) {
									// In group chat, and in private chat further down, message
									// type 3 is rewritten to 1 before any other handling.
									if (msg.getMsgType() == 3) {
										msg.setMsgType(1);
									}

									// 是撤销的消息
									if (msg.getStatus() == 1) {
										// A status of 1 removes the matching group history row by
										// fingerprint. The lookup is repeated here, and a delete
										// is issued only when a row exists.
										Cursor withdrawn = gct.FindHistorytoFinger(msg.getFingerprint());
										boolean found = withdrawn.getCount() > 0;
										withdrawn.close();
										if (found)
											gct.deleteHistorytoFinger(msg.getFingerprint());
									}
									// 正常的不是撤销的消息
									else {
										MsgBody4Group.constructGroupChatMsgBody(
												msg.getMsgType(),
												msg.getFromUid(),
												msg.getUserNickname(),
												msg.getGroupId(),
												msg.getMsgContent());

										// Remarks are parsed as JSON, and the "aite" entry is read
										// only when the parse produces an object containing it.
										JSONObject object = JSONObject.parseObject(msg.getRemarks());
										if (object != null && object.containsKey("aite")) {
											String aite = object.getString("aite");
										}
									}
								} else if (CommonUtils.getIntValue(msg.getChatType(), -1) != 0) {
									// Chat type 3 carries notification commands. Its message type
									// is forced to 90 whatever the server sent.
									if (CommonUtils.getIntValue(msg.getChatType(), -1) == 3) {

										msg.setMsgType(90);

										// 收藏的表情
										if (msg.getCmd() == 81) {

											// The remarks for cmd 81 must contain both "idStr" and
											// "emojiUrl"; if either is missing, toString throws
											// and the rest of the batch is abandoned.
											JSONObject jsonObject1 = JSONObject.parseObject(msg.getRemarks());
											String idStr = jsonObject1.get("idStr").toString();
											String emojiUrl = jsonObject1.get("emojiUrl").toString();

											// An emojiUrl that contains the text "file" is treated
											// as a nested JSON object whose "file" value is the
											// stored name. Deduplication uses file name plus
											// account, for example "a.png" + "u1" gives "a.pngu1".
											if (emojiUrl.contains("file")) {
												String filename = JSONObject.parseObject(emojiUrl).get("file").toString();

												List<collectDB> collects = LitePal.where("fileuserAccount = ?", filename + local.getUserAccount()).find(collectDB.class);
												if (collects == null || collects.size() <= 0) {
													collectDB collect = new collectDB();
													collect.setFile(filename);
													collect.setIdStr(idStr);
													collect.setHeight("322");
													collect.setWidth("465");
													collect.setUserAccount(local.getUserAccount());
													collect.setFileuserAccount(filename + local.getUserAccount());
													collect.save();
												}
											} else {
												// Otherwise the raw emojiUrl string is both the
												// stored file and the key prefix. The same fixed
												// width and height are written.
												List<collectDB> collects = LitePal.where("fileuserAccount = ?",
														jsonObject1.getString("emojiUrl") + local.getUserAccount()).find(collectDB.class);
												if (collects == null || collects.size() <= 0) {
													collectDB collect = new collectDB();
													collect.setFile(jsonObject1.getString("emojiUrl"));
													collect.setIdStr(idStr);
													collect.setHeight("322");
													collect.setWidth("465");
													collect.setUserAccount(local.getUserAccount());
													collect.setFileuserAccount(jsonObject1.getString("emojiUrl") + local.getUserAccount());
													collect.save();
												}
											}
										}

										// Messages that carry a group id go through the group
										// command handling. Those without one use the friend
										// commands in the else branch further down.
										if (msg.getGroupId() != null) {
											JSONObject jsonObject1 = JSONObject.parseObject(msg.getRemarks());
											MsgBody4Group.constructGroupChatMsgBody(
													msg.getMsgType(),
													msg.getFromUid(),
													msg.getUserNickname(),
													msg.getGroupId(),
													msg.getMsgContent());
											// Most group commands need the group to be cached
											// already. Only cmd 52, which creates the group, runs
											// when it is not cached.
											GroupInfo mGroupInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(msg.getGroupId());
											if (mGroupInfo != null) {
												// A missing group name is filled from the cache so
												// later consumers of msg see one.
												if (msg.getGroupName() == null) {
													msg.setGroupName(mGroupInfo.getGroupName());
												}
												// Cmd 57 copies the max and member counts from
												// remarks into the cache, the first GroupInfoDB row
												// and the first group icon row. Integer.valueOf
												// throws on non-numeric text, and that aborts the
												// whole batch through the catch at the end.
												if (msg.getCmd() == 57) {
													if (jsonObject1 != null) {
														if (jsonObject1.containsKey("groupMaxCount")) {
															String groupMaxCount = jsonObject1.getString("groupMaxCount");
															mGroupInfo.setGroupMaxCount(Integer.valueOf(groupMaxCount));
															List<GroupInfoDB> groupInfoDBS = LitePal.where("g_iduserid = ?",
																	local.getId() + mGroupInfo.getId()).find(GroupInfoDB.class);
															if (groupInfoDBS.size() > 0) {
																groupInfoDBS.get(0).setGroupMaxCount(Integer.valueOf(groupMaxCount));
																groupInfoDBS.get(0).update(groupInfoDBS.get(0).getId());
															}

															List<GIconUrlDB> find = LitePal.where("useridgroupid = ?", local.getId() + mGroupInfo.getId()).find(GIconUrlDB.class);
															if (find != null && find.size() > 0) {
																find.get(0).setGroupMaxCount(Integer.valueOf(groupMaxCount));
																find.get(0).update(find.get(0).getId());
															}
														}

														if (jsonObject1.containsKey("groupMemberCount")) {
															String groupMemberCount = jsonObject1.getString("groupMemberCount");
															mGroupInfo.setGroupMemberCount(groupMemberCount);
															List<GroupInfoDB> groupInfoDBS = LitePal.where("g_iduserid = ?",
																	local.getId() + mGroupInfo.getId()).find(GroupInfoDB.class);
															if (groupInfoDBS.size() > 0) {
																groupInfoDBS.get(0).setGroupMemberCount(mGroupInfo.getGroupMemberCount());
																groupInfoDBS.get(0).update(groupInfoDBS.get(0).getId());
															}
														}
													}

												} else if (msg.getCmd() == 34) {
													// Cmd 34 removes the group's alarm (type 9), clears
													// the stored last message id under group id plus
													// user id, and drops the group's messages from the
													// provider.
													if (msg.getGroupId() != null) {
														int alarmIndex1 = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmIndex(9, msg.getGroupId());
														MyApplication.getInstances().getIMClientManager().getAlarmsProvider().removeAlarm(context, alarmIndex1, true, true, true);

														PreferencesToolkits.saveLastMessageId(context, null, msg.getGroupId() + local.getId());
														MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().removeMessages(context, msg.getGroupId(), true);

														PreferencesToolkits.saveLastMessageId(context, null, msg.getGroupId() + local.getId());
													}

												} else if (msg.getCmd() == 47) {
													// Cmd 47 takes the group name and an optional member
													// count from remarks. A value is applied to the DB
													// row only when the group is cached and that value
													// is non-null, and the row is written once after
													// both checks.
													JSONObject jsonObject2 = JSONObject.parseObject(msg.getRemarks());
													String groupName = jsonObject2.getString("groupName");
													String groupMemberCount = null;
													if (jsonObject2.containsKey("groupMemberCount")) {
														groupMemberCount = jsonObject2.getString("groupMemberCount");
													}
													List<GroupInfoDB> groupInfoDBS = LitePal.where("g_iduserid = ?",
															local.getId() + msg.getGroupId()).find(GroupInfoDB.class);

													GroupInfo mGroupInfo1 = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(msg.getGroupId());
													if (mGroupInfo1 != null && groupMemberCount != null) {
														mGroupInfo1.setGroupMemberCount(groupMemberCount);
														if (groupInfoDBS.size() > 0)
															groupInfoDBS.get(0).setGroupMemberCount(groupMemberCount);
													}
													if (mGroupInfo1 != null && groupName != null) {
														mGroupInfo1.setGroupName(groupName);
														if (groupInfoDBS.size() > 0)
															groupInfoDBS.get(0).setGroupName(groupName);
													}

													if (groupInfoDBS != null && groupInfoDBS.size() > 0) {
														groupInfoDBS.get(0).update(groupInfoDBS.get(0).getId());
													}

												} else if (msg.getCmd() == 48) {
													// Cmd 48 removes the group's alarm only when the
													// local user sent the message. The DB row and the
													// cached group are removed for any sender.
													if (msg.getFromUid().equals(local.getId())) {
														MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().removeGroupChatMessageAlarm(msg.getGroupId());
													}
													List<GroupInfoDB> groupInfoDBS = LitePal.where("g_iduserid = ?",
															local.getId() + msg.getGroupId()).find(GroupInfoDB.class);
													if (groupInfoDBS != null && groupInfoDBS.size() > 0) {
														LitePal.delete(GroupInfoDB.class, groupInfoDBS.get(0).getId());
													}
													MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(mGroupInfo.getId());

												} else if (msg.getCmd() == 49) {
													// Cmd 49 does its removals only when the local user
													// is the sender.
													if (msg.getFromUid().equals(local.getId())) {
														List<GroupInfoDB> groupInfoDBS = LitePal.where("g_iduserid = ?",
																local.getId() + msg.getGroupId()).find(GroupInfoDB.class);
														if (groupInfoDBS != null && groupInfoDBS.size() > 0) {
															LitePal.delete(GroupInfoDB.class, groupInfoDBS.get(0).getId());
														}
														MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().removeGroupChatMessageAlarm(msg.getGroupId());

														MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(mGroupInfo.getId());
													}
												} else if (msg.getCmd() == 50) {
													// Cmd 50 does the opposite of cmd 49: it removes the
													// group only when someone other than the local user
													// sent the message.
													if (!msg.getFromUid().equals(local.getId())) {
														List<GroupInfoDB> groupInfoDBS = LitePal.where("g_iduserid = ?",
																local.getId() + msg.getGroupId()).find(GroupInfoDB.class);
														if (groupInfoDBS != null && groupInfoDBS.size() > 0) {
															LitePal.delete(GroupInfoDB.class, groupInfoDBS.get(0).getId());
														}
														MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(mGroupInfo.getId());
													}
												} else if (msg.getCmd() == 51) {

													// Cmd 51 writes the new name to the DB row even when
													// it is empty. The cache is updated only when
													// CommonUtils reports the name as non-empty.
													JSONObject jsonObject2 = JSONObject.parseObject(msg.getRemarks());
													String groupName = jsonObject2.getString("groupName");

													List<GroupInfoDB> groupInfoDBS = LitePal.where("g_iduserid = ?",
															local.getId() + msg.getGroupId()).find(GroupInfoDB.class);
													if (groupInfoDBS.size() > 0) {
														groupInfoDBS.get(0).setGroupName(groupName);
														groupInfoDBS.get(0).update(groupInfoDBS.get(0).getId());
													}

													if (!CommonUtils.isStringEmpty(groupName, true))
														mGroupInfo.setGroupName(groupName);

												} else if (msg.getCmd() == 53) {
													// Cmd 53 applies the role and permission from
													// remarks, unless the cached role is already
													// "OWNER". In that case neither the cache nor the DB
													// row is changed.
													JSONObject jsonObject2 = JSONObject.parseObject(msg.getRemarks());
													String groupRole = (String) jsonObject2.get("groupRole");
													String permission = (String) jsonObject2.get("permission");
													Boolean dirtodren = true;
													if (mGroupInfo.getMyGroupRole() != null && mGroupInfo.getMyGroupRole().equals("OWNER")) {
														dirtodren = false;
													} else {
														dirtodren = true;
													}
													if (dirtodren) {
														mGroupInfo.setMyGroupRole(groupRole);
														mGroupInfo.setPermission(permission);
														List<GroupInfoDB> groupInfoDBS = LitePal.where("g_iduserid = ?",
																local.getId() + msg.getGroupId()).find(GroupInfoDB.class);
														if (groupInfoDBS.size() > 0) {
															groupInfoDBS.get(0).setMyGroupRole(groupRole);
															groupInfoDBS.get(0).setPermission(permission);
															groupInfoDBS.get(0).update(groupInfoDBS.get(0).getId());
														}
													}
												} else if (msg.getCmd() == 54) {
													// Cmd 54 and cmd 5400 set mute status to 1 and 0
													// respectively, in both the cache and the first
													// matching DB row.
													mGroupInfo.setMutestatus(1);
													List<GroupInfoDB> find = LitePal.where("g_iduserid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + mGroupInfo.getId()).find(GroupInfoDB.class);
													if (find != null && find.size() > 0) {
														find.get(0).setMutestatus(1);
														find.get(0).update(find.get(0).getId());
													}
												} else if (msg.getCmd() == 55) {
													// Cmd 55 stores the message content as the group
													// remarks and marks the DB row as having an
													// announcement.
													mGroupInfo.setRemarks(msg.getMsgContent());
													List<GroupInfoDB> find = LitePal.where("g_iduserid = ?", local.getId() + msg.getGroupId()).find(GroupInfoDB.class);
													if (find != null && find.size() > 0) {
														find.get(0).setRemarks(msg.getMsgContent());
														find.get(0).setGroupannouncement(true);
														find.get(0).update(find.get(0).getId());
													}
												} else if (msg.getCmd() == 5400) {
													mGroupInfo.setMutestatus(0);
													List<GroupInfoDB> find = LitePal.where("g_iduserid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + mGroupInfo.getId()).find(GroupInfoDB.class);
													if (find != null && find.size() > 0) {
														find.get(0).setMutestatus(0);
														find.get(0).update(find.get(0).getId());
													}
												} else if (msg.getCmd() == 5401) {
													// Cmd 5401 and cmd 5402 set the taboo flag. The
													// cache takes a boolean, while the DB row stores 1
													// or 0.
													mGroupInfo.setTaboo(true);
													List<GroupInfoDB> find = LitePal.where("g_iduserid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + mGroupInfo.getId()).find(GroupInfoDB.class);
													if (find != null && find.size() > 0) {
														find.get(0).setTaboo(1);
														find.get(0).update(find.get(0).getId());
													}
												} else if (msg.getCmd() == 5402) {
													mGroupInfo.setTaboo(false);
													List<GroupInfoDB> find = LitePal.where("g_iduserid = ?", MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + mGroupInfo.getId()).find(GroupInfoDB.class);
													if (find != null && find.size() > 0) {
														find.get(0).setTaboo(0);
														find.get(0).update(find.get(0).getId());
													}
												} else if (msg.getCmd() == 701) {

													// For a cached group, cmd 701 marks the red packet
													// with status "2". The key is the finger from the
													// content, "&&", and the user id, for example
													// "f1&&u1", and a record is inserted when none
													// exists. The system line for the same message is
													// added further down.
													JSONObject jsonObject2 = JSONObject.parseObject(msg.getMsgContent());
													if (jsonObject2 != null) {
														if (jsonObject2.containsKey("content") && jsonObject2.containsKey("finger")) {
															String finger = jsonObject2.get("finger").toString();

															List<RedPacketDB> find = LitePal.where("message_id = ?", finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
															if (find != null && find.size() > 0) {
																find.get(0).setStatue("2");
																find.get(0).update(find.get(0).getId());
															} else {
																RedPacketDB RedPacketDB = new RedPacketDB();
																RedPacketDB.setMessage_id(finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
																RedPacketDB.setStatue("2");
																RedPacketDB.save();
															}
														}
													}
												}
											} else if (msg.getCmd() == 52) {
												JSONObject jsonObject2 = JSONObject.parseObject(msg.getRemarks());
												String groupName = jsonObject2.getString("groupName");
												String groupMaxCount = jsonObject2.getString("groupMaxCount");
												String groupMemberCount = jsonObject2.getString("groupMemberCount");
												String picture = null;

												GroupInfo gi = new GroupInfo();
												// An icon URL row is created or updated only when
												// remarks carry a picture. Otherwise picture stays
												// null in the DB row.
												if (jsonObject2.getString("picture") != null) {
													picture = jsonObject2.getString("picture");
													gi.setPicture(picture);

													String groupAvatarDownloadURL = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(), picture);
													List<GIconUrlDB> find = LitePal.where("useridgroupid = ?", local.getId() + msg.getGroupId()).find(GIconUrlDB.class);
													if (find != null && find.size() > 0) {
														find.get(0).setUrl(groupAvatarDownloadURL);
														find.get(0).update(find.get(0).getId());
													} else {
														GIconUrlDB iconUrlDB = new GIconUrlDB();
														iconUrlDB.setUseridgroupid(local.getId() + msg.getGroupId());
														iconUrlDB.setUrl(groupAvatarDownloadURL);
														iconUrlDB.save();
													}
												}
												gi.setId(msg.getGroupId());
												gi.setGroupName(groupName);

												// An absent max count defaults to 500, and the DB
												// row copies whatever the GroupInfo ended up with.
												if (groupMaxCount != null) {
													gi.setGroupMaxCount(Integer.valueOf(groupMaxCount));
												} else {
													gi.setGroupMaxCount(500);
												}

												gi.setCreateTime(msg.getCreateTime());
												gi.setGroupMemberCount(groupMemberCount);
												gi.setIcon(true);
												MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().putGroup(gi);

												GroupInfoDB groupInfoDB = new GroupInfoDB();
												groupInfoDB.setG_iduserid(local.getId() + msg.getGroupId());
												groupInfoDB.setUserid(local.getId());
												groupInfoDB.setGroupName(groupName);
												groupInfoDB.setPicture(picture);
												groupInfoDB.setMyGroupRole("MEMBER");
												groupInfoDB.setCreateTime(msg.getCreateTime());
												groupInfoDB.setG_id(msg.getGroupId());
												groupInfoDB.setG_name(groupName);
												groupInfoDB.setGroupMaxCount(gi.getGroupMaxCount());

												groupInfoDB.save();
											}
											msg.getFingerprint();
											if (msg.getCmd() == 20) {
												JSONObject jsonObject2 = JSONObject.parseObject(msg.getRemarks());

												String isshow = jsonObject2.get("f").toString();
											}
											// For a cached group, cmds 700 and 701 add a system
											// line to the group chat using the content text. The
											// fingerprint is passed in both of its positions. A
											// non-JSON content makes parseObject throw and
											// abandons the batch.
											if (msg.getCmd() == 700) {
												JSONObject jsonObject2 = JSONObject.parseObject(msg.getMsgContent());
												if (jsonObject2 != null) {
													if (jsonObject2.containsKey("content") && mGroupInfo != null) {
														GChatDataHelper.addSystemInfoData(context, mGroupInfo.getId(), mGroupInfo.getGroupName(), jsonObject2.get("content").toString(),
																0, false, false, msg.getFingerprint(), "", null, 1, msg.getFingerprint());
													}
												}
											} else {
												if (msg.getCmd() == 701) {
													JSONObject jsonObject2 = JSONObject.parseObject(msg.getMsgContent());
													if (jsonObject2 != null) {
														if (jsonObject2.containsKey("content") && mGroupInfo != null) {
															GChatDataHelper.addSystemInfoData(context, mGroupInfo.getId(), mGroupInfo.getGroupName(), jsonObject2.get("content").toString(),
																	0, false, false, msg.getFingerprint(), "", null, 1, msg.getFingerprint());
														}
													}
												} else if (msg.getCmd() == 32) {
													// Cmd 32 for a group removes the type 9 alarm and
													// clears the stored last message id, the same keys
													// that cmd 34 uses.
													int alarmIndex1 = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmIndex(9, msg.getGroupId());
													MyApplication.getInstances().getIMClientManager().getAlarmsProvider().removeAlarm(context, alarmIndex1, true, true, true);

													PreferencesToolkits.saveLastMessageId(context, null, msg.getGroupId() + local.getId());
												} else if (msg.getCmd() == 30) {
													String remarks1 = msg.getRemarks();
													if (remarks1 != null) {
														try {
															JSONObject jsonObject2 = JSONObject.parseObject(msg.getRemarks());
															if (jsonObject2.containsKey("data")) {
																String data1 = jsonObject2.get("data").toString();
																Gson gson = new Gson();
																Message mm = gson.fromJson(data1, Message.class);

																MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(msg.getGroupId());
															}
														} catch (Exception e) {
															Log.e(TAG, e.getMessage());
														}
													}
												}
											}
										} else {
											// Friend-side cmd 20 expects an "f" key in remarks.
											// The counterpart is the recipient when the local user
											// sent the message, otherwise the sender.
											if (msg.getCmd() == 20) {
												FriendsListProvider friendsListProvider = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider();
												if (friendsListProvider != null) {
													JSONObject jsonObject2 = JSONObject.parseObject(msg.getRemarks());
													String isshow = jsonObject2.get("f").toString();
													if (MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId().equals(msg.getFromUid())) {
														friendsListProvider.getFriendInfoByUid(msg.getToUid());
													} else {
														friendsListProvider.getFriendInfoByUid(msg.getFromUid());
													}
												}
											} else if (msg.getCmd() == 7) {
												// 新的好友请求：显示红点并累加新好友数
												if (PortalActivity.main_alarms_list_item_flagNumViewfri != null) {
													PortalActivity.main_alarms_list_item_flagNumViewfri.setVisibility(View.VISIBLE);
												}
												// The new-friend counter is stored per local user id
												// and grows by one for each offline cmd 7 message.
												// The static views are touched only when their
												// screens have created them.
												int newFriendsNum = PreferencesToolkits.getNewFriendsNum(context, local.getId()) + 1;
												PreferencesToolkits.saveNewFriendsNum(context, newFriendsNum, local.getId());
												if (newFriendsNum > 0 && FriendsListActivity.tv_newfriends != null) {
													FriendsListActivity.tv_newfriends.setVisibility(View.VISIBLE);
												}
											} else if (msg.getCmd() == 10) {
												// Cmd 10 parses the new friend from the message
												// content and upserts its FriendInfoDB row under
												// local id plus friend id. Online state and the
												// black flag are reset to "0" and 0 in both the
												// update and the insert.
												FriendInfo friendInfo = MessageHelper.parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(msg.getMsgContent());
												friendInfo.setIcon(true);
												String friendId = friendInfo.getId();
												Log.d(TAG, "新好友" + friendInfo.getUserNickname() + "(" + friendInfo.getId()
														+ ")已成功添加在好友列表中，可以聊天了！");
												List<FriendInfoDB> friendInfoDBS = LitePal.where("useridfriendid = ?", local.getId() + friendInfo.getId()).find(FriendInfoDB.class);
												if (friendInfoDBS != null && friendInfoDBS.size() > 0) {
													FriendInfoDB friendInfoDB = friendInfoDBS.get(0);
													friendInfoDB.setUserAccount(friendInfo.getUserAccount());
													friendInfoDB.setUserEmail(friendInfo.getUserEmail());
													friendInfoDB.setUserNickname(friendInfo.getUserNickname());
													friendInfoDB.setUserFaceUrl(friendInfo.getUserFaceUrl());
													friendInfoDB.setIdStr(friendInfo.getIdStr());
													friendInfoDB.setRemarks(friendInfo.getRemarks());
													friendInfoDB.setCreateTime(String.valueOf(friendInfo.getCreateTime()));
													friendInfoDB.setUserSex(friendInfo.getUserSex());
													friendInfoDB.setIsOnline("0");
													friendInfoDB.setFrblack(0);
													friendInfoDB.setStatus(friendInfo.getStatus());
													friendInfoDB.update(friendInfoDB.getId());
												} else {
													FriendInfoDB friendInfoDB = new FriendInfoDB();
													friendInfoDB.setUseridfriendid(local.getId() + friendInfo.getId());
													friendInfoDB.setUserid(local.getId());
													friendInfoDB.setUserAccount(friendInfo.getUserAccount());
													friendInfoDB.setUserEmail(friendInfo.getUserEmail());
													friendInfoDB.setUserNickname(friendInfo.getUserNickname());
													friendInfoDB.setUserFaceUrl(friendInfo.getUserFaceUrl());
													friendInfoDB.setIdStr(friendInfo.getIdStr());
													friendInfoDB.setRemarks(friendInfo.getRemarks());
													friendInfoDB.setCreateTime(String.valueOf(friendInfo.getCreateTime()));
													friendInfoDB.setUserSex(friendInfo.getUserSex());
													friendInfoDB.setIsOnline("0");
													friendInfoDB.setFrblack(0);
													friendInfoDB.setStatus(friendInfo.getStatus());
													friendInfoDB.save();
												}
												// The avatar URL row uses the same composite key as
												// the friend row and is created or refreshed. The
												// friend is added to the provider last, after both
												// rows are written.
												String userAvatarDownloadURL = AvatarHelper.getUserAvatarDownloadURLGlide(MyApplication.getInstances(), friendId, friendInfo.getUserFaceUrl());
												List<FIconUrlDB> find = LitePal.where("useridfriendid = ?", local.getId() + friendInfo.getId()).find(FIconUrlDB.class);
												if (find != null && find.size() > 0) {
													find.get(0).setUrl(userAvatarDownloadURL);
													find.get(0).update(find.get(0).getId());
												} else {
													FIconUrlDB iconUrlDB = new FIconUrlDB();
													iconUrlDB.setUseridfriendid(local.getId() + friendInfo.getId());
													iconUrlDB.setUrl(userAvatarDownloadURL);
													iconUrlDB.save();
												}
												MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider().putFriend(friendInfo);
											} else if (msg.getCmd() == 13) {
												// For cmd 13 the message content is the removed
												// friend's uid. It is used for the type 4 alarm, the
												// provider index and the DB key; a missing provider
												// entry is only logged.
												int alarmIndex1 = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, msg.getMsgContent());
												MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().removeAlarm(context, alarmIndex1, true, true, true);
												FriendsListProvider friendsListProvider = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider();
												if (friendsListProvider != null) {
													int index = friendsListProvider.getIndex(msg.getMsgContent());
													if (index != -1) {
														friendsListProvider.remove(index);
													} else {
														Log.w(TAG, "删除好友没有继续，原因是要删除的好友在列表的index=-1!");
													}
												}
												List<FriendInfoDB> friendInfoDBS = LitePal.where("useridfriendid = ?", local.getId() + msg.getMsgContent()).find(FriendInfoDB.class);
												if (friendInfoDBS != null && friendInfoDBS.size() > 0) {
													friendInfoDBS.get(0).delete();
												}
											} else if (msg.getCmd() == 700) {
												// Cmd 700 without a group id marks the red packet
												// with status "1", while cmd 701 below uses "2".
												// Message observers are notified only when the
												// sender is a known friend.
												JSONObject jsonObject2 = JSONObject.parseObject(msg.getMsgContent());
												if (jsonObject2 != null && jsonObject2.containsKey("content") && jsonObject2.containsKey("finger")) {
													String finger = jsonObject2.get("finger").toString();
													List<RedPacketDB> find = LitePal.where("message_id = ?", finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
													if (find != null && find.size() > 0) {
														find.get(0).setStatue("1");
														find.get(0).update(find.get(0).getId());
													} else {
														RedPacketDB RedPacketDB = new RedPacketDB();
														RedPacketDB.setMessage_id(finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
														RedPacketDB.setStatue("1");
														RedPacketDB.save();
													}
													if (MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(msg.getFromUid()) != null) {
														MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().notifyAllObserver();
													}
												}
											} else if (msg.getCmd() == 701) {
												JSONObject jsonObject2 = JSONObject.parseObject(msg.getMsgContent());
												if (jsonObject2 != null && jsonObject2.containsKey("content") && jsonObject2.containsKey("finger")) {
													String finger = jsonObject2.get("finger").toString();
													List<RedPacketDB> find = LitePal.where("message_id = ?", finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()).find(RedPacketDB.class);
													if (find != null && find.size() > 0) {
														find.get(0).setStatue("2");
														find.get(0).update(find.get(0).getId());
													} else {
														RedPacketDB RedPacketDB = new RedPacketDB();
														RedPacketDB.setMessage_id(finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId());
														RedPacketDB.setStatue("2");
														RedPacketDB.save();
													}
													if (MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(msg.getFromUid()) != null) {
														MyApplication.getInstance(context).getIMClientManager().getMessagesProvider().notifyAllObserver();
													}
												}
											} else if (msg.getCmd() == 32) {
												// The private-chat form of cmd 32 uses alarm type 4
												// keyed by the sender, and stores the last message
												// id under sender id plus local id.
												int alarmIndex1 = MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().getAlarmIndex(4, msg.getFromUid());
												MyApplication.getInstances().getIMClientManager().getAlarmsProvider().removeAlarm(context, alarmIndex1, true, true, true);

												PreferencesToolkits.saveLastMessageId(context, null, msg.getFromUid() + local.getId());
											} else if (msg.getCmd() == 80) {
												// 会话设置（置顶、免打扰、显示昵称）
												String remarks1 = msg.getRemarks();
												if (remarks1 != null) {
													LineSetting setting = new Gson().fromJson(remarks1, LineSetting.class);
													AlarmDto alarmDto;
													// Session type 0 looks up a private chat alarm (type
													// 4). Any other value looks up a group alarm (type
													// 9) and also saves the group's do-not-disturb and
													// nickname-display preferences. Pinning is applied
													// only when the alarm exists and the setting carries
													// a top value.
													if (setting.getSessionType() == 0) {
														alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(4, setting.getSessionId());
													} else {
														alarmDto = MyApplication.getInstances().getIMClientManager().getAlarmsProvider().getAlarmDto(9, setting.getSessionId());
														if (setting.getSettingJson().getDnd() != null) {
															PreferencesToolkits.setGroupMsgToneOpen(context, setting.getSettingJson().getDnd(), setting.getSessionId());
														}
														if (setting.getSettingJson().getShowNickname() != null) {
															PreferencesToolkits.setGroupShowNick(context, setting.getSettingJson().getShowNickname(), setting.getSessionId());
														}
													}
													if (alarmDto != null && setting.getSettingJson().getTop() != null) {
														MyApplication.getInstances().getIMClientManager().getAlarmsProvider().setAlwaysTop(context, setting.getSettingJson().getTop(), alarmDto);
													}
												}
											} else if (msg.getCmd() == 30) {
												// For private cmd 30 the counterpart's display name
												// is chosen from a non-empty friend alias, falling
												// back to the nickname.
												String remarks1 = msg.getRemarks();
												if (remarks1 != null) {
													try {
														JSONObject jsonObject2 = JSONObject.parseObject(msg.getRemarks());
														if (jsonObject2.containsKey("data")) {
															String data1 = jsonObject2.get("data").toString();
															Gson gson = new Gson();
															Message mm = gson.fromJson(data1, Message.class);

															FriendInfo friendInfo = null;
															if (msg.getFromUid().equals(local.getId())) {
																friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(msg.getToUid());
															} else {
																friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(msg.getFromUid());
															}
															String userNickName = null;
															if (friendInfo != null) {
																if (friendInfo.getUserFriendAlias() != null && friendInfo.getUserFriendAlias().length() > 0) {
																	userNickName = friendInfo.getUserFriendAlias();
																} else {
																	userNickName = friendInfo.getUserNickname();
																}
															}
														}
													} catch (Exception e) {
														Log.e(TAG, e.getMessage());
													}
												}
											}
										}
									} else if (CommonUtils.getIntValue(msg.getChatType(), -1) == 9) {
										// Chat type 9 matches the stored message by local id, "##"
										// and fingerprint, for example "u1##abc". The first match
										// is deleted only when status is 1 and the counterpart is
										// a known friend.
										List<MessageDB> messageDBS = LitePal.where("fingerPrintOfProtocal = ?",
												MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId() + "##" + msg.getFingerprint()).find(MessageDB.class);
										boolean isInMessageDB = messageDBS != null && messageDBS.size() > 0;
										if (isInMessageDB) {
											FriendsListProvider friendsListProvider = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider();
											if (friendsListProvider != null) {
												FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId().equals(msg.getFromUid())
														? friendsListProvider.getFriendInfoByUid(msg.getToUid())
														: friendsListProvider.getFriendInfoByUid(msg.getFromUid());
												if (friendInfo != null && msg.getStatus() == 1 && messageDBS != null && messageDBS.size() > 0) {
													messageDBS.get(0).delete();
												}
											}
										}
									} else {
										// Any other chat type, including -1, builds a group body
										// with type 90. Message types 58 and 59 copy the content
										// into it.
										MsgBody4Group group = MsgBody4Group.constructGroupChatMsgBody(
												msg.getMsgType(),
												msg.getFromUid(),
												msg.getUserNickname(),
												msg.getGroupId(),
												msg.getMsgContent());
										group.setTy(90);
										if (msg.getMsgType() == 58) {
											group.setM(msg.getMsgContent());
										} else if (msg.getMsgType() == 59) {
											group.setM(msg.getMsgContent());
											// 群语音通话结束：清空该群的通话成员并通知界面
											Map<String, Object> grouprtc = MyApplication.getInstances().getGrouprtc();
											ArrayList<Object> members = new ArrayList<>();
											grouprtc.put(msg.getGroupId(), members);
											Intent intent = new Intent("groupChatVoiceChange");
											intent.putExtra("finish", true);
											context.sendBroadcast(intent);
										}
									}
								} else {
									// Chat type 0 is private chat. A status of 1 deletes the local
									// history row with that fingerprint, checking that it exists
									// first.
									if (msg.getMsgType() == 3) {
										msg.setMsgType(1);
									}
									FriendsListProvider friendsListProvider = MyApplication.getInstance(context).getIMClientManager().getFriendsListProvider();
									if (friendsListProvider != null) {
										// 是撤销的消息
										if (msg.getStatus() == 1) {
											Cursor withdrawn = ct.FindHistorytoFinger(msg.getFingerprint());
											boolean found = withdrawn.getCount() > 0;
											withdrawn.close();
											if (found)
												ct.deleteHistorytoFinger(msg.getFingerprint());
										} else if (local.getId().equals(msg.getFromUid())) {
											friendsListProvider.getFriendInfoByUid(msg.getToUid());
										} else {
											friendsListProvider.getFriendInfoByUid(msg.getFromUid());
										}
									}
								}

								// Incremented once for each dispatched message, in every branch,
								// so that a batch with no stored duplicates reaches the batch
								// size.
								count += 1;
							}
						}

						// The finally block below notifies again, so a batch processed without an
						// exception gives the observer two updates.
						if (this.offLineChatMessageObserver != null) {
							MyApplication.offlinmsg = true;
							this.offLineChatMessageObserver.update(null, null);
						}

						// 全部消息都处理完时，上报已读时间，然后再次拉取离线消息
						if (count == srcTempChatMsg.getOffLineMsgs().size()) {
							// The acknowledgement runs on a new thread to keep the request off the
							// main thread. The request body is a single "lastOfflineMsgTime" entry
							// holding the batch's last create time as a long.
							new Thread(new Runnable() {
								@Override
								public void run() {
									DataFromClient client = DataFromClient.n().setNewData(new Gson().toJson(
											RestHashMap.n().p("lastOfflineMsgTime", Long.valueOf(srcTempChatMsg.getLastOffLineCreateTime()))));
									HttpServiceFactory4AJASONImpl.getInstance().getDefaultService()
											.sendObjToServer(client, true, 0, "/swim-message-offline/readOffLineMsgsForLastTime", true);
									Log.d(HttpRestHelper.class.getSimpleName(), "离线消息读取成功");
									if (srcTempChatMsg.getOffLineMsgs().size() != 0) {
										// AsyncTask expects execute on the main thread. With an
										// Activity context the follow-up is posted there through a
										// Handler created inside runOnUiThread, and runs after
										// 3000 ms.
										if (QueryOfflineChatMsgAsync.this.context instanceof Activity) {
											((Activity) QueryOfflineChatMsgAsync.this.context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													new Handler().postDelayed(new Runnable() {
														@Override
														public void run() {
															new QueryOfflineChatMsgAsync(QueryOfflineChatMsgAsync.this.context, null).execute(new String[0]);
														}
													}, 3000L);
												}
											});
										} else {
											// Without an Activity, the worker thread itself waits
											// 3000 ms and starts the follow-up. Any exception here
											// is discarded.
											try {
												Thread.sleep(3000L);
												new QueryOfflineChatMsgAsync(QueryOfflineChatMsgAsync.this.context, null).execute(new String[0]);
											} catch (Exception e) {
											}
										}
									}
								}
							}).start();
						}
					} catch (Exception e) {
						// Errors while applying messages are logged. The finally block still
						// closes the tables and notifies the observer.
						Log.e(TAG, e.getMessage());
					} finally {
						// Both history tables are closed on every path that opened them, whether
						// or not an exception occurred.
						if (ct != null) {
							ct.close();
						}
						if (gct != null) {
							gct.close();
						}
						if (this.offLineChatMessageObserver != null) {
							MyApplication.offlinmsg = true;
							this.offLineChatMessageObserver.update(null, null);
						}
					}
				} catch (Exception e) {
					// Reached when the payload or the code cannot be handled, or when the alarm
					// loading before the inner try fails.
					Log.e(TAG, e.getMessage());
					if (this.offLineChatMessageObserver != null) {
						MyApplication.offlinmsg = true;
						this.offLineChatMessageObserver.update(null, null);
					}
				}
			} else {
				// 服务端返回的错误代码
				Log.e(TAG, "离线消息从服务端获取失败.");
				// 异常情况下，也一定要通知观察者
				if (this.offLineChatMessageObserver != null) {
					MyApplication.offlinmsg = true;
					this.offLineChatMessageObserver.update(null, null);
				}
			}
		}
	}

	/**
	 * Reorders the offline list in place, oldest first, by parsing each create time as "yyyy-MM-dd
	 * HH:mm:ss", and returns that same list. Example: [10:05, 10:01] with i=0, j=1: 10:05 is after
	 * 10:01, so they swap, giving [10:01, 10:05].
	 */
	private List<OfflineMessage.OffLineMsgsDTO> invertOrderList(OfflineMessage srcTempChatMsg){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		OfflineMessage.OffLineMsgsDTO temp = new OfflineMessage.OffLineMsgsDTO();
		// Each position i is compared with every later position j, giving n(n-1)/2 comparisons;
		// lists of size 0 or 1 are returned unchanged.
		for (int i = 0; i < srcTempChatMsg.getOffLineMsgs().size()-1; i++) {
			for (int j = i+1; j < srcTempChatMsg.getOffLineMsgs().size(); j++) {
				// Fresh ParsePositions are needed because parse advances the index it is given.
				// Reusing one would make the next parse start past the end of the text.
				ParsePosition pos1 = new ParsePosition(0);
				ParsePosition pos2 = new ParsePosition(0);
				Date dateI = sdf.parse(srcTempChatMsg.getOffLineMsgs().get(i).getCreateTime(),pos1);
				Date dateJ = sdf.parse(srcTempChatMsg.getOffLineMsgs().get(j).getCreateTime(),pos2);

				if (dateI.after(dateJ) == true)
				{
					// 交换两条消息的位置
					temp = srcTempChatMsg.getOffLineMsgs().get(i);
					srcTempChatMsg.getOffLineMsgs().set(i,srcTempChatMsg.getOffLineMsgs().get(j));
					srcTempChatMsg.getOffLineMsgs().set(j,temp);
				}
			}
		}
		return srcTempChatMsg.getOffLineMsgs();
	}
}
