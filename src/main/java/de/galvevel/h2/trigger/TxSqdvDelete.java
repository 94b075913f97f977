/*
 * Handles a delete on the view by closing the current row of the deleted row's key, so that row
 * stays as history.
 */
package de.galvevel.h2.trigger;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * INSTEAD OF DELETE trigger of a versioned view: a delete moves the current row into the history.
 */
public class TxSqdvDelete extends TxSqdvTrigger {

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
		closeRow(conn, oldRow);
	}
}
