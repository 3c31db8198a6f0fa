// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: the table of an entity
// class, named after the class, with a column for each field of a stored type; the field named id or
// _id (any case) is the primary key. Table.get creates the table when it is missing.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Table {

	public final String tableName;
	/** The primary-key field, or null when the class has none. */
	public final Field id;
	/** Every stored field, the id included. */
	public final List<Field> columns = new ArrayList<Field>();

	private Table(Class<?> entityType) {
		// A @Table name is not read here; xUtils uses it when given.
		tableName = entityType.getName().replace('.', '_');
		Field idField = null;
		for (Class<?> c = entityType; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
						|| sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				columns.add(f);
				if (idField == null && (f.getName().equalsIgnoreCase("id") || f.getName().equalsIgnoreCase("_id"))) {
					idField = f;
				}
			}
		}
		id = idField;
	}

	/**
	 * Builds anew and runs CREATE TABLE on every call; xUtils caches each Table and leaves
	 * creation to DbUtils.
	 */
	public static Table get(DbUtils db, Class<?> entityType) {
		Table table = new Table(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.tableName).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			Field f = table.columns.get(i);
			sql.append(i > 0 ? ", " : "").append(f.getName()).append(' ').append(sqlType(f.getType()));
			if (f == table.id) {
				sql.append(table.isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		try {
			db.execNonQuery(sql.append(')').toString());
		} catch (DbException e) {
			throw new IllegalStateException(e);
		}
		return table;
	}

	/** An int or long id, given by the database when the entity's is 0. */
	public boolean isAutoId() {
		return id != null && sqlType(id.getType()).equals("INTEGER") && id.getType() != boolean.class
				&& id.getType() != Boolean.class;
	}

	public Field column(String name) throws DbException {
		for (Field f : columns) {
			if (f.getName().equalsIgnoreCase(name)) {
				return f;
			}
		}
		throw new DbException("no column " + name + " in " + tableName);
	}

	/** The SQLite type of a stored field's Java type, or null for a type that isn't stored. */
	public static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}
}
