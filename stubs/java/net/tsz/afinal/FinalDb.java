/*
 * Stand-in for the afinal library's FinalDb, which no package registry serves: a small working
 * replacement over android.database.sqlite with only the members this app calls. One table per
 * entity class (named after the class), one column per field, an integer primary key "id" filled
 * on save. Values it writes are bound as parameters; a caller's where text is used as given.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private final SQLiteDatabase db;
	private final Set<String> tables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context, String dbName) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(clazz)) {
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof Number) {
					values.put(field.getName(), ((Number) value).longValue());
				} else {
					values.put(field.getName(), value.toString());
				}
			}
			long id = db.insert(clazz.getSimpleName(), null, values);
			Field idField = idField(clazz);
			if (idField != null) {
				idField.setInt(entity, (int) id);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, strWhere);
	}

	private <T> List<T> query(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		String sql = "SELECT * FROM " + clazz.getSimpleName()
				+ (strWhere == null ? "" : " WHERE " + strWhere) + " ORDER BY id";
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				Field idField = idField(clazz);
				if (idField != null) {
					idField.setInt(entity, cursor.getInt(cursor.getColumnIndex("id")));
				}
				for (Field field : columns(clazz)) {
					int index = cursor.getColumnIndex(field.getName());
					if (cursor.isNull(index)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						field.set(entity, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(entity, cursor.getLong(index));
					} else {
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private void checkTable(Class<?> clazz) {
		String table = clazz.getSimpleName();
		if (tables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(clazz)) {
			Class<?> type = field.getType();
			boolean integer = type == int.class || type == Integer.class || type == long.class || type == Long.class;
			sql.append(", ").append(field.getName()).append(integer ? " INTEGER" : " TEXT");
		}
		db.execSQL(sql.append(")").toString());
		tables.add(table);
	}

	/** the persisted fields: every instance field but id */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
					|| field.getName().equals("id")) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	private static Field idField(Class<?> clazz) {
		try {
			Field field = clazz.getDeclaredField("id");
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
