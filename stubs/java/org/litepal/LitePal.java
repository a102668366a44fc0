// Stand-in for LitePal (org.litepal): a small object store over Android's SQLiteDatabase, one table per class.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.LitePalSupport;

public class LitePal {
	private static Context context;
	private static SQLiteDatabase db;
	private static final Set<Class<?>> tables = new HashSet<>();

	public static synchronized void initialize(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		if (db != null)
			db.close();
		db = null;
		tables.clear();
	}

	/** Opens the database named in assets/litepal.xml on first use. */
	public static synchronized SQLiteDatabase getDatabase() {
		if (db == null) {
			String name = "litepal";
			// Only the dbname is read from litepal.xml; its version and mapping list are ignored,
			// unlike LitePal, which creates the listed tables and upgrades them by version.
			try (InputStream in = context.getAssets().open("litepal.xml")) {
				Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				if (m.find())
					name = m.group(1);
			} catch (Exception e) {
				// no settings file: default name
			}
			db = context.openOrCreateDatabase(name.endsWith(".db") ? name : name + ".db", Context.MODE_PRIVATE, null);
		}
		return db;
	}

	/** The table of a class, created on its first use. */
	public static synchronized String table(Class<?> c) {
		String t = c.getSimpleName();
		// CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a field added to a
		// class later gets no column; LitePal instead alters its tables when the version in
		// litepal.xml rises.
		if (tables.add(c)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + t + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(c))
				sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
			getDatabase().execSQL(sql.append(")").toString());
		}
		return t;
	}

	/** The mapped fields: non-static, non-transient, of simple types, except the id. */
	public static List<Field> fields(Class<?> c) {
		List<Field> r = new ArrayList<>();
		for (; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Fields of other model classes, collections or Date are skipped, so they are not
				// stored, unlike LitePal, which saves dates and keeps associations through foreign
				// keys and join tables.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null || f.getName().equalsIgnoreCase("id"))
					continue;
				f.setAccessible(true);
				r.add(f);
			}
		return r;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == long.class || t == short.class || t == boolean.class || t == Integer.class || t == Long.class
				|| t == Short.class || t == Boolean.class)
			return "INTEGER";
		if (t == double.class || t == float.class || t == Double.class || t == Float.class)
			return "REAL";
		if (t == byte[].class)
			return "BLOB";
		return null;
	}

	public static void put(ContentValues cv, Field f, Object v) {
		String n = f.getName();
		if (v == null)
			cv.putNull(n);
		else if (v instanceof Boolean)
			cv.put(n, (Boolean) v ? 1 : 0);
		else if (v instanceof byte[])
			cv.put(n, (byte[]) v);
		else if (v instanceof Double || v instanceof Float)
			cv.put(n, ((Number) v).doubleValue());
		else if (v instanceof Number)
			cv.put(n, ((Number) v).longValue());
		else
			cv.put(n, v.toString());
	}

	/** Sets the id field of the object, if it has one. */
	public static void setId(Object o, long id) {
		for (Class<?> c = o.getClass(); c != null && c != LitePalSupport.class; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField("id");
				f.setAccessible(true);
				if (f.getType() == long.class || f.getType() == Long.class)
					f.set(o, id);
				else if (f.getType() == int.class || f.getType() == Integer.class)
					f.set(o, (int) id);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
	}

	static <T> List<T> load(Class<T> c, String where, String[] args) {
		List<T> r = new ArrayList<>();
		List<Field> fs = fields(c);
		try (Cursor cur = getDatabase().query("\"" + table(c) + "\"", null, where, args, null, null, "id")) {
			while (cur.moveToNext()) {
				java.lang.reflect.Constructor<T> k = c.getDeclaredConstructor();
				k.setAccessible(true);
				T o = k.newInstance();
				for (Field f : fs) {
					int i = cur.getColumnIndex(f.getName());
					if (i < 0 || cur.isNull(i))
						continue;
					Class<?> t = f.getType();
					if (t == String.class)
						f.set(o, cur.getString(i));
					else if (t == int.class || t == Integer.class)
						f.set(o, cur.getInt(i));
					else if (t == long.class || t == Long.class)
						f.set(o, cur.getLong(i));
					else if (t == short.class || t == Short.class)
						f.set(o, cur.getShort(i));
					else if (t == boolean.class || t == Boolean.class)
						f.set(o, cur.getInt(i) != 0);
					else if (t == double.class || t == Double.class)
						f.set(o, cur.getDouble(i));
					else if (t == float.class || t == Float.class)
						f.set(o, cur.getFloat(i));
					else
						f.set(o, cur.getBlob(i));
				}
				long id = cur.getLong(cur.getColumnIndexOrThrow("id"));
				((LitePalSupport) o).assignBaseObjId(id);
				setId(o, id);
				r.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return r;
	}

	public static FluentQuery where(String... conditions) {
		return new FluentQuery(conditions);
	}

	public static int delete(Class<?> c, long id) {
		return getDatabase().delete("\"" + table(c) + "\"", "id = ?", new String[] { String.valueOf(id) });
	}
}
