/*
 * Stores, reads, updates and deletes group chat messages in one SQLite table, with every row
 * scoped by the owning account id and the group id. Callers get the shared instance from
 * getInstance and must call open() from TableRoot before any other method, because the inherited
 * db handle stays null until then. Inserts, updates and fingerprint lookups first normalise the
 * protocol fingerprint to the form fingerprint&&localUserId. The methods that build Message lists
 * read rows back through a cursor and strip that suffix again. The delete helpers trim a group's
 * history by age, by date, by count or by fingerprint.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * 类说明：群组聊天消息聊表抽象
 */
public class GroupChatHistoryTable extends TableRoot {

    public static final String TABLE_NAME = "groupchat_msg";

    /**
     * Owning account id; every read, count and group-scoped delete filters on it together with the
     * group id.
     */
    private static final String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
    public  static final String COLUMN_KEY_GID = "_gid";
    public  static final String COLUMN_KEY_UID = "senderId";
    public  static final String COLUMN_KEY_SENDER_DISPLAY_NAME = "senderDisplayName";
    public  static final String COLUMN_KEY_DATE = "date";
    public  static final String COLUMN_KEY_TEXT = "text";
    public  static final String COLUMN_KEY_MSG$TYPE = "msgType";
    public  static final String COLUMN_KEY_SEND$STATUS = "state";
    /**
     * Stored as fingerprint&&localUserId. The column is UNIQUE, so the same protocol fingerprint
     * saved under different local users yields distinct values.
     */
    public  static final String COLUMN_FINGER$PRINT$OF$PROTOCAL = "finger_print_of_protocal";

    /**
     * Filled only by the column default (local time at insert); no method here writes it, and the
     * age-based find and delete compare against it.
     */
    public  static final String COLUMN_KEY_UPDATE$TIME = "_update_time";
    /**
     * Kept as TEXT; getAllItems and queryBySeqId CAST it to INTEGER so that ordering and range
     * checks are numeric.
     */
    public   static final String SEQID = "seqId";
    public  static final String COLUMN_EXTRA$STRING1 = "extra_string1";
    private static final String COLUMN_KEY_ID = "_id";

    /**
     * 单例对象实例.
     */
    private static GroupChatHistoryTable instance = null;

    /**
     * Column order here fixes the positions read by index in getAllItems and queryBySeqId: 3
     * senderId, 4 display name, 5 date, 6 msgType, 7 fingerprint, 8 state, 9 text, 10
     * extra_string1, 12 seqId, with the cast seqIdInt appended at 13.
     */
    public final static String DB_CREATE =
            "CREATE TABLE "
                    + TABLE_NAME
                    + " ( "
                    + COLUMN_KEY_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_KEY_ACOUNT$UID
                    + " TEXT  "
                    + ","
                    + COLUMN_KEY_GID
                    + " TEXT "
                    + ","
                    + COLUMN_KEY_UID
                    + " TEXT "
                    + ","
                    + COLUMN_KEY_SENDER_DISPLAY_NAME
                    + " TEXT"
                    + ","
                    + COLUMN_KEY_DATE
                    + " INTEGER"
                    + ","
                    + COLUMN_KEY_MSG$TYPE
                    + " TEXT"
                    + ","
                    + COLUMN_FINGER$PRINT$OF$PROTOCAL
                    + " TEXT UNIQUE"
                    + ","
                    + COLUMN_KEY_SEND$STATUS
                    + " TEXT"
                    + ","
                    + COLUMN_KEY_TEXT
                    + " TEXT"
                    + ","
                    + COLUMN_EXTRA$STRING1
                    + " TEXT"
                    + ","
                    + COLUMN_KEY_UPDATE$TIME
                    + " TIMESTAMP default (datetime('now', 'localtime'))"
                    + ","
                    + SEQID
                    + " TEXT"
                    + ")";


    private GroupChatHistoryTable(Context context) {
        super(context);
    }

