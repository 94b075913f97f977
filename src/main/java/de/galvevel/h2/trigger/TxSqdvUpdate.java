/*
 * Replaces a row of the view. The old key is closed first, so the new version-0 row can't clash
 * with the current row in the primary key.
 */
package de.galvevel.h2.trigger;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * INSTEAD OF UPDATE trigger of a versioned view: an update moves the current row into the history and adds the new one.
 */
public class TxSqdvUpdate extends TxSqdvTrigger {

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
		closeRow(conn, oldRow);
		insertRow(conn, newRow);
	}
}
