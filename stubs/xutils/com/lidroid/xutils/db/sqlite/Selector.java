// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls: a query on an entity's
// table; conditions are kept with their values apart, to be bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * No or, orderBy, limit or offset here, unlike xUtils's Selector.
 */
public class Selector {

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		return add(columnName, op, value);
	}

	public Selector and(String columnName, String op, Object value) {
		where.append(" AND ");
		return add(columnName, op, value);
	}

	private Selector add(String columnName, String op, Object value) {
		where.append(columnName).append(' ');
		if (value == null) {
			where.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
		} else {
			where.append(op).append(" ?");
			args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The conditions, each value a '?', or "" when there are none. */
	public String getWhere() {
		return where.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
