/*
 * Robolectric tests of the browse screen against a new FeedServer for each test. They cover how
 * rows are built from the remote config's feeds, fetch failures, feeds that don't parse, the retry
 * of the first feed, the reload button, background images and the error screen. Tests steer the
 * server through overrides and its request log, drive time with runUntil and the main looper's
 * clock, and read the fragment through AppHost's rows helper. Pausing the Choreographer stops
 * frames from moving the clock, so delays such as three seconds stay measurable.
 */
package com.bribefen.mmfootballtv.myapplication;

import static com.bribefen.mmfootballtv.myapplication.AppHost.fragment;
import static com.bribefen.mmfootballtv.myapplication.AppHost.rows;
import static com.bribefen.mmfootballtv.myapplication.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MainFragmentTest {
    private FeedServer server;

    @Before
    public void startServer() throws Exception {
        // Starting the server also points remoteconfig.url back at it, replacing any value an
        // earlier test set.
        server = new FeedServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits up to 15 s for at least count rows and then returns whatever is there, so a timeout
     * shows up as a failed assertion rather than an exception.
     */
    private List<String> loadRows(MainActivity activity, int count) throws Exception {
        runUntil(() -> rows(fragment(activity)).size() >= count, 15000);
        return rows(fragment(activity));
    }

    private long requests(String feed) {
        // Matches by prefix, so "/today.json" counts "/today.json?id=line-7".
        return server.requests.stream().filter(r -> r.startsWith(feed)).count();
    }

    @Test
    public void loadsFiveRowsFromTheRemoteConfigFeeds() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> rows = loadRows(activity, 5);

        assertEquals("Live Today: Rivertown vs Hillside, Harbor City vs Lakeside", rows.get(0));
        assertEquals("All Live: Northfield vs Southbank, Eastport vs Westmoor", rows.get(1));
        // The first two rows come in a fixed order, but the other three load later in any order,
        // so they are sorted before comparing.
        List<String> delayed = rows.subList(2, 5);
        delayed.sort(null);
        assertEquals(Arrays.asList("Highlights: Rivertown 2-1 Hillside",
                "Movies: The Long Season, Final Whistle", "TV Channels: Sport One"), delayed);
        // Every feed goes out with the id the remote config holds.
        for (String feed : new String[]{"today", "alllive", "highlights", "movies", "tv"}) {
            assertTrue(feed, server.requests.contains("/" + feed + ".json?id=line-7"));
        }
        Movie card = (Movie) ((ListRow) fragment(activity).getAdapter().get(0)).getAdapter().get(0);
        assertEquals("Football , Live", card.getDescription());
        assertEquals("Kick-off 18:00", card.getStudio());
    }

    @Test
    public void failedFetchShowsToastAndNoRows() throws Exception {
        // With the server stopped before the activity exists, the config fetch itself fails, so no
        // feed is ever requested.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);

        assertEquals("Please Check Internet and Try Again.", ShadowToast.getTextOfLatestToast());
        // The size is zero rather than the adapter being null: the fragment sets a rows adapter
        // even when nothing loads.
        assertEquals(0, fragment(activity).getAdapter().size());
    }

    @Test
    public void fetchFailingAfterLeavingTheScreenDoesNotCrash() throws Exception {
        server.stop();
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The config URL points at a socket that accepts connections but never replies, so the
            // fetch is still pending when the activity is destroyed.
            System.setProperty("remoteconfig.url", "http://127.0.0.1:" + silent.getLocalPort() + "/config.json");
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Closing the silent server fails the fetch after the screen is gone.
        runUntil(() -> false, 1000);
        // No toast after destroy shows the failure callback didn't act on the finished screen.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadButtonRecreatesOnlyWhenTheConfigAllowsIt() throws Exception {
        // Only the TV_ReloadBTN value changes, so both activities get the same feeds and differ
        // only in the button.
        server.overrides.put("/config.json",
                FeedServer.file("config.json").replace("\"TV_ReloadBTN\": true", "\"TV_ReloadBTN\": false"));
        MainActivity without = Robolectric.buildActivity(MainActivity.class).setup().get();
        loadRows(without, 5);
        // The search affordance serves as the reload button; with the flag false it is not made
        // visible.
        assertNotEquals(View.VISIBLE, fragment(without).getTitleViewAdapter().getSearchAffordanceView().getVisibility());

        server.overrides.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity with = controller.get();
        loadRows(with, 5);
        View reload = fragment(with).getTitleViewAdapter().getSearchAffordanceView();
        assertEquals(View.VISIBLE, reload.getVisibility());
        // Cleared so that the next today request can only come from the recreated activity.
        server.requests.clear();
        reload.performClick();
        // Waits both for the controller to hold a new activity instance and for a new today
        // request; together these show the screen was rebuilt and loaded again.
        runUntil(() -> controller.get() != with && server.requests.contains("/today.json?id=line-7"), 10000);

        assertNotSame(with, controller.get());
        assertEquals(5, loadRows(controller.get(), 5).size());
    }

    @Test
    public void feedsThatDoNotParseAddNoRow() throws Exception {
        // An empty array for All Live also yields no row.
        server.overrides.put("/alllive.json", "[]");
        // The second movie lacks "content", which drops the whole Movies row.
        server.overrides.put("/movies.json", FeedServer.file("movies.json").replace("\"content\": \"Drama\"", "\"genre\": \"Drama\""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the movies request as well as three rows shows the Movies feed was fetched
        // and rejected, not just late; the extra second gives any late row time to appear.
        runUntil(() -> rows(fragment(activity)).size() == 3
                && requests("/movies.json") > 0, 15000);
        runUntil(() -> false, 1000);

        List<String> rows = rows(fragment(activity));
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("Live Today:"));
        List<String> delayed = rows.subList(1, 3);
        delayed.sort(null);
        assertEquals(Arrays.asList("Highlights: Rivertown 2-1 Hillside", "TV Channels: Sport One"), delayed);
    }

    @Test
    public void todayThatDoesNotParseIsAskedForAgainThreeSecondsLater() throws Exception {
        // "{}" is valid JSON but not a usable feed, so the today load fails and is asked for
        // again.
        server.overrides.put("/today.json", "{}");
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first request first, so the retry delay is measured from that request.
        runUntil(() -> requests("/today.json") == 1, 10000);
        // At most 100 steps of 20 ms, and paused frames don't move the clock: it stays under 3 s.
        runUntil(() -> false, 1000);
        assertEquals(1, requests("/today.json"));

        // The second request comes only once the looper clock passes three seconds.
        runUntil(() -> requests("/today.json") == 2, 10000);
        assertEquals(2, requests("/today.json"));
        controller.pause().stop().destroy();
    }

    private static long volleyThreads() {
        // Counts live Volley dispatcher threads in the whole JVM; comparing with the count taken
        // before the test shows whether the screen's queue was stopped.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void leavingBeforeTheDelayedRowsEndsTheScreensRequestsAndThreads() throws Exception {
        long before = volleyThreads();
        // Frames wait for the clock rather than move it, so the delayed rows stay 3 s ahead.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Live Today's row lands as All Live is queued, 3 s before the other rows.
        runUntil(() -> rows(fragment(controller.get())).size() >= 1, 10000);
        controller.pause().stop().destroy();
        // Moving the clock 4 s after destroy would fire the delayed row requests if they were
        // still scheduled; zero movies requests shows they were dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        runUntil(() -> volleyThreads() == before, 5000);

        assertEquals(before, volleyThreads());
        assertEquals(0, requests("/movies.json"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectingCardShowsItsImageAsBackground() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        loadRows(activity, 1);
        // The second card of Live Today has the blue image.
        fragment(activity).setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(1));
        // Waits for the background bitmap to turn the expected opaque colour, since the card image
        // loads asynchronously.
        runUntil(() -> backgroundColor(activity) == 0xFF1565C0, 10000);

        assertEquals(0xFF1565C0, backgroundColor(activity));
    }

    private static int backgroundColor(MainActivity activity) {
        Drawable background = BackgroundManager.getInstance(activity).getDrawable();
        // Returns 0 until a bitmap background is set, which never equals the expected colour, so
        // runUntil keeps waiting.
        if (!(background instanceof BitmapDrawable)) {
            return 0;
        }
        return ((BitmapDrawable) background).getBitmap().getPixel(1, 1);
    }

    @Test
    public void errorTextOpensErrorScreenWhoseButtonClosesIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String message = activity.getString(R.string.error_fragment);
        // Clicking an item that is a plain string other than the error message shows that string
        // as a toast.
        fragment(activity).getOnItemViewClickedListener().onItemClicked(null, "No signal", null, null);
        assertEquals("No signal", ShadowToast.getTextOfLatestToast());

        // Clicking the error_fragment string itself opens BrowseErrorActivity instead.
        fragment(activity).getOnItemViewClickedListener().onItemClicked(null, message, null, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BrowseErrorActivity error = Robolectric.buildActivity(BrowseErrorActivity.class, intent).setup().get();
        assertEquals(message, ((TextView) error.findViewById(androidx.leanback.R.id.message)).getText().toString());
        error.findViewById(androidx.leanback.R.id.button).performClick();
        // isFinishing shows the button's listener called finish.
        assertTrue(error.isFinishing());
    }
}
