/*
 * Sends one form post with HttpURLConnection. sendPostRequest opens the connection, writes the
 * body that getPostDataString builds, then reads the reply line by line. Each call opens its own
 * connection and disconnects it in finally, so calls share no state.
 */
package app.hiking.rate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends form posts over HTTP. Call it off the main thread.
 */
public class RequestHandler {

    /**
     * Posts data as URL-encoded form fields and returns the response body ("" when it has none),
     * or null for an HTTP error status or when the request could not be made.
     */
    public String sendPostRequest(String requestURL, HashMap<String, String> data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestURL).openConnection();
            // Both timeouts are 15 seconds. A timeout throws a SocketTimeoutException, which is an
            // IOException, so the call returns null.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            byte[] body = getPostDataString(data).getBytes(StandardCharsets.UTF_8);
            // Fixed-length mode sends a Content-Length header and streams the body rather than
            // buffering it. It needs the byte length, not the character count, because in UTF-8
            // "é" takes two bytes.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body);
            }

            // getResponseCode sends the request if it has not gone yet. Any status of 400 or more
            // returns null before any body is read.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            if (in == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // A '\n' is added only between lines, so line endings are normalised and a
                    // trailing newline is dropped: "a\r\nb\n" becomes "a\nb".
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns, so the connection is always
                // released.
                connection.disconnect();
            }
        }
    }

    /**
     * Builds key=value pairs joined by '&' in the HashMap's iteration order, which is unspecified.
     * A null value becomes an empty value, so {"q": null} gives "q=". URLEncoder turns a space
     * into '+' and '&' into "%26".
     */
    private String getPostDataString(HashMap<String, String> params) throws IOException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append('=');
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
