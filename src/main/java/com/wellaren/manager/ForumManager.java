/*
 * The forum screens call the server only through this class. Each call finds the module's
 * ForumClient, posts one action and maps the JSON answer into a ForumResponse, whose success and
 * message come from the answer's top-level fields. Every call blocks on the network, so callers
 * run them in background tasks. One user name and password are held for all modules and read by
 * signIn. A Forum per module is created on first use and keeps the loaded config and the signed-in
 * user.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.Forum;
import com.wellaren.model.StatisticsRowModel;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.remote.forum.ForumClient;
import com.wellaren.remote.forum.ForumResponse;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds each forum module's state and the credentials to sign in with, and turns the forum
 * server's answers into ForumResponses. Calls that reach the server run off the main thread.
 */
public final class ForumManager {
    /**
     * These are shared by every module and public. setCredentials writes them and signIn reads
     * them.
     */
    public String userName;
    public String password;
    private final ConfigManager configManager;
    /**
     * Only getForum touches the map, and it is synchronized because both background tasks and the
     * main thread call it.
     */
    private final Map<Long, Forum> forums = new HashMap<>();

    public ForumManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Repeated calls with one id return the same Forum, so a config or user set on it is seen by
     * every later caller.
     */
    public final synchronized Forum getForum(long moduleId) {
        Forum forum = this.forums.get(moduleId);
        if (forum == null) {
            forum = new Forum(moduleId);
            this.forums.put(moduleId, forum);
        }
        return forum;
    }

    /** The config's forum module with this id, or null. */
    public final ForumModule getModule(long moduleId) {
        ForumModule module = this.configManager.config.forumModule;
        // Only the single configured module matches: with id 1 configured, getModule(1) returns it
        // and getModule(2) returns null.
        return module.id == moduleId ? module : null;
    }

    public final void createClient(long moduleId) {
        ForumModule module = getModule(moduleId);
        // This replaces any earlier client, and the new one starts with no session cookie.
        module.client = new ForumClient(module.url);
    }

    private ForumClient client(long moduleId) {
        // The client is made on first use and then kept, so every later call sends the session
        // cookie the server set.
        if (getModule(moduleId).client == null) {
            createClient(moduleId);
        }
        return getModule(moduleId).client;
    }

    public final boolean hasCredentials() {
        // Both must be non-null. Empty strings still count as credentials.
        return this.userName != null && this.password != null;
    }

    public final void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public final void loadConfig(long moduleId) throws Exception {
        // getJSONObject throws JSONException when the answer has no data object, and the forum's
        // config then stays as it was.
        JSONObject data = client(moduleId).post("config").getJSONObject("data");
        Forum.Config config = new Forum.Config();
        // A missing flag becomes null, and the Forum checks read null as off.
        config.guestPeopleEnabled = data.optString("guestPeopleEnabled", null);
        config.signUpEnabled = data.optString("signUpEnabled", null);
        config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
        config.peopleHidden = data.optString("peopleHidden", null);
        config.messageEnabled = data.optString("messageEnabled", null);
        config.conversationEnabled = data.optString("conversationEnabled", null);
        // The whole config is replaced at once, so flags from an earlier load never mix with new
        // ones.
        getForum(moduleId).config = config;
    }

    /**
     * Signs in with the held credentials; on success the forum's user is set. Without credentials
     * the server is not asked and the forum stays signed out.
     */
    public final ForumResponse<Forum.User> signIn(long moduleId) throws Exception {
        if (!hasCredentials()) {
            // This response has success false, a null message and null data, and the screens show
            // nothing for it.
            return new ForumResponse<>();
        }
        JSONObject json = client(moduleId).post("signin", "name", this.userName, "password", this.password);
        ForumResponse<Forum.User> response = response(json);
        // On success, data must hold userName and userId, or getString throws JSONException to the
        // caller. avatarUrl may be missing and is then null.
        if (response.success) {
            JSONObject data = json.getJSONObject("data");
            response.data = new Forum.User();
            response.data.userName = data.getString("userName");
            response.data.userId = data.getString("userId");
            response.data.avatarUrl = data.optString("avatarUrl", null);
            // The user is set only on success, and a failed sign-in leaves an earlier user in
            // place.
            getForum(moduleId).user = response.data;
        }
        return response;
    }

