/*
 * Applies server-pushed group and friend events on an IM client. Each handler decodes the payload
 * string with Gson into a MsgIO and reads optional fields from its extras JSON with fastjson. It
 * then brings two copies of group state into line: the in-memory GroupInfo held by the
 * application's groups provider, and a GroupInfoDB row in LitePal keyed by the local user id
 * joined to the group id. Several handlers also send a "groupChatVoiceChange" broadcast with a
 * flag naming what changed. The handlers share no fields, but all rely on the application-wide
 * IMClientManager, which must already hold the logged-in user.
 */
package com.renvovan.rainbowchat.network.im;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.CommonUtils;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.IMClientManager;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GIconUrlDB;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.GroupInfoDB;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.im.dto.MsgBody4Group;
import com.renvovan.rainbowchat.logic.chat_friend.utils.ChatDataHelper;
import com.renvovan.rainbowchat.logic.more.avatar.AvatarHelper;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.List;
import java.util.Observer;

import org.litepal.LitePal;

/**
 * Stateless holder of static handlers, one per server message type code. The caller chooses the
 * handler and passes it the raw JSON payload.
 */
public class ChatMessageEventProcessor
{
	private static final String TAG = "ChatMessageEventProcessor";

	/**
	 * Parses a group chat message. Only when the target group is already in the local group list
	 * does it fill a MsgBody4Group from the sender, the group alias in the extras, the content and
	 * the message type. For an unknown group it only logs a warning.
	 */
	public static void processMT45_OF_GROUP$CHAT$MSG_SERVER$TO$B(Context context, String lastObject, Observer observer, int sessionId, boolean isOfflineMsgForLogin)
	{
		Log.d(TAG, lastObject.toString());
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);
		// A message type of 3 is rewritten to 1 before it is copied into the body. Every other
		// type passes through unchanged.
		if (siso.getMsgType() == 3) {
			siso.setMsgType(1);
		}
		MsgBody4Group mb4g = null;
		// 取到这条消息的目标群id
		String groupid = siso.getGroup();

