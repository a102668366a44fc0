/*
 * Lists forward targets from one of three lists, chosen by type, and forwards messages when a row
 * is tapped. Each row is a plain TextView, and binding works out a display name, a target id and
 * whether the target is a group. On tap, either the single given message or the loaded messages of
 * fromUid's conversation whose ids are in multipleIds are forwarded. Each is sent as its own
 * socket event, after which the popup is dismissed and a success toast is shown without waiting
 * for acks.
 */
package com.renvovan.rainbowchat.logic.forward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.bean.FriendInfo;
import com.renvovan.rainbowchat.bean.GroupInfo;
import com.renvovan.rainbowchat.bean.MsgIO;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.socketio.AckWithTimeOut;

import net.x52im.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息转发的目标选择列表（最近会话 / 好友 / 群）：点中目标即把消息（单条，或多选的各条）
 * 以转发指令（cmd 37）发给该好友或群。
 */
public class ForwardGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Activity activity;
	/** 1：最近会话，2：好友，3：群 */
	private int type;
	/**
	 * Only the list that matches type is ever read; the other two may be null.
	 */
	private List<AlarmDto> recentList;
	private List<FriendInfo> friendList;
	private List<GroupInfo> groupList;
	/**
	 * When set, this is the only message forwarded and multipleIds is ignored.
	 */
	private Message message;
	private PopupWindow popupWindow;
	private ArrayList<String> multipleIds;
	private String fromUid;

	public ForwardGroupAdapter(Activity activity, int type, List<AlarmDto> recentList, List<FriendInfo> friendList, List<GroupInfo> groupList
			, Message message, PopupWindow popupWindow, ArrayList<String> multipleIds, String fromUid, String chatType)
	{
		this.activity = activity;
		this.type = type;
		this.recentList = recentList;
		this.friendList = friendList;
		this.groupList = groupList;
		this.message = message;
		this.popupWindow = popupWindow;
		this.multipleIds = multipleIds;
		this.fromUid = fromUid;
	}

	/**
	 * Item count and row contents both depend on type, so the adapter has to be notified of a data
	 * change after this.
	 */
	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		TextView row = new TextView(activity);
		// 14 dp of padding converted to pixels, for example 42 px at density 3.0.
		int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// An anonymous subclass is needed because ViewHolder is abstract.
		return new RecyclerView.ViewHolder(row) {};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		String name;
		final String targetId;
		final boolean toGroup;
		if(type == 1)
		{
			AlarmDto dto = recentList.get(position);
			name = dto.getTitle();
			targetId = dto.getDataId();
			// Recent entries with alarm type 9 are forwarded as group targets; all others go as
			// friend targets.
			toGroup = dto.getAlarmType() == 9;
		}
		else if(type == 2)
		{
			FriendInfo f = friendList.get(position);
			// Shows the friend's alias if one is set, otherwise the nickname.
			name = f.getUserFriendAlias() != null && f.getUserFriendAlias().length() > 0 ? f.getUserFriendAlias() : f.getUserNickname();
			targetId = f.getId();
			toGroup = false;
		}
		else
		{
			GroupInfo g = groupList.get(position);
			name = g.getGroupName();
			targetId = g.getId();
			toGroup = true;
		}
		((TextView) holder.itemView).setText(name);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				for(Message m : messagesToForward())
					forward(m, targetId, toGroup);
				// The popup closes and the toast appears right after emitting, whatever the server
				// later replies.
				popupWindow.dismiss();
				Toast.makeText(activity, R.string.group_send_success, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private List<Message> messagesToForward()
	{
		List<Message> list = new ArrayList<Message>();
		if(message != null)
			list.add(message);
		else if(multipleIds != null)
		{
			// Selection follows the provider's message order for fromUid, not the order of
			// multipleIds, and ids not found there are skipped.
			for(Message m : MyApplication.getInstance(activity).getIMClientManager().getMessagesProvider().getMessages(activity, fromUid, 0).getDataList())
			{
				// Messages without an id are never matched.
				if(m.getMessageId() != null && multipleIds.contains(m.getMessageId()))
					list.add(m);
			}
		}
		return list;
	}

	private void forward(Message m, String targetId, boolean toGroup)
	{
		MsgIO msgIO = new MsgIO();
		msgIO.setFrom(MyApplication.getInstance(activity).getIMClientManager().getLocalUserInfo().getId());
		// To and group stay empty. The real target travels in extras as a one-element array, for
		// example {"groupList":["g1"]} or {"friendList":["u1"]}.
		msgIO.setTo("");
		msgIO.setGroup("");
		msgIO.setChatType(0);
		msgIO.setCmd(37);
		msgIO.setMsgType(m.getMsgType());
		msgIO.setContent(m.getText());
		// Each forwarded message gets a fresh fingerprint, so several forwarded messages are
		// separate sends.
		msgIO.setFinger(Protocal.genFingerPrint());
		try
		{
			org.json.JSONObject extras = new org.json.JSONObject();
			extras.put(toGroup ? "groupList" : "friendList", new org.json.JSONArray().put(targetId));
			msgIO.setExtras(extras.toString());
			// MsgIO is converted through Gson into an org.json object before emitting. The ack
			// callback does nothing, and the timeout is 120000 ms.
			MyApplication.getInstances().getSocket().emit(MyApplication.getInstances().getSocketIoManger().notificationEvent
					, new org.json.JSONObject(new Gson().toJson(msgIO)), new AckWithTimeOut(120000) {
						@Override
						public void call(Object... args)
						{
						}
					});
		}
		catch (org.json.JSONException e)
		{
			// A JSON error skips only this message; the loop in onClick goes on with the next one.
			android.util.Log.w(ForwardGroupAdapter.class.getSimpleName(), e);
		}
	}

	@Override
	public int getItemCount()
	{
		// Any type other than 1 or 2 counts as the group list, matching onBindViewHolder.
		return type == 1 ? recentList.size() : type == 2 ? friendList.size() : groupList.size();
	}
}
