/*
 * Obtains and caches a JWT from the auth server's token endpoint, built from two system
 * properties. The caller authenticates as the URL-encoded user@system of the current machine using
 * a domainuser grant. get sends a request only when no payload is cached or its exp time has
 * passed. It stores both the raw access_token and its parsed payload. getToken returns the raw
 * string, and getToken(true) clears the cache first to force a new request.
 */
package de.ixvinix.security.token;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;
import de.ixvinix.security.client.WebClient;
import de.ixvinix.security.client.WebClientDiscovery;
import de.ixvinix.security.jwt.DsJWTPayload;
import de.ixvinix.security.jwt.JWTHeader;
import de.ixvinix.security.os.OSInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Map;

public class Token {

    private WebClient webClient;
    private String userAtSystem;
    private DsJWTPayload dsJWTPayload;
    private String token;

    /**
     * Both properties are required. The WebClient is found without a bearer, because this request
     * is the one that issues the token.
     */
    public Token() throws IxvinixException {
        String authserverUrl = System.getProperty("de.ixvinix.authserver.url");
        String authserverEndpoint = System.getProperty("de.ixvinix.authserver.tokenendpoint");

        if ((authserverUrl == null) || (authserverUrl.isEmpty())) {
            throw new IxvinixException(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_URL, "security", "Issue Token", "Token");
        }

        if ((authserverEndpoint == null) || (authserverEndpoint.isEmpty()) ) {
            throw new IxvinixException(IxvinixErrorID.ERR_MISSING_AUTH_SERVER_ENDPOINT, "security", "Issue Token", "Token");
        }

        String url = authserverUrl + "/" + authserverEndpoint;

        // Get user at system for authentication
        try {
            OSInfo osInfo = new OSInfo();
            // Encoded because it is sent as a form value; a user "a b" on host h becomes a+b%40h.
            userAtSystem = URLEncoder.encode(osInfo.getUserName() + "@" + osInfo.getSystem(), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IxvinixException(IxvinixErrorID.ERR_CANNOT_RETRIEVE_DOMAIN, "security", "Issue Token", "Token", e);
        }

        String bearer = null;
        WebClientDiscovery webClientDiscovery = new WebClientDiscovery();
        webClient = webClientDiscovery.getFirstWorkingRestUrl(List.of(url), bearer);
    }

    /**
     * Parses a JSON object into a map, turning parse errors into ERR_INVALID_JSON.
     */
    private static Map<String, Object> fromJsonString(String jsonString) throws IxvinixException {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(jsonString, new TypeReference<Map<String, Object>>() {
            });
        } catch (JsonProcessingException e) {
            throw new IxvinixException(IxvinixErrorID.ERR_INVALID_JSON, "security", "Issue Token", "fromJsonString", e);
        }
    }

    public String getToken(boolean force) throws IxvinixException {

        if (force) {
            // Clearing the payload makes get() request a new token regardless of expiry.
            dsJWTPayload = null;
        }

        get();

        return token;
    }

    public String getToken() throws IxvinixException {
        return getToken(false);

    }

    public DsJWTPayload get() throws IxvinixException {

        // exp is in epoch seconds, and a token whose exp equals the current second counts as
        // expired: with exp 1000 at second 1000 a new one is fetched.
        if ((dsJWTPayload == null) || (dsJWTPayload.getExp() <= Instant.now().getEpochSecond())) {

            // The body is form-encoded, with userAtSystem already encoded in the constructor.
            if (!webClient.run("grant_type=domainuser&domainuser=" + userAtSystem)) {
                throw new IxvinixException(IxvinixErrorID.ERR_JWT_UNSUCCESSFUL_REQUEST, "security", "Issue Token", "get");
            }

            Map<String, Object> responseMap = fromJsonString(webClient.getHttpResponse());

            // A reply without access_token, or with an empty one as checked below, throws instead
            // of caching anything.
            if (!responseMap.containsKey("access_token")) {
                throw new IxvinixException(IxvinixErrorID.ERR_JWT_MISSING, "security", "Issue Token", "get");
            }

            token = (String) responseMap.get("access_token");
            if ((token == null) || (token.length() == 0)) {
                throw new IxvinixException(IxvinixErrorID.ERR_JWT_EMPTY, "security", "Issue Token", "get");
            }

            // The parsed payload supplies the exp checked on later calls.
            dsJWTPayload = JWTHeader.parseToken(token, DsJWTPayload.class);
        }

        return dsJWTPayload;
    }


}
