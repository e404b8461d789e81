/*
 * ConfigManager fills id and url. ForumManager creates the client on first use and keeps it here.
 */
package com.wellaren.model.forum;

import com.wellaren.remote.forum.ForumClient;

/**
 * A forum module of the app config: its id, its server's URL and, once created, its client.
 */
public final class ForumModule {
    public long id;
    public String url;
    public ForumClient client;
}
