package com.bribefen.mmfootballtv.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's start here (the README's start command): Robolectric hosts MainActivity against the
 * FeedServer, or the remote config at -Dremoteconfig.url when given, runs its main looper and
 * prints what the browse screen holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        FeedServer server = System.getProperty("remoteconfig.url") == null ? new FeedServer() : null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = fragment(activity);
        runUntil(() -> rows(fragment).size() == 5 || ShadowToast.getTextOfLatestToast() != null, 15000);
        System.out.println("Browse screen: " + activity.getString(R.string.browse_title));
        for (String row : rows(fragment)) {
            System.out.println("  " + row);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (server != null) {
            server.stop();
        }
    }

    static MainFragment fragment(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Each row as "header: title, title, ...", in the browse screen's order. */
    static List<String> rows(MainFragment fragment) {
        List<String> rows = new ArrayList<>();
        ObjectAdapter adapter = fragment.getAdapter();
        for (int i = 0; adapter != null && i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            StringBuilder text = new StringBuilder(row.getHeaderItem().getName()).append(':');
            for (int j = 0; j < row.getAdapter().size(); j++) {
                text.append(j == 0 ? " " : ", ").append(((Movie) row.getAdapter().get(j)).getTitle());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** Runs the main looper, its clock moving twice as fast as real time, until done or timeout. */
    static void runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
