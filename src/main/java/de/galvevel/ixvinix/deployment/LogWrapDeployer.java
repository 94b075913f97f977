/*
 * Decorates any Deployer: each method logs and then delegates, so the log line appears even when
 * the wrapped call then fails. exists logs after the call, because its line carries the result.
 * Messages are built by suppliers, only when INFO is enabled for the logger.
 */
package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.deployment.Repository.DataEntry;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;

import java.util.logging.Logger;

/**
 * Passes every call on to another deployer and writes one INFO line for each action to the named
 * logger.
 */
public class LogWrapDeployer implements Deployer {
	private final Deployer deployer;
	private final Logger logger;

	public LogWrapDeployer(Deployer deployer, String loggerName) {
		this.deployer = deployer;
		this.logger = Logger.getLogger(loggerName);
	}

	@Override
	public void setDryRun(boolean dryRun) {
		// Dry run is passed on without a log line.
		deployer.setDryRun(dryRun);
	}

	@Override
	public void commit() throws Exception {
		logger.info("Commit");
		deployer.commit();
	}

	@Override
	public boolean exists(ObjectSpec spec) throws Exception {
		// Nothing is logged when the wrapped call throws.
		boolean exists = deployer.exists(spec);
		logger.info(() -> "Exists " + spec.getType() + " " + spec.getObject() + ": " + exists);
		return exists;
	}

	@Override
	public void dropObject(ObjectSpec spec) throws Exception {
		logger.info(() -> "Drop " + spec.getType() + " " + spec.getObject());
		deployer.dropObject(spec);
	}

	@Override
	public void executeStatement(String schema, String sql) throws Exception {
		logger.info(() -> "Execute: " + sql);
		deployer.executeStatement(schema, sql);
	}

	@Override
	public void applyVersioning(String schema, String table) throws Exception {
		logger.info(() -> "Versioning " + ((schema != null) ? schema + "." : "") + table);
		deployer.applyVersioning(schema, table);
	}

	@Override
	public void insertData(DataEntry data) throws Exception {
		logger.info(() -> "Insert " + data.getRows().size() + " rows into " + data.getTarget());
		deployer.insertData(data);
	}
}
