/*
 * Holds one process-wide SQLiteOpenHelper behind a reference count. Each open() increments the
 * count and returns the shared instance, and each close() decrements it. When the count reaches
 * zero, the helper is closed and the instance cleared, so the next open() builds a fresh one.
 * Schema creation runs on a new database file. Any version change drops all three tables and
 * recreates them empty.
 */
package com.renvovan.rainbowchat.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 类说明：数据库管理类
 */
public class MyDataBase {
    private static final String DB_NAME = "rainbowchat_pro.db";
    /**
     * Changing this value makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * discards every stored row.
     */
    private static final int DB_VERSION = 11;

    public static final String TAG = "MyDataBase";

    private static MyDataBase sInstance;
    private DatabaseHelper mOpenHelper = null;

    /**
     * Number of open() calls not yet matched by close(); it is guarded by the class lock in both
     * methods.
     */
    private static int current = 0;

    /**
     * 数据库连接类（Helper）.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Create Database.");

            //创建所有表
            MyDataBase.createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrade Database.");

            //先删除所有表
            MyDataBase.dropAllTables(db, oldVersion, newVersion);
            //然后重建所有表
            onCreate(db);
        }
    }

    private MyDataBase(Context _context) {
        mOpenHelper = new DatabaseHelper(_context);
    }

    /**
     * 获得数据库连接实例句柄.
     *
     * @param _context
     */
    public static synchronized MyDataBase open(Context _context)
    {
        if (sInstance == null) {
            sInstance = new MyDataBase(_context);
        }

        current++;

        return sInstance;
    }

    public void close() {
        synchronized (MyDataBase.class) {
        current--;
        if(current <= 0){
            try{
                if (sInstance != null) {
                    // The helper is closed and the singleton cleared together, so the next open()
                    // builds a new helper.
                    mOpenHelper.close();
                    sInstance = null;
                }
            }catch(Exception e){
                Log.w(TAG, e);
            }finally{
                // Reset to 0 even if close() ran more times than open(), so the count never stays
                // negative.
                current = 0;
            }
        }
        }
    }

    public SQLiteOpenHelper getSQLiteOpenHelper(){
        return mOpenHelper;
    }

    /**
     * The first call to either getter opens the file and runs onCreate or onUpgrade if needed.
     */
    public SQLiteDatabase getDb(boolean isWritable)
    {
        if(isWritable)
            return mOpenHelper.getWritableDatabase();
        else
            return mOpenHelper.getReadableDatabase();
    }


    /**
     * 数据库中所有表的创建语句写到这里（在创建时直接调用本方法）.
     *
     * @param db
     */
    public static void createAllTables(SQLiteDatabase db) {
        Log.d(TAG, "新建数据库表结构.");
        db.execSQL("CREATE TABLE chat_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_acount_uid TEXT  ,_uid TEXT  ,senderId TEXT,senderDisplayName TEXT,date INTEGER,msgType TEXT,finger_print_of_protocal TEXT UNIQUE,state TEXT,text TEXT,messageRead TEXT,extra_string1 TEXT,_update_time TIMESTAMP default (datetime('now', 'localtime')),seqId TEXT)");
        db.execSQL("CREATE TABLE alarms_history ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_acount_uid TEXT  ,alarmType TEXT,dataId TEXT  ,title TEXT,alarm_content TEXT,date INTEGER,flag_num TEXT,extra_string1 TEXT,is_always_top TEXT,send_id TEXT,sysdate INTEGER,_update_time TIMESTAMP default (datetime('now', 'localtime')),seqId TEXT)");
        // The group table's schema comes from GroupChatHistoryTable, so changes to it belong
        // there.
        db.execSQL(GroupChatHistoryTable.DB_CREATE);
    }

    /**
     * 数据库中所有表的删除语句写到这里（在删除时直接调用本方法）.
     *
     * @param db
     */
    public static void dropAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "开始删除之前的数据库表结构.");
        // Each drop uses IF EXISTS, so a database missing any of the three tables still upgrades
        // without error.
        db.execSQL("DROP TABLE IF EXISTS chat_msg");
        db.execSQL("DROP TABLE IF EXISTS alarms_history");
        db.execSQL("DROP TABLE IF EXISTS " + GroupChatHistoryTable.TABLE_NAME);
    }
}
