// Stand-in for the forum server (see README): a small HTTP server on loopback that the tests and the
// start run in-process. It answers only what the app's client calls (config, sign in, sign out, sign
// up, statistics, messages, conversations, members, profile, topic search), each answer computed from
// forum.json beside it and from its sessions, and serves avatar.png as every member's avatar.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public final class ForumServer {
    /** The forum's config, members, topics, messages and conversations. */
    public final JSONObject data;
    /** Session id to the signed-in member's name, or "" for a guest. */
    private final Map<String, String> sessions = new HashMap<>();
    private final HttpServer server;

    public ForumServer(int port) throws IOException, JSONException {
        this.data = new JSONObject(read(ForumServer.class.getResourceAsStream("forum.json")));
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (action.equals("avatar.png")) {
            try (InputStream in = ForumServer.class.getResourceAsStream("avatar.png")) {
                body = in.readAllBytes();
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<String, String> params = new HashMap<>();
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
                }
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String sessionId = cookie == null ? null : cookie.replaceFirst("^.*sid=([^;]*).*$", "$1");
            JSONObject answer;
            synchronized (this) {
                if (sessionId == null || !this.sessions.containsKey(sessionId)) {
                    sessionId = UUID.randomUUID().toString();
                    this.sessions.put(sessionId, "");
                    exchange.getResponseHeaders().set("Set-Cookie", "sid=" + sessionId + "; Path=/");
                }
                try {
                    answer = answer(action, params, sessionId, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
            body = answer.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String action, Map<String, String> params, String sessionId, String baseUrl) throws JSONException {
        JSONObject config = this.data.getJSONObject("config");
        JSONArray members = this.data.getJSONArray("members");
        JSONArray topics = this.data.getJSONArray("topics");
        String user = this.sessions.get(sessionId);
        JSONArray list = new JSONArray();
        switch (action) {
            case "config":
                return ok(config);
            case "signin": {
                JSONObject member = find(members, "name", params.get("name"));
                if (member == null || !member.getString("password").equals(params.get("password"))) {
                    return error("Wrong user name or password.");
                }
                this.sessions.put(sessionId, member.getString("name"));
                return ok(new JSONObject().put("userId", member.getString("id")).put("userName", member.getString("name"))
                        .put("avatarUrl", baseUrl + "avatar.png?id=" + member.getString("id")));
            }
            case "signout":
                if (user.isEmpty()) {
                    return error("You are not signed in.");
                }
                this.sessions.put(sessionId, "");
                return ok(null);
            case "signup":
                if (!"1".equals(config.optString("signUpEnabled"))) {
                    return error("Sign-up is closed.");
                }
                if (find(members, "name", params.get("name")) != null) {
                    return error("The name " + params.get("name") + " is already taken.");
                }
                members.put(new JSONObject().put("id", String.valueOf(members.length() + 1)).put("name", params.get("name"))
                        .put("email", params.get("email")).put("password", params.get("password")));
                return ok(null);
            case "statistics": {
                if (!"1".equals(config.optString("statisticsEnabled"))) {
                    return error("Statistics are not public.");
                }
                Map<String, Integer> postsByAuthor = postsByAuthor();
                int posts = 0;
                for (int count : postsByAuthor.values()) {
                    posts += count;
                }
                int guests = Collections.frequency(this.sessions.values(), "");
                return ok(new JSONObject().put("totalThreads", topics.length()).put("totalPosts", posts)
                        .put("totalMembers", members.length()).put("activeMembers", postsByAuthor.size())
                        .put("totalOnline", this.sessions.size()).put("guestOnline", guests));
            }
            case "messages":
            case "conversations": {
                // a member's messages are those sent to them, their conversations those they take part in
                if (user.isEmpty()) {
                    return error("Please sign in.");
                }
                JSONArray items = this.data.getJSONArray(action);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (Arrays.asList(item.optString("to", item.optString("participants")).split(", ")).contains(user)) {
                        list.put(item);
                    }
                }
                return ok(list);
            }
            case "members":
                if ("1".equals(config.optString("peopleHidden")) || (user.isEmpty() && !"1".equals(config.optString("guestPeopleEnabled")))) {
                    return error("The member list is not public.");
                }
                Map<String, Integer> postsByAuthor = postsByAuthor();
                for (int i = 0; i < members.length(); i++) {
                    String name = members.getJSONObject(i).getString("name");
                    list.put(new JSONObject().put("name", name).put("posts", String.valueOf(postsByAuthor.getOrDefault(name, 0))));
                }
                return ok(list);
            case "profile": {
                JSONObject member = find(members, "id", params.get("id"));
                if (member == null) {
                    return error("No such member.");
                }
                String name = member.getString("name");
                int started = 0;
                for (int i = 0; i < topics.length(); i++) {
                    started += topics.getJSONObject(i).getString("author").equals(name) ? 1 : 0;
                }
                return ok(new JSONObject().put("name", name).put("joined", member.optString("joined"))
                        .put("topics", String.valueOf(started))
                        .put("posts", String.valueOf(postsByAuthor().getOrDefault(name, 0))));
            }
            case "search": {
                if (user.isEmpty() && !"1".equals(config.optString("guestSearchEnabled"))) {
                    return error("Please sign in to search.");
                }
                String query = String.valueOf(params.get("query")).toLowerCase(Locale.ROOT);
                for (int i = 0; i < topics.length(); i++) {
                    JSONObject topic = topics.getJSONObject(i);
                    StringBuilder text = new StringBuilder(topic.getString("title"));
                    for (int j = 0; j < topic.getJSONArray("posts").length(); j++) {
                        text.append('\n').append(topic.getJSONArray("posts").getJSONObject(j).getString("body"));
                    }
                    if (text.toString().toLowerCase(Locale.ROOT).contains(query)) {
                        list.put(new JSONObject().put("title", topic.getString("title")).put("author", topic.getString("author")));
                    }
                }
                return ok(list);
            }
            default:
                return error("Unknown action " + action + ".");
        }
    }

    /** Each author's number of posts. */
    private Map<String, Integer> postsByAuthor() throws JSONException {
        Map<String, Integer> postsByAuthor = new HashMap<>();
        JSONArray topics = this.data.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONArray posts = topics.getJSONObject(i).getJSONArray("posts");
            for (int j = 0; j < posts.length(); j++) {
                postsByAuthor.merge(posts.getJSONObject(j).getString("author"), 1, Integer::sum);
            }
        }
        return postsByAuthor;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
