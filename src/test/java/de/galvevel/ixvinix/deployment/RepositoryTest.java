/*
 * Unit tests of the deploy logic in Repository, ObjectEntry and VersionEntry, using a deployer
 * that records actions instead of touching a database, plus tests of Version ordering and
 * CommandLine parsing. Every deploy returns the version it deployed, or null when nothing ran. The
 * deploy order checked is: drop object specs, statements, guarded statements, versioning, data.
 */
package de.galvevel.ixvinix.deployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.galvevel.ixvinix.deployment.Repository.DataEntry;
import de.galvevel.ixvinix.deployment.Repository.ObjectEntry;
import de.galvevel.ixvinix.deployment.Repository.ObjectSpec;
import de.galvevel.ixvinix.deployment.Repository.VersionEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RepositoryTest {
	/**
	 * Records the actions; the objects named in existing are there.
	 */
	static class RecordingDeployer extends NullDeployer {
		final List<String> actions = new ArrayList<>();
		final Set<String> existing = new HashSet<>();

		@Override
		public boolean exists(ObjectSpec spec) {
			// Matches on the object name only; the object type plays no part.
			return existing.contains(spec.getObject());
		}

		@Override
		public void dropObject(ObjectSpec spec) {
			actions.add("drop " + spec.getObject());
		}

		@Override
		public void executeStatement(String schema, String sql) {
			actions.add(sql);
		}

		@Override
		public void applyVersioning(String schema, String table) {
			actions.add("versioning " + schema + " " + table);
		}

		@Override
		public void insertData(DataEntry data) {
			actions.add("insert " + data.getTarget());
		}
	}

	/**
	 * Each entry's single statement is v followed by its version, so the recorded actions show
	 * which version ran.
	 */
	private static VersionEntry entry(String version) {
		VersionEntry ve = new VersionEntry();
		ve.setVersion(version);
		ve.addStatement("v" + version);
		return ve;
	}

	/**
	 * The history entries are added in the order given, which need not be sorted.
	 */
	private static ObjectEntry object(String deploymentType, String version, String... history) {
		ObjectEntry oe = new ObjectEntry();
		oe.setDeploymentType(deploymentType);
		oe.setCurrent(entry(version));
		for (String v : history) {
			oe.addVersion(entry(v));
		}
		return oe;
	}

	@Test
	void deploymentTypeDecidesWhetherTheCurrentEntryIsDeployed() throws Exception {
		RecordingDeployer deployer = new RecordingDeployer();
		// With no previous version, a current entry deploys and returns its version.
		assertEquals("2", object("current", "2").deploy(deployer, null));
		// An equal previous version of 2 means nothing runs.
		assertNull(object("current", "2").deploy(deployer, "2"));
		// 1.9 is older than 2, so the entry deploys.
		assertEquals("2", object("current", "2").deploy(deployer, "1.9"));
		// always deploys even though the previous version 3 is newer.
		assertEquals("2", object("always", "2").deploy(deployer, "3"));
		assertNull(object("version", "2").deploy(deployer, "2"));
		// An unrecognised type deploys nothing and returns null.
		assertNull(object("unknown", "2").deploy(deployer, "1"));
		// Only the calls with previous null, 1.9 and always produced a statement.
		assertEquals(List.of("v2", "v2", "v2"), deployer.actions);
	}

	@Test
	void versionHistoryDeploysTheNewerVersionsInOrderWhereTheTargetExists() throws Exception {
		RecordingDeployer deployer = new RecordingDeployer();
		// The history holds 1.10, 1.2 and 1.9 out of order, and the current entry is also 1.10.
		ObjectEntry oe = object("version", "1.10", "1.10", "1.2", "1.9");
		// Gives the current entry a table t, which exists at first.
		oe.getCurrent().addObjectSpec(new ObjectSpec("table", "t"));
		deployer.existing.add("t");
		// From 1.2, only newer versions run, ordered numerically as 1.9 and then 1.10. The
		// duplicate 1.10 runs once.
		assertEquals("1.10", oe.deploy(deployer, "1.2"));
		// At 1.10, with t present, nothing is newer, so nothing runs.
		assertNull(oe.deploy(deployer, "1.10"));
		assertEquals(List.of("v1.9", "v1.10"), deployer.actions);

		deployer.actions.clear();
		deployer.existing.clear();
		// Once t is gone, the same previous version 1.10 leads to dropping t and rerunning the
		// current entry, so the result is 1.10 rather than null.
		assertEquals("1.10", oe.deploy(deployer, "1.10"));
		assertEquals(List.of("drop t", "v1.10"), deployer.actions);
	}

	@Test
	void entryRunsItsActionsInOrderAndRepositoryKeepsTheFirstDeployedVersion() throws Exception {
		RecordingDeployer deployer = new RecordingDeployer();
		VersionEntry ve = entry("3");
		ve.addObjectSpec(new ObjectSpec("table", "s.tv_a"));
		// present is marked as existing below, so this guarded statement is skipped.
		ve.addStatementIfNotExists(new ObjectSpec("view", "present"), "skipped");
		ve.addStatementIfNotExists(new ObjectSpec("view", "absent"), "create absent");
		// Two statements guarded by the same absent view both run, in the order they were added.
		ve.addStatementIfNotExists(new ObjectSpec("view", "absent"), "grant absent");
		// s.tv_a is split at the dot into schema s and table tv_a.
		ve.setTableVersioning("s.tv_a");
		ve.addData(new DataEntry("s.vv_a", List.of("id")));
		deployer.existing.add("present");
		ObjectEntry oe = new ObjectEntry();
		oe.setCurrent(ve);

		Repository rep = new Repository();
		rep.addObject(object("current", "1"));
		rep.addObject(oe);
		// From 2, the entry at version 1 is older and does nothing, while the entry at 3 runs; the
		// repository returns 3.
		assertEquals("3", rep.deploy(deployer, "2"));
		assertEquals(List.of("drop s.tv_a", "v3", "create absent", "grant absent", "versioning s tv_a", "insert s.vv_a"), deployer.actions);
		// Deploying again from 3 runs nothing, so null comes back.
		assertNull(rep.deploy(deployer, "3"));
	}

	@Test
	void versionsCompareNumericPartsAsNumbers() {
		// Parts compare as numbers: 10 is greater than 9, trailing zeros count for nothing, an
		// extra nonzero part makes a version greater, null sorts below every version, and 0b is
		// greater than 0a.
		assertTrue(new Version("1.10").compareTo(new Version("1.9")) > 0);
		assertEquals(0, new Version("1").compareTo(new Version("1.0.0")));
		assertTrue(new Version("2.0.1").compareTo(new Version("2")) > 0);
		assertTrue(new Version(null).compareTo(new Version("0.1")) < 0);
		assertTrue(new Version("1.0b").compareTo(new Version("1.0a")) > 0);
	}

	@Test
	void commandLineTakesValuesAndFlagsAndRefusesWhatItDoesNotKnow() {
		CommandLine cl = new CommandLine("tool", "test");
		// The true argument marks dbid as required, as the missing case below shows; addParam lets
		// it take a value.
		cl.addOption(new CommandLine.Option("dbid", true).addParam(null));
		cl.addOption(new CommandLine.Option("try", false));
		cl.addOption(new CommandLine.Option("version", false).addParam("0"));
		cl.parse(new String[] { "-dbid", "local", "-try", "file.dsdb" });
		assertEquals("local", cl.getOptionValue("dbid"));
		// A flag given without a value reads as the string true.
		assertEquals("true", cl.getOptionValue("try"));
		// An option that was not given reads as null, even though it declared the parameter 0.
		assertNull(cl.getOptionValue("version"));
		// Words that are not options remain as arguments.
		assertEquals(List.of("file.dsdb"), List.of(cl.getArgs()));

		// An option that was never declared is refused.
		assertThrows(IllegalArgumentException.class, () -> new CommandLine("tool", "test").parse(new String[] { "-dbid" }));
		CommandLine missing = new CommandLine("tool", "test");
		missing.addOption(new CommandLine.Option("dbid", true).addParam(null));
		// Leaving out a required option is refused, and so is a value-taking option at the end
		// without its value.
		assertThrows(IllegalArgumentException.class, () -> missing.parse(new String[] { "file.dsdb" }));
		assertThrows(IllegalArgumentException.class, () -> missing.parse(new String[] { "-dbid" }));
	}
}
