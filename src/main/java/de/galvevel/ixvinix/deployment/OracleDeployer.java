/*
 * Replaces the JDBC deployer's drop with an existence check followed by a plain DROP.
 */
package de.galvevel.ixvinix.deployment;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;
import de.galvevel.ixvinix.deployment.event.DeploymentEventConsumer;

/**
 * Deploys into Oracle, whose DROP has no IF EXISTS: an object is dropped only when it exists, a
 * table with the constraints that refer to it.
 */
public class OracleDeployer extends DefaultDeployer {

	public OracleDeployer(DsProxyConnection conn, DeploymentEventConsumer eventConsumer) {
		super(conn, eventConsumer);
	}

	@Override
	public void dropObject(ObjectSpec spec) throws Exception {
		// exists reads metadata even in dry run; only the DROP itself is skipped there. Table
		// app.person gives DROP TABLE app.person CASCADE CONSTRAINTS.
		if (exists(spec)) {
			String type = spec.getType().toUpperCase();
			executeStatement(null, "DROP " + type + " " + spec.getObject() + ("TABLE".equals(type) ? " CASCADE CONSTRAINTS" : ""));
		}
	}
}
