/*
 * Tests the statistics screen, opened through the Statistics row of the account screen's forum
 * card. Each test first edits the server's JSON data to set the counts or make the call fail. It
 * then reads the stats card as a flat list of texts. awaitLoad waits only for the progress view to
 * go away, so a reload triggered by the refresh menu or by result code 111 is awaited the same way
 * as the first load.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.baran.transport.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsScreenTest extends ForumTestBase {
    /** Adds posts by dave to the forum's first topic. */
    private void addPosts(int count) throws Exception {
        // The server's live data is edited, so the change shows in the next response; the first
        // topic must already hold a posts array.
        JSONArray posts = this.server.data.getJSONArray("topics").getJSONObject(0).getJSONArray("posts");
        for (int i = 0; i < count; i++) {
            posts.put(new JSONObject().put("author", "dave").put("body", "more"));
        }
    }

    /** Opens the statistics screen from the account screen's Statistics row, and waits for it to load. */
    private Activity openStatistics() throws Exception {
        // Each call starts a new MainActivity and waits for its cards before tapping.
        tapRow(startMain(), R.id.card_forum, "Statistics");
        Intent intent = shadowOf(this.app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        Activity statistics = start(intent);
        // The action does nothing, so this only waits for the first load.
        awaitLoad(statistics, () -> { });
        return statistics;
    }

    /** Runs action, then waits until the statistics screen has loaded again. */
    private static void awaitLoad(Activity statistics, Runnable action) {
        action.run();
        // Only the progress view is checked, so the wait ends whether the load succeeded or
        // failed.
        await(() -> statistics.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private static String posts(Activity statistics) {
        // Index 4 is the Posts value: the card's texts are the header "Statistics" and then label
        // and value pairs, Threads at 1 and 2, Posts at 3 and 4.
        return texts(statistics.findViewById(R.id.card_statistics_stats)).get(4);
    }

    @Test
    public void statisticsRowShowsEachCountInOrderWithGroupedDigits() throws Exception {
        addPosts(1000);
        Activity statistics = openStatistics();
        // The server starts with 6 posts, as the refresh test shows, so 1000 added give 1006,
        // shown with a thousands separator as "1,006".
        assertEquals(Arrays.asList("Statistics", "Threads", "3", "Posts", "1,006", "Members", "4", "Active members", "4", "Online", "1", "Guests online", "1"),
                texts(statistics.findViewById(R.id.card_statistics_stats)));
        assertEquals(View.GONE, statistics.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void tappingARowToastsItsValue() throws Exception {
        addPosts(1000);
        Activity statistics = openStatistics();
        // The row is found by its label "Posts"; the toast shows the value exactly as the card
        // shows it.
        tapRow(statistics, R.id.card_statistics_stats, "Posts");
        assertEquals("1,006", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCallShowsTheEmptyViewAndTheServersMessage() throws Exception {
        // Set as the string "0"; the server then refuses the call, and the screen hides the stats
        // card, shows the empty view and toasts the server's message.
        this.server.data.getJSONObject("config").put("statisticsEnabled", "0");
        Activity statistics = openStatistics();
        assertEquals(View.GONE, statistics.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.empty).getVisibility());
        assertEquals("Statistics are not public.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndARequest111ResultReload() throws Exception {
        Activity statistics = openStatistics();
        // Each addPosts(1) below adds one post, so the count goes 6, 7, 8 across the two reloads.
        assertEquals("6", posts(statistics));
        addPosts(1);
        awaitLoad(statistics, () -> shadowOf(statistics).clickMenuItem(R.id.menu_refresh));
        assertEquals("7", posts(statistics));
        addPosts(1);
        // The fragment in the content frame gets request code 111 with result code 0, which is
        // Activity.RESULT_CANCELED, and no data; it reloads anyway, as the count 8 shows.
        awaitLoad(statistics, () -> ((AppCompatActivity) statistics).getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null));
        assertEquals("8", posts(statistics));
    }
}
