/*
 * Sends blocking GET requests through one HttpClient held by the single instance and returns the
 * response body as text. The body is returned whatever the status code; network failures and
 * interruptions surface as IllegalStateException.
 */
package com.template.common.utils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class HttpClientUtils {

    private static final HttpClientUtils INSTANCE = new HttpClientUtils();
    private final HttpClient client = HttpClient.newHttpClient();

    public static HttpClientUtils getInstance() {
        return INSTANCE;
    }

    public String sendHttpGet(String url) {
        try {
            return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
