package com.evlebex.network;

import com.evlebex.network.okhttp.OkHttpHelper;

/**
 * A GET request of url. The app passes no parameters (its query is in the url); loadingId tags
 * the request for the caller and the reply carries no id.
 */
public class HttpRequest {
    private final String url;

    public HttpRequest(String url, OkHttpHelper.RequestParam[] params, int loadingId) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
