package com.renvovan.rainbowchat.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/**
 * 类说明：所有类都都得从它继承的根表的抽象类
 */
public abstract class TableRoot {

	protected Context context = null;

	protected MyDataBase db;

	public TableRoot(Context ctx) {
		context = ctx;
	}

	/**
	 * 中间方法：获表数据库插入记录的实现方法.
	 *
	 * @param _data 一行记录的数据
	 * @return 默认实现不插入任何数据，返回-1
	 */
	public long insertRow(Vector _data) {
		return -1;
	}

	/**
	 * 批量插入记录的方法，提高性能.
	 *
	 * @param _rows
	 */
	public void insertRows(Vector<Vector> _rows) {
		SQLiteDatabase db = this.db.getDb(true);
		// All rows go into one transaction, which is faster than one transaction per row. The
		// default insertRow inserts nothing and returns -1.
		db.beginTransaction();
		try {
			for (Vector vec : _rows) {
				insertRow(vec);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除本表中的所有数据.
	 *
	 * @return 有数据被删除时返回true
	 */
	public boolean deleteDatas() {
		// A null where clause deletes every row, and the return value is the number of rows
		// deleted.
		return db.getDb(true).delete(this.getTableName(), null, null) > 0;
	}

	/**
	 * 打开或创建数据库，一定要确保在使用前执行此步骤.
	 *
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// Must run before any query, insert, update or delete, since db is null until then. Each
		// call raises the shared open count and needs a matching close().
		db = MyDataBase.open(context);
	}

	/**
	 * 关闭数据库.
	 */
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 获取数据库表名.
	 *
	 * @return 数据库表名
	 */
	public abstract String getTableName();

	/**
	 * 帮助方法：查询本表记录的具体实现方法.
	 *
	 * @param _returnColumns
	 *            查询返回哪些列
	 * @param _conditionsStatement
	 *            完整的查询条件纯粹，目前设计为直接拼接字符串形式
	 * @return 查询结果游标
	 */
	public Cursor query(String[] _returnColumns, String _conditionsStatement) {
		// No selection arguments are passed, so the condition must already contain escaped values.
		return db.getDb(false).query(this.getTableName(), _returnColumns, _conditionsStatement, null, null, null, null);
	}

	public Cursor querymh(String[] _returnColumns, String _conditionsStatement, String[] str) {
		return db.getDb(false).query(this.getTableName(), _returnColumns, _conditionsStatement, str, null, null,
				null);
	}

	/**
	 * 帮助方法：插入表记录的具体实现方法.
	 *
	 * @param tableName
	 * @param nullColumnHack
	 * @param _cvs
	 * @return 新插入行的id，出错时为-1
	 */
	public long insert(String tableName, String nullColumnHack, ContentValues _cvs) {
		return db.getDb(true).insert(tableName, nullColumnHack, _cvs);
	}

	/**
	 * 帮助方法：根据指定条件删除本表记录的具体实现方法.
	 *
	 * @param tableName
	 * @param _conditionsStatement
	 * @return 被删除的行数
	 */
	public long delete(String tableName, String _conditionsStatement) {
		long n = db.getDb(true).delete(tableName, _conditionsStatement, null);

		return n;
	}

	/**
	 * 帮助方法：根据指定条件更新本表记录的具体实现方法.
	 *
	 * @param _cvs
	 * @param _conditionsStatement
	 * @return 被更新的行数
	 */
	public long update(String tableName, ContentValues _cvs, String _conditionsStatement) {
		long n = db.getDb(true).update(tableName, _cvs, _conditionsStatement, null);

		return n;
	}

}
