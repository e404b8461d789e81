/*
 * The rows come from ForumManager.getProfile with the ARG_USER_ID extra, one per profile field,
 * and are listed by ForumListActivity.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.model.StatisticsRowModel;
import com.wellaren.remote.forum.ForumResponse;

import java.util.List;

/**
 * The profile of the member of ARG_USER_ID, titled with ARG_USER_NAME.
 */
public final class ForumProfileActivity extends ForumListActivity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate has started the load, so the title shows at once and does
        // not wait for the server.
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
    }

    @Override
    protected final ForumResponse<List<StatisticsRowModel>> load() throws Exception {
        return this.app.forumManager.getProfile(this.moduleId, getIntent().getStringExtra("ARG_USER_ID"));
    }
}
