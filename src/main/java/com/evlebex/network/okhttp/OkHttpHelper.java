package com.evlebex.network.okhttp;

/**
 * Holder of the request parameter type of HttpRequest.
 */
public class OkHttpHelper {

    /**
     * A query parameter; the app's requests carry none (their query is in the URL).
     */
    public static class RequestParam {
    }
}
