/*
 * Sends a control request to the auth server's control endpoint, authenticated with a bearer
 * token. The constructor builds the URL from two system properties and fetches that token once
 * through Token. run serializes the request to JSON, posts it and parses the reply into a
 * ControlResponse. When the HTTP call fails, run builds a ControlResponse from the status code and
 * body instead.
 */
package de.ixvinix.security.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.security.control.ControlRequest;
import de.ixvinix.security.control.ControlResponse;
import de.ixvinix.security.token.Token;

public class CallAuthControl {
    private final WebClient webClient;

    private final static String SOURCE_LOGICAL = "call_control_service";

    public CallAuthControl() throws IxvinixException {

        String authserverUrl = System.getProperty("de.ixvinix.authserver.url");
        String authserverControlEndpoint = System.getProperty("de.ixvinix.authserver.controlendpoint");

        if ((authserverUrl == null) || (authserverUrl.isEmpty())) {
            throw new IxvinixException(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_URL, "security", SOURCE_LOGICAL, "CallAuthControl");
        }

        if ((authserverControlEndpoint == null) || (authserverControlEndpoint.isEmpty()) ) {
            throw new IxvinixException(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_ENDPOINT, "security", SOURCE_LOGICAL, "CallAuthControl");
        }

        String url = authserverUrl + "/" + authserverControlEndpoint;
        Token token = new Token();
        // The bearer is fetched once here and stays in the WebClient for the lifetime of this
        // object; creating the Token also needs the token endpoint property.
        String bearer = token.getToken();
        webClient = new WebClient(url, "application/json;charset=UTF-8", "application/json", "auth control service", bearer);
    }

    public ControlResponse run(ControlRequest controlRequest) throws IxvinixException {

        ObjectMapper objectMapper = new ObjectMapper();

        try {
            String request = objectMapper.writeValueAsString(controlRequest);
            if (webClient.run(request)) {
                return objectMapper.readValue(webClient.getHttpResponse(), ControlResponse.class);
            }
        } catch (JsonProcessingException e) {
            throw new IxvinixException(IxvinixErrorID.ERR_JSON_PROCESSING, "security", SOURCE_LOGICAL, "run", e);
        }

        // A failed call does not throw; the caller gets a response with null first argument, the
        // HTTP status code and the raw body.
        return new ControlResponse(null, webClient.getHttpStatusCode(), webClient.getHttpResponse());
    }

}
