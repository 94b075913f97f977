/*
 * Probes each URL in list order with a HEAD request on WebClient's shared client. It returns a
 * WebClient for the first URL that gives any HTTP answer, set up to send plain UTF-8 text and
 * accept JSON.
 */
package de.ixvinix.security.client;

import de.ixvinix.errorhandling.IxvinixErrorID;
import de.ixvinix.errorhandling.IxvinixException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

/**
 * Finds the first of several URLs where a server answers.
 */
public class WebClientDiscovery {

    /**
     * Any HTTP answer counts, whatever its status.
     *
     * @throws IxvinixException when no URL answers
     */
    public WebClient getFirstWorkingRestUrl(List<String> urls, String bearer) throws IxvinixException {
        for (String url : urls) {
            try {
                HttpRequest probe = HttpRequest.newBuilder(URI.create(url))
                        .method("HEAD", HttpRequest.BodyPublishers.noBody())
                        .build();
                // The body is discarded and the status is ignored, so even a 404 counts as a
                // working URL.
                WebClient.HTTP_CLIENT.send(probe, HttpResponse.BodyHandlers.discarding());
                return new WebClient(url, "text/plain;charset=UTF-8", "application/json", "REST service", bearer);
            } catch (IOException | IllegalArgumentException e) {
                // no server answers there, try the next URL
            } catch (InterruptedException e) {
                // An interrupt stops the search and falls through to the exception, with the
                // interrupt flag set again.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // An empty list reaches this line at once.
        throw new IxvinixException(IxvinixErrorID.ERR_NO_WORKING_URL, "security", "no answer from " + urls, "getFirstWorkingRestUrl");
    }
}
