// Replacement for ActiveAndroid's Model (not served): a small working ORM on android.database.sqlite.
// Each @Table class gets its table, made from its @Column fields, on first use; save() inserts or
// updates the row; a Model-typed column holds the row id of that model and is read back as the model;
// booleans are stored as 1/0.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.app.Application;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Model {
	private static final Set<String> created = new HashSet<String>();
	private static SQLiteDatabase createdIn;
	private Long mId = null;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	public final Long save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				String name = field.getAnnotation(Column.class).name();
				Object value = field.get(this);
				if (value == null)
					values.putNull(name);
				else if (value instanceof Model)
					values.put(name, ((Model) value).getId());
				else if (value instanceof Boolean)
					values.put(name, (Boolean) value ? 1 : 0);
				else if (value instanceof Double || value instanceof Float)
					values.put(name, ((Number) value).doubleValue());
				else if (value instanceof Number)
					values.put(name, ((Number) value).longValue());
				else
					values.put(name, value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		SQLiteDatabase db = database(getClass());
		if (mId == null)
			mId = db.insert(tableName(getClass()), null, values);
		else
			db.update(tableName(getClass()), values, "Id = ?", new String[]{mId.toString()});
		return mId;
	}

	public static String tableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	/** The database, with the table of this model class made on first use. */
	public static SQLiteDatabase database(Class<? extends Model> type) {
		SQLiteDatabase db = Application.getDatabase();
		if (db != createdIn) {
			created.clear();
			createdIn = db;
		}
		if (created.add(type.getName())) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
					+ " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(type)) {
				Class<?> t = field.getType();
				String kind = t == String.class ? "TEXT" : (t == double.class || t == float.class
						|| t == Double.class || t == Float.class) ? "REAL" : "INTEGER";
				sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(kind);
			}
			db.execSQL(sql.append(')').toString());
		}
		return db;
	}

	/** Builds the model of each row of the cursor. */
	public static <T extends Model> List<T> load(Class<? extends Model> type, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				@SuppressWarnings("unchecked")
				T model = (T) type.getDeclaredConstructor().newInstance();
				((Model) model).mId = cursor.getLong(cursor.getColumnIndex("Id"));
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
					Class<?> t = field.getType();
					if (cursor.isNull(index))
						continue;
					// Each referenced model is read with a new query and built anew. ActiveAndroid
					// itself first looks the row up in its entity cache, so there the same row can
					// come back as one shared object, while here it comes back as separate ones.
					if (Model.class.isAssignableFrom(t))
						field.set(model, new Select().from(t.asSubclass(Model.class))
								.where("Id = ?", cursor.getLong(index)).executeSingle());
					else if (t == boolean.class || t == Boolean.class)
						field.set(model, cursor.getInt(index) != 0);
					else if (t == int.class || t == Integer.class)
						field.set(model, cursor.getInt(index));
					else if (t == long.class || t == Long.class)
						field.set(model, cursor.getLong(index));
					else if (t == double.class || t == Double.class)
						field.set(model, cursor.getDouble(index));
					else if (t == float.class || t == Float.class)
						field.set(model, cursor.getFloat(index));
					else
						field.set(model, cursor.getString(index));
				}
				list.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields())
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
		return fields;
	}
}
