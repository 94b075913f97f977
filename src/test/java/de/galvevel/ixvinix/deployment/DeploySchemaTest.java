/*
 * Exercises DeploySchema's command line end to end in child JVMs, against a fresh H2 database per
 * test. It covers a full deploy with version upkeep followed by an automatic run, a dry run with
 * -try, exit code 22 for bad arguments, and exit code 1 with a Fail line for failures.
 */
package de.galvevel.ixvinix.deployment;

import static de.galvevel.ixvinix.deployment.CliRun.h2Keyfile;
import static de.galvevel.ixvinix.deployment.CliRun.rows;
import static de.galvevel.ixvinix.deployment.CliRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeploySchemaTest {
	/**
	 * JUnit gives each test its own new directory, so every test starts with an empty database.
	 */
	@TempDir
	Path dir;

	@Test
	void deploysFullWithMaintainedVersionThenAutoFindsNothingToDo() throws Exception {
		Path keyfile = h2Keyfile(dir, "h2");
		CliRun full = run(keyfile, "-dbid", "h2", "-version", "FULL", "-maintain-version", "-verbose", "true", "example.dsdb");
		assertEquals(0, full.status, full.err);
		// Null shows that no version was recorded before this first deploy.
		assertTrue(full.out.startsWith("Upgrading from: null\n"), full.out);
		assertTrue(full.out.contains("Execute: CREATE TABLE customer"), full.out);
		// With -verbose true, every event is printed a second time, prefixed with deployment id 1.
		assertTrue(full.out.contains("Event of deployment 1: Execute: CREATE TABLE customer"), full.out);
		assertTrue(full.out.contains("Success: Upgraded to: 2\n"), full.out);
		assertEquals(List.of("1,Ada,1815-12-10", "2,Alan,null"), rows("h2", "SELECT id, name, born FROM customer ORDER BY id"));
		// -maintain-version left exactly one REPOSITORY row with version 2.
		assertEquals(List.of("REPOSITORY,2"), rows("h2", "SELECT version_type, version FROM vv_ixvinix_version"));

		CliRun auto = run(keyfile, "-dbid", "h2", "example.dsdb");
		assertEquals(0, auto.status, auto.err);
		// An exact match: the automatic run prints only these three lines.
		assertEquals("Upgrading from: 2\nExists table customer: true\nSuccess: Nothing to be done\n", auto.out);
	}

	@Test
	void tryPrintsTheActionsAndChangesNothing() throws Exception {
		Path keyfile = h2Keyfile(dir, "h2");
		CliRun tried = run(keyfile, "-dbid", "h2", "-version", "FULL", "-try", "example.dsdb");
		assertEquals(0, tried.status, tried.err);
		// The dry run lists the drop before the create and names the insert, yet the table count
		// checked below stays 0.
		assertTrue(tried.out.contains("Drop table customer\nExecute: CREATE TABLE customer"), tried.out);
		assertTrue(tried.out.contains("Insert 2 rows into customer"), tried.out);
		// DATABASE_TO_LOWER stores the name as customer, so the lower-case literal matches.
		assertEquals(List.of("0"), rows("h2", "SELECT COUNT(*) FROM information_schema.tables WHERE table_name = 'customer'"));
	}

	@Test
	void badArgumentsExitWith22() throws Exception {
		Path keyfile = h2Keyfile(dir, "h2");
		CliRun unknown = run(keyfile, "-dbid", "h2", "-nosuch", "example.dsdb");
		assertEquals(22, unknown.status);
		assertTrue(unknown.err.startsWith("Unknown option: -nosuch\nUsage: DeploySchema"), unknown.err);
		// Leaving out the file argument also exits with 22.
		assertEquals(22, run(keyfile, "-dbid", "h2").status);
	}

	@Test
	void failuresExitWith1AndAFailLine() throws Exception {
		Path keyfile = h2Keyfile(dir, "h2");
		// The only statement is incomplete SQL, so executing it fails.
		Path broken = Files.writeString(dir.resolve("broken.dsdb"), "{ objectList: [ { current: { statements: [ \"CREATE TABLE broken (\" ] } } ] }");
		CliRun failed = run(keyfile, "-dbid", "h2", "-version", "FULL", broken.toString());
		assertEquals(1, failed.status);
		assertTrue(failed.out.contains("Execute: CREATE TABLE broken (\nFail: "), failed.out);

		CliRun unknownDbid = run(keyfile, "-dbid", "nosuch", "example.dsdb");
		assertEquals(1, unknownDbid.status);
		// An unknown dbid exits with 1, not 22, so it counts as a failure rather than an argument
		// error.
		assertTrue(unknownDbid.out.startsWith("Fail: Unknown dbid nosuch"), unknownDbid.out);
	}
}