		// 构造这个群聊消息的消息体
		GroupInfo gInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupid);
		if (gInfo != null)
		{
			// Only userFaceUrl is guarded by containsKey, so the avatar file name is set only when
			// the sender supplied one. myGroupAlias is read directly, and a missing key gives a
			// null nick name.
			JSONObject extraObj = JSONObject.parseObject(siso.getExtras());
			String myGroupAlias = extraObj.getString("myGroupAlias");
			mb4g = new MsgBody4Group();
			if (extraObj.containsKey("userFaceUrl")) {
				mb4g.setUserAvatarFileName(extraObj.getString("userFaceUrl"));
			}
			mb4g.setF(siso.getFrom());
			mb4g.setNickName(myGroupAlias);
			mb4g.setT(groupid);
			mb4g.setM(siso.getContent());
			mb4g.setTy(siso.getMsgType());
			if (extraObj.containsKey("aite")){
				extraObj.getString("aite");
			}
		}
		else
		{
			Log.w(TAG, "来自userid="+siso.getFrom()+"的群聊消息虽收到，但目标群"+groupid+"并不在我的群列表里，本条群消息将被忽略！！");
		}
	}

	/**
	 * Handles the local user being added to a group. It reuses the listed GroupInfo or starts a
	 * new one and fills it from the extras. It then inserts or updates the matching GroupInfoDB
	 * row and the cached avatar URL row. Last, it adds the group to the provider if the group is
	 * not yet listed.
	 */
	public static void processMT46_OF_GROUP$SYSCMD_MYSELF$BE$INVITE_FROM$SERVER(Context context, String lastObject, Observer observer, int sessionId)
	{
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);
		JSONObject extraObj = JSONObject.parseObject(siso.getExtras());
		String groupName = extraObj.getString("groupName");
		String groupPicture = null;
		if (extraObj.containsKey("picture")){
			groupPicture = extraObj.getString("picture");
		}
		RosterElementEntity1 re = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		// 默认创建一个empty对象，在找到gid的情况下再用这个真实值
		GroupInfo ge = null;
		// Reusing the listed instance means the field updates below also change the object the
		// group list already holds, with no second put.
		if(MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(siso.getGroup()) != null)
			ge = MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(siso.getGroup());
		else
			ge = new GroupInfo();
		ge.setId(siso.getGroup());
		ge.setGroupName(groupName);
		if (extraObj.containsKey("groupMaxCount")){
			ge.setGroupMaxCount(Integer.valueOf(extraObj.getString("groupMaxCount")));
		} else {
			// groupMaxCount defaults to 500 when the extras omit it. A present but non-numeric
			// value makes Integer.valueOf throw NumberFormatException.
			ge.setGroupMaxCount(500);
		}
		if (extraObj.containsKey("groupMemberCount")){
			ge.setGroupMemberCount(extraObj.getString("groupMemberCount"));
		}

		if (extraObj.containsKey("taboo")) {
			ge.setTaboo(extraObj.getBoolean("taboo"));
		}

		ge.setPicture(groupPicture);
		ge.setIcon(true);
		ge.setCreateTime(ToolKits.getCurrentTime(siso.getCreate()));
		// The row key is a plain string join of local user id and group id, for example user "u1"
		// and group "g9" give "u1g9". Every handler here uses the same key, so each account keeps
		// its own row for a group.
		List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+siso.getGroup()).find(GroupInfoDB.class);
		GroupInfoDB groupInfoDb = null;
		if (groupInfoDbs != null && groupInfoDbs.size()>0) {
			groupInfoDb = groupInfoDbs.get(0);
		} else {
			groupInfoDb = new GroupInfoDB();
		}
		groupInfoDb.setG_iduserid(re.getId()+siso.getGroup());
		groupInfoDb.setUserid(re.getId());
		groupInfoDb.setGroupName(groupName);
		groupInfoDb.setPicture(groupPicture);
		// The role follows the sender. If the local user sent this event, they are OWNER,
		// otherwise MEMBER. The role is written to both the row and the in-memory object so the
		// two agree.
		if (siso.getFrom().equals(re.getId())) {
			groupInfoDb.setMyGroupRole("OWNER");
			ge.setMyGroupRole("OWNER");
		} else {
			groupInfoDb.setMyGroupRole("MEMBER");
			ge.setMyGroupRole("MEMBER");
		}
		groupInfoDb.setCreateTime(ToolKits.getCurrentTime(siso.getCreate()));
		groupInfoDb.setG_id(siso.getGroup());
		groupInfoDb.setG_name(groupName);
		groupInfoDb.setGroupMaxCount(ge.getGroupMaxCount());
		groupInfoDb.setGroupMemberCount(ge.getGroupMemberCount());
		// The database keeps taboo as 1 or 0. When the extras had no taboo key, the value comes
		// from the reused GroupInfo or from a new object's default.
		if (ge.isTaboo()){
			groupInfoDb.setTaboo(1);
		} else {
			groupInfoDb.setTaboo(0);
		}
		// The same found-or-not test as above decides between update by row id and a fresh insert,
		// so a user-group pair keeps a single row here.
		if (groupInfoDbs != null && groupInfoDbs.size()>0) {
			groupInfoDb.update(groupInfoDb.getId());
		} else {
			groupInfoDb.save();
		}


		// 本地保存头像
		if (ge != null){
			// The avatar download URL comes from the group picture and is stored per user-group
			// key. When a row already exists, only the first match is updated.
			String url = AvatarHelper.getGroupAvatarDownloadURLGlide(MyApplication.getInstances(), ge.getPicture());
			List<GIconUrlDB> gIconUrlDbList = LitePal.where("useridgroupid = ?", re.getId()+ge.getId()).find(GIconUrlDB.class);
			if (gIconUrlDbList != null && gIconUrlDbList.size()>0){
				gIconUrlDbList.get(0).setUrl(url);
				gIconUrlDbList.get(0).update(gIconUrlDbList.get(0).getId());
			} else {
				GIconUrlDB gIconUrlDB = new GIconUrlDB();
				gIconUrlDB.setUseridgroupid(re.getId()+ge.getId());
				gIconUrlDB.setUrl(url);
				gIconUrlDB.save();
			}
		}

		if (ge != null)
		{
			//此时群还没有加到界面上，所以需要通知整个群列表界面刷新(加入列表中去)
			if(MyApplication.getInstances().getIMClientManager().getGroupsProvider().getGroupInfoByGid(siso.getGroup()) == null){
				MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().putGroup(ge);
			}
		}
		else
		{
			Log.w(TAG, "来自gid="+ge.getG_id()+"的加群成功后通知，但ge==null，本条通知将被忽略！！");
		}
	}

	/**
	 * Handles a general group system notice. For a known group, it copies groupMemberCount from
	 * the extras into memory and the database, then notifies the group message observers.
	 */
	public static void processMT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(Context context, String userid, String lastObject, Observer observer, int sessionId)
	{
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);
		JSONObject extraObj = JSONObject.parseObject(siso.getExtras());
		// The group id is read back from the body's T field, which constructGroupSystenMsgBody
		// builds from the payload's group and content.
		MsgBody4Group mb4g = MsgBody4Group.constructGroupSystenMsgBody(siso.getGroup(),siso.getContent());
		Log.d(TAG, mb4g != null ? mb4g.toString() : null);

		// 构造这个群聊消息的消息体
		String groupid = mb4g.getT();
		GroupInfo gInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupid);
		if(gInfo != null)
		{
			// The test searches the serialized extras text for "groupMemberCount", not only the
			// key set.
			if (extraObj!=null && extraObj.toString().contains("groupMemberCount")) {
				String memberCount = extraObj.getString("groupMemberCount");
				// Counts are compared as strings. For example, a stored "12" and an incoming "12"
				// skip both writes, while "13" updates memory and then the row.
				if (!memberCount.equals(gInfo.getGroupMemberCount())) {
					gInfo.setGroupMemberCount(memberCount);
					List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?",
							MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+groupid)
							.find(GroupInfoDB.class);
					if (groupInfoDbs.size()>0) {
						GroupInfoDB groupInfoDb = groupInfoDbs.get(0);
						groupInfoDb.setGroupMemberCount(memberCount);
						groupInfoDb.update(groupInfoDb.getId());
					}
				}
			}
			// Observers are notified whenever the group is known, even if no count changed.
			MyApplication.getInstance(context).getIMClientManager().getGroupsMessagesProvider().notifyAllObserver();
		}
		else
		{
			Log.w(TAG, "来自userid="+userid+"的群聊系统MT47指令/通知虽收到，但目标群"+groupid+"并不在我的群列表里，本条群消息将被忽略！！");
		}

	}
	/**
	 * Handles a dissolved group. The user-group row is deleted first. What happens to the
	 * in-memory list then depends on whether the local user sent the event.
	 */
	public static void processMT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER(Context context, String userid, String lastObject, Observer observer, int sessionId)
	{
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);
		MsgBody4Group mb4g = MsgBody4Group.constructGroupSystenMsgBody(siso.getGroup(),siso.getContent());
		Log.d(TAG, mb4g != null ? mb4g.toString() : null);

		// 构造这个群聊消息的消息体
		String groupid = mb4g.getT();
		RosterElementEntity1 re = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+groupid).find(GroupInfoDB.class);
		if (groupInfoDbs.size()>0) {
			GroupInfoDB groupInfoDb = groupInfoDbs.get(0);
			// The delete runs before any list check, so a leftover row is removed even when the
			// group is not in the list.
			LitePal.delete(GroupInfoDB.class , groupInfoDb.getId());
		}
		GroupInfo gInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupid);
		if (siso.getFrom().equals(re.getId())) {
			IMClientManager imClientManager = MyApplication.getInstance(context).getIMClientManager();
			// In the sender branch the group's chat alarm is removed first. The list entry is then
			// removed by its position from getIndex, through the two-argument remove.
			if(gInfo != null)
			{//检查要删除的群在列表中是否真实存在
				// 删除任务缓存中的群聊任务
				imClientManager.getAlarmsProvider().removeGroupChatMessageAlarm(gInfo.getId());
				//gi从list中删除
				imClientManager.getGroupsProvider().remove(imClientManager.getGroupsProvider().getIndex(gInfo.getId()), true);
			}
		} else {
			if(gInfo != null)
			{//检查要删除的群在列表中是否真实存在
				if(siso.getFrom().equals(re.getId()))
				{
					// 删除任务缓存中的群聊任务
					MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().removeGroupChatMessageAlarm(siso.getGroup());
				}
				//gi从list中删除
				MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(gInfo.getId());
			}
			else
			{
				Log.w(TAG, "来自userid="+userid+"的群聊系统MT48指令/通知虽收到，但目标群"+groupid+"并不在我的群列表里，本条群消息将被忽略！！");
			}
		}
	}
	/**
	 * Handles a kick-out. If the local user sent the event, the group's row, chat alarm and list
	 * entry are all removed. Otherwise only the member count from the extras is copied into memory
	 * and into the row.
	 */
	public static void processMT49_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(Context context, String userid, String lastObject, Observer observer, int sessionId)
	{
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);
		MsgBody4Group mb4g = MsgBody4Group.constructGroupSystenMsgBody(siso.getGroup(),siso.getContent());
		Log.d(TAG, mb4g != null ? mb4g.toString() : null);

		// 构造这个群聊消息的消息体
		String groupid = mb4g.getT();
		RosterElementEntity1 re = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		GroupInfo gInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupid);

		if(gInfo != null)
		{//检查要删除的群在列表中是否真实存在
			if (siso.getFrom().equals(re.getId())) {
				List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+groupid).find(GroupInfoDB.class);
				if (groupInfoDbs != null && groupInfoDbs.size()>0) {
					GroupInfoDB groupInfoDb = groupInfoDbs.get(0);
					LitePal.delete(GroupInfoDB.class, groupInfoDb.getId());
				}
				// 删除任务缓存中的群聊任务
				MyApplication.getInstance(context).getIMClientManager().getAlarmsProvider().removeGroupChatMessageAlarm(siso.getGroup());
				//gi从list中删除
				MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(gInfo.getId());
			} else {
				JSONObject extraObj = JSONObject.parseObject(siso.getExtras());
				// The extras are parsed only on this path, and a missing extras object or missing
				// key leaves the count unchanged.
				if (extraObj!=null && extraObj.containsKey("groupMemberCount")) {
					String memberCount = extraObj.getString("groupMemberCount");
					gInfo.setGroupMemberCount(memberCount);
					List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+groupid).find(GroupInfoDB.class);
					if (groupInfoDbs!=null && groupInfoDbs.size()>0) {
						groupInfoDbs.get(0).setGroupMemberCount(memberCount);
						groupInfoDbs.get(0).update(groupInfoDbs.get(0).getId());
					}
				}

			}
		} else {
			Log.w(TAG, "来自userid="+userid+"的群聊系统MT49指令/通知虽收到，但目标群"+groupid+"并不在我的群列表里，本条群消息将被忽略！！");
		}
	}
	/**
	 * Mirrors the previous handler with the branches swapped. If the local user sent the event,
	 * only the member count is refreshed. Otherwise the row and list entry are removed, and no
	 * chat alarm is removed on this path.
	 */
	public static void processMT50_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER(Context context, String userid, String lastObject, Observer observer, int sessionId)
	{
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);
		MsgBody4Group mb4g = MsgBody4Group.constructGroupSystenMsgBody(siso.getGroup(),siso.getContent());
		Log.d(TAG, mb4g != null ? mb4g.toString() : null);

		// 构造这个群聊消息的消息体
		String groupid = mb4g.getT();
		RosterElementEntity1 re = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		GroupInfo gInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupid);

		if(gInfo != null)
		{//检查要删除的群在列表中是否真实存在
			if (siso.getFrom().equals(re.getId())) {
				JSONObject extraObj = JSONObject.parseObject(siso.getExtras());
				if (extraObj!=null && extraObj.containsKey("groupMemberCount")) {
					String memberCount = extraObj.getString("groupMemberCount");
					gInfo.setGroupMemberCount(memberCount);
					List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+groupid).find(GroupInfoDB.class);
					if (groupInfoDbs!=null && groupInfoDbs.size()>0) {
						groupInfoDbs.get(0).setGroupMemberCount(memberCount);
						groupInfoDbs.get(0).update(groupInfoDbs.get(0).getId());
					}
				}
			} else {
				List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+groupid).find(GroupInfoDB.class);
				if (groupInfoDbs != null && groupInfoDbs.size()>0) {
					GroupInfoDB groupInfoDb = groupInfoDbs.get(0);
					LitePal.delete(GroupInfoDB.class, groupInfoDb.getId());
				}
				//gi从list中删除
				MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().remove(gInfo.getId());
			}
		} else {
			Log.w(TAG, "来自userid="+userid+"的群聊系统MT49指令/通知虽收到，但目标群"+groupid+"并不在我的群列表里，本条群消息将被忽略！！");
		}
	}
	/**
	 * Handles a group rename for a group already listed. The row takes the new name as received.
	 * The in-memory entry changes only when CommonUtils.isStringEmpty reports the name as not
	 * empty.
	 */
	public static void processMT51_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER(Context context, String lastObject, Observer observer, int sessionId)
	{
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);
		Log.d(TAG, lastObject != null ? lastObject.toString() : null);
		JSONObject extraObj = JSONObject.parseObject(siso.getExtras());
		String name = extraObj.getString("groupName");
		// 取到这条消息的目标群id
		String groupid = siso.getGroup();
		GroupInfo gInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupid);
		if(gInfo != null)
		{
			List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?",
					MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId()+groupid)
					.find(GroupInfoDB.class);
			// No row is inserted when none matches. Only the in-memory name can change in that
			// case.
			if (groupInfoDbs.size()>0) {
				groupInfoDbs.get(0).setGroupName(name);
				groupInfoDbs.get(0).update(groupInfoDbs.get(0).getId());
			}

			// 更新list中相应群的名称
			if (!CommonUtils.isStringEmpty(name, true))
			{
				gInfo.setGroupName(name);
			}
		}
		else
		{
			Log.w(TAG, "来自gid="+groupid+"的群名被改通知，但ge==null，本条通知将被忽略！！");
		}

	}
	/**
	 * Stores a group's top message as its message content in memory and in the row, and marks the
	 * row with grouptopmessage true. The broadcast with topMessage is sent even when the group is
	 * not listed.
	 */
	public static void processMT36_OF_GROUP$TOPMESSAGE_COMMON$INFO_FROM$SERVER(Context context, String userid, String lastObject, Observer observer, int sessionId)
	{
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);

		GroupInfo gInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(siso.getGroup());
		RosterElementEntity1 re = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		if (gInfo != null) {
			gInfo.setMessageContent(siso.getContent());
			List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+siso.getGroup()).find(GroupInfoDB.class);
			if (groupInfoDbs!=null && groupInfoDbs.size()>0) {
				GroupInfoDB groupInfoDb = groupInfoDbs.get(0);
				groupInfoDb.setMessageContent(siso.getContent());
				groupInfoDb.setGrouptopmessage(true);
				groupInfoDb.update(groupInfoDb.getId());
			}
		}
		Intent intent = new Intent("groupChatVoiceChange");
		intent.putExtra("topMessage", true);
		context.sendBroadcast(intent);
	}
	/**
	 * Clears the stored messages of one group through the group messages provider, then broadcasts
	 * clearMessage so listeners can refresh. The payload is not parsed.
	 */
	public static void processMT35_OF_GROUP$TOPMESSAGE_COMMON$INFO_FROM$SERVER(Context context, String groupid)
	{
		MyApplication.getInstances().getIMClientManager().getGroupsMessagesProvider().removeMessages(context, groupid, true);
		Intent intent = new Intent("groupChatVoiceChange");
		intent.putExtra("clearMessage", true);
		context.sendBroadcast(intent);
	}
	/**
	 * Stores group announcement text as remarks in memory and in the row, and flags the row with
	 * groupannouncement true. The notifice broadcast is sent whether or not the group is listed.
	 */
	public static void processMT55_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(Context context, String userid, String lastObject, Observer observer, int sessionId)
	{
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);

		GroupInfo gInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(siso.getGroup());
		RosterElementEntity1 re = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();
		if (gInfo != null) {
			gInfo.setRemarks(siso.getContent());
			List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+siso.getGroup()).find(GroupInfoDB.class);
			if (groupInfoDbs!=null && groupInfoDbs.size()>0) {
				GroupInfoDB groupInfoDb = groupInfoDbs.get(0);
				groupInfoDb.setRemarks(siso.getContent());
				groupInfoDb.setGroupannouncement(true);
				groupInfoDb.update(groupInfoDb.getId());
			}
		}
		Intent intent = new Intent("groupChatVoiceChange");
		intent.putExtra("notifice", true);
		context.sendBroadcast(intent);
	}
	/**
	 * Handles a change of group owner for a listed group. If the local user sent the event, they
	 * become MEMBER, otherwise OWNER. Memory and the row are set alike.
	 */
	public static void processMT56_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER(Context context, String userid, String lastObject, Observer observer, int sessionId)
	{
		Gson gson = new Gson();
		MsgIO siso = gson.fromJson(lastObject, MsgIO.class);
		MsgBody4Group mb4g = MsgBody4Group.constructGroupSystenMsgBody(siso.getGroup(),siso.getContent());
		Log.d(TAG, mb4g != null ? mb4g.toString() : null);

		String groupid = mb4g.getT();
		GroupInfo gInfo = MyApplication.getInstance(context).getIMClientManager().getGroupsProvider().getGroupInfoByGid(groupid);
		if(gInfo != null)
		{
			RosterElementEntity1 re = MyApplication.getInstances().getIMClientManager().getLocalUserInfo();

			if (siso.getFrom().equals(re.getId())) {
				gInfo.setMyGroupRole("MEMBER");
				List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+groupid).find(GroupInfoDB.class);
				if (groupInfoDbs.size()>0) {
					groupInfoDbs.get(0).setMyGroupRole("MEMBER");
					groupInfoDbs.get(0).update(groupInfoDbs.get(0).getId());
				}
			} else {
				gInfo.setMyGroupRole("OWNER");
				List<GroupInfoDB> groupInfoDbs = LitePal.where("g_iduserid = ?", re.getId()+groupid).find(GroupInfoDB.class);
				if (groupInfoDbs.size()>0) {
					groupInfoDbs.get(0).setMyGroupRole("OWNER");
					groupInfoDbs.get(0).update(groupInfoDbs.get(0).getId());
				}
			}
		}
		else
		{
			Log.w(TAG, "来自userid="+userid+"的群聊系统MT47指令/通知虽收到，但目标群"+groupid+"并不在我的群列表里，本条群消息将被忽略！！");
		}

	}
	public static void processMT57_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER(Context context, String lastObject, Observer observer, int sessionId)
	{

	}
	/**
	 * Handles being removed as a friend. It inserts a local chat notice made of the friend's
	 * nickname followed by the friend_no string resource. The uid must be in the friends list,
	 * since the nickname is read from the lookup result without a null check.
	 */
	public static void processMT311_OF_friend_delete(Context context, String from_user_id, Observer observer, int sessionId)
	{
		FriendInfo friendInfo = MyApplication.getInstances().getIMClientManager().getFriendsListProvider().getFriendInfoByUid(from_user_id);
		// 插入一条好友已删除的提示消息
		ChatDataHelper.addChatMessageData_nofriend(context, from_user_id, friendInfo.getUserNickname()+context.getString(R.string.friend_no), 0L, true, true, 90, observer, sessionId, 0);
	}
}
