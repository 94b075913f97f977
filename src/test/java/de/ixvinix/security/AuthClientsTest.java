/*
 * Runs the token and control clients against a local HTTP auth server that is started on a free
 * port before each test and stopped after it, and points the clients at it through system
 * properties. One test checks that a fetched JWT names the local OS user and system, is reused,
 * and is replaced when forced. Another checks a granted control call and then a 401 after the
 * server is restarted. The error test works through a wrong endpoint, malformed token answers, an
 * unreachable server and missing properties, checking each IxvinixErrorID. System properties are
 * process-wide, so the order in which they are set and cleared matters, and startAuthServer sets
 * them again before every test.
 */
package de.ixvinix.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.security.client.CallAuthControl;
import de.ixvinix.security.control.ControlRequest;
import de.ixvinix.security.control.ControlResponse;
import de.ixvinix.security.jwt.DsJWTPayload;
import de.ixvinix.security.jwt.JWTHeader;
import de.ixvinix.security.os.OSInfo;
import de.ixvinix.security.token.Token;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import stubs.AuthServerStub;

class AuthClientsTest {
    /**
     * The subject every issued token is expected to carry: OS user name, "@", system.
     */
    private static final String USER = new OSInfo().getUserName() + "@" + new OSInfo().getSystem();

    private HttpServer authServer;
    private int port;

    @BeforeEach
    void startAuthServer() throws Exception {
        // Port 0 binds a free port; it is kept so the control test can restart the server on the
        // same address.
        authServer = AuthServerStub.start(0);
        port = authServer.getAddress().getPort();
        // The endpoint values match the "/token" and "/control" contexts the server registers
        // under this base URL.
        System.setProperty("de.ixvinix.authserver.url", "http://127.0.0.1:" + port);
        System.setProperty("de.ixvinix.authserver.tokenendpoint", "token");
        System.setProperty("de.ixvinix.authserver.controlendpoint", "control");
    }

    @AfterEach
    void stopAuthServer() {
        // The control test swaps in a new server, so this stops whichever instance the field holds
        // at the end.
        authServer.stop(0);
    }

    @Test
    void tokenIsKeptUntilANewOneIsForced() throws Exception {
        // The default zone is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into other tests.
        TimeZone timeZone = TimeZone.getDefault();
        // the expiry counts in epoch seconds, whatever the local time zone
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Token token = new Token();
            String jwt = token.getToken();
            assertEquals(USER, JWTHeader.parseToken(jwt, DsJWTPayload.class).getSub());
            // A second call without force must return the cached string without fetching again.
            assertEquals(jwt, token.getToken());
            // A forced call fetches a fresh token; its claims differ from the first one's, so the
            // string differs too.
            assertNotEquals(jwt, token.getToken(true));
        } finally {
            TimeZone.setDefault(timeZone);
        }
    }

    @Test
    void controlCallSendsTheBearerAndReportsARefusal() throws Exception {
        CallAuthControl control = new CallAuthControl();
        // The server answers with the command, " granted to ", and the token's subject.
        assertEquals("status granted to " + USER, control.run(new ControlRequest("status")).getResult());

        // a new server instance did not issue the bearer that control keeps
        authServer.stop(0);
        // The same port keeps the client's URL valid, but the new server signs with a new random
        // key, so the bearer it still holds fails the check.
        authServer = AuthServerStub.start(port);
        ControlResponse refused = control.run(new ControlRequest("status"));
        // A refusal comes back as a response rather than an exception: no result, but the status
        // and raw body are kept.
        assertNull(refused.getResult());
        assertEquals(401, refused.getHttpStatusCode());
        assertEquals("{\"error\":\"invalid_token\"}", refused.getHttpResponse());
    }

    /**
     * Fails unless the executable throws IxvinixException, and then compares its error id.
     */
    private static void assertError(IxvinixErrorID expected, Executable executable) {
        assertEquals(expected, assertThrows(IxvinixException.class, executable).getErrorID());
    }

    @Test
    void errorsReportTheirIds() throws Exception {
        // The /control context answers 401 to a request without a bearer, so fetching a token from
        // it counts as an unsuccessful request.
        System.setProperty("de.ixvinix.authserver.tokenendpoint", "control");
        assertError(IxvinixErrorID.ERR_JWT_UNSUCCESSFUL_REQUEST, () -> new Token().getToken());

        // A one-element array lets the handler lambda read an answer that is changed between
        // assertions.
        String[] answer = new String[1];
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends headers only, so HEAD requests get a 200 with no body.
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        fixed.start();
        try {
            System.setProperty("de.ixvinix.authserver.url", "http://127.0.0.1:" + fixed.getAddress().getPort());
            // Each answer has a status of 200 but a bad body: no access_token, an empty one, and
            // then text that is not JSON.
            answer[0] = "{\"token_type\":\"Bearer\"}";
            assertError(IxvinixErrorID.ERR_JWT_MISSING, () -> new Token().getToken());
            answer[0] = "{\"access_token\":\"\"}";
            assertError(IxvinixErrorID.ERR_JWT_EMPTY, () -> new Token().getToken());
            answer[0] = "no json";
            assertError(IxvinixErrorID.ERR_INVALID_JSON, () -> new Token().getToken());
        } finally {
            fixed.stop(0);
        }
        // After the fixed server stops, the URL still points at its port and nothing answers
        // there, so the constructor alone already fails.
        assertError(IxvinixErrorID.ERR_NO_WORKING_URL, Token::new);

        // Only the control endpoint is removed, while the URL is still set, so CallAuthControl
        // reports the missing endpoint.
        System.clearProperty("de.ixvinix.authserver.controlendpoint");
        assertError(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_ENDPOINT, CallAuthControl::new);
        System.clearProperty("de.ixvinix.authserver.tokenendpoint");
        assertError(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_ENDPOINT, Token::new);
        // With the URL and both endpoints gone, both constructors report the missing URL rather
        // than a missing endpoint.
        System.clearProperty("de.ixvinix.authserver.url");
        assertError(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_URL, Token::new);
        assertError(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_URL, CallAuthControl::new);
    }
}
