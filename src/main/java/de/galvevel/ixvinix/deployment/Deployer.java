/*
 * Implemented by DefaultDeployer and its database subclasses, which act through JDBC, by
 * LogWrapDeployer, which logs around another deployer, and by NullDeployer, which does nothing.
 * DefaultDeployer starts in dry run and changes nothing until setDryRun(false).
 */
package de.galvevel.ixvinix.deployment;

import de.galvevel.ixvinix.deployment.Repository.DataEntry;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;

/**
 * Carries out the actions of a repository's version entries on one database.
 */
public interface Deployer {
	/**
	 * In a dry run the actions are reported, but nothing in the database is changed.
	 */
	void setDryRun(boolean dryRun);

	void commit() throws Exception;

	/**
	 * Tells whether the object, such as a table or a view, is in the database.
	 */
	boolean exists(ObjectSpec spec) throws Exception;

	void dropObject(ObjectSpec spec) throws Exception;

	void executeStatement(String schema, String sql) throws Exception;

	/**
	 * Turns the table into versioned views, see {@link SQDV}.
	 */
	void applyVersioning(String schema, String table) throws Exception;

	void insertData(DataEntry data) throws Exception;
}
