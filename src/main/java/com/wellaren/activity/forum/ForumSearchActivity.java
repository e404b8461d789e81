/*
 * Runs one search with the ARG_SEARCH_QUERY extra and lists the matching topics, each with its
 * title above its author. The extra is read inside load, on the background thread.
 */
package com.wellaren.activity.forum;

import com.wellaren.model.StatisticsRowModel;
import com.wellaren.remote.forum.ForumResponse;

import java.util.List;

/**
 * The forum's topics that match ARG_SEARCH_QUERY.
 */
public final class ForumSearchActivity extends ForumListActivity {
    @Override
    protected final ForumResponse<List<StatisticsRowModel>> load() throws Exception {
        return this.app.forumManager.search(this.moduleId, getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }
}
