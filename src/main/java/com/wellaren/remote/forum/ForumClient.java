/*
 * Each post builds a form-encoded body and opens a new connection to the url with the action
 * appended. It then writes the body, keeps any Set-Cookie and parses the whole answer as one JSON
 * object. The cookie is the only state shared across calls. It is volatile, so a value stored by
 * one background thread is seen by the next.
 */
package com.wellaren.remote.forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Talks to one forum server: each call posts its parameters to the server's URL followed by the
 * action, and reads the JSON answer. The session cookie that the server sets is sent with every
 * later call.
 */
public final class ForumClient {
    private final String url;
    private volatile String cookie;

    public ForumClient(String url) {
        this.url = url;
    }

    /**
     * @param params names and values, in turn
     */
    public final JSONObject post(String action, String... params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        // Parameters alternate name and value: ("name", "a b", "password", "x&y") gives
        // name=a+b&password=x%26y.
        for (int i = 0; i < params.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The action is appended to url as given, so any separator the server expects must already
        // end the url.
        HttpURLConnection connection = (HttpURLConnection) new URL(this.url + action).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (this.cookie != null) {
                connection.setRequestProperty("Cookie", this.cookie);
            }
            // Closing the stream finishes the body before any header of the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // Only the name=value part before the first ';' is kept, so "sid=abc; Path=/"
                // stores "sid=abc". Later calls then send it as their Cookie header.
                this.cookie = setCookie.split(";", 2)[0];
            }
            // getInputStream throws IOException on an HTTP error status, so such answers reach the
            // caller as exceptions rather than JSON.
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } finally {
            connection.disconnect();
        }
    }
}
