// Part of the stand-ins (not a real library): a local replacement, on loopback, of the legacy FCM
// send endpoint "POST fcm/send" that the app posts to (JSON {"to": token or "/topics/name",
// "data": {...}} with an "Authorization: key=..." header). It answers as that endpoint does and
// delivers each accepted message to the device that holds the address: this device (the token and
// topics of the FirebaseMessaging stand-in, through standin.push.PushDevice) or a device a test
// added with addDevice (its messages are only recorded).
// start() sets the system property "hiking.fcm.url" to url(), the base URL the app's client uses.
package standin.servers;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import standin.push.PushDevice;

public final class PushServer {
    public static final String PROPERTY = "hiking.fcm.url";
    private static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9_-]+:[A-Za-z0-9_-]+");
    private static final int MAX_DATA_BYTES = 4096;

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Delivery> deliveries = new CopyOnWriteArrayList<>();
    private final Set<String> otherDevices = ConcurrentHashMap.newKeySet();

    /** One message accepted for one address. */
    public static final class Delivery {
        /** Whether it went to this device (else to a device added with addDevice). */
        public final boolean here;

        Delivery(boolean here) {
            this.here = here;
        }
    }

    public PushServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    /** Starts on a free loopback port and points "hiking.fcm.url" at it. */
    public PushServer start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        before = System.setProperty(PROPERTY, url());
        return this;
    }

    /** The base URL, ending in '/'; the endpoint is url() + "fcm/send". */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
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

    /** Adds another device holding this address (a token, or "/topics/name" for a subscriber). */
    public void addDevice(String address) {
        otherDevices.add(address);
    }

    /** The request bodies received, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The messages accepted, in order. */
    public List<Delivery> deliveries() {
        return new ArrayList<>(deliveries);
    }

    private MockResponse handle(RecordedRequest request) {
        if (!"/fcm/send".equals(request.getRequestUrl().encodedPath())) {
            return text(404, "Not Found");
        }
        if (!"POST".equals(request.getMethod())) {
            return text(405, "Method Not Allowed");
        }
        String body = request.getBody().readUtf8();
        requests.add(body);
        String auth = request.getHeader("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "key=", 0, 4) || auth.length() == 4) {
            return text(401, "Unauthorized");
        }
        JsonObject message;
        try {
            message = JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return text(400, "JSON_PARSING_ERROR: " + e.getMessage());
        }
        Map<String, String> data = strings(message.get("data"));
        Map<String, String> notification = strings(message.get("notification"));
        String dataError = checkData(data);

        JsonElement to = message.get("to");
        if (to != null && to.isJsonPrimitive()) {
            String address = to.getAsString();
            if (address.startsWith("/topics/")) {
                JsonObject answer = new JsonObject();
                if (dataError != null) {
                    answer.addProperty("error", dataError);
                } else {
                    long id = Math.abs(random.nextLong());
                    send(address, Long.toString(id), data, notification);
                    answer.addProperty("message_id", id);
                }
                return json(answer);
            }
            List<String> one = new ArrayList<>();
            one.add(address);
            return json(multicast(one, data, notification, dataError));
        }
        JsonElement ids = message.get("registration_ids");
        if (ids != null && ids.isJsonArray()) {
            List<String> addresses = new ArrayList<>();
            for (JsonElement id : (JsonArray) ids) {
                addresses.add(id.isJsonNull() ? "" : id.getAsString());
            }
            return json(multicast(addresses, data, notification, dataError));
        }
        return text(400, "Missing recipient: \"to\" or \"registration_ids\"");
    }

    private JsonObject multicast(List<String> addresses, Map<String, String> data,
                                 Map<String, String> notification, String dataError) {
        int success = 0;
        JsonArray results = new JsonArray();
        for (String address : addresses) {
            JsonObject result = new JsonObject();
            if (dataError != null) {
                result.addProperty("error", dataError);
            } else if (!otherDevices.contains(address) && !TOKEN.matcher(address).matches()) {
                result.addProperty("error", "InvalidRegistration");
            } else if (!otherDevices.contains(address) && !PushDevice.holds(address)) {
                result.addProperty("error", "NotRegistered");
            } else {
                String id = "0:" + System.currentTimeMillis() + "%" + Long.toHexString(random.nextLong());
                send(address, id, data, notification);
                result.addProperty("message_id", id);
                success++;
            }
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("multicast_id", Math.abs(random.nextLong()));
        answer.addProperty("success", success);
        answer.addProperty("failure", addresses.size() - success);
        answer.addProperty("canonical_ids", 0);
        answer.add("results", results);
        return answer;
    }

    /** Records the delivery and, when this device holds the address, delivers the message here. */
    private void send(String address, String messageId, Map<String, String> data, Map<String, String> notification) {
        boolean here = PushDevice.holds(address);
        deliveries.add(new Delivery(here));
        if (!here) {
            return;
        }
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        if (address.startsWith("/topics/")) {
            extras.putString("from", address);
        }
        extras.putString("google.message_id", messageId);
        extras.putString("google.sent_time", Long.toString(System.currentTimeMillis()));
        if (!notification.isEmpty()) {
            extras.putString("gcm.n.e", "1");
            if (notification.containsKey("title")) {
                extras.putString("gcm.n.title", notification.get("title"));
            }
            if (notification.containsKey("body")) {
                extras.putString("gcm.n.body", notification.get("body"));
            }
        }
        PushDevice.deliver(extras);
    }

    /** The endpoint's own checks of a data payload: reserved keys and size. */
    private static String checkData(Map<String, String> data) {
        int size = 0;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            if (key.equals("from") || key.startsWith("google") || key.startsWith("gcm")) {
                return "InvalidDataKey";
            }
            size += key.length() + entry.getValue().length();
        }
        return size > MAX_DATA_BYTES ? "MessageTooBig" : null;
    }

    /** The members of a JSON object as strings (nulls left out), in order; empty for no object. */
    private static Map<String, String> strings(JsonElement element) {
        Map<String, String> map = new LinkedHashMap<>();
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (!value.isJsonNull()) {
                    map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        return map;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=UTF-8").setBody(body.toString());
    }

    private static MockResponse text(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "text/plain; charset=UTF-8").setBody(body);
    }
}
