/*
 * makeServiceCall opens an HttpURLConnection, allows ten seconds each to connect and to read, and
 * passes a 2xx body to convertStreamToString, which reads it as UTF-8 line by line. A non-2xx
 * status returns null without reading the body; an exception is printed and also gives null. The
 * finally block disconnects the connection on every path that opened one.
 */
package com.dalladex.passportphotomaker.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with a plain GET. Call it off the main thread.
 */
public class HttpHandler {

    public HttpHandler() {
    }

    /**
     * Returns the response body, or null when the request fails or the status is not 2xx.
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // Only 200..299 pass, so 204 is read (as an empty string) while 404 or 500 give null.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return convertStreamToString(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            System.out.println("HttpHandler: " + e);
            return null;
        } finally {
            // conn stays null when new URL throws on a malformed string, hence the check.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String convertStreamToString(InputStream is) throws java.io.IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops each line ending, so every line gets '\n' back; CR LF becomes LF and
            // a body with no final newline gains one.
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
