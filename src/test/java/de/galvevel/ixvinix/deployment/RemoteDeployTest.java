/*
 * Runs DeploySchema with -url against a stub server on a free local port. It checks a deploy
 * through the server, a Fail line for an unknown dbid, exit code 23 for a 404 and for a stopped
 * server, and status 1 for an error payload.
 */
package de.galvevel.ixvinix.deployment;

import static de.galvevel.ixvinix.deployment.CliRun.h2Keyfile;
import static de.galvevel.ixvinix.deployment.CliRun.rows;
import static de.galvevel.ixvinix.deployment.CliRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.galvevel.ixvinix.json.JsonMapper;
import de.galvevel.ixvinix.serverinterface.ServerResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.IxvinixServerStub;

class RemoteDeployTest {
	@TempDir
	Path dir;

	@Test
	void deploysThroughTheServerAndExits23WhereItDoesNotAnswer() throws Exception {
		Path keyfile = h2Keyfile(dir, "h2");
		// Port 0 lets the system choose a free port, which is then read back from the server's
		// address.
		HttpServer server = IxvinixServerStub.start(0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			CliRun deployed = run(keyfile, "-url", url + "/ixvinix", "-dbid", "h2", "-version", "FULL", "example.dsdb");
			assertEquals(0, deployed.status, deployed.err);
			assertTrue(deployed.out.contains("Insert 2 rows into customer\n"), deployed.out);
			// The rows land in the local h2 database from the keyfile, which the test JVM reads
			// directly.
			assertEquals(List.of("2"), rows("h2", "SELECT COUNT(*) FROM customer"));

			CliRun failed = run(keyfile, "-url", url + "/ixvinix", "-dbid", "nosuch", "example.dsdb");
			assertEquals(1, failed.status);
			assertTrue(failed.out.startsWith("Fail: Unknown dbid nosuch"), failed.out);

			CliRun notFound = run(keyfile, "-url", url + "/nosuch", "-dbid", "h2", "example.dsdb");
			assertEquals(23, notFound.status);
			// A wrong path gets a 404, which is reported on standard error with exit code 23.
			assertTrue(notFound.err.contains("Error during call of ixvinix server: 404"), notFound.err);

			// A server error with no payload still fails the run.
			server.createContext("/failing", exchange -> {
				// Only POST gets the error payload; any other method gets an empty 200.
				byte[] body = "POST".equals(exchange.getRequestMethod())
						? JsonMapper.toJson(new ServerResponse(null, "test", "DB_DOWN", "database not reachable")).getBytes(StandardCharsets.UTF_8)
						: new byte[0];
				// A length of -1 tells HttpServer that no body follows, while 0 would mean chunked
				// encoding.
				exchange.sendResponseHeaders(200, (body.length == 0) ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			CliRun serverError = run(keyfile, "-url", url + "/failing", "-dbid", "h2", "example.dsdb");
			assertEquals(1, serverError.status, serverError.err);
			assertTrue(serverError.out.startsWith("Fail: database not reachable"), serverError.out);
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop(0);
		}
		// After the stop, nothing answers at the URL, so the run exits with 23.
		assertEquals(23, run(keyfile, "-url", url + "/ixvinix", "-dbid", "h2", "example.dsdb").status);
	}
}
