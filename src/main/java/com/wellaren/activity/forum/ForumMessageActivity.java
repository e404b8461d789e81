/*
 * Lists the signed-in member's private messages in this screen's module, each with its subject
 * above its sender.
 */
package com.wellaren.activity.forum;

import com.wellaren.model.StatisticsRowModel;
import com.wellaren.remote.forum.ForumResponse;

import java.util.List;

public final class ForumMessageActivity extends ForumListActivity {
    @Override
    protected final ForumResponse<List<StatisticsRowModel>> load() throws Exception {
        return this.app.forumManager.getMessages(this.moduleId);
    }
}
