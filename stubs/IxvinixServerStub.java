/*
 * Stand-in for the ixvinix server, which is not part of this program. It answers a ServerRequest
 * POSTed to /ixvinix: DEPLOY_SCHEMA reads the content with Repository.read and runs the project's
 * own DeploySchema.deploySchema with the request's options against the dbids of this process's
 * keyfile; any other command is answered with an error. Other paths answer 404.
 * Start it from the project's root after mvn package:
 *   java -cp target/ixvinix.jar stubs/IxvinixServerStub.java [PORT]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.galvevel.ixvinix.deployment.DeploySchema;
import de.galvevel.ixvinix.deployment.DeploySchemaRequestPayload;
import de.galvevel.ixvinix.deployment.Repository;
import de.galvevel.ixvinix.json.JsonMapper;
import de.galvevel.ixvinix.serverinterface.ServerCommand;
import de.galvevel.ixvinix.serverinterface.ServerRequest;
import de.galvevel.ixvinix.serverinterface.ServerResponse;
import de.ixvinix.security.properties.IxvinixProperties;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IxvinixServerStub {
	private static final String SOURCE = "IxvinixServerStub";

	/**
	 * Starts the stand-in on 127.0.0.1; port 0 takes a free port.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ixvinix", IxvinixServerStub::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		IxvinixProperties.loadIxvinixProperties(null);
		HttpServer server = start((args.length > 0) ? Integer.parseInt(args[0]) : 8090);
		System.out.println("ixvinix server stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/ixvinix");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		ServerResponse response;
		try {
			ServerRequest request = ServerRequest.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (request.getCommand() == ServerCommand.DEPLOY_SCHEMA) {
				DeploySchemaRequestPayload payload = request.getPayload(DeploySchemaRequestPayload.class);
				Repository rep = Repository.read(new StringReader(payload.getContent()));
				response = new ServerResponse(new DeploySchema().deploySchema(rep, payload.getDeployOptions(), null), null, null, null);
			} else {
				response = new ServerResponse(null, SOURCE, "UNSUPPORTED_COMMAND", "The stand-in does not serve " + request.getCommand());
			}
		} catch (Exception e) {
			response = new ServerResponse(null, SOURCE, "REQUEST_FAILED", e.toString());
		}
		byte[] body = JsonMapper.toJson(response).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
