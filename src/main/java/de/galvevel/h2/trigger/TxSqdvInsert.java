/*
 * Handles an insert on the view by writing the new row with version 0 and the current time in
 * sqdv_from.
 */
package de.galvevel.h2.trigger;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * INSTEAD OF INSERT trigger of a versioned view: an insert adds the new row as the current row of its key.
 */
public class TxSqdvInsert extends TxSqdvTrigger {

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
		insertRow(conn, newRow);
	}
}
