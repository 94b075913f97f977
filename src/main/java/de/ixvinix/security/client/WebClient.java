/*
 * Sends one POST per run call to a fixed URL, with fixed Content-Type and Accept headers, and
 * stores the status and body of the outcome in fields that the getters read. All instances share
 * one HTTP/1.1 client. Because results live in fields, the getters always reflect the latest run
 * only.
 */
package de.ixvinix.security.client;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * POSTs request bodies to one URL, with a bearer token where one is given, and keeps the status
 * and body of the last answer.
 */
public class WebClient {
    /**
     * Package-visible so that WebClientDiscovery probes URLs with the same client. The ten-second
     * timeout bounds only connection set-up, not the wait for the answer.
     */
    static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private final String url;
    private final String contentType;
    private final String accept;
    private final String description;
    private final String bearer;

    private int httpStatusCode;
    private String httpResponse;

    public WebClient(String url, String contentType, String accept, String description, String bearer) {
        this.url = url;
        this.contentType = contentType;
        this.accept = accept;
        this.description = description;
        this.bearer = bearer;
    }

    /**
     * @return true when the server answered with a 2xx status; where no answer came, the status is
     *     0 and the response tells why
     */
    public boolean run(String body) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", contentType)
                .header("Accept", accept)
                .POST(HttpRequest.BodyPublishers.ofString(body));
        // With no bearer, no Authorization header is sent at all.
        if (bearer != null) {
            request.header("Authorization", "Bearer " + bearer);
        }
        try {
            HttpResponse<String> response = HTTP_CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
            httpStatusCode = response.statusCode();
            httpResponse = response.body();
        } catch (IOException | InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for callers further up.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // Status 0 marks that no HTTP answer came. In that case the response text names the
            // description, the URL and the exception, not a server body.
            httpStatusCode = 0;
            httpResponse = description + " at " + url + " not reached: " + e;
        }
        // For example, 204 gives true; 199, 301 and 0 after a failure give false.
        return (httpStatusCode >= 200) && (httpStatusCode < 300);
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getHttpResponse() {
        return httpResponse;
    }
}