    /** True when the server ended the session. */
    public final boolean signOut(long moduleId) {
        try {
            // optBoolean gives false when the answer has no success field.
            return client(moduleId).post("signout").optBoolean("success");
        } catch (Exception e) {
            // Network and JSON errors are logged and reported as false rather than thrown.
            ExceptionLogger.log(e);
            return false;
        }
    }

    public final ForumResponse<Object> signUp(long moduleId, String userName, String email, String password) throws Exception {
        // Only success and message are read. ForumSignUpActivity follows a successful sign-up with
        // setCredentials and signIn.
        return response(client(moduleId).post("signup", "name", userName, "email", email, "password", password));
    }

    public final ForumResponse<ForumStatistics> getStatistics(long moduleId) throws Exception {
        JSONObject json = client(moduleId).post("statistics");
        ForumResponse<ForumStatistics> response = response(json);
        // Unlike signIn, data is read whether or not success is set. A missing count stays null,
        // so {"totalPosts": 42} gives totalPosts 42 and the other five null.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            response.data = new ForumStatistics();
            response.data.totalThreads = integer(data, "totalThreads");
            response.data.totalPosts = integer(data, "totalPosts");
            response.data.totalMembers = integer(data, "totalMembers");
            response.data.activeMembers = integer(data, "activeMembers");
            response.data.totalOnline = integer(data, "totalOnline");
            response.data.guestOnline = integer(data, "guestOnline");
        }
        return response;
    }

    /** The signed-in member's private messages: subject, then sender. */
    public final ForumResponse<List<StatisticsRowModel>> getMessages(long moduleId) throws Exception {
        return rows(client(moduleId).post("messages"), "subject", "from");
    }

    /** The signed-in member's conversations: title, then participants. */
    public final ForumResponse<List<StatisticsRowModel>> getConversations(long moduleId) throws Exception {
        return rows(client(moduleId).post("conversations"), "title", "participants");
    }

    /** The forum's members: name, then number of posts. */
    public final ForumResponse<List<StatisticsRowModel>> getMembers(long moduleId) throws Exception {
        return rows(client(moduleId).post("members"), "name", "posts");
    }

    /** The topics whose title or posts hold the query: title, then author. */
    public final ForumResponse<List<StatisticsRowModel>> search(long moduleId, String query) throws Exception {
        return rows(client(moduleId).post("search", "query", query), "title", "author");
    }

    /** A member's profile, one row per field. */
    public final ForumResponse<List<StatisticsRowModel>> getProfile(long moduleId, String userId) throws Exception {
        // The member is named by the form field "id".
        JSONObject json = client(moduleId).post("profile", "id", userId);
        ForumResponse<List<StatisticsRowModel>> response = response(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            response.data = new ArrayList<>();
            // Every field becomes a row with the key as label, and getString turns a numeric value
            // such as 42 into "42".
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                response.data.add(row(key, data.getString(key)));
            }
        }
        return response;
    }

    /**
     * Maps a data array of objects into rows, taking labelKey as the label and valueKey as the
     * value. With "name" and "posts", [{"name":"x","posts":3}] becomes one row with label "x" and
     * value "3". An item without both keys makes getString throw, and the whole call fails. When
     * data is missing or is not an array, data stays null.
     */
    private static ForumResponse<List<StatisticsRowModel>> rows(JSONObject json, String labelKey, String valueKey) throws JSONException {
        ForumResponse<List<StatisticsRowModel>> response = response(json);
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            response.data = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                response.data.add(row(item.getString(labelKey), item.getString(valueKey)));
            }
        }
        return response;
    }

    private static StatisticsRowModel row(String label, String value) {
        StatisticsRowModel row = new StatisticsRowModel();
        row.label = label;
        row.value = value;
        return row;
    }

    /**
     * Reads only the envelope: success is false when the answer has none, and message is null when
     * absent. The caller fills data.
     */
    private static <T> ForumResponse<T> response(JSONObject json) {
        ForumResponse<T> response = new ForumResponse<>();
        response.success = json.optBoolean("success");
        response.message = json.optString("message", null);
        return response;
    }

    private static Integer integer(JSONObject json, String key) throws JSONException {
        // A missing key gives null, which keeps it apart from a real 0. A value that can't be read
        // as an int throws JSONException.
        return json.has(key) ? Integer.valueOf(json.getInt(key)) : null;
    }
}
