/*
 * Before each test, startServer starts a ForumServer on the port of the forum module URL in the
 * app config, and stopServer stops it after the test, so every screen a test opens talks to a
 * fresh server. The static helpers drive the screens under Robolectric. await alternates
 * main-looper time with real sleeps, so background requests and the main-thread work they post can
 * both finish. startMain, awaitCards, start and items build on await to open screens and wait for
 * their content. texts and tapRow read and click the views those screens show.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baran.transport.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the forum server stand-in on the port of the app config's URL for each test, and helps to
 * drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
    /**
     * Set anew by startServer before every test; subclasses reach the config, managers and
     * preferences through it.
     */
    protected ApplicationContext app;
    /**
     * Subclasses edit this server's data to change what the screens receive.
     */
    protected ForumServer server;

    @Before
    public void startServer() throws Exception {
        this.app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The port comes from the URL the app itself requests, so the app's calls reach this
        // server; Uri.getPort gives -1 when the URL names no port.
        this.server = new ForumServer(Uri.parse(this.app.configManager.config.forumModule.url).getPort());
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, failed ones too, so no server outlives its test.
        this.server.stop();
    }

    /** Runs the main looper until done holds, while the background tasks do their work. */
    public static void await(BooleanSupplier done) {
        // Each round advances Robolectric's clock by 20 ms, running posted and delayed tasks, then
        // sleeps 10 ms of real time for background threads; after 500 rounds (5 s of sleep) the
        // test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // done is first checked after one idle round, so even a condition that already holds
            // costs 20 ms of looper time.
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being lost.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Starts MainActivity and waits until the account screen has loaded. */
    protected MainActivity startMain() {
        // setup() drives the activity through create, start, resume and visible, so its first load
        // has started before the wait.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCards(main);
        return main;
    }

    /** Runs action, then waits until the account screen shows its cards again. */
    protected static void awaitCards(Activity main, Runnable action) {
        action.run();
        // Hiding the card after the action means the wait below only ends once the screen makes
        // the card visible again, so action must lead to a reload that does that; otherwise await
        // times out.
        main.findViewById(R.id.card_forum).setVisibility(View.GONE);
        awaitCards(main);
    }

    /** Waits until the current account screen shows its cards and hides its progress. */
    protected static void awaitCards(Activity main) {
        await(() -> {
            View card = main.findViewById(R.id.card_forum);
            View progress = main.findViewById(R.id.progress);
            // card is null until the layout holds it; progress is not null-checked, so any screen
            // with the card must also have R.id.progress.
            return card != null && card.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE;
        });
    }

    /** Starts the activity of the intent, as the system would. */
    protected static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must be explicit: with no component, getComponent() is null and this throws
        // NullPointerException, and a class that is not an Activity throws ClassCastException from
        // asSubclass.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Waits until a ForumListActivity shows its rows, and returns them. */
    protected static List<String> items(Activity activity) {
        // The list is taken as the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Only the adapter's presence is awaited; the rows are read as they stand once it is set,
        // and each item must be a String or the cast fails.
        await(() -> list.getAdapter() != null);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    protected int color(int id) {
        // Resolves a color resource id against the application's resources.
        return this.app.getResources().getColor(id);
    }

    /** The visible texts under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A GONE or INVISIBLE view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // TextView is tested first, so buttons and edit fields count as texts. Empty TextViews add
        // "", which is why expected lists carry "" entries. Groups are walked depth first in child
        // order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the row whose label is label in the card with this id. */
    protected static void tapRow(Activity main, int cardId, String label) {
        ViewGroup card = main.findViewById(cardId);
        for (int i = 0; i < card.getChildCount(); i++) {
            View row = card.getChildAt(i);
            // Only the card's direct children are searched, and children without an R.id.row_label
            // view, such as a header, are passed over.
            TextView rowLabel = row.findViewById(R.id.row_label);
            if (rowLabel != null && rowLabel.getText().toString().equals(label)) {
                // The first row whose label equals label exactly is clicked; later duplicates are
                // never reached.
                row.performClick();
                return;
            }
        }
        fail("no row " + label);
    }
}
