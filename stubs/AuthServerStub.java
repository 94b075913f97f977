/*
 * Stand-in for the auth server, a sign-in service that is not part of this program.
 * POST /token with grant_type=domainuser&domainuser=USER answers {"access_token": JWT}: a JWT
 * signed (HS256) with a key made at start, whose sub is USER and whose exp lies five minutes
 * ahead. POST /control takes only a bearer that this process issued and that has not expired
 * (401 otherwise) and answers a ControlResponse naming the request's command and the token's user.
 * Start it from the project's root after mvn package:
 *   java -cp target/ixvinix.jar stubs/AuthServerStub.java [PORT]
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.ixvinix.security.control.ControlRequest;
import de.ixvinix.security.control.ControlResponse;
import de.ixvinix.security.jwt.DsJWTPayload;
import de.ixvinix.security.jwt.JWTHeader;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthServerStub {
	private static final long LIFETIME_SECONDS = 300;
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final byte[] key = new byte[32];
	private final AtomicLong issued = new AtomicLong();

	private AuthServerStub() {
		new SecureRandom().nextBytes(key);
	}

	/**
	 * Starts the stand-in on 127.0.0.1; port 0 takes a free port.
	 */
	public static HttpServer start(int port) throws IOException {
		AuthServerStub stub = new AuthServerStub();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/token", stub::token);
		server.createContext("/control", stub::control);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start((args.length > 0) ? Integer.parseInt(args[0]) : 8091);
		System.out.println("auth server stand-in at http://127.0.0.1:" + server.getAddress().getPort());
	}

	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(nameValue[0], (nameValue.length == 2) ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		String user = form.get("domainuser");
		if (!"POST".equals(exchange.getRequestMethod()) || !"domainuser".equals(form.get("grant_type")) || (user == null) || user.isEmpty()) {
			answer(exchange, 400, Map.of("error", "unsupported_grant_type"));
			return;
		}
		long now = Instant.now().getEpochSecond();
		Map<String, Object> claims = Map.of("sub", user, "iat", now, "exp", now + LIFETIME_SECONDS, "jti", issued.incrementAndGet());
		String unsigned = encode(MAPPER.writeValueAsBytes(Map.of("alg", "HS256", "typ", "JWT"))) + "." + encode(MAPPER.writeValueAsBytes(claims));
		answer(exchange, 200, Map.of("access_token", unsigned + "." + sign(unsigned), "token_type", "Bearer"));
	}

	private void control(HttpExchange exchange) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String user = ((authorization != null) && authorization.startsWith("Bearer ")) ? verify(authorization.substring(7)) : null;
		if (user == null) {
			answer(exchange, 401, Map.of("error", "invalid_token"));
			return;
		}
		ControlRequest request = MAPPER.readValue(exchange.getRequestBody(), ControlRequest.class);
		answer(exchange, 200, new ControlResponse(request.getCommand() + " granted to " + user, 200, null));
	}

	/**
	 * @return the token's user, or null where the token is not one of ours or has expired
	 */
	private String verify(String token) {
		int lastDot = token.lastIndexOf('.');
		try {
			if ((lastDot < 0) || !MessageDigest.isEqual(sign(token.substring(0, lastDot)).getBytes(StandardCharsets.US_ASCII),
					token.substring(lastDot + 1).getBytes(StandardCharsets.US_ASCII))) {
				return null;
			}
			DsJWTPayload claims = JWTHeader.parseToken(token, DsJWTPayload.class);
			return (claims.getExp() > Instant.now().getEpochSecond()) ? claims.getSub() : null;
		} catch (Exception e) {
			return null;
		}
	}

	private String sign(String unsigned) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return encode(mac.doFinal(unsigned.getBytes(StandardCharsets.US_ASCII)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static void answer(HttpExchange exchange, int status, Object body) throws IOException {
		byte[] bytes = MAPPER.writeValueAsBytes(body);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
		if (!head) {
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}
}
