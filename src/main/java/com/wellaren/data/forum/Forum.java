/*
 * ForumManager keeps one of these per module: loadConfig fills config, and a successful signIn
 * sets user. Each is… check reads one flag of config and is false while config is null. A flag
 * counts as on only when it is exactly "1", so "0", "true" or a missing flag all mean off.
 */
package com.wellaren.data.forum;

/**
 * One forum module's state in the app: the config loaded from its server and the signed-in user.
 */
public final class Forum {
    public final long moduleId;
    public Config config;
    public User user;

    public Forum(long moduleId) {
        this.moduleId = moduleId;
    }

    public final boolean isSignedIn() {
        // A user set by a successful signIn counts as signed in, whatever the server's session now
        // holds.
        return this.user != null;
    }

    public final boolean isGuestSearchEnabled() {
        return this.config != null && "1".equals(this.config.guestSearchEnabled);
    }

    public final boolean isPeopleHidden() {
        return this.config != null && "1".equals(this.config.peopleHidden);
    }

    public final boolean isMessageEnabled() {
        return this.config != null && "1".equals(this.config.messageEnabled);
    }

    public final boolean isConversationEnabled() {
        return this.config != null && "1".equals(this.config.conversationEnabled);
    }

    /** The forum's flags as its server sends them; "1" means yes. */
    public static final class Config {
        /**
         * Each flag is null when the server's answer did not include it.
         */
        public String guestPeopleEnabled;
        public String signUpEnabled;
        public String guestSearchEnabled;
        public String peopleHidden;
        public String messageEnabled;
        public String conversationEnabled;
    }

    public static final class User {
        public String userName;
        public String userId;
        /**
         * Null when the sign-in answer had no avatarUrl.
         */
        public String avatarUrl;
    }
}
