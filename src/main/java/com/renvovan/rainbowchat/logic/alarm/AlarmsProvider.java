package com.renvovan.rainbowchat.logic.alarm;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;
import com.renvovan.rainbowchat.logic.chat_root.meta.MessageExt;
import com.renvovan.rainbowchat.sqlite.AlarmsHistoryTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observer;

/**
 * 会话（首页"消息"）列表：内存中的列表按置顶优先、时间倒序排列，每次变化都存入本地表
 * {@link AlarmsHistoryTable}并通知观察者。提醒的flagNum为未读数。
 */
public class AlarmsProvider
{
	private static final String TAG = AlarmsProvider.class.getSimpleName();

	private Context context;
	private ArrayListObservable<AlarmDto> alarmsData = new ArrayListObservable<AlarmDto>();
	private BBSAlarmData bbsAlarmData = new BBSAlarmData();
	/** 本地表中的提醒是否已载入内存 */
	public boolean datasHasLoaded = false;

	public AlarmsProvider(Context context)
	{
		this.context = context;
	}

	public ArrayListObservable<AlarmDto> getAlarmsData()
	{
		return alarmsData;
	}

	public BBSAlarmData getBBSAlarmData()
	{
		return bbsAlarmData;
	}

	/** 从本地表载入当前用户的提醒（每次登录只载入一次）。 */
	public void loadDatasOnce()
	{
		if(datasHasLoaded || MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo() == null)
			return;
		AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
			ArrayList<AlarmDto> all = t.findHistory(AlarmsHistoryTable.FindHistotyType.IncludeAll, null);
			alarmsData.getDataList().clear();
			alarmsData.getDataList().addAll(all);
			datasHasLoaded = true;
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			t.close();
		}
		sortAndNotify();
	}

	/** 系统定义的提醒（不可删除）。 */
	public static boolean isSystemDefineAlarm(int alarmType)
	{
		return alarmType == AlarmType.systemDevTeam || alarmType == AlarmType.systemQNA;
	}

	public int getAlarmIndex(int alarmType, String dataId)
	{
		ArrayList<AlarmDto> list = alarmsData.getDataList();
		for(int i = 0; i < list.size(); i++)
		{
			AlarmDto a = list.get(i);
			if(a.getAlarmType() == alarmType && a.getDataId() != null && a.getDataId().equals(dataId))
				return i;
		}
		return -1;
	}

	public AlarmDto getAlarmDto(int alarmType, String dataId)
	{
		int i = getAlarmIndex(alarmType, dataId);
		return i == -1 ? null : alarmsData.get(i);
	}

	/**
	 * 一对一聊天消息提醒：flagNum加到未读数上；type为1（密聊）时会话id为好友id后加"1"。
	 */
	public AlarmDto addChatMessageAlarm(Context ctx, String friendId, String title, String avatar, String content
			, int flagNum, String sendUserId, long date, int type, String finger, String seqId)
	{
		return putAlarm(AlarmType.reviceMessage, type == 1 ? friendId + "1" : friendId, title, avatar, content
				, flagNum, false, sendUserId, date, type, finger, seqId);
	}

	/** 加好友成功后的会话提醒。 */
	public AlarmDto addChatMsgAlarmForAddSuccess(Context ctx, String friendId, String nickname, String avatar, String content, long date, int flagNum)
	{
		return putAlarm(AlarmType.reviceMessage, friendId, nickname, avatar, content, flagNum, false, ""
				, date > 0 ? date : System.currentTimeMillis(), 0, "", "");
	}

	/** 一条一对一消息存入本地后的会话提醒（收发都会调用，未读数不变）。 */
	public static AlarmDto addChatMsgAlarmForLocal(Context ctx, String friendId, String title, String avatar, String content
			, int msgType, String sendUserId, long date, int type, String finger, String seqId)
	{
		return MyApplication.getInstance(ctx).getIMClientManager().getAlarmsProvider().putAlarm(AlarmType.reviceMessage
				, type == 1 ? friendId + "1" : friendId, title, avatar, MessageExt.parseMessageContentPreview(ctx, content, msgType)
				, 0, false, sendUserId, date > 0 ? date : System.currentTimeMillis(), type, finger, seqId);
	}

	/**
	 * 群聊消息提醒：内容为"发送者: 消息预览"，flagNum加到未读数上，aite为true表示有人@我。
	 */
	public AlarmDto addAGroupChatMsgAlarm(int msgType, String gid, String groupName, String senderName, String content
			, long date, int flagNum, boolean aite, String finger, String seqId)
	{
		String preview = MessageExt.parseMessageContentPreview(context, content, msgType);
		if(senderName != null && senderName.length() > 0)
			preview = senderName + ": " + preview;
		AlarmDto a = putAlarm(AlarmType.groupChatMessage, gid, groupName, null, preview, flagNum, false, ""
				, date, 0, finger, seqId);
		if(aite)
		{
			a.setAite(true);
			alarmsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<AlarmDto>(ArrayListObservable.UpdateTypeToObserver.unknow, a));
		}
		return a;
	}

	/** 本地用户发出（或本地产生）一条群消息后的会话提醒，未读数置为flagNum。 */
	public static AlarmDto addAGroupChatMsgAlarmForLocal(Context ctx, int msgType, String gid, String groupName, String content
			, String finger, int flagNum)
	{
		AlarmsProvider p = MyApplication.getInstance(ctx).getIMClientManager().getAlarmsProvider();
		return p.putAlarm(AlarmType.groupChatMessage, gid, groupName, null, MessageExt.parseMessageContentPreview(ctx, content, msgType)
				, flagNum, true, MyApplication.getInstance(ctx).getIMClientManager().getLocalUserInfo().getId()
				, System.currentTimeMillis(), 0, finger, "");
	}

	/** 构造一条好友请求提醒（不加入列表），extra为请求记录的JSON。 */
	public static AlarmDto constructAddFriendReqAlarm(Context ctx, String uid, String nickname, long date, String extra, int flagNum)
	{
		AlarmDto a = new AlarmDto();
		a.setAlarmType(AlarmType.addFriendRequest);
		a.setDataId(uid);
		a.setTitle(nickname);
		a.setDate(date);
		a.setExtraString1(extra);
		a.setFlagNum(String.valueOf(flagNum));
		return a;
	}

	/** 合并的好友请求提醒（列表中只有一条），未读数为未处理的请求数。 */
	public AlarmDto addAddFriendReqMergeAlarm(String applyId, String nickname, long date, int requestNums, boolean replaceFlagNum, boolean playPrompt)
	{
		int i = -1;
		for(int k = 0; i == -1 && k < alarmsData.size(); k++)
			if(alarmsData.get(k).getAlarmType() == AlarmType.addFriendRequest)
				i = k;
		String dataId = i == -1 ? applyId : alarmsData.get(i).getDataId();
		return putAlarm(AlarmType.addFriendRequest, dataId, nickname, null, nickname, requestNums, replaceFlagNum, "", date, 0, "", "");
	}

	public void resetAddFriendReqAlarmFlagNum()
	{
		for(AlarmDto a : new ArrayList<AlarmDto>(alarmsData.getDataList()))
			if(a.getAlarmType() == AlarmType.addFriendRequest)
				resetFlagNum(a.getAlarmType(), a.getDataId(), 0, true);
	}

	/** 未读数加delta（不小于0），dataId为null时作用于该类型的第一条提醒。 */
	public void accumulateFlagNum(int alarmType, String dataId, int delta)
	{
		for(AlarmDto a : alarmsData.getDataList())
		{
			if(a.getAlarmType() == alarmType && (dataId == null || dataId.equals(a.getDataId())))
			{
				resetFlagNum(alarmType, a.getDataId(), Math.max(0, flagNum(a) + delta), true);
				return;
			}
		}
	}

	/** 把未读数设为num。 */
	public void resetFlagNum(int alarmType, String dataId, int num, boolean saveToDb)
	{
		AlarmDto a = getAlarmDto(alarmType, dataId);
		if(a == null)
			return;
		a.setFlagNum(String.valueOf(num));
		if(num == 0)
			a.setAite(false);
		if(saveToDb)
			save(a, false);
		alarmsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<AlarmDto>(ArrayListObservable.UpdateTypeToObserver.unknow, a));
	}

	/** 标为已读（未读数置0）或未读（未读数至少为1）。 */
	public void setupReadOrUnread(Context ctx, AlarmDto a, boolean read)
	{
		if(a != null)
			resetFlagNum(a.getAlarmType(), a.getDataId(), read ? 0 : Math.max(1, flagNum(a)), true);
	}

	/**
	 * 未读总数。
	 * @param mode 0 全部；1 普通会话（type为0或9）；2 密聊会话（其它type）
	 */
	public int getTotalFlagNum(int mode)
	{
		int total = 0;
		for(AlarmDto a : alarmsData.getDataList())
		{
			boolean common = a.getType() == 0 || a.getType() == 9;
			if(mode == 0 || (mode == 1 && common) || (mode == 2 && !common))
				total += flagNum(a);
		}
		return total;
	}

	public void setAlwaysTop(Context ctx, boolean alwaysTop, AlarmDto a)
	{
		if(a == null)
			return;
		a.setAlwaysTop(alwaysTop);
		AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
			t.updateAlwaysTop(a);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			t.close();
		}
		sortAndNotify();
	}

	public boolean isGroupChatMessageAlwaysTop(String gid)
	{
		AlarmDto a = getAlarmDto(AlarmType.groupChatMessage, gid);
		return a != null && a.isAlwaysTop();
	}

	public void removeGroupChatMessageAlarm(String gid)
	{
		removeAlarm(context, getAlarmIndex(AlarmType.groupChatMessage, gid), true, true, false);
	}

	public void removeAlarm(Context ctx, int index, boolean deleteFromDb)
	{
		removeAlarm(ctx, index, deleteFromDb, true, false);
	}

	/**
	 * 从列表中删除第index条提醒。
	 * @param deleteFromDb 同时从本地表中删除
	 * @param notifyObservers 通知观察者
	 * @param clearChatHistory 同时清除该会话的聊天记录
	 */
	public void removeAlarm(Context ctx, int index, boolean deleteFromDb, boolean notifyObservers, boolean clearChatHistory)
	{
		if(index < 0 || index >= alarmsData.size())
			return;
		AlarmDto a = notifyObservers ? alarmsData.remove(index) : alarmsData.getDataList().remove(index);
		if(deleteFromDb)
		{
			AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(context);
			try
			{
				t.open();
				t.deleteHistory(a.getAlarmType(), a.getDataId());
			}
			catch (Exception e)
			{
				Log.w(TAG, e);
			}
			finally
			{
				t.close();
			}
		}
		if(clearChatHistory)
		{
			if(a.getAlarmType() == AlarmType.reviceMessage)
				MyApplication.getInstance(ctx).getIMClientManager().getMessagesProvider().removeMessages(ctx, a.getDataId(), true);
			else if(a.getAlarmType() == AlarmType.groupChatMessage)
				MyApplication.getInstance(ctx).getIMClientManager().getGroupsMessagesProvider().removeMessages(ctx, a.getDataId(), true);
		}
	}

	public void clear()
	{
		alarmsData.clear();
	}

	/**
	 * 新增或更新一条提醒并存入本地表。
	 * @param absoluteFlagNum true时未读数设为flagNum，否则加上flagNum（不小于0）
	 */
	private AlarmDto putAlarm(int alarmType, String dataId, String title, String avatar, String content, int flagNum
			, boolean absoluteFlagNum, String sendUserId, long date, int type, String finger, String seqId)
	{
		AlarmDto a = getAlarmDto(alarmType, dataId);
		boolean isNew = a == null;
		if(isNew)
		{
			a = new AlarmDto();
			a.setAlarmType(alarmType);
			a.setDataId(dataId);
			a.setFlagNum("0");
			a.setAlwaysTop(false);
		}
		if(title != null && title.length() > 0)
			a.setTitle(title);
		if(avatar != null && avatar.length() > 0)
		{
			a.setExtraString1(avatar);
			a.setUrl(avatar);
		}
		a.setAlarmContent(content == null ? "" : content);
		a.setFlagNum(String.valueOf(Math.max(0, absoluteFlagNum ? flagNum : flagNum(a) + flagNum)));
		a.setSendUserId(sendUserId);
		if(date > 0)
		{
			a.setDate(date);
			a.setSysdate(date);
		}
		else if(isNew)
			a.setDate(System.currentTimeMillis());
		a.setType(type);
		a.setFinger(finger);
		a.setSeqId(seqId);
		if(isNew)
			alarmsData.getDataList().add(a);
		save(a, isNew);
		sortAndNotify();
		return a;
	}

	private void save(AlarmDto a, boolean isNew)
	{
		AlarmsHistoryTable t = AlarmsHistoryTable.getInstance(context);
		try
		{
			t.open();
			if(isNew)
				t.insertHistory(a);
			else
				t.updateHistory(a);
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}
		finally
		{
			t.close();
		}
	}

	private static int flagNum(AlarmDto a)
	{
		try
		{
			return Integer.parseInt(a.getFlagNum());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** 置顶的在前，其余按时间倒序，然后通知观察者。 */
	private void sortAndNotify()
	{
		Collections.sort(alarmsData.getDataList(), new Comparator<AlarmDto>()
		{
			@Override
			public int compare(AlarmDto x, AlarmDto y)
			{
				if(x.isAlwaysTop() != y.isAlwaysTop())
					return x.isAlwaysTop() ? -1 : 1;
				return Long.compare(y.getDate(), x.getDate());
			}
		});
		alarmsData.notifyObservers(new ArrayListObservable.UpdateDataToObserver<AlarmDto>(ArrayListObservable.UpdateTypeToObserver.unknow, null));
	}

	/** 论坛类提醒数据的观察者持有者。 */
	public static class BBSAlarmData
	{
		private Observer observer;

		public void setObserver(Observer observer)
		{
			this.observer = observer;
		}
	}
}
