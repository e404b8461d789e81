/*
 * Lists the signed-in member's conversations in this screen's module, each with its title above
 * its participants.
 */
package com.wellaren.activity.forum;

import com.wellaren.model.StatisticsRowModel;
import com.wellaren.remote.forum.ForumResponse;

import java.util.List;

public final class ForumConversationActivity extends ForumListActivity {
    @Override
    protected final ForumResponse<List<StatisticsRowModel>> load() throws Exception {
        return this.app.forumManager.getConversations(this.moduleId);
    }
}
