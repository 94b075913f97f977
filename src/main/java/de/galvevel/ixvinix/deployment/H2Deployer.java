/*
 * Adapts the JDBC deployer to H2: drops get CASCADE, and a table is made into versioned views from
 * its metadata.
 */
package de.galvevel.ixvinix.deployment;

import de.ixvinix.dsproxy.DsProxyConnection;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;
import de.galvevel.ixvinix.deployment.event.DeploymentEventConsumer;

/**
 * Deploys into H2, which is the database that table versioning is written for. A drop takes the
 * dependants, such as the views of a versioned table, with it.
 */
public class H2Deployer extends DefaultDeployer {

	public H2Deployer(DsProxyConnection conn, DeploymentEventConsumer eventConsumer) {
		super(conn, eventConsumer);
	}

	@Override
	protected String dropStatement(ObjectSpec spec) {
		return super.dropStatement(spec) + " CASCADE";
	}

	/**
	 * Reads the tv_ table's columns and keys and runs the statements that put its vv_ and vd_ views
	 * and their triggers in place.
	 */
	@Override
	public void applyVersioning(String schema, String table) throws Exception {
		MetaData.Table versionedTable = new MetaData.Table(table);
		// Schema and table are put into H2's stored case first, because the metadata lookup
		// matches names as stored.
		versionedTable.readColumnsMetadata(conn, null, (schema != null) ? storedCase(schema) : null, storedCase(table));
		for (String sql : versionedTable.genSQDVDDL()) {
			// Each statement goes through executeStatement, so it is reported, and in dry run it
			// is not run.
			executeStatement(null, sql);
		}
	}
}
