/*
 * Immutable answer to a ControlRequest. Jackson builds it through the annotated constructor from
 * the JSON fields result, httpStatusCode and httpResponse.
 */
package de.ixvinix.security.control;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The auth server's answer to a ControlRequest. A call that the server refused has no result,
 * but the HTTP status and body it answered with.
 */
public class ControlResponse {
    private final String result;
    private final int httpStatusCode;
    private final String httpResponse;

    /**
     * Fields missing from the JSON reach the constructor as null strings and, under Jackson's
     * default settings, as 0 for the int status.
     */
    @JsonCreator
    public ControlResponse(@JsonProperty("result") String result, @JsonProperty("httpStatusCode") int httpStatusCode,
            @JsonProperty("httpResponse") String httpResponse) {
        this.result = result;
        this.httpStatusCode = httpStatusCode;
        this.httpResponse = httpResponse;
    }

    public String getResult() {
        return result;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getHttpResponse() {
        return httpResponse;
    }
}
