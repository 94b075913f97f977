/*
 * Deploys into real database servers, when a keyfile names them, and into H2 in Oracle mode. The
 * server test runs two full deploys and then an automatic one, checking the rows, the version
 * table message and the nothing-to-do answer. The Oracle test drives OracleDeployer in process.
 */
package de.galvevel.ixvinix.deployment;

import static de.galvevel.ixvinix.deployment.CliRun.h2Keyfile;
import static de.galvevel.ixvinix.deployment.CliRun.rows;
import static de.galvevel.ixvinix.deployment.CliRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.galvevel.ixvinix.deployment.event.DeploymentEventConsumer;
import de.ixvinix.dsproxy.DsProxyConnection;
import de.ixvinix.entity.deployment.context.DeploymentContext;
import de.ixvinix.entity.project.DeploymentElementFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * PostgreSQL and MariaDB run through the keyfile that .ci/test writes and names by the property
 * ixvinix.test.keyfile; Oracle's stand-in is H2 in MODE=Oracle.
 */
class DatabasesTest {
	/**
	 * Both tests read the customers through this query, ordered by id so that the expected list is
	 * stable.
	 */
	private static final String CUSTOMERS = "SELECT id, name, born FROM customer ORDER BY id";

	@ParameterizedTest
	@ValueSource(strings = { "pg", "maria" })
	@EnabledIfSystemProperty(named = "ixvinix.test.keyfile", matches = ".+")
	void deploysIntoTheServerAgainAndThenFindsNothingToDo(String dbid) throws Exception {
		Path keyfile = Path.of(System.getProperty("ixvinix.test.keyfile"));
		// The property is set in this JVM too, so rows reads the same servers that the child wrote
		// to.
		System.setProperty(DsProxyConnection.KEYFILE_PROPERTY, keyfile.toString());
		// On the first pass the output lacks the version-table-exists line; after one run, the
		// second pass prints it.
		for (String expectedCustomerExists : List.of("false", "true")) {
			CliRun full = run(keyfile, "-dbid", dbid, "-version", "FULL", "-maintain-version", "example.dsdb");
			assertEquals(0, full.status, full.out + full.err);
			assertEquals(List.of("1,Ada,1815-12-10", "2,Alan,null"), rows(dbid, CUSTOMERS));
			assertEquals(expectedCustomerExists, String.valueOf(full.out.contains("Exists table vv_ixvinix_version: true")));
		}
		// Reading customer_names confirms that the deployment also created this object.
		assertEquals(List.of("1,Ada"), rows(dbid, "SELECT id, name FROM customer_names WHERE id = 1"));
		CliRun auto = run(keyfile, "-dbid", dbid, "example.dsdb");
		// After the full runs recorded version 2, an automatic run reports nothing to do.
		assertEquals("Upgrading from: 2\nExists table customer: true\nSuccess: Nothing to be done\n", auto.out, auto.err);
	}

	@Test
	void oracleDeployerDropsWithConstraintsOnlyWhatExists(@TempDir Path dir) throws Exception {
		Path keyfile = h2Keyfile(dir);
		// Replaces the empty keyfile from h2Keyfile, whose path the property already holds, with a
		// single ora entry in Oracle mode.
		Files.writeString(keyfile, "ora.url=jdbc:h2:" + dir.resolve("ora").toString().replace('\\', '/') + ";MODE=Oracle\n");
		DsProxyConnection conn = DsProxyConnection.createConnection("ora");
		OracleDeployer deployer = new OracleDeployer(conn, new DeploymentEventConsumer(new DeploymentContext(1L, DeploymentElementFactory.dummy("oracle"))));
		deployer.setDryRun(false);
		Repository rep = Repository.read("example.dsdb");
		// Deploying twice with null as the previous version returns 2 both times. The second pass
		// therefore runs over objects that already exist without failing.
		assertEquals("2", rep.deploy(deployer, null));
		assertEquals("2", rep.deploy(deployer, null));
		deployer.commit();
		conn.close();
		// In Oracle mode the date column comes back with a time part, unlike in the plain H2
		// tests.
		assertEquals(List.of("1,Ada,1815-12-10 00:00:00", "2,Alan,null"), rows("ora", CUSTOMERS));
	}
}
