/*
 * Every action is first reported to the event consumer and then run on the connection only when
 * dry run is off, so setDryRun(false) must come before any action meant to change the database.
 * Subclasses reuse this path and adjust it through dropStatement, bindValue and storedCase.
 * Changes stay in the open transaction until commit.
 */
package de.galvevel.ixvinix.deployment;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.galvevel.ixvinix.deployment.Repository.DataEntry;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;
import de.galvevel.ixvinix.deployment.event.DeploymentEventConsumer;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

/**
 * Deploys through plain JDBC, for any database that needs nothing more. It starts in dry run,
 * where every action is reported to the event consumer but nothing is changed.
 */
public class DefaultDeployer implements Deployer {
	/**
	 * Protected so that subclasses can read metadata and run their own statements.
	 */
	protected final DsProxyConnection conn;
	private final DeploymentEventConsumer eventConsumer;
	protected boolean dryRun = true;

	public DefaultDeployer(DsProxyConnection conn, DeploymentEventConsumer eventConsumer) {
		this.conn = conn;
		this.eventConsumer = eventConsumer;
	}

	@Override
	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	@Override
	public void commit() throws Exception {
		// Reported in a dry run too, though nothing is committed then.
		eventConsumer.addEvent("Commit");
		if (!dryRun) {
			conn.commit();
		}
	}

	/**
	 * Looks the object up through the JDBC metadata; its type, such as "table" or "view", is the
	 * table type asked for (H2 calls a table's type BASE TABLE). A name "schema.name" is split at
	 * its first dot.
	 */
	@Override
	public boolean exists(ObjectSpec spec) throws Exception {
		// On H2, which stores unquoted names in upper case, app.person looks for PERSON in schema
		// APP; person alone leaves the schema null, and JDBC then matches any schema.
		String[] parts = spec.getObject().split("\\.", 2);
		String schema = (parts.length == 2) ? storedCase(parts[0]) : null;
		String name = storedCase(parts[parts.length - 1]);
		String type = spec.getType().toUpperCase();
		// Asking for both types lets table match a type reported as TABLE or as BASE TABLE; one
		// matching row is enough.
		try (ResultSet rs = conn.getMetaData().getTables(null, schema, name, new String[] { type, "BASE " + type })) {
			return rs.next();
		}
	}

	/**
	 * Gives the name in the case the database stores unquoted identifiers.
	 */
	protected String storedCase(String name) throws SQLException {
		DatabaseMetaData metaData = conn.getMetaData();
		if (metaData.storesUpperCaseIdentifiers()) {
			return name.toUpperCase();
		}
		// A database that stores mixed case gets the name unchanged.
		return metaData.storesLowerCaseIdentifiers() ? name.toLowerCase() : name;
	}

	@Override
	public void dropObject(ObjectSpec spec) throws Exception {
		executeStatement(null, dropStatement(spec));
	}

	protected String dropStatement(ObjectSpec spec) {
		// For type table and object app.person this gives DROP TABLE IF EXISTS app.person; the
		// object text goes into the SQL as written.
		return "DROP " + spec.getType().toUpperCase() + " IF EXISTS " + spec.getObject();
	}

	@Override
	public void executeStatement(String schema, String sql) throws Exception {
		// Reported before the dry-run check, so the report lists the statement whether it runs or
		// not.
		eventConsumer.addEvent("Execute: " + sql);
		if (!dryRun) {
			try (Statement stmnt = conn.createStatement()) {
				stmnt.execute(sql);
			}
		}
	}

	@Override
	public void applyVersioning(String schema, String table) throws Exception {
		// Fails on every call, in dry run too; H2Deployer overrides it.
		throw new SQLException("Table versioning is written for H2 and not available on " + conn.getDatabaseProductName());
	}

	/**
	 * Inserts the rows one by one, each value bound as a parameter.
	 */
	@Override
	public void insertData(DataEntry data) throws Exception {
		// For columns id and name this gives INSERT INTO target (id, name) VALUES (?, ?), and each
		// row's values bind in column order.
		String sql = "INSERT INTO " + data.getTarget() + " (" + String.join(", ", data.getColumns()) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(data.getColumns().size(), "?")) + ")";
		eventConsumer.addEvent("Insert " + data.getRows().size() + " rows: " + sql);
		if (dryRun) {
			return;
		}
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (List<String> row : data.getRows()) {
				for (int i = 0; i < row.size(); i++) {
					bindValue(ps, i + 1, row.get(i));
				}
				// Runs once per row; when a row fails, the rows before it stay inserted in the
				// open transaction.
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Binds a value of a data row, which is text or null; the database converts it to the
	 * column's type.
	 */
	protected void bindValue(PreparedStatement ps, int index, String value) throws SQLException {
		ps.setString(index, value);
	}
}
