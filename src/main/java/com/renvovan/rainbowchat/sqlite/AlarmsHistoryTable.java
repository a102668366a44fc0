/*
 * Keeps a per-account history of alarm records in a SQLite table and converts rows to and from
 * AlarmDto. The public methods get the logged-in user id from the IM client manager, then build
 * WHERE clauses scoped to that account and hand them to the TableRoot query, insert, update and
 * delete helpers. On writes, the avatar file name, type and finger are packed into a JSON string
 * in extra_string1, and findHistory unpacks them again. Full updates, pin changes and deletes
 * match rows by account, alarm type and dataId; seqId lookup and update match by account and
 * dataId only. The table object is a lazily created singleton.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.bean.RosterElementEntity1;
import com.renvovan.rainbowchat.logic.alarm.meta.AlarmDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 提醒消息（Alarm）历史记录数据表。
 */
public class AlarmsHistoryTable
		extends TableRoot
{
    private final static String TAG = AlarmsHistoryTable.class.getSimpleName();

	/**
	 * 提醒消息历史记录表名字。
	 */
	public final static String TABLE_NAME = "alarms_history";
	
	// 主键ID（物理编号，该列仅作本地物理主键用，不代表发送者或接收者）
	private final static String COLUMN_KEY_ID = BaseColumns._ID;
	/**
	 * Account the row belongs to; every read, update and delete filters on it, so each login sees
	 * only its own rows.
	 */
	private final static String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
	/**
	 * Stored as TEXT: writers store String.valueOf of the int type, findHistory parses it back
	 * with 0 as fallback, and deleteHistory compares it as quoted int text.
	 */
	public final static String COLUMN_KEY_ALARM$TYPE = "alarmType";
	public final static String COLUMN_KEY_DATA$ID = "dataId";
	public final static String COLUMN_KEY_TITLE = "title";
	public final static String COLUMN_ALARM$CONTENT = "alarm_content";
	/**
	 * Long value; findHistory sorts ascending on it and getMAXdate returns its maximum.
	 */
	public final static String COLUMN_DATE = "date";
	public final static String COLUMN_FLAG$NUM = "flag_num";
	/**
	 * Holds the JSON written by insertHistory/updateHistory, but findHistory also accepts a plain
	 * string here.
	 */
	public final static String COLUMN_EXTRA$STRING1 = "extra_string1";
	/**
	 * Holds "1" when pinned and NULL otherwise; the findHistory filters rely on IS NULL / IS NOT
	 * NULL, so writing any other "unpinned" value would break them.
	 */
	public final static String COLUMN_IS$ALWAYS$TOP = "is_always_top";
	private final static String COLUMN_SEND_ID = "send_id";

	//消息同步需要。
	public final static String COLUMN_SYSDATE = "sysdate";
	/**
	 * Written only when non-empty, so an update with an empty seqId leaves the stored one
	 * unchanged.
	 */
	public final static String SEQID = "seqId";

	/** 用于标识最后一次更新时间 */
	private final static String COLUMN_KEY_UPDATE$TIME = "_update_time";

	/**
	 * Produces the same text shape as SQLite datetime(), so Java-written and default update times
	 * compare alike, e.g. "2020-01-02 03:04:05".
	 */
	public static final String UPDATE_TIME_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Fills _update_time on insert, since insertHistory never sets that column.
	 */
	public static final String DEFAULT_UPDATE_TIME_FUNCTION = "(datetime('now', 'localtime'))";

	/** 
	* 表的建表语句。
	*/
	public static final String DB_CREATE = "CREATE TABLE " + TABLE_NAME + " ( "
			+ COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_KEY_ACOUNT$UID + " TEXT  ,"
			+ COLUMN_KEY_ALARM$TYPE + " TEXT,"
			+ COLUMN_KEY_DATA$ID + " TEXT  ,"
			+ COLUMN_KEY_TITLE + " TEXT,"
			+ COLUMN_ALARM$CONTENT + " TEXT,"
			+ COLUMN_DATE + " INTEGER,"
			+ COLUMN_FLAG$NUM + " TEXT,"
			+ COLUMN_EXTRA$STRING1 + " TEXT,"
			+ COLUMN_IS$ALWAYS$TOP + " TEXT,"
			+ COLUMN_SEND_ID + " TEXT,"
			+ COLUMN_SYSDATE + " INTEGER,"
			+ COLUMN_KEY_UPDATE$TIME + " TIMESTAMP "
			+ "default "+DEFAULT_UPDATE_TIME_FUNCTION
			+ ","
			+ SEQID + " TEXT"
			+ ")";

	/**
	 * Created by the first getInstance call; later calls return it and ignore their Context.
	 */
	private static AlarmsHistoryTable instance = null;

	private AlarmsHistoryTable(Context context)
	{
		super(context);
	}

	/**
	 * 单例模式：获得本表的实例对象。
	 * 
	 * @param context Context对象
	 * @return 本表的实例对象
	 */
	public static AlarmsHistoryTable getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AlarmsHistoryTable(context);
		}
		return instance;
	}

	/**
	 * 对拼入SQL字符串字面量的值转义单引号。
	 */
	private static String escapeSql(String value)
	{
		// Doubles quotes so a value like O'Neil becomes O''Neil inside a '...' literal; null stays
		// null, and string concatenation then writes the text null into the clause.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 查询历史消息的底层实现方法。
	 * 
	 * @param ACount_uid 当前登陆用户id
	 * @param condition 查询条件
	 * @return
	 */
	private Cursor queryHistoryImpl(String ACount_uid, String condition)
	{
		// findHistory reads these columns by index 0 to 10, so any reordering here must be
		// mirrored there. The caller's condition is appended after AND and must come last because
		// it carries the ORDER BY.
		Cursor c = query(new String[]{COLUMN_KEY_ACOUNT$UID
										, COLUMN_KEY_ALARM$TYPE
										, COLUMN_KEY_DATA$ID
										, COLUMN_KEY_TITLE
										, COLUMN_ALARM$CONTENT
										, COLUMN_DATE
										, COLUMN_FLAG$NUM
										, COLUMN_EXTRA$STRING1
										, COLUMN_IS$ALWAYS$TOP
										, COLUMN_SEND_ID
										, COLUMN_SYSDATE}

					   , COLUMN_KEY_ACOUNT$UID+"='"+escapeSql(ACount_uid)+"'" + (condition==null?"":(" and "+condition)));
		return c;
	}

	/**
	 * 按标题模糊查询历史消息的底层实现方法。
	 */
	private Cursor queryHistoryImplmohu(String ACount_uid,  String condition,String content)
	{
		// The title filter is a bound LIKE argument wrapped in %, so content "meet" matches the
		// title "Team meeting". The caller's condition follows the placeholder so that its ORDER
		// BY ends the clause.
		Cursor c = querymh(new String[]{COLUMN_KEY_ACOUNT$UID
				, COLUMN_KEY_ALARM$TYPE
				, COLUMN_KEY_DATA$ID
				, COLUMN_KEY_TITLE
				, COLUMN_ALARM$CONTENT
				, COLUMN_DATE
				, COLUMN_FLAG$NUM
				, COLUMN_EXTRA$STRING1
				, COLUMN_IS$ALWAYS$TOP
				, COLUMN_SEND_ID
				, COLUMN_SYSDATE}
				, COLUMN_KEY_ACOUNT$UID+"='"+escapeSql(ACount_uid)+"' and "+COLUMN_KEY_TITLE+"  LIKE ? "
				+ (condition==null?"":(" and "+condition)),new String[]{"%" + content + "%"});
		return c;
	}

	/**
	 * Returns the largest date for the account as a decimal string; the initial 0 is kept only if
	 * the cursor has no row.
	 */
	public String getMAXdate(String ACount_uid) {
		long maxMessageId = 0;

		String sql = String.format("SELECT MAX(date) FROM %s WHERE _acount_uid = ?", TABLE_NAME);
		String[] selectionArgs = {String.valueOf(ACount_uid)};
		Cursor c= db.getDb(false).rawQuery(sql, selectionArgs);
		if (c.moveToFirst()) maxMessageId = c.getLong(0);

		c.close();
		return String.valueOf(maxMessageId);
	}


	/**
	 * Returns the seqId of the first matching row, or "" when none matches. A NULL seqId passes
	 * through String.valueOf as the text "null".
	 */
	public String getSeqId(String ACount_uid,String dataId) {
		String maxMessageId = "";

		String sql = String.format("SELECT seqId FROM %s WHERE _acount_uid = ? AND dataId = ?", TABLE_NAME);
		String[] selectionArgs = {String.valueOf(ACount_uid),String.valueOf(dataId)};
		Cursor c= db.getDb(false).rawQuery(sql, selectionArgs);
		if (c.moveToFirst()) maxMessageId = c.getString(0);


		c.close();
		return String.valueOf(maxMessageId);
	}

	/**
	 * Chooses which is_always_top filter findHistory applies.
	 */
	public enum FindHistotyType
	{
		/**
		 * 查询到的内容全部为"置顶"内容。
		 */
		OnlyAlwaysTopRecords,
		/**
		 * 查询到的内容全部为非"置顶"内容。
		 */
		OnlyNotAlwaysTopRecords,
		/**
		 * 查询到的内容包含"置顶"和"非置顶"内容的混合列表。
		 */
		IncludeAll
	}
	/**
	 * Returns an empty list when no user is logged in. Otherwise it builds an ordered filter and
	 * uses the LIKE query when content is non-null or the plain query when it is null, then maps
	 * each row to an AlarmDto.
	 */
	public ArrayList<AlarmDto> findHistory(FindHistotyType findHistotyType,String content)
	{
		ArrayList<AlarmDto> alarmDtoList = new ArrayList<AlarmDto>();

		RosterElementEntity1 localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null)
			return alarmDtoList;

		String ACount_uid = localUserInfo.getUserId();
		Cursor c = null;
		String whereCondition = "";
		switch (findHistotyType)
		{
			case OnlyAlwaysTopRecords:
				// Each condition ends with ORDER BY because the helpers append it last. "1=1"
				// gives IncludeAll a neutral predicate, so the leading AND stays valid SQL.
				whereCondition = COLUMN_IS$ALWAYS$TOP + " is not null order by "+COLUMN_DATE+" asc";
				break;
			case OnlyNotAlwaysTopRecords:
				whereCondition = COLUMN_IS$ALWAYS$TOP + " is null order by "+COLUMN_DATE+" asc";
				break;
			case IncludeAll:
				whereCondition = "1=1 order by "+COLUMN_DATE+" asc";
				break;
		}
		if (content!=null){
			c = queryHistoryImplmohu(ACount_uid,whereCondition,content);
		}else {
			c = queryHistoryImpl(ACount_uid,whereCondition);
		}


		// The try inside the loop means a row that fails to map is logged and skipped while the
		// remaining rows are still read.
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
		{
			try
			{
				AlarmDto alarmDto = new AlarmDto();
				alarmDto.setUserid(c.getString(0));
				alarmDto.setAlarmType(CommonUtils.getIntValue(c.getString(1),0));
				alarmDto.setDataId(c.getString(2));
				alarmDto.setTitle(c.getString(3));
				alarmDto.setAlarmContent(c.getString(4));
				alarmDto.setDate(c.getLong(5));
				alarmDto.setFlagNum(c.getString(6));
				String avatarFileNa = c.getString(7);

				// extra_string1 可能是JSON（头像、type、finger）或普通字符串
				try {
					// Text containing "type" is parsed as JSON. For example,
					// {"avatarFileName":"a.png","type":2,"finger":"x"} gives extraString1 "a.png",
					// type 2 and finger "x", while plain "a.png" goes straight to extraString1.
					// Errors here are caught by the inner catch, so the row is still added.
					if (avatarFileNa.contains("type")){
						JSONObject jsonObject = JSONObject.parseObject(avatarFileNa);
						if (jsonObject!=null){
							//头像
						    String avatar = jsonObject.getString("avatarFileName");
							String type = String.valueOf(jsonObject.get("type"));
							if (avatarFileNa.contains("finger")) {
								String finger = String.valueOf(jsonObject.get("finger"));
								alarmDto.setFinger(finger);
							}
							// If "type" is missing from the JSON, Integer.valueOf("null") throws;
							// the inner catch then leaves extraString1 unset but keeps the row.
							alarmDto.setType(Integer.valueOf(type));
							alarmDto.setExtraString1(avatar);
						}

					}else {
						alarmDto.setExtraString1(avatarFileNa);
					}
				}catch (Exception e){
					Log.e(TAG, e.getMessage());
				}

				// Only the exact text "1" counts as pinned; NULL or any other value reads as
				// false.
				alarmDto.setAlwaysTop( "1".equals(c.getString(8)));
				alarmDto.setSendUserId(c.getString(9));
				alarmDto.setSysdate(c.getLong(10));
				alarmDtoList.add(alarmDto);

				Log.i(TAG, alarmDto.toString());
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
		c.close();

		return alarmDtoList;
	}

	/**
	 * Returns -1 when no user is logged in or alarmInfo is null; otherwise it inserts under the
	 * current account with alarmType converted to text.
	 */
	public long insertHistory(AlarmDto alarmInfo) {
		RosterElementEntity1 localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null) {
			return -1;
		}

		String fromACount_uid = localUserInfo.getUserId();

		if (alarmInfo!=null){
			return insertHistory(fromACount_uid,String.valueOf(alarmInfo.getAlarmType())
					,alarmInfo.getDataId(),alarmInfo.getTitle(),alarmInfo.getAlarmContent(),alarmInfo.getDate(),alarmInfo.getFlagNum(),alarmInfo.getExtraString1(),alarmInfo.getSendUserId(),alarmInfo.getSysdate(),alarmInfo.getType(),alarmInfo.getFinger(),alarmInfo.getSeqId());
		}
		return -1;
	}
	/**
	 * is_always_top is not written, so a new row starts unpinned (NULL), and _update_time takes
	 * its column default.
	 */
	private long insertHistory(String fromACount_uid, String alarmType
			, String dataId
			, String title
			, String alarmContent
			, long date
			, String flagNum
			, String extraString1
			, String send_id
			, long sysdate
			, int type
			, String finger
			,String seqId)
	{
		    JSONObject extras = new JSONObject();
			extras.put("avatarFileName",extraString1);
			extras.put("type",type);
			extras.put("finger",finger);
		    ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_KEY_ACOUNT$UID, fromACount_uid);
			contentValues.put(COLUMN_KEY_ALARM$TYPE, alarmType);
			contentValues.put(COLUMN_KEY_DATA$ID, dataId);
			contentValues.put(COLUMN_KEY_TITLE, title);
			contentValues.put(COLUMN_ALARM$CONTENT, alarmContent);
			contentValues.put(COLUMN_DATE, date);
			contentValues.put(COLUMN_FLAG$NUM, flagNum);
			contentValues.put(COLUMN_EXTRA$STRING1, extras.toJSONString());
			contentValues.put(COLUMN_SEND_ID, send_id);
			contentValues.put(COLUMN_SYSDATE, sysdate);
			if(seqId!=null && seqId.length()>0
					)
			{
				contentValues.put(SEQID, seqId);
			}
			// The value returned by TableRoot.insert is passed through unchanged.
			return super.insert(TABLE_NAME, null, contentValues);
	}

	/**
	 * Returns -1 when there is no user or no DTO; otherwise it rewrites the row matched by
	 * account, type and dataId.
	 */
	public long updateHistory(AlarmDto alarmInfo) {
		RosterElementEntity1 localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null) {
			return -1;
		}

		String fromACount_uid = localUserInfo.getUserId();

		if (alarmInfo!=null){
			return updateHistory(fromACount_uid,alarmInfo.getTitle(),alarmInfo.getAlarmContent(),alarmInfo.getDate(),alarmInfo.getFlagNum(),alarmInfo.getExtraString1(),alarmInfo.isAlwaysTop(),String.valueOf(alarmInfo.getAlarmType()),alarmInfo.getDataId(),alarmInfo.getSendUserId(),alarmInfo.getSysdate(),alarmInfo.getType(),alarmInfo.getFinger(),alarmInfo.getSeqId());

		}
		return -1;
	}

	/**
	 * Overwrites every content column, including the pinned state, and stamps the update time; the
	 * three match keys themselves are never changed.
	 */
	private long updateHistory(String ACount_uid,String title,String alarmContent,long date,String  flagNum,
									  String  extraString1
			,boolean isAlwaysTop
			,String alarm_type, String dataId
			,String send_id
			,long sysdate
			,int type
			,String finger
			, String seqId
	)
	{
		JSONObject extras = new JSONObject();
		extras.put("avatarFileName",extraString1);
		extras.put("type",type);
		extras.put("finger",finger);
		ContentValues contentValues = new ContentValues();

		contentValues.put(COLUMN_KEY_TITLE, title);
		contentValues.put(COLUMN_ALARM$CONTENT, alarmContent);
		contentValues.put(COLUMN_DATE, date);
		contentValues.put(COLUMN_FLAG$NUM, flagNum);
		contentValues.put(COLUMN_EXTRA$STRING1, extras.toJSONString());
		contentValues.put(COLUMN_IS$ALWAYS$TOP, isAlwaysTop? "1":null);
		contentValues.put(COLUMN_SEND_ID, send_id);
		contentValues.put(COLUMN_SYSDATE, sysdate);
		// Uses local device time in the same pattern as the column default.
		contentValues.put(COLUMN_KEY_UPDATE$TIME, new SimpleDateFormat(UPDATE_TIME_DATE_PATTERN).format(new Date()));
		if(seqId!=null && seqId.length()>0
		)
		{
			contentValues.put(SEQID, seqId);
		}
		return super.update(TABLE_NAME, contentValues, constructUpdateCondition(ACount_uid, alarm_type, dataId));
	}

	/**
	 * Matches on account and dataId only, so every row with that dataId gets the seqId, whatever
	 * its alarm type.
	 */
	public long updateSeqId(String ACount_uid, String alarm_type, String dataId ,String seqId)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(SEQID, seqId);

		return super.update(TABLE_NAME, contentValues, constructUpdateCondition1(ACount_uid, alarm_type, dataId));
	}

	/**
	 * All three values are quoted and escaped text, so alarm_type must be the same String.valueOf
	 * form that was stored.
	 */
	private String constructUpdateCondition(String ACount_uid, String alarm_type, String dataId)
	{
		return COLUMN_KEY_ACOUNT$UID+"='"+escapeSql(ACount_uid)+"'"
				+ " and "
				+ COLUMN_KEY_ALARM$TYPE+"="+ "'"+escapeSql(alarm_type)+"'"
				+ " and "
				+ COLUMN_KEY_DATA$ID+"="+"'"+escapeSql(dataId)+"'"

				;
	}

	/**
	 * 仅按账号和dataId构建条件（alarm_type不参与）。
	 */
	private String constructUpdateCondition1(String ACount_uid, String alarm_type, String dataId)
	{
		return COLUMN_KEY_ACOUNT$UID+"='"+escapeSql(ACount_uid)+"'"

				+ " and "
				+ COLUMN_KEY_DATA$ID+"="+"'"+escapeSql(dataId)+"'"

				;
	}

	/**
	 * Returns -1 when there is no user or no DTO; otherwise it changes only the pinned state.
	 */
	public long updateAlwaysTop(AlarmDto alarmInfo) {
		RosterElementEntity1 localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null) {
			return -1;
		}

		String fromACount_uid = localUserInfo.getUserId();
		if (alarmInfo!=null){
			return updateAlwaysTop(fromACount_uid, alarmInfo.isAlwaysTop(),String.valueOf(alarmInfo.getAlarmType()),alarmInfo.getDataId());
		}

		return -1;
	}

	/**
	 * Leaves content untouched and refreshes _update_time so the pin change is timestamped.
	 */
	private long updateAlwaysTop(String ACount_uid, boolean isAlwaysTop ,String alarm_type, String dataId)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_IS$ALWAYS$TOP, isAlwaysTop? "1":null);
		contentValues.put(COLUMN_KEY_UPDATE$TIME, new SimpleDateFormat(UPDATE_TIME_DATE_PATTERN).format(new Date()));

		return super.update(TABLE_NAME, contentValues, constructUpdateCondition(ACount_uid, alarm_type, dataId));
	}
	/**
	 * 删除当前登陆用户下指定类型和dataId的提醒记录。
	 *
	 * @param alarmType 消息类型
	 * @param dataId 数据id
	 * @return
	 */
	public long deleteHistory(int alarmType, String dataId )
	{
		// Returns 0 here when no user is logged in, whereas the insert and update methods return
		// -1 in the same case.
		RosterElementEntity1 localUserInfo = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		if(localUserInfo == null) {
			return 0;
		}

		// The int alarmType is quoted so it compares equal to the TEXT value that insertHistory
		// stored.
		return super.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID+"='"+escapeSql(localUserInfo.getUserId())+"'"
				+ " and "
				+ COLUMN_KEY_ALARM$TYPE+"="+ "'"+alarmType+"'"
				+ " and "
				+ COLUMN_KEY_DATA$ID+"="+"'"+escapeSql(dataId)+"'"
		);
	}

	/**
	 * Supplies this table's name to TableRoot's accessor.
	 */
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
