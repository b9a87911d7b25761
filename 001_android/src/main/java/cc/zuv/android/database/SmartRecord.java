/*
 * Maps plain Java objects to SQLite rows by reflection. Every operation on an instance first calls
 * checkTable, which creates the class's table at most once per instance. It then builds SQL from
 * the table name and the caller's clauses. columns supplies the field list, cached for all
 * instances in COLUMNS, and save, delete and read convert values through putValue and the cursor
 * getters. Booleans are stored as 0 or 1 and read back as true when non-zero. The instance holds
 * its one open database for its whole life, and nothing here closes it.
 */
package cc.zuv.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A small object store on SQLite: a table per entity class (its full name with '_' for '.'), a
 * column per field of type String, boolean, int, long, short, float or double (static and transient
 * fields left out). A numeric field named "id" is the auto-increment key, set on save. Tables are
 * made on first use; where, order and limit are SQL clauses given by the caller.
 */
public class SmartRecord {

	/**
	 * Logger named after the simple class name; trace writes each statement to it at debug level,
	 * and only when log is set.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SmartRecord.class.getSimpleName());

	/**
	 * Called when the database is opened with a higher version than it has stored; a new
	 * database just takes the version.
	 */
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	/**
	 * Opened by create and held for the instance's life.
	 */
	private final SQLiteDatabase db;
	/**
	 * When true, each statement built here is logged through trace before it runs.
	 */
	private final boolean log;
	/**
	 * Tables this instance has already created or confirmed, so checkTable sends CREATE TABLE IF
	 * NOT EXISTS at most once per table per instance. A new instance sends it again, which leaves
	 * an existing table as it is.
	 */
	private final Set<String> tables = new HashSet<String>();
	/** The columns of each entity class, found once by reflection. */
	private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<Class<?>, List<Field>>();

	/**
	 * Private: instances come only from create, after the version check.
	 */
	private SmartRecord(SQLiteDatabase db, boolean log) {
		this.db = db;
		this.log = log;
	}

	/**
	 * Opens or creates the database name in the app's database folder; dir is not used.
	 */
	public static SmartRecord create(Context context, String dir, String name, boolean log, int version,
			DbUpdateListener listener) {
		SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		// A database just created reports version 0.
		int stored = db.getVersion();
		// Only a rise is handled; an equal or lower version leaves the stored one and calls
		// nobody. Example: stored 1, version 2 calls onUpgrade(db, 1, 2) and then stores 2, while
		// stored 0, version 2 only stores 2.
		if (version > stored) {
			if (stored > 0 && listener != null) {
				listener.onUpgrade(db, stored, version);
			}
			// Set after the listener returns, so a listener that throws leaves the old version
			// stored and runs again at the next open.
			db.setVersion(version);
		}
		return new SmartRecord(db, log);
	}