    /**
     * 单例构造方法.
     *
     * @return 本表的单例
     */
    public static GroupChatHistoryTable getInstance(Context context) {
        // The first caller's context is the one kept; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new GroupChatHistoryTable(context);
        }

        return instance;
    }


    /**
     * 中间方法：按聊天记录控制者的帐号及附加条件查询聊天记录.
     *
     * @param _acountUID 聊天记录控制者的帐号
     * @param extraCondition 附加的查询条件，可为null
     * @return 查询结果游标
     */
    private Cursor queryHistoryImpl(String _acountUID, String extraCondition) {

        // Only these seven columns are selected, so findHistory reads them by positions 0 to 6 in
        // exactly this order.
        return this.query(new String[] {
                                COLUMN_KEY_UID,
                                COLUMN_KEY_SENDER_DISPLAY_NAME,
                                COLUMN_KEY_DATE,
                                COLUMN_KEY_TEXT,
                                COLUMN_KEY_SEND$STATUS,
                                COLUMN_FINGER$PRINT$OF$PROTOCAL,
                                COLUMN_KEY_MSG$TYPE
                            },

                            COLUMN_KEY_ACOUNT$UID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(_acountUID))
                                            + (extraCondition == null ? "" : " and " + extraCondition));

    }

    /**
     * 帮助方法：查询某Group内的所有聊天记录.
     *
     * @param _acountUID 聊天记录控制者的帐号
     * @param _gid Group的id
     * @return 返回以时间倒序排列的某Group的聊天信息
     */
    public ArrayList<Message> findHistory(String _acountUID, String _gid) {
        ArrayList<Message> retLists = new ArrayList<Message>();

        // The cutoff is the date from ToolKits.getDate shifted by -1000000 days; it uses the same
        // boundary as deleteOldHistory, which removes rows at or below it. The rows are newest
        // first by the message date.
        Cursor c = queryHistoryImpl(_acountUID, COLUMN_KEY_GID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(_gid))
                + " and " + COLUMN_KEY_UPDATE$TIME + ">datetime('" + ToolKits.getDate()
                + "','-1000000 day') " +
                " order by date desc"
        );
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            Message s = new Message();
            s.setSenderId(c.getString(0));
            s.setSenderDisplayName(c.getString(1));
            s.setDate(c.getLong(2));
            s.setText(c.getString(3));
            int state = CommonUtils.getIntValue(c.getString(4), 2);
            s.setSendStatus(state);
            // 存储的指纹码带有"&&本地用户id"后缀，取出时去掉
            if(((c.getString(5))).contains("&&"))
            {
                s.setFingerPrintOfProtocal(c.getString(5).split("&&")[0]);
            }
            s.setMsgType(CommonUtils.getIntValue(c.getString(6), -1));
            // The send status parsed from the state column is overwritten here with 1, so every
            // message returned by this method carries status 1.
            s.setSendStatus(1);
            s.setSendStatusSecondary(0);
            s.getDownloadStatus().setStatus(0);
            retLists.add(s);
            c.moveToNext();
        }
        c.close();

        return retLists;
    }

    /**
     * 帮助方法：插入一条新的聊天信息.
     *
     * @param _acountUID 聊天记录拥有者的帐号id
     * @param _gid 群组id
     * @param _chatMessage 聊天信息
     * @return 返回实际生成的消息的唯一id值，失败时返回-1
     */
    public long insertHistory(String _acountUID, String _gid, Message _chatMessage) {
        // Proceeds only for a non-null message whose text is null or a String. Anything else is
        // logged and yields -1 without touching the database.
        if (_chatMessage != null && (_chatMessage.getText() == null || _chatMessage.getText() instanceof String)) {
            return insertHistory(_acountUID, _gid, _chatMessage.getSenderId(), _chatMessage.getSenderDisplayName()
                    , _chatMessage.getDate(), String.valueOf(_chatMessage.getSendStatus())
                    , _chatMessage.getText(), String.valueOf(_chatMessage.getMsgType())
                    , _chatMessage.getFingerPrintOfProtocal(), _chatMessage.getMessageId(), _chatMessage.getExtra(),
                    _chatMessage.getSeqId());
        }
        Log.w(GroupChatHistoryTable.class.getSimpleName(),
                "未知的text类型：" + (_chatMessage == null ? null : _chatMessage.getText()));
        return -1;
    }

    /**
     * 内部实现方法：插入一条新的聊天信息.
     */
    private long insertHistory(String _acountUID, String _gid, String senderId, String senderDisplayName, long date
            , String state, String text, String msgType, String finger$print, String messageRead, String extra,String seqId) {

        // Appends the local user id unless a && suffix is already present. A value that was
        // already normalised is therefore never suffixed twice.
        if(!finger$print.contains("&&"))
        {
            finger$print = finger$print + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY_ACOUNT$UID, _acountUID);
        values.put(COLUMN_KEY_GID, _gid);
        values.put(COLUMN_KEY_UID, senderId);
        values.put(COLUMN_KEY_SENDER_DISPLAY_NAME, senderDisplayName);
        values.put(COLUMN_KEY_DATE, date);
        values.put(COLUMN_KEY_SEND$STATUS, state);
        values.put(COLUMN_KEY_TEXT, text);
        values.put(COLUMN_KEY_MSG$TYPE, msgType);
        values.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, finger$print);
        values.put(COLUMN_EXTRA$STRING1, extra);
        values.put(SEQID, seqId);
        // SQLiteDatabase.insert returns -1 on failure, which includes a second row with the same
        // suffixed fingerprint violating the UNIQUE column.
        return this.insert(TABLE_NAME, null, values);
    }

    /**
     * 帮助方法：删除指定群中早于指定天数的更老聊天记录
     *
     * @param _acountUID 聊天记录拥有者的帐号id
     * @param _gid 群组id
     * @return 被删除的行数
     */
    public long deleteOldHistory(String _acountUID, String _gid) {
        // Removes the complement of findHistory's filter: rows whose _update_time is at or before
        // the same -1000000 day cutoff.
        return this.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(_acountUID))
                + " and " + COLUMN_KEY_GID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(_gid))
                + " and " + COLUMN_KEY_UPDATE$TIME + "<=datetime('" + ToolKits.getDate()
                + "','-1000000 day')");
    }

    /**
     * 帮助方法：删除指定群的全部聊天记录
     *
     * @param _acountUID 聊天记录拥有者的帐号id
     * @param _gid 群组id
     * @return 被删除的行数
     */
    public long deleteHistory(String _acountUID, String _gid) {
        return this.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(_acountUID))
                + " and " + COLUMN_KEY_GID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(_gid))
               );
    }

    /**
     * 帮助方法：删除指定群中早于指定时间的聊天记录
     *
     * @param _acountUID 聊天记录拥有者的帐号id
     * @param _gid 群组id
     * @param _date 消息时间
     * @return 被删除的行数
     */
    public long deleteHistoryTime(String _acountUID, String _gid,String _date) {
        // The quoted value is compared under the date column's INTEGER affinity, so a numeric
        // string such as '1700000000000' compares as a number. Rows dated exactly at that value
        // are kept.
        return this.delete(TABLE_NAME, COLUMN_KEY_ACOUNT$UID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(_acountUID))
                + " and " + COLUMN_KEY_GID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(_gid))
                + " and " + COLUMN_KEY_DATE +  "<" + " " + DatabaseUtils.sqlEscapeString(String.valueOf(_date))
        );
    }

    /**
     * 只保留指定群中最新的若干条聊天记录，删除更早的记录.
     */
    public void deleteHistoryBigGroup(String _acountUID, String _gid){
        // The subquery skips the 30 newest rows (LIMIT 30,1) and returns the date of the 31st.
        // Only rows strictly older than that date are deleted. If the group has 30 rows or fewer,
        // the subquery is NULL, the comparison is never true and nothing is deleted.
        String sql = String.format("delete from " + TABLE_NAME + " where %s = ? and %s = ? and  date <  (select date from " + TABLE_NAME + " where %s = ? and %s = ? order by date desc limit 30,1)",
                COLUMN_KEY_ACOUNT$UID, COLUMN_KEY_GID, COLUMN_KEY_ACOUNT$UID, COLUMN_KEY_GID);
        // Bound arguments fill the four ? in order: account and group for the outer delete, then
        // the same pair for the subquery.
        db.getDb(true).execSQL(sql, new String[] {_acountUID,_gid,_acountUID,_gid} );
    }

    public void deleteHistorytoFinger(String finger){
        // Same suffixing as insert, so a bare protocol fingerprint matches the stored row.
        if(!finger.contains("&&")) {
            finger = finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        String sql = String.format("delete from " + TABLE_NAME + " where %s = ?", COLUMN_FINGER$PRINT$OF$PROTOCAL);
        db.getDb(true).execSQL(sql, new String[] {finger});
    }

    /**
     * Returns an open cursor holding only the fingerprint column, so it can only show whether the
     * row exists; the caller must close it.
     */
    public Cursor FindHistorytoFinger(String finger){
        if(!finger.contains("&&")) {
            finger = finger + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        String sql = String.format("select %s from "  + TABLE_NAME + " where %s = ?", COLUMN_FINGER$PRINT$OF$PROTOCAL, COLUMN_FINGER$PRINT$OF$PROTOCAL);
        return db.getDb(true).rawQuery(sql, new String[] {finger});
    }

    /**
     * 帮助方法：按指纹码更新一条聊天信息.
     *
     * @param _acountUID 聊天记录拥有者的帐号id
     * @param _gid 群组id
     * @return 被更新的行数
     */
    public long updatewithdrawHistory(String _acountUID, String _gid, String senderId, String senderDisplayName, long date
            , int state, String text, String msgType, String finger$print, String messageRead, String extra,String seqId) {

        // This must run before the WHERE clause is built, because rows are matched on the suffixed
        // stored form.
        if(!finger$print.contains("&&"))
        {
            finger$print = finger$print + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY_ACOUNT$UID, _acountUID);
        values.put(COLUMN_KEY_GID, _gid);
        values.put(COLUMN_KEY_UID, senderId);
        values.put(COLUMN_KEY_SENDER_DISPLAY_NAME, senderDisplayName);
        values.put(COLUMN_KEY_DATE, date);
        values.put(COLUMN_KEY_SEND$STATUS, state);
        values.put(COLUMN_KEY_TEXT, text);
        values.put(COLUMN_KEY_MSG$TYPE, msgType);
        values.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, finger$print);
        values.put(COLUMN_EXTRA$STRING1, extra);
        values.put(SEQID, seqId);
        // Rewrites every listed column of the row matching the fingerprint, including the
        // fingerprint itself; the result is 0 when no row matches.
        return this.update(TABLE_NAME, values, COLUMN_FINGER$PRINT$OF$PROTOCAL + "=" + DatabaseUtils.sqlEscapeString(finger$print));
    }

    /**
     * 帮助方法：按指纹码更新一条聊天信息的内容和消息类型.
     *
     * @param text 新的消息内容
     * @param msgType 新的消息类型
     * @param finger$print 消息指纹码
     * @return 被更新的行数
     */
    public long updatewithdraw(String _acountUID, String _gid, String senderId, String senderDisplayName, long date
            , int state, String text, String msgType, String finger$print, String messageRead, String extra,String seqId) {

        if(!finger$print.contains("&&"))
        {
            finger$print = finger$print + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        ContentValues values = new ContentValues();
        // Only text and msgType are written; the other parameters do not reach the database.
        values.put(COLUMN_KEY_TEXT, text);

        values.put(COLUMN_KEY_MSG$TYPE, msgType);

        return this.update(TABLE_NAME, values, COLUMN_FINGER$PRINT$OF$PROTOCAL + "=" + DatabaseUtils.sqlEscapeString(finger$print));
    }

    /**
     * Sets seqId on the row with the given fingerprint, normalised the same way as insert. The
     * result is 0 if no such row exists.
     */
    public long updateSeqId(String finger$print, String seqId) {

        if(!finger$print.contains("&&"))
        {
            finger$print = finger$print + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        ContentValues values = new ContentValues();
        values.put(SEQID, seqId);
        return this.update(TABLE_NAME, values, COLUMN_FINGER$PRINT$OF$PROTOCAL + "=" + DatabaseUtils.sqlEscapeString(finger$print));
    }

    /**
     * 查询当前聊天框的消息数量
     *
     * @param _acountUID 聊天记录拥有者的帐号id
     * @param _gid 群id
     */
    public int getCount(String _acountUID, String _gid){
        int count = 0;
        // count(*) always returns exactly one row, so moveToFirst and getInt(0) are valid even for
        // an empty group.
        String sql = String.format("select count(*) from "  + TABLE_NAME + " where %s = ? and %s = ?",COLUMN_KEY_ACOUNT$UID,COLUMN_KEY_GID);
        Cursor cursor = db.getDb(true).rawQuery(sql, new String[] {_acountUID, _gid} );
        cursor.moveToFirst();//ensure move to the first
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * 获取指定群按seqId倒序排列的最新30条聊天记录
     *
     * @param _acountUID 聊天记录拥有者的帐号id
     * @param _gid 群id
     * @param startIndex 未使用
     * @param endIndex 未使用
     */
    public ArrayList<Message> getAllItems(String _acountUID, String _gid, int startIndex, int endIndex) {
        ArrayList<Message> retLists = new ArrayList<Message>();
        // Casting seqId matters: as TEXT, '9' sorts above '10' in descending order, but as INTEGER
        // 10 comes first. Only the 30 rows with the highest seqId are returned.
        String sql = "SELECT *, CAST(seqId AS INTEGER) AS seqIdInt\n" +
                "        FROM " + TABLE_NAME + "\n" +
                "        WHERE " + COLUMN_KEY_ACOUNT$UID + " = ? AND " + COLUMN_KEY_GID + " = ?\n" +
                "        ORDER BY seqIdInt DESC LIMIT 30";
        Cursor c = db.getDb(true).rawQuery(sql, new String[] {_acountUID, _gid} );

        c.moveToFirst();
        while(!c.isAfterLast()){
            Message s = new Message();
            s.setSenderId(c.getString(3));
            s.setSenderDisplayName(c.getString(4));
            s.setDate(c.getLong(5));
            s.setText(c.getString(9));
            int state = CommonUtils.getIntValue(c.getString(8), 2);
            // A stored state of 0 is reported as send status 2; any other value is applied as
            // parsed.
            if(state == 0){
                s.setSendStatus(2);
            }
            else{
                int state1 = CommonUtils.getIntValue(c.getString(8), 2);
                s.setSendStatus(state1);
            }
            if(((c.getString(7))).contains("&&"))
            {
                s.setFingerPrintOfProtocal(c.getString(7).split("&&")[0]);
            }
            else
            {
                s.setFingerPrintOfProtocal(c.getString(7));
            }
            s.setSeqId(c.getString(12));
            // Column 10 is extra_string1. It is parsed as JSON only when it mentions msgId or
            // msgid, and msgId wins if both keys are present. Otherwise extra becomes an empty
            // string and the message id becomes "0".
            String msgid = c.getString(10);
            if (msgid != null && msgid.length() > 0 && ((msgid.contains("msgId") || msgid.contains("msgid")))) {
                JSONObject json = JSONObject.parseObject(msgid);
                if(json.get("msgId") != null) {
                    s.setMessageId(json.get("msgId").toString());
                }
                else if(json.get("msgid") != null){
                    s.setMessageId(json.get("msgid").toString());
                }
                s.setExtra(msgid);
            }
            else
            {
                s.setExtra("");
                 s.setMessageId("0");
            }
            s.setMsgType(CommonUtils.getIntValue(c.getString(6), -1));
            s.setSendStatusSecondary(0);
            s.getDownloadStatus().setStatus(0);
            // Rows with a null text are skipped, so the list can hold fewer than 30 entries.
            if (s.getText() != null)
                retLists.add(s);
            c.moveToNext();
        }
        c.close();
        return retLists;
    }

    /**
     * 按seqId范围查询指定群的聊天记录，按seqId升序排列.
     *
     * @param seqFrom seqId上界（含）
     * @param seqTo seqId下界（含）
     */
    public ArrayList<Message> queryBySeqId(String _acountUID, String _gid,int seqFrom,int seqTo) {
        ArrayList<Message> retLists = new ArrayList<Message>();
        String sql = "SELECT *, CAST(seqId AS INTEGER) AS seqIdInt\n" +
                "FROM " + TABLE_NAME + "\n" +
                "WHERE " + COLUMN_KEY_ACOUNT$UID + " = ? AND " + COLUMN_KEY_GID + " = ?\n" +
                "    AND CAST(seqId AS INTEGER) >= CAST(? AS INTEGER)\n" +
                "    AND CAST(seqId AS INTEGER) <= CAST(? AS INTEGER)\n" +
                "ORDER BY seqIdInt ASC";
        // seqTo is bound to the lower bound and seqFrom to the upper bound, both inclusive. For
        // example, seqFrom 50 and seqTo 41 return seqIds 41 through 50 in ascending order.
        Cursor c = db.getDb(true).rawQuery(sql, new String[] {_acountUID, _gid,String.valueOf(seqTo), String.valueOf(seqFrom)} );

        c.moveToFirst();
        while(!c.isAfterLast()){
            Message s = new Message();
            s.setSenderId(c.getString(3));
            s.setSenderDisplayName(c.getString(4));
            s.setDate(c.getLong(5));
            s.setText(c.getString(9));
            int state = CommonUtils.getIntValue(c.getString(8), 2);
            // Same row mapping as getAllItems: state 0 becomes send status 2, the fingerprint
            // suffix is stripped, and the JSON extra supplies the message id.
            if(state == 0){
                s.setSendStatus(2);
            }
            else{
                int state1 = CommonUtils.getIntValue(c.getString(8), 2);
                s.setSendStatus(state1);
            }
            if(((c.getString(7))).contains("&&"))
            {
                s.setFingerPrintOfProtocal(c.getString(7).split("&&")[0]);
            }
            else
            {
                s.setFingerPrintOfProtocal(c.getString(7));
            }
            s.setSeqId(c.getString(12));
            String msgid = c.getString(10);
            if (msgid != null && msgid.length() > 0 && ((msgid.contains("msgId") || msgid.contains("msgid")))) {
                JSONObject json = JSONObject.parseObject(msgid);
                if(json.get("msgId") != null) {
                    s.setMessageId(json.get("msgId").toString());
                }
                else if(json.get("msgid") != null){
                    s.setMessageId(json.get("msgid").toString());
                }
                s.setExtra(msgid);
            }
            else
            {
                s.setExtra("");
                s.setMessageId("0");
            }
            s.setMsgType(CommonUtils.getIntValue(c.getString(6), -1));
            s.setSendStatusSecondary(0);
            s.getDownloadStatus().setStatus(0);
            // As in getAllItems, rows with a null text are left out of the result.
            if (s.getText() != null)
                retLists.add(s);
            c.moveToNext();
        }
        c.close();
        return retLists;
    }

    /**
     * 获取数据库表名.
     *
     * @return 数据库表名
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
