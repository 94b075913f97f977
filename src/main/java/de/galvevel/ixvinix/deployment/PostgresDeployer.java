/*
 * Adapts the JDBC deployer to PostgreSQL through two hooks, the drop text and the binding of
 * values.
 */
package de.galvevel.ixvinix.deployment;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;
import de.galvevel.ixvinix.deployment.event.DeploymentEventConsumer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Deploys into PostgreSQL: drops take their dependants with them, and values are bound untyped so
 * that the server converts them to the column's type.
 */
public class PostgresDeployer extends DefaultDeployer {

	public PostgresDeployer(DsProxyConnection conn, DeploymentEventConsumer eventConsumer) {
		super(conn, eventConsumer);
	}

	@Override
	protected String dropStatement(ObjectSpec spec) {
		return super.dropStatement(spec) + " CASCADE";
	}

	@Override
	protected void bindValue(PreparedStatement ps, int index, String value) throws SQLException {
		// Types.OTHER sends the text with no declared type, unlike setString, which declares the
		// value as text.
		ps.setObject(index, value, Types.OTHER);
	}
}
