/*
 * Stores chat messages per account in the SQLite table chat_msg and turns rows back into Message
 * objects. Inserts and updates write ContentValues through the inherited insert/update helpers,
 * while readers either use the inherited query helper with a fixed projection or run raw SQL with
 * bound arguments, then copy columns by position into Message and skip rows whose text is null.
 * Most methods keyed by a fingerprint first append "&&" plus the local user id, so lookups match
 * the suffixed form stored under the UNIQUE fingerprint column. The seqId, text-search and
 * date-search readers strip that suffix before returning messages. One shared instance, created by
 * the first getInstance call, serves every caller.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selsatec.epc.common.util.CommonUtils;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_root.meta.Message;
import com.renvovan.rainbowchat.utils.ToolKits;

import java.util.ArrayList;

/**
 * A {@link TableRoot} implementation that reads and writes chat message rows
 * of the "chat_msg" table.
 */
public class ChatHistoryTable
        extends TableRoot
{
    private final static String COLUMN_KEY_ID = "_id";

    /**
     * Account the row belongs to; queries, updates and deletes that take an accountUid filter on
     * this column.
     */
    private final static String COLUMN_KEY_ACOUNT$UID = "_acount_uid";
    public final static String COLUMN_KEY_UPDATE$TIME = "_update_time";
    /**
     * Second key next to the account uid; the per-conversation readers, counts and deletes filter
     * on both columns together.
     */
    public final static String COLUMN_KEY_UID = "_uid";

    public final static String COLUMN_KEY_SENDER_ID = "senderId";
    public final static String COLUMN_KEY_SENDER_DISPLAY_NAME = "senderDisplayName";
    public final static String COLUMN_KEY_DATE = "date";
    public final static String COLUMN_KEY_SEND$STATUS = "state";
    public final static String COLUMN_KEY_TEXT = "text";
    public final static String COLUMN_KEY_MSG$TYPE = "msgType";
    /**
     * Holds the fingerprint with its "&&" suffix, and the column is UNIQUE. Appending the local
     * user id lets the same protocol fingerprint be stored once per local user, e.g. "abc" is
     * stored as "abc&&42" when that id is 42.
     */
    public final static String COLUMN_FINGER$PRINT$OF$PROTOCAL= "finger_print_of_protocal";
    public final static String COLUMN_EXTRA$STRING1 = "extra_string1";
    /**
     * Inserts write an empty string, which readers report as unread; any non-empty value, such as
     * the "1" written by updateHistory, is reported as read.
     */
    public final static String COLUMN_KEY_MSG$STATUS = "messageRead";
    /**
     * Stored as TEXT, so the seqId readers cast it to INTEGER before comparing or ordering.
     */
    public final static String SEQID = "seqId";

    public final static String TABLE_NAME = "chat_msg";
    /**
     * The column order here fixes the positions the select-* readers use: 3 senderId, 4 display
     * name, 5 date, 6 msgType, 7 fingerprint, 8 state, 9 text, 10 messageRead, 11 extra, 13 seqId.
     * The update time defaults to local time at insert, and no write in this class sets it
     * afterwards.
     */
    public final static String DB_CREATE = "" +
            "CREATE TABLE " + TABLE_NAME + " ( " +
            COLUMN_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_KEY_ACOUNT$UID + " TEXT " + " ," +
            COLUMN_KEY_UID + " TEXT " + " ," +
            COLUMN_KEY_SENDER_ID + " TEXT," +
            COLUMN_KEY_SENDER_DISPLAY_NAME + " TEXT," +
            COLUMN_KEY_DATE + " INTEGER," +
            COLUMN_KEY_MSG$TYPE + " TEXT," +
            COLUMN_FINGER$PRINT$OF$PROTOCAL + " TEXT UNIQUE," +
            COLUMN_KEY_SEND$STATUS + " TEXT," +
            COLUMN_KEY_TEXT + " TEXT," +
            COLUMN_KEY_MSG$STATUS + " TEXT," +
            COLUMN_EXTRA$STRING1 + " TEXT," +
            COLUMN_KEY_UPDATE$TIME + " TIMESTAMP default (datetime('now', 'localtime'))"+ "," +
            SEQID + " TEXT)";



    /** 单例对象 */
    private static ChatHistoryTable instance = null;

    /** 构造方法 */
    private ChatHistoryTable(Context context)
    {
        super(context);
    }

    /**
     * 获得 {@link ChatHistoryTable} 的单例对象。
     */
    public static ChatHistoryTable getInstance(Context context)
    {
        // Only the context passed on the first call is kept; later calls return the same instance
        // and ignore their argument.
        if (instance == null) {
            instance = new ChatHistoryTable(context);
        }
        return instance;
    }

    /** Quotes a value as an escaped SQL string literal (null becomes 'null'). */
    private static String sqlLiteral(String value)
    {
        // sqlEscapeString wraps the value in single quotes and doubles any embedded quote, e.g.
        // O'Neil becomes 'O''Neil', so the result can be concatenated into the WHERE strings
        // below.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Cursor columns follow this projection, 0 senderId through 7 messageRead, and findHistory
     * reads them by those positions. The extra clause is joined with " and " after the account
     * filter, so a clause that carries its own ORDER BY must come last in the string.
     */
    private Cursor queryHistoryImpl (String accountUid, String where)
    {
        return query(new String[]{
                COLUMN_KEY_SENDER_ID
                , COLUMN_KEY_SENDER_DISPLAY_NAME
                , COLUMN_KEY_DATE
                , COLUMN_KEY_TEXT
                , COLUMN_KEY_SEND$STATUS
                , COLUMN_FINGER$PRINT$OF$PROTOCAL
                , COLUMN_KEY_MSG$TYPE
                , COLUMN_KEY_MSG$STATUS
        },
                COLUMN_KEY_ACOUNT$UID+"="+sqlLiteral(accountUid) +
                ((where == null)?"":" and "+where)
        );
    }

    /**
     * Returns the conversation newest first, ordered by the message date. It uses the same
     * update-time boundary as deleteOldHistory but with the opposite comparison, so a row it
     * returns is one deleteOldHistory would keep.
     */
    public ArrayList<Message> findHistory(String accountUid, String uid)
    {
        ArrayList<Message> chatHistoryList = new ArrayList<Message>();

        Cursor cursor = queryHistoryImpl(accountUid, COLUMN_KEY_UID + "="+sqlLiteral(uid)+" and "
                + COLUMN_KEY_UPDATE$TIME + ">datetime('" + ToolKits.getDate() + "','-1000000 day') "
                +  " order by "+COLUMN_KEY_DATE+" desc");
        // On an empty result the cursor is already after the last row, so the loop never runs and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Message m = new Message();

            m.setSenderId(cursor.getString(0));
            m.setSenderDisplayName(cursor.getString(1));
            m.setDate(cursor.getLong(2));
            m.setText(cursor.getString(3));
            // Unlike the seqId and search readers, this reader hands back the fingerprint as
            // stored, still carrying its "&&" suffix.
            m.setFingerPrintOfProtocal(cursor.getString(5));
            m.setMsgType(CommonUtils.getIntValue(cursor.getString(6), -1));
            m.setMessageRead(!TextUtils.isEmpty(cursor.getString(7)));
            // The stored state (projection index 4) is never read here; every message from this
            // reader reports send status 1.
            m.setSendStatus(1);
            m.setSendStatusSecondary(0);
            m.getDownloadStatus().setStatus(0);

            if(m.getText() != null) {
                chatHistoryList.add(m);
            }

            cursor.moveToNext();
        }

        cursor.close();

        return chatHistoryList;
    }

    /**
     * Returns -1 for a null message without touching the table; otherwise it passes the message's
     * fields to the private overload and returns that result.
     */
    public long updateHistory(String accountUid, String uid, Message m)
    {
        if(m != null)
        {
            return updateHistory(accountUid, uid, m.getSenderId()
                    , m.getSenderDisplayName()
                    , m.getDate()
                    , String.valueOf(m.getSendStatus())
                    , m.getText()
                    , String.valueOf(m.getMsgType())
                    , m.getFingerPrintOfProtocal()
                    );
        }
        return -1;
    }

    /**
     * Rewrites the identity, text and type columns of the row matching this account and
     * fingerprint, and sets messageRead. State, extra and seqId are not in the ContentValues, so
     * they keep their stored values.
     */
    private long updateHistory(String accountUid, String uid
                                , String senderId, String senderDisplayName, long date, String statusIfLocal, String text, String msgType
                                , String fingerPrintOfProtocal)
    {
        if (!fingerPrintOfProtocal.contains("&&")) {
            fingerPrintOfProtocal =  fingerPrintOfProtocal + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_KEY_ACOUNT$UID, accountUid);
        cv.put(COLUMN_KEY_UID, uid);
        cv.put(COLUMN_KEY_SENDER_ID, senderId);
        cv.put(COLUMN_KEY_SENDER_DISPLAY_NAME, senderDisplayName);
        cv.put(COLUMN_KEY_DATE, date);
        cv.put(COLUMN_KEY_TEXT, text);
        cv.put(COLUMN_KEY_MSG$TYPE, msgType);
        cv.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, fingerPrintOfProtocal);
        cv.put(COLUMN_KEY_MSG$STATUS, "1");

        // The fingerprint is matched in its stored form, with the "&&" suffix that insertHistory
        // adds. Writing "1" to messageRead marks the row read, because readers treat any
        // non-empty value as read.
        return super.update(TABLE_NAME, cv
                , COLUMN_KEY_ACOUNT$UID+"="+sqlLiteral(accountUid) + " and "
                + COLUMN_FINGER$PRINT$OF$PROTOCAL+"="+sqlLiteral(fingerPrintOfProtocal));
    }

    /**
     * A null extra is replaced with an empty string before the insert, so the extra column gets ""
     * rather than NULL for such messages.
     */
    public long insertHistory(String accountUid, String uid, Message m)
    {
        if (m != null && (m.getText() == null || m.getText() instanceof String)) {
            if (m.getExtra() == null) {
                m.setExtra("");
            }
            return insertHistory(accountUid, uid, m.getSenderId()
                    , m.getSenderDisplayName()
                    , m.getDate()
                    , String.valueOf(m.getSendStatus())
                    , m.getText()
                    , String.valueOf(m.getMsgType())
                    , m.getFingerPrintOfProtocal()
                    , m.getExtra()
                    , m.getSeqId()
            );
        }
        Log.w(ChatHistoryTable.class.getSimpleName(), "未知的text类型："+m.getText());
        return -1;
    }

    private long insertHistory(String accountUid, String uid
                                , String senderId, String senderDisplayName
                                , long date, String statusIfLocal
                                , String text, String msgType
                                , String fingerPrintOfProtocal, String extra,String SeqId)
    {
        // Appending the local user id here produces the same stored key that later fingerprint
        // lookups rebuild; a fingerprint that already contains "&&" is stored unchanged.
        if (!fingerPrintOfProtocal.contains("&&")) {
            fingerPrintOfProtocal =  fingerPrintOfProtocal + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_KEY_ACOUNT$UID, accountUid);
        cv.put(COLUMN_KEY_UID, uid);
        cv.put(COLUMN_KEY_SENDER_ID, senderId);
        cv.put(COLUMN_KEY_SENDER_DISPLAY_NAME, senderDisplayName);
        cv.put(COLUMN_KEY_DATE, date);
        cv.put(COLUMN_KEY_SEND$STATUS, statusIfLocal);
        cv.put(COLUMN_KEY_TEXT, text);
        cv.put(COLUMN_KEY_MSG$TYPE, msgType);
        // New rows start unread: readers turn this empty value into messageRead false.
        cv.put(COLUMN_KEY_MSG$STATUS, "");
        cv.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, fingerPrintOfProtocal);
        cv.put(COLUMN_EXTRA$STRING1, extra);
        cv.put(SEQID,SeqId);
        // Because the fingerprint column is UNIQUE, a second insert with the same suffixed
        // fingerprint conflicts with the existing row rather than adding a duplicate.
        return super.insert(TABLE_NAME, null, cv);
    }

    /**
     * Removes this conversation's rows whose update time is at or before the database datetime of
     * ToolKits.getDate() shifted by the fixed day offset.
     */
    public long deleteOldHistory(String accountUid, String uid)
    {
        return super.delete(TABLE_NAME
                , COLUMN_KEY_ACOUNT$UID + "="+sqlLiteral(accountUid)+" and "
                + COLUMN_KEY_UID + "="+sqlLiteral(uid)+" and "
                + COLUMN_KEY_UPDATE$TIME+"<=datetime('"+ToolKits.getDate()+"','-1000000 day')");
    }

    /**
     * Removes every row of the conversation for this account, whatever its age.
     */
    public long deleteHistory(String accountUid, String uid)
    {
        return super.delete(TABLE_NAME
                , COLUMN_KEY_ACOUNT$UID + "="+sqlLiteral(accountUid)+" and "
                + COLUMN_KEY_UID + "="+sqlLiteral(uid));
    }


    public void deleteHistorytoFinger(String fingerPrintOfProtocal)
    {
        if (!fingerPrintOfProtocal.contains("&&")) {
            fingerPrintOfProtocal =  fingerPrintOfProtocal + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }

        // The fingerprint is bound as a parameter instead of being concatenated, so quotes in it
        // need no escaping; the delete is not limited to one account.
        String sql = String.format("delete from %s where %s = ?"
                                    , TABLE_NAME
                                    , COLUMN_FINGER$PRINT$OF$PROTOCAL
                                    );
        db.getDb(true).execSQL(sql
                , new String[]{
                        fingerPrintOfProtocal
                });
    }
    /**
     * Returns an open cursor holding only the fingerprint column of matching rows; the caller owns
     * it and must close it. Checking getCount or moveToFirst tells whether the message is stored.
     */
    public Cursor FindHistorytoFinger(String fingerPrintOfProtocal)
    {
        if (!fingerPrintOfProtocal.contains("&&")) {
            fingerPrintOfProtocal =  fingerPrintOfProtocal + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        String sql = String.format("select %s from %s where %s = ?"

                , COLUMN_FINGER$PRINT$OF$PROTOCAL
                , TABLE_NAME
                , COLUMN_FINGER$PRINT$OF$PROTOCAL
        );
        Cursor cursor = db.getDb(true).rawQuery(sql
                , new String[]{
                        fingerPrintOfProtocal
                });
        return cursor;
    }
    /**
     * Matches the argument exactly as given, with no suffix step, so a caller must pass the
     * stored, suffixed fingerprint. It returns null when no row matches or when the row's text is
     * null.
     */
    public Message FindHistorytoFingerContent(String fingerPrintOfProtocal)
    {
        String sql = String.format("select * from %s where %s = ?"
                , TABLE_NAME
                , COLUMN_FINGER$PRINT$OF$PROTOCAL
        );
        Cursor cursor = db.getDb(true).rawQuery(sql
                , new String[]{fingerPrintOfProtocal});
        // The cursor is closed on both exits, the early return for no match and after the copy
        // below.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Message m = new Message();
        // These positions come from the column order in DB_CREATE, because the query selects *.
        m.setSenderId(cursor.getString(3));
        m.setSenderDisplayName(cursor.getString(4));
        m.setDate(cursor.getLong(5));
        m.setText(cursor.getString(9));
        // When CommonUtils.getIntValue yields 0 for the stored state, the message reports 2
        // instead; any other result, including the fallback 2, is used as is.
        if(CommonUtils.getIntValue(cursor.getString(8), 2)==0){
            m.setSendStatus(2);
        }else {
            m.setSendStatus(CommonUtils.getIntValue(cursor.getString(8), 2));
        }

        // The fingerprint keeps its "&&" suffix here, while the list readers strip it.
        m.setFingerPrintOfProtocal(cursor.getString(7));

        m.setExtra(cursor.getString(11));
        m.setMsgType(CommonUtils.getIntValue(cursor.getString(6), -1));

        m.setMessageRead(!TextUtils.isEmpty(cursor.getString(10)));

        m.setSendStatusSecondary(0);

        m.getDownloadStatus().setStatus(0);

        cursor.close();

        if(m.getText() != null) {
            return m;
        }
        return null;
    }

    /**
     * Overwrites every data column of the row with this fingerprint, except messageRead and the
     * update time. The match is on the fingerprint alone, not the account, and the method returns
     * the inherited update result.
     */
    public long updatewithdrawHistory(String accountUid, String uid
            , String senderId, String senderDisplayName, long date, int statusIfLocal, String text, String msgType
            , String fingerPrintOfProtocal, String extra,String SeqId)
    {
        if (!fingerPrintOfProtocal.contains("&&")) {
            fingerPrintOfProtocal =  fingerPrintOfProtocal + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }

        ContentValues cv = new ContentValues();

        cv.put(COLUMN_KEY_ACOUNT$UID, accountUid);
        cv.put(COLUMN_KEY_UID, uid);
        cv.put(COLUMN_KEY_SENDER_ID, senderId);
        cv.put(COLUMN_KEY_SENDER_DISPLAY_NAME, senderDisplayName);
        cv.put(COLUMN_KEY_DATE, date);
        cv.put(COLUMN_KEY_SEND$STATUS, statusIfLocal);
        cv.put(COLUMN_KEY_TEXT, text);
        cv.put(COLUMN_KEY_MSG$TYPE, msgType);
        cv.put(COLUMN_FINGER$PRINT$OF$PROTOCAL, fingerPrintOfProtocal);
        cv.put(COLUMN_EXTRA$STRING1, extra);
        cv.put(SEQID, SeqId);

        return super.update(TABLE_NAME, cv
                ,  COLUMN_FINGER$PRINT$OF$PROTOCAL+"="+ sqlLiteral(fingerPrintOfProtocal));
    }


    /**
     * Changes only the text and type of the row with this fingerprint and leaves every other
     * column as stored.
     */
    public long updatewithdraw(String accountUid, String uid
            , String senderId, String senderDisplayName, long date, int statusIfLocal, String text, String msgType
            , String fingerPrintOfProtocal, String extra,String SeqId)
    {
        if (!fingerPrintOfProtocal.contains("&&")) {
            fingerPrintOfProtocal =  fingerPrintOfProtocal + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_KEY_TEXT, text);
        cv.put(COLUMN_KEY_MSG$TYPE, msgType);
        return super.update(TABLE_NAME, cv
                , COLUMN_FINGER$PRINT$OF$PROTOCAL+"="+sqlLiteral(fingerPrintOfProtocal));
    }

    /**
     * Sets only the seqId of the row with this fingerprint, after the same suffix step the writes
     * use.
     */
    public long updateSeqId(String finferPrint, String seqId) {
        if (!finferPrint.contains("&&")) {
            finferPrint =  finferPrint + "&&" + MyApplication.getInstances().getIMClientManager().getLocalUserInfo().getId();
        }
        ContentValues cv = new ContentValues();
        cv.put(SEQID,seqId);
        return super.update(TABLE_NAME, cv
                , COLUMN_FINGER$PRINT$OF$PROTOCAL+"="+sqlLiteral(finferPrint));
    }
    // 获取聊天记录的总条数
    public int getCount(String accountUid, String uid) {
        // Both keys are bound as parameters. COUNT(*) always yields exactly one row, even for no
        // matches, so moveToFirst and getInt(0) are safe to call without a check.
        String sql = String.format("select count(*) from %s where %s = ? and %s = ?",
                ChatHistoryTable.TABLE_NAME,ChatHistoryTable.COLUMN_KEY_ACOUNT$UID,
                ChatHistoryTable.COLUMN_KEY_UID);
        Cursor cursor = db.getDb(true).rawQuery(sql,
                new String[]{ accountUid,uid});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Returns at most 30 messages of the conversation, those with the highest numeric seqId, in
     * descending order.
     */
    public ArrayList<Message> getAllItems(String accountUid, String uid, int pageNumber, int pageSize) {
        // Casting matters for the order: as text "9" sorts above "10", but as integers 10 sorts
        // above 9. Rows whose seqId is not a number cast to 0, and NULL stays NULL, which sorts
        // last in descending order.
        String sql = String.format(""
                        +"SELECT *, CAST(%s AS INTEGER) AS seqIdInt\n"
                        +"        FROM %s\n"
                        +"        WHERE %s = ? AND %s = ?\n"
                        +"        ORDER BY seqIdInt DESC LIMIT 30",
                SEQID,
                ChatHistoryTable.TABLE_NAME,ChatHistoryTable.COLUMN_KEY_ACOUNT$UID,
                ChatHistoryTable.COLUMN_KEY_UID);
        Cursor cursor = db.getDb(true).rawQuery(sql,
                new String[]{accountUid,uid});

        ArrayList<Message> chatHistoryList = new ArrayList<Message>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Message m = new Message();

            m.setSenderId(cursor.getString(3));
            m.setSenderDisplayName(cursor.getString(4));
            m.setDate(cursor.getLong(5));
            m.setText(cursor.getString(9));

            if(CommonUtils.getIntValue(cursor.getString(8), 2)==0){
                m.setSendStatus(2);
            }else {
                m.setSendStatus(CommonUtils.getIntValue(cursor.getString(8), 2));
            }

            // Strips the local-user suffix, e.g. "abc&&42" becomes "abc", so callers see the
            // protocol fingerprint without the local-user suffix.
            if (cursor.getString(7).contains("&&")) {
                m.setFingerPrintOfProtocal(cursor.getString(7).split("&&")[0]);
            }else {
                m.setFingerPrintOfProtocal(cursor.getString(7));
            }

            // Reads the seqId text column (index 13), not the computed seqIdInt column, which sits
            // at index 14 after the table's own columns.
            m.setSeqId(cursor.getString(13));

            m.setMsgType(CommonUtils.getIntValue(cursor.getString(6), -1));

            m.setMessageRead(!TextUtils.isEmpty(cursor.getString(10)));
            m.setSendStatusSecondary(0);

            m.getDownloadStatus().setStatus(0);

            // The extra column may hold JSON carrying the message id under "msgId" or "msgid";
            // "msgId" wins when both are present.
            String content = cursor.getString(11);
            // The substring check keeps extras that never mention either key from being parsed;
            // those get an empty extra and message id "0".
            if(content != null && content.length() > 0 && (content.contains("msgId") || content.contains("msgid"))){
                JSONObject json = JSONObject.parseObject(content);
                if (json.get("msgId") != null){
                    m.setMessageId(json.get("msgId").toString());
                }else if (json.get("msgid") != null){
                    m.setMessageId(json.get("msgid").toString());
                }
                m.setExtra(content);
            }else{
                m.setExtra("");
                m.setMessageId("0");
            }
            if(m.getText() != null) {
                chatHistoryList.add(m);
            }

            cursor.moveToNext();
        }
        cursor.close();

        return chatHistoryList;
    }

    /**
     * Returns the conversation's messages whose numeric seqId lies between rec and seqId, both
     * ends included, in ascending order.
     */
    public ArrayList<Message> queryBySeqId(String accountUid, String uid,int seqId,int rec) {
        String sql = String.format(""
                        +"SELECT *, CAST(%s AS INTEGER) AS seqIdInt\n"
                        +"FROM %s\n"
                        +"WHERE %s = ? AND %s = ?\n"
                        +"    AND CAST(%s AS INTEGER) >= CAST(? AS INTEGER)\n"
                        +"    AND CAST(%s AS INTEGER) <= CAST(? AS INTEGER)\n"
                        +"ORDER BY seqIdInt ASC",
                SEQID,
                ChatHistoryTable.TABLE_NAME,ChatHistoryTable.COLUMN_KEY_ACOUNT$UID,
                ChatHistoryTable.COLUMN_KEY_UID,SEQID,SEQID);
        Cursor cursor = db.getDb(true).rawQuery(sql,
                new String[]{accountUid,uid,String.valueOf(rec),String.valueOf(seqId)});
        ArrayList<Message> chatHistoryList = new ArrayList<Message>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Message m = new Message();
            m.setSenderId(cursor.getString(3));
            m.setSenderDisplayName(cursor.getString(4));
            m.setDate(cursor.getLong(5));
            m.setText(cursor.getString(9));
            if(CommonUtils.getIntValue(cursor.getString(8), 2)==0){
                m.setSendStatus(2);
            }else {
                m.setSendStatus(CommonUtils.getIntValue(cursor.getString(8), 2));
            }
            if (cursor.getString(7).contains("&&")) {
                m.setFingerPrintOfProtocal(cursor.getString(7).split("&&")[0]);
            }else {
                m.setFingerPrintOfProtocal(cursor.getString(7));
            }
            m.setSeqId(cursor.getString(13));
            m.setMsgType(CommonUtils.getIntValue(cursor.getString(6), -1));
            m.setMessageRead(!TextUtils.isEmpty(cursor.getString(10)));
            m.setSendStatusSecondary(0);
            m.getDownloadStatus().setStatus(0);
            String content = cursor.getString(11);
            if(content != null && content.length() > 0 && (content.contains("msgId") || content.contains("msgid"))){
                JSONObject json = JSONObject.parseObject(content);
                if (json.get("msgId") != null){
                    m.setMessageId(json.get("msgId").toString());
                }else if (json.get("msgid") != null){
                    m.setMessageId(json.get("msgid").toString());
                }
                m.setExtra(content);
            }else{
                m.setExtra("");
                m.setMessageId("0");
            }

            if(m.getText() != null) {
                chatHistoryList.add(m);
            }
            cursor.moveToNext();
        }

        cursor.close();
        return chatHistoryList;
    }

    // 模糊查询
    public ArrayList<Message> getSearchChat(String accountUid, String uid, String searchParam)
    {
        // Both keys and the search pattern are bound parameters; only the text column is matched.
        String sql = String.format(""
                        +"SELECT * FROM %s WHERE %s = ? AND %s = ? AND " + COLUMN_KEY_TEXT + " like ?",
                ChatHistoryTable.TABLE_NAME,ChatHistoryTable.COLUMN_KEY_ACOUNT$UID,
                ChatHistoryTable.COLUMN_KEY_UID );
        // Wrapping in percent signs makes LIKE match the term anywhere in the text. SQLite's LIKE
        // ignores ASCII case, and any % or _ inside the term also acts as a wildcard.
        searchParam = "%"+searchParam+"%";
        Cursor cursor = db.getDb(true).rawQuery(sql,
                new String[]{accountUid,uid,searchParam});
        ArrayList<Message> chatHistoryList = new ArrayList<Message>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Message m = new Message();

            m.setSenderId(cursor.getString(3));
            m.setSenderDisplayName(cursor.getString(4));
            m.setDate(cursor.getLong(5));
            m.setText(cursor.getString(9));

            if(CommonUtils.getIntValue(cursor.getString(8), 2)==0){
                m.setSendStatus(2);
            }else {
                m.setSendStatus(CommonUtils.getIntValue(cursor.getString(8), 2));
            }
            if (cursor.getString(7).contains("&&")) {
                m.setFingerPrintOfProtocal(cursor.getString(7).split("&&")[0]);
            }else {
                m.setFingerPrintOfProtocal(cursor.getString(7));
            }
            m.setSeqId(cursor.getString(13));
            m.setMsgType(CommonUtils.getIntValue(cursor.getString(6), -1));

            m.setMessageRead(!TextUtils.isEmpty(cursor.getString(10)));

            m.setSendStatusSecondary(0);

            m.getDownloadStatus().setStatus(0);

            String content = cursor.getString(11);
            // Only the "msgId" key is checked here, so an extra holding only "msgid" gets an empty
            // extra and message id "0", unlike in the seqId readers.
            if(content != null && content.length() > 0 && (content.contains("msgId"))){
                JSONObject json = JSONObject.parseObject(content);
                if (json.get("msgId") != null){
                    m.setMessageId(json.get("msgId").toString());
                }
                m.setExtra(content);
            }else{
                m.setExtra("");
                m.setMessageId("0");
            }
            if(m.getText() != null) {
                chatHistoryList.add(m);
            }

            cursor.moveToNext();
        }
        cursor.close();
        return chatHistoryList;
    }

    // 日期查询
    public ArrayList<Message> getSearchChat(String accountUid, String uid, Long first,Long end)
    {
        // Both ends of the date range are inclusive and compared against the stored date column;
        // results come back with no ORDER BY.
        String sql = String.format(""
                        +"SELECT * FROM %s WHERE %s = ? AND %s = ? AND " + COLUMN_KEY_DATE + ">= ? AND " + COLUMN_KEY_DATE + " <= ?",
                ChatHistoryTable.TABLE_NAME,ChatHistoryTable.COLUMN_KEY_ACOUNT$UID,
                ChatHistoryTable.COLUMN_KEY_UID );
        Cursor cursor = db.getDb(true).rawQuery(sql,
                new String[]{accountUid,uid, String.valueOf(first),String.valueOf(end)});
        ArrayList<Message> chatHistoryList = new ArrayList<Message>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Message m = new Message();

            m.setSenderId(cursor.getString(3));
            m.setSenderDisplayName(cursor.getString(4));
            m.setDate(cursor.getLong(5));
            m.setText(cursor.getString(9));

            if(CommonUtils.getIntValue(cursor.getString(8), 2)==0){
                m.setSendStatus(2);
            }else {
                m.setSendStatus(CommonUtils.getIntValue(cursor.getString(8), 2));
            }
            if (cursor.getString(7).contains("&&")) {
                m.setFingerPrintOfProtocal(cursor.getString(7).split("&&")[0]);
            }else {
                m.setFingerPrintOfProtocal(cursor.getString(7));
            }
            m.setSeqId(cursor.getString(13));
            m.setMsgType(CommonUtils.getIntValue(cursor.getString(6), -1));

            m.setMessageRead(!TextUtils.isEmpty(cursor.getString(10)));

            m.setSendStatusSecondary(0);

            m.getDownloadStatus().setStatus(0);

            String content = cursor.getString(11);
            if(content != null && content.length() > 0 && (content.contains("msgId"))){
                JSONObject json = JSONObject.parseObject(content);
                if (json.get("msgId") != null){
                    m.setMessageId(json.get("msgId").toString());
                }
                m.setExtra(content);
            }else{
                m.setExtra("");
                m.setMessageId("0");
            }
            if(m.getText() != null) {
                chatHistoryList.add(m);
            }

            cursor.moveToNext();
        }
        cursor.close();
        return chatHistoryList;
    }


    /**
     * Returns the same name the SQL strings in this class use, so inherited helpers and raw
     * queries address one table.
     */
    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }
}
