// Stand-in for LitePal's FluentQuery: a where-condition and its placeholders, run by find or max.
package org.litepal;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

/**
 * Only find and max exist here; LitePal's FluentQuery also offers select, order, limit, offset,
 * count and the other aggregates.
 */
public class FluentQuery {
	private final String where;
	private final String[] args;

	FluentQuery(String[] conditions) {
		where = conditions == null || conditions.length == 0 ? null : conditions[0];
		args = conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	public <T> List<T> find(Class<T> modelClass) {
		return LitePal.load(modelClass, where, args);
	}

	@SuppressWarnings("unchecked")
	public <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
		String sql = "SELECT MAX(" + columnName + ") FROM \"" + LitePal.table(modelClass) + "\"" + (where == null ? "" : " WHERE " + where);
		try (Cursor c = LitePal.getDatabase().rawQuery(sql, args)) {
			c.moveToFirst();
			Object v;
			if (columnType == int.class || columnType == Integer.class)
				v = c.getInt(0);
			else if (columnType == long.class || columnType == Long.class)
				v = c.getLong(0);
			else if (columnType == double.class || columnType == Double.class)
				v = c.getDouble(0);
			else
				v = c.getString(0);
			return (T) v;
		}
	}
}
