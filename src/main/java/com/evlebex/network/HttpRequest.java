package com.evlebex.network;

import com.evlebex.network.okhttp.OkHttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A GET request: the url plus its parameters as query. loadingId tags the request for the caller;
 * the reply carries no id.
 */
public class HttpRequest {
    private final String url;
    private final OkHttpHelper.RequestParam[] params;

    public HttpRequest(String url, OkHttpHelper.RequestParam[] params, int loadingId) {
        this.url = url;
        this.params = params;
    }

    /**
     * url with each parameter appended URL-encoded, after "?" or, if url has a query, after "&".
     */
    public String getFullUrl() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (OkHttpHelper.RequestParam param : params) {
            builder.append(separator)
                    .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        return builder.toString();
    }
}
