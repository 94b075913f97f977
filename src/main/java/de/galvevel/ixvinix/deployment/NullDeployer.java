/*
 * Accepts every Deployer call and neither changes nor reports anything.
 */
package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.deployment.Repository.DataEntry;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;

/**
 * Deploys nothing, for a try run. No object exists for it, so every conditional action counts.
 */
public class NullDeployer implements Deployer {
	@Override
	public void setDryRun(boolean dryRun) {
	}

	@Override
	public void commit() {
	}

	@Override
	public boolean exists(ObjectSpec spec) {
		// Always false, so every check acts as if the database were empty.
		return false;
	}

	@Override
	public void dropObject(ObjectSpec spec) {
	}

	@Override
	public void executeStatement(String schema, String sql) {
	}

	@Override
	public void applyVersioning(String schema, String table) {
	}

	@Override
	public void insertData(DataEntry data) {
	}
}
