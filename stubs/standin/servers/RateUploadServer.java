// Part of the stand-ins (not a real library): a local replacement, on loopback, of the rating
// upload script "rateus.php" that RateActivity posts its form to (uid, accountId, email,
// screenshot as Base64 JPEG, timestamp; application/x-www-form-urlencoded). It keeps each form it
// receives (received()) and answers as a plain upload script: 200 with a line naming what it
// stored, or 400 when the screenshot is missing or not Base64.
// start() sets the system property "hiking.rateus.url" to url(), the full URL of the script.
package standin.servers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class RateUploadServer {
    public static final String PROPERTY = "hiking.rateus.url";
    private static final String PATH = "/rateus.php";

    private final MockWebServer server = new MockWebServer();
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public RateUploadServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    /** Starts on a free loopback port and points "hiking.rateus.url" at it. */
    public RateUploadServer start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        before = System.setProperty(PROPERTY, url());
        return this;
    }

    /** The full URL of the upload script. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + PATH;
    }

    private String before;

    public void shutdown() throws IOException {
        if (url().equals(System.getProperty(PROPERTY))) {
            // back to the setting it had before start()
            if (before == null) System.clearProperty(PROPERTY);
            else System.setProperty(PROPERTY, before);
        }
        server.shutdown();
    }

    /** The forms received, in order (field name to value). */
    public List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    private MockResponse handle(RecordedRequest request) {
        if (!PATH.equals(request.getRequestUrl().encodedPath())) {
            return text(404, "Not Found");
        }
        if (!"POST".equals(request.getMethod())) {
            return text(405, "Method Not Allowed");
        }
        String type = request.getHeader("Content-Type");
        if (type != null && !type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            return text(415, "Unsupported form encoding: " + type);
        }
        Map<String, String> form;
        try {
            form = parse(request.getBody().readUtf8());
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text(400, "Bad form: " + e.getMessage());
        }
        received.add(Collections.unmodifiableMap(form));
        String screenshot = form.get("screenshot");
        if (screenshot == null || screenshot.isEmpty()) {
            return text(400, "No screenshot received");
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(screenshot);
        } catch (IllegalArgumentException e) {
            return text(400, "Screenshot is not Base64: " + e.getMessage());
        }
        return text(200, "Successfully uploaded " + image.length + " bytes for " + form.get("uid"));
    }

    private static Map<String, String> parse(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(name, value);
        }
        return form;
    }

    private static MockResponse text(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "text/plain; charset=UTF-8").setBody(body);
    }
}
