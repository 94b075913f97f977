/*
 * Shared logic of the view triggers: init reads the view's columns and the tv_ table's primary key
 * once and builds two SQL texts, and a subclass's fire then binds a view row's values into them
 * through insertRow and closeRow. The column and key positions found in init are the state both
 * helpers share, so init must run before any fire.
 */
package de.galvevel.h2.trigger;

import org.h2.api.Trigger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Base of the INSTEAD OF triggers on a versioned view vv_NAME, which write to its table tv_NAME
 * (see de.galvevel.ixvinix.deployment.SQDV): a current row has sqdv_version 0, and closing it
 * gives it the next free version of its key.
 */
public abstract class TxSqdvTrigger implements Trigger {
	/**
	 * Position in the view row of each column that is not an sqdv_ column, in the order of the
	 * insert's parameters.
	 */
	private final List<Integer> columnIndexes = new ArrayList<>();
	/**
	 * Position in the view row of each key column of the tv_ table, with sqdv_version left out;
	 * closeRow binds these.
	 */
	private final List<Integer> keyIndexes = new ArrayList<>();
	private String insertSql;
	private String closeSql;

	@Override
	public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before, int type) throws SQLException {
		// Swaps only the first letter of the view name for the table's and keeps its case:
		// VV_PERSON gives TV_PERSON, vv_person gives tv_person.
		String tvName = (tableName.charAt(0) == 'V' ? "T" : "t") + tableName.substring(1);
		String table = quote(schemaName) + "." + quote(tvName);
		DatabaseMetaData metaData = conn.getMetaData();
		List<String> columns = new ArrayList<>();
		List<String> viewColumns = new ArrayList<>();
		try (ResultSet rs = metaData.getColumns(null, schemaName, tableName, null)) {
			while (rs.next()) {
				String column = rs.getString("COLUMN_NAME");
				if (!column.toLowerCase().startsWith("sqdv_")) {
					columnIndexes.add(viewColumns.size());
					columns.add(quote(column));
				}
				// Every column is counted, sqdv_ ones too, so the indexes stay aligned with the
				// row arrays that fire receives.
				viewColumns.add(column);
			}
		}
		List<String> keys = new ArrayList<>();
		try (ResultSet rs = metaData.getPrimaryKeys(null, schemaName, tvName)) {
			while (rs.next()) {
				String key = rs.getString("COLUMN_NAME");
				if (!key.toLowerCase().startsWith("sqdv_")) {
					// Looks the key column up in the view by the same name, so the view must show
					// every key column of the table.
					keyIndexes.add(viewColumns.indexOf(key));
					keys.add(quote(key));
				}
			}
		}
		// For columns ID and NAME in schema PUBLIC this gives INSERT INTO "PUBLIC"."TV_PERSON"
		// ("ID", "NAME", sqdv_version, sqdv_from) VALUES (?, ?, 0, LOCALTIMESTAMP).
		insertSql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ", sqdv_version, sqdv_from) VALUES ("
				+ columns.stream().map(c -> "?, ").collect(Collectors.joining()) + "0, LOCALTIMESTAMP)";
		String keyCondition = keys.stream().map(k -> k + " = ?").collect(Collectors.joining(" AND "));
		// Gives the key's current row the highest version of that key plus one: with only a
		// current row, MAX is 0 and the row becomes 1; with history up to 2, it becomes 3. A key
		// without a current row is left unchanged.
		closeSql = "UPDATE " + table + " SET sqdv_version = (SELECT MAX(sqdv_version) + 1 FROM " + table + " WHERE " + keyCondition
				+ ") WHERE " + keyCondition + " AND sqdv_version = 0";
	}

	private static String quote(String identifier) {
		// Wraps the name in double quotes and doubles any quote inside it, so the name keeps its
		// exact case.
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Adds the row of the view as the current row of its key.
	 */
	protected void insertRow(Connection conn, Object[] row) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
			for (int i = 0; i < columnIndexes.size(); i++) {
				ps.setObject(i + 1, row[columnIndexes.get(i)]);
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Moves the current row of the row's key into the history.
	 */
	protected void closeRow(Connection conn, Object[] row) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(closeSql)) {
			for (int i = 0; i < keyIndexes.size(); i++) {
				ps.setObject(i + 1, row[keyIndexes.get(i)]);
				// The key condition appears twice in closeSql, first in the subquery and then in
				// the outer WHERE; with two keys, parameters 1 and 2 fill the subquery and 3 and 4
				// the outer condition.
				ps.setObject(i + 1 + keyIndexes.size(), row[keyIndexes.get(i)]);
			}
			ps.executeUpdate();
		}
	}
}
