/*
 * Fetches a URL with a blocking GET on a fresh thread and puts the body text on HermesEventBus.
 * sendRequest owns the thread and the posting, and get does all connection work.
 */
package com.evlebex.network;

import android.content.Context;

import com.evlebex.videomonitor.eventbus.ShareInfo;
import com.evlebex.videomonitor.global.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Sends a request on its own thread. A successful reply is posted on the bus as a ShareInfo; a
 * failed one is only printed.
 */
public class HttpClient {

    /**
     * Returns at once. Each call starts its own thread, so replies to several calls may arrive in
     * any order.
     */
    public static void sendRequest(Context context, final HttpRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply = get(request.getUrl());
                    HermesEventBus.getDefault().post(new ShareInfo(reply));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(Constants.TIMEOUT_MS);
            connection.setReadTimeout(Constants.TIMEOUT_MS);
            // getResponseCode performs the request. Any status but 200, including other 2xx codes,
            // becomes an IOException, so nothing is posted for it.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
