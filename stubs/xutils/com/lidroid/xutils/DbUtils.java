// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: stores entity objects in
// SQLite through android.database.sqlite, one table per entity class (see Table), every value passed
// to SQLite as a bound parameter.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
		}
	}

	private final SQLiteDatabase database;
	private boolean debug;
	private boolean allowTransaction;

	private DbUtils(DaoConfig config) {
		database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		int old = database.getVersion();
		if (old != config.dbVersion) {
			// With a changed version and no upgrade listener, xUtils 2 drops every table before it
			// stores the new version, but this stub keeps the tables as they are and only records
			// the new version.
			if (old != 0 && config.dbUpgradeListener != null) {
				config.dbUpgradeListener.onUpgrade(this, old, config.dbVersion);
			}
			database.setVersion(config.dbVersion);
		}
	}

	public static DbUtils create(DaoConfig daoConfig) {
		// Each call here opens a new instance, whereas xUtils 2 hands back the one instance it
		// keeps for each database name.
		return new DbUtils(daoConfig);
	}

	/** When on, each statement is logged. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/** When on, each write runs in a transaction of its own. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** Inserts the entity, or replaces the row with its id; a 0 int/long id is given by the database. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Table table = Table.get(this, entity.getClass());
		Object idValue = table.id == null ? null : get(table.id, entity);
		boolean newId = table.isAutoId() && (idValue == null || ((Number) idValue).longValue() == 0);
		List<Field> fields = new ArrayList<Field>(table.columns);
		if (newId) {
			fields.remove(table.id);
		}
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] args = new Object[fields.size()];
		for (int i = 0; i < args.length; i++) {
			names.append(i > 0 ? ", " : "").append(fields.get(i).getName());
			marks.append(i > 0 ? ", ?" : "?");
			args[i] = get(fields.get(i), entity);
		}
		String sql = "INSERT OR REPLACE INTO " + table.tableName + " (" + names + ") VALUES (" + marks + ")";
		begin();
		try {
			exec(sql, args);
			if (newId) {
				try (Cursor c = database.rawQuery("SELECT last_insert_rowid()", null)) {
					c.moveToFirst();
					set(table.id, entity, c, 0);
				}
			}
			end(true);
		} catch (RuntimeException e) {
			end(false);
			throw new DbException(e);
		}
	}

	/** Writes the named columns of the entity to the row with its id (all columns when none are named). */
	public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
		Table table = Table.get(this, entity.getClass());
		if (table.id == null) {
			throw new DbException("no id column in " + table.tableName);
		}
		List<Field> fields = new ArrayList<Field>();
		for (String name : updateColumnNames) {
			fields.add(table.column(name));
		}
		if (fields.isEmpty()) {
			fields.addAll(table.columns);
			fields.remove(table.id);
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(table.tableName).append(" SET ");
		Object[] args = new Object[fields.size() + 1];
		for (int i = 0; i < fields.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(fields.get(i).getName()).append(" = ?");
			args[i] = get(fields.get(i), entity);
		}
		sql.append(" WHERE ").append(table.id.getName()).append(" = ?");
		args[fields.size()] = get(table.id, entity);
		begin();
		try {
			exec(sql.toString(), args);
			end(true);
		} catch (RuntimeException e) {
			end(false);
			throw new DbException(e);
		}
	}

	/** Deletes the row with the entity's id. */
	public synchronized void delete(Object entity) throws DbException {
		Table table = Table.get(this, entity.getClass());
		if (table.id == null) {
			throw new DbException("no id column in " + table.tableName);
		}
		begin();
		try {
			exec("DELETE FROM " + table.tableName + " WHERE " + table.id.getName() + " = ?",
					new Object[] { get(table.id, entity) });
			end(true);
		} catch (RuntimeException e) {
			end(false);
			throw new DbException(e);
		}
	}

	/** The first matching entity, or null when none matches. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			exec(sql, new Object[0]);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> List<T> query(Selector selector, String limit) throws DbException {
		Table table = Table.get(this, selector.getEntityType());
		String sql = "SELECT * FROM " + table.tableName
				+ (selector.getWhere().isEmpty() ? "" : " WHERE " + selector.getWhere()) + limit;
		log(sql);
		List<T> list = new ArrayList<T>();
		try (Cursor c = database.rawQuery(sql, selector.getArgs())) {
			Constructor<?> make = selector.getEntityType().getDeclaredConstructor();
			make.setAccessible(true);
			while (c.moveToNext()) {
				Object entity = make.newInstance();
				for (Field f : table.columns) {
					set(f, entity, c, c.getColumnIndex(f.getName()));
				}
				list.add((T) entity);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DbException(e);
		}
		return list;
	}

	private void exec(String sql, Object[] args) {
		log(sql);
		database.execSQL(sql, args);
	}

	private void log(String sql) {
		if (debug) {
			Log.d("DbUtils", sql);
		}
	}

	private void begin() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void end(boolean ok) {
		if (allowTransaction) {
			if (ok) {
				database.setTransactionSuccessful();
			}
			database.endTransaction();
		}
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void set(Field f, Object entity, Cursor c, int i) throws DbException {
		if (i < 0 || c.isNull(i)) {
			return;
		}
		Class<?> t = f.getType();
		Object v;
		if (t == String.class) {
			v = c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			v = c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			v = c.getLong(i);
		} else if (t == boolean.class || t == Boolean.class) {
			v = c.getInt(i) != 0;
		} else if (t == float.class || t == Float.class) {
			v = c.getFloat(i);
		} else {
			v = c.getDouble(i);
		}
		try {
			f.set(entity, v);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}
}
