// Stand-in for LitePal's LitePalSupport: the base of a stored class (save, update, delete by its row id).
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Objects;

public class LitePalSupport {
	private transient long baseObjId;

	public long getBaseObjId() {
		return baseObjId;
	}

	public void assignBaseObjId(long id) {
		baseObjId = id;
	}

	public boolean isSaved() {
		return baseObjId > 0;
	}

	/** Inserts the object, or writes all its fields to its row when it is saved already. */
	public boolean save() {
		ContentValues cv = values(false);
		String t = LitePal.table(getClass());
		if (isSaved())
			return LitePal.getDatabase().update("\"" + t + "\"", cv, "id = ?", new String[] { String.valueOf(baseObjId) }) > 0;
		long id = LitePal.getDatabase().insert("\"" + t + "\"", null, cv);
		if (id < 0)
			return false;
		baseObjId = id;
		LitePal.setId(this, id);
		return true;
	}

	/** Writes the fields that differ from a new instance's defaults to the row with this id. */
	public int update(long id) {
		ContentValues cv = values(true);
		if (cv.size() == 0)
			return 0;
		return LitePal.getDatabase().update("\"" + LitePal.table(getClass()) + "\"", cv, "id = ?", new String[] { String.valueOf(id) });
	}

	public int delete() {
		if (!isSaved())
			return 0;
		int n = LitePal.delete(getClass(), baseObjId);
		baseObjId = 0;
		return n;
	}

	private ContentValues values(boolean changedOnly) {
		ContentValues cv = new ContentValues();
		try {
			Object defaults = null;
			if (changedOnly) {
				Constructor<?> k = getClass().getDeclaredConstructor();
				k.setAccessible(true);
				defaults = k.newInstance();
			}
			for (Field f : LitePal.fields(getClass())) {
				Object v = f.get(this);
				if (defaults == null || !Objects.deepEquals(v, f.get(defaults)))
					LitePal.put(cv, f, v);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}
}
