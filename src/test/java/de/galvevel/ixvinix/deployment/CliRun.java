/*
 * Test helper that starts DeploySchema in a child JVM with the test's class path and a given
 * keyfile, and captures exit status, standard output and standard error. It also reads and changes
 * databases inside the test JVM through DsProxyConnection. h2Keyfile writes the keyfile and also
 * sets it as this JVM's keyfile property, so both sides see the same databases.
 */
package de.galvevel.ixvinix.deployment;

import de.ixvinix.dsproxy.DsProxyConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs DeploySchema's main in a JVM of its own, as a user starts it, and reads databases through
 * the keyfile of the property de.ixvinix.keyfile.
 */
final class CliRun {
	final int status;
	final String out;
	final String err;

	private CliRun(int status, String out, String err) {
		this.status = status;
		this.out = out;
		this.err = err;
	}

	static CliRun run(Path keyfile, String... args) throws Exception {
		// Uses the same java binary and class path as the test JVM. The keyfile goes in as -D
		// before the main class, and args come after it.
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-Dde.ixvinix.keyfile=" + keyfile, DeploySchema.class.getName()));
		command.addAll(List.of(args));
		// Standard error goes to a temp file rather than a pipe. This way, the child cannot block
		// on a full error pipe while this thread reads standard output to its end.
		File err = File.createTempFile("deployschema", ".err");
		err.deleteOnExit();
		Process process = new ProcessBuilder(command).redirectError(err).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new CliRun(process.waitFor(), out, Files.readString(err.toPath()));
	}

	/**
	 * Writes a keyfile with an H2 database in the folder for each dbid and makes it the keyfile of
	 * this JVM.
	 */
	static Path h2Keyfile(Path dir, String... dbids) throws Exception {
		StringBuilder keys = new StringBuilder();
		for (String dbid : dbids) {
			// Backslashes become slashes for the JDBC URL. For example, dbid h2 gives
			// h2.url=jdbc:h2:<dir>/h2;DATABASE_TO_LOWER=TRUE.
			keys.append(dbid).append(".url=jdbc:h2:").append(dir.resolve(dbid).toString().replace('\\', '/')).append(";DATABASE_TO_LOWER=TRUE\n");
		}
		Path keyfile = Files.writeString(dir.resolve("keyfile.properties"), keys);
		System.setProperty(DsProxyConnection.KEYFILE_PROPERTY, keyfile.toString());
		return keyfile;
	}

	/**
	 * Runs the statements and commits them.
	 */
	static void execute(String dbid, String... sqls) throws Exception {
		DsProxyConnection conn = DsProxyConnection.createConnection(dbid);
		try (Statement stmnt = conn.createStatement()) {
			for (String sql : sqls) {
				stmnt.execute(sql);
			}
			// The commit runs only after every statement succeeded. A failing statement skips it,
			// and the finally block still closes the connection.
			conn.commit();
		} finally {
			conn.close();
		}
	}

	/**
	 * The rows of the query, each as its values joined by commas.
	 */
	static List<String> rows(String dbid, String sql) throws Exception {
		DsProxyConnection conn = DsProxyConnection.createConnection(dbid);
		List<String> rows = new ArrayList<>();
		try (Statement stmnt = conn.createStatement(); ResultSet rs = stmnt.executeQuery(sql)) {
			while (rs.next()) {
				List<String> values = new ArrayList<>();
				// JDBC columns start at 1. SQL NULL comes back as null and joins as the text null,
				// as in 2,Alan,null.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					values.add(rs.getString(i));
				}
				rows.add(String.join(",", values));
			}
		} finally {
			conn.close();
		}
		return rows;
	}
}