	/**
	 * Always inserts a new row; nothing here updates an entity by its id. An id of null or 0 is
	 * left out so SQLite assigns the next key, which is then written back into the entity, e.g.
	 * the first save into an empty table sets id to 1.
	 */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		Field idField = null;
		for (Field field : columns(clazz)) {
			Object value = get(field, entity);
			if (isId(field)) {
				idField = field;
				// A non-zero id is inserted as given; if a row already has that id, insert returns
				// -1 and the entity is left unchanged.
				if (value == null || ((Number) value).longValue() == 0) {
					continue;
				}
			}
			putValue(values, field.getName(), value);
		}
		trace("INSERT INTO " + tableName(clazz) + " " + values);
		// insert returns -1 when the row could not be added.
		long rowid = db.insert(tableName(clazz), null, values);
		if (idField != null && rowid != -1) {
			// rowid is a long: an int or Integer id gets it narrowed by a cast, and a long or Long
			// id gets it as it is.
			Class<?> type = idField.getType();
			set(idField, entity, (type == int.class || type == Integer.class) ? (Object) Integer.valueOf((int) rowid) : (Object) Long.valueOf(rowid));
		}
	}

	/**
	 * setter is the SQL SET list, e.g. "age = 50, vip = 1"; a null or empty where updates every
	 * row of the table.
	 */
	public void update(Class<?> clazz, String setter, String where) {
		checkTable(clazz);
		exec("UPDATE " + tableName(clazz) + " SET " + setter + whereClause(where));
	}

	/** Deletes the entity's row by its id, or, without an id field, the rows equal in every set field. */
	public void delete(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// With an id column only the id is matched, and every other field is ignored even when it
		// is set.
		boolean byId = idField(clazz) != null;
		for (Field field : columns(clazz)) {
			Object value = get(field, entity);
			// Primitive fields are never null, so without an id column an int 0 or a false still
			// joins the match.
			if (value == null || (byId && !isId(field))) {
				continue;
			}
			where.append(where.length() == 0 ? "" : " AND ").append('"').append(field.getName()).append("\" = ?");
			// Bound as text, with booleans as "1" or "0" like the stored values; SQLite applies
			// the column's INTEGER or REAL affinity to the bound text before comparing.
			args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value.toString());
		}
		// an entity with no id and no set field names no row, and deletes nothing
		if (where.length() == 0) {
			return;
		}
		trace("DELETE FROM " + tableName(clazz) + " WHERE " + where + " " + args);
		db.delete(tableName(clazz), where.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * A null where gives no WHERE clause, so every row is removed while the table stays.
	 */
	public void deleteAll(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		checkTable(clazz);
		exec("DELETE FROM " + tableName(clazz) + whereClause(where));
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String order) {
		return findAllByWhere(clazz, null, order, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return findAllByWhere(clazz, where, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String order) {
		return findAllByWhere(clazz, where, order, null);
	}

	/** limit is "count" or "offset,count". */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String order, String limit) {
		checkTable(clazz);
		// Example: Person with "age > 25", "age desc" and "1" gives SELECT * FROM ..._Person WHERE
		// age > 25 ORDER BY age desc LIMIT 1.
		String sql = "SELECT * FROM " + tableName(clazz) + whereClause(where)
				+ (order == null ? "" : " ORDER BY " + order) + (limit == null ? "" : " LIMIT " + limit);
		trace(sql);
		List<T> list = new ArrayList<T>();
		// No bind arguments are passed, so every value must already be written into the clauses.
		Cursor cursor = db.rawQuery(sql, null);
		try {
			// Each row becomes a new entity; an empty result gives an empty list, never null.
			while (cursor.moveToNext()) {
				list.add(read(clazz, cursor));
			}
		} finally {
			// Closed in finally so a read that throws still releases the cursor.
			cursor.close();
		}
		return list;
	}

	public int countByWhere(Class<?> clazz, String where) {
		checkTable(clazz);
		String sql = "SELECT COUNT(*) FROM " + tableName(clazz) + whereClause(where);
		trace(sql);
		Cursor cursor = db.rawQuery(sql, null);
		try {
			// COUNT(*) returns one row; the 0 covers a cursor that has none.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static String whereClause(String where) {
		// Null and "" both mean no condition.
		return (where == null || where.length() == 0) ? "" : " WHERE " + where;
	}

	private static String tableName(Class<?> clazz) {
		// Example: cc.zuv.android.application.UDemonApplicationTest$Person becomes
		// cc_zuv_android_application_UDemonApplicationTest_Person, with the '$' of nested classes
		// replaced too.
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	private void trace(String sql) {
		if (log) {
			logger.debug(sql);
		}
	}

	private void exec(String sql) {
		trace(sql);
		db.execSQL(sql);
	}

	private void checkTable(Class<?> clazz) {
		String table = tableName(clazz);
		if (tables.contains(table)) {
			return;
		}
		// The table is only created, never altered: a field added to the class later gets no
		// column, and read skips any column the cursor lacks.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
		List<Field> fields = columns(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ")
					.append(isId(field) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
		}
		exec(sql.append(")").toString());
		// Recorded only after execSQL succeeds, so a failed create is tried again at the next
		// call.
		tables.add(table);
	}

	/**
	 * Walks from the class up to, but not including, Object, so inherited fields become columns
	 * too, and fields of unsupported types are dropped. If two threads race here, both build the
	 * same list and the later put wins.
	 */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = COLUMNS.get(clazz);
		if (fields != null) {
			return fields;
		}
		fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
						&& sqlType(field.getType()) != null) {
					// Lets get and set reach private fields.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		COLUMNS.put(clazz, fields);
		return fields;
	}

	private static Field idField(Class<?> clazz) {
		for (Field field : columns(clazz)) {
			if (isId(field)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * Only a field named exactly "id" of type int, Integer, long or Long is the key; a String id
	 * is a plain TEXT column.
	 */
	private static boolean isId(Field field) {
		Class<?> type = field.getType();
		return "id".equals(field.getName())
				&& (type == int.class || type == Integer.class || type == long.class || type == Long.class);
	}

	/**
	 * null marks an unsupported type; columns leaves such fields out, so every other method sees
	 * only the types listed here.
	 */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	/**
	 * A float is widened to double, and short and int to long, matching the REAL and INTEGER
	 * columns.
	 */
	private static void putValue(ContentValues values, String name, Object value) {
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof Boolean) {
			values.put(name, (Boolean) value ? 1 : 0);
		} else if (value instanceof String) {
			values.put(name, (String) value);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(name, ((Number) value).doubleValue());
		} else {
			values.put(name, ((Number) value).longValue());
		}
	}

	/**
	 * Needs a constructor without parameters, of any visibility. An SQL NULL leaves the field at
	 * its default value.
	 */
	private static <T> T read(Class<T> clazz, Cursor cursor) {
		T entity;
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(clazz.getName() + " needs a constructor without arguments", e);
		}
		for (Field field : columns(clazz)) {
			int index = cursor.getColumnIndex(field.getName());
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			Object value;
			if (type == String.class) {
				value = cursor.getString(index);
			} else if (type == boolean.class || type == Boolean.class) {
				value = cursor.getInt(index) != 0;
			} else if (type == int.class || type == Integer.class) {
				value = cursor.getInt(index);
			} else if (type == long.class || type == Long.class) {
				value = cursor.getLong(index);
			} else if (type == short.class || type == Short.class) {
				value = cursor.getShort(index);
			} else if (type == float.class || type == Float.class) {
				value = cursor.getFloat(index);
			} else {
				value = cursor.getDouble(index);
			}
			set(field, entity, value);
		}
		return entity;
	}

	/**
	 * Wrapped in an unchecked IllegalStateException so callers need no throws clause.
	 */
	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
