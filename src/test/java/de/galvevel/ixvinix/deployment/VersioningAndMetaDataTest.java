/*
 * Runs DeploySchema in process against H2. It checks that a versioned view keeps earlier row
 * states in a history table, and that MetaData can write tables out as repository files which
 * deploy into a second database with the same rows.
 */
package de.galvevel.ixvinix.deployment;

import static de.galvevel.ixvinix.deployment.CliRun.execute;
import static de.galvevel.ixvinix.deployment.CliRun.h2Keyfile;
import static de.galvevel.ixvinix.deployment.CliRun.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvinix.dsproxy.DsProxyConnection;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersioningAndMetaDataTest {
	@TempDir
	Path dir;

	/**
	 * Every deploy is FULL with the default version key, and each extra option name is set to
	 * true. The assertion fails on any error entry and shows the log.
	 */
	private static void deploy(String dbid, String file, String... options) throws Exception {
		Map<String, String> optionMap = new HashMap<>(Map.of("version", "FULL", "dbid", dbid, "versionkey", DeploySchema.DEFAULT_VERSION_KEY));
		for (String option : options) {
			optionMap.put(option, "true");
		}
		DeploySchemaResponsePayload result = new DeploySchema().deploySchema(Repository.read(file), new DeployOptions(optionMap), null);
		assertEquals(List.of(), result.getList("error"), result.getList("log").toString());
	}

	@Test
	void versionedViewKeepsTheHistoryOfItsRows() throws Exception {
		h2Keyfile(dir, "h2");
		deploy("h2", "example-versioned.dsdb", "maintain-version");
		assertEquals(List.of("REPOSITORY,1"), rows("h2", "SELECT version_type, version FROM vv_ixvinix_version"));
		assertEquals(List.of("coffee,300", "tea,250"), rows("h2", "SELECT item, price_cents FROM vv_price ORDER BY item"));

		// Update tea, delete coffee, insert coffee at 310 and delete it again; only tea stays
		// visible through the view.
		execute("h2", "UPDATE vv_price SET price_cents = 280 WHERE item = 'tea'", "DELETE FROM vv_price WHERE item = 'coffee'",
				"INSERT INTO vv_price (item, price_cents) VALUES ('coffee', 310)", "DELETE FROM vv_price WHERE item = 'coffee'");
		assertEquals(List.of("tea,280"), rows("h2", "SELECT item, price_cents FROM vv_price"));
		// The history holds coffee's states 300 and 310 as versions 1 and 2, and tea's earlier 250
		// as version 1. Tea's current 280 appears only in the view.
		assertEquals(List.of("coffee,300,1", "coffee,310,2", "tea,250,1"),
				rows("h2", "SELECT item, price_cents, sqdv_version FROM vd_price ORDER BY item, sqdv_version"));
	}

	@Test
	void metaDataWritesTablesThatDeployAgain() throws Exception {
		h2Keyfile(dir, "source", "copy");
		deploy("source", "example.dsdb");
		// Without the version row from example.dsdb, the next deploy finds no recorded version.
		execute("source", "DROP TABLE vv_ixvinix_version");
		deploy("source", "example-versioned.dsdb");
		execute("source", "UPDATE vv_price SET price_cents = 280 WHERE item = 'tea'");

		MetaData metaData = new MetaData();
		DsProxyConnection conn = DsProxyConnection.createConnection("source");
		// Copying tv_price is what gives the copy's vv_price the rows checked at the end.
		for (String name : List.of("customer", "tv_price")) {
			MetaData.Table table = new MetaData.Table(name);
			table.readColumnsMetadata(conn, null, null, name);
			metaData.getTables().add(table);
			// Each table is written into the temp directory as its own dsdb file, which is
			// deployed into copy below.
			metaData.persistTable(dir.toString(), Map.of(), table, table.readData(conn));
		}
		conn.close();
		// The DDL lists one column per line with leading commas, in the column order that H2
		// reports.
		assertTrue(metaData.genDDL(Map.of()).startsWith("CREATE TABLE customer(\n    id INTEGER NOT NULL\n  , name CHARACTER VARYING(40)"));

		deploy("copy", dir.resolve("customer.dsdb").toString());
		deploy("copy", dir.resolve("tv_price.dsdb").toString());
		for (String sql : List.of("SELECT * FROM customer ORDER BY id", "SELECT item, price_cents FROM vv_price ORDER BY item")) {
			// Both queries must give the same rows in source and copy, including tea's updated
			// price.
			assertEquals(rows("source", sql), rows("copy", sql));
		}
		assertEquals(List.of("coffee,300", "tea,280"), rows("copy", "SELECT item, price_cents FROM vv_price ORDER BY item"));
	}
}
