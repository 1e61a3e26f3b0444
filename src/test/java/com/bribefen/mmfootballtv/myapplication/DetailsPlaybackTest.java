/*
 * Robolectric tests of the path from a browse card through DetailsActivity to PlaybackActivity,
 * and of how the player reacts to pause, resume and a failing source. They find cards by walking
 * the view tree, then follow each started-activity intent by hand into a newly built activity.
 * They read the player's current media item to see which URL it was given. Each test ends by
 * pausing and destroying the playback activity so its player is released.
 */
package com.bribefen.mmfootballtv.myapplication;

import static com.bribefen.mmfootballtv.myapplication.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DetailsPlaybackTest {

    /**
     * Depth-first search of the view tree for the first ImageCardView whose title equals the given
     * one. It returns null when nothing matches, which runUntil treats as "not loaded yet".
     * String.valueOf turns a null title into the text "null" instead of throwing.
     */
    private static ImageCardView card(View view, String title) {
        if (view instanceof ImageCardView && title.equals(String.valueOf(((ImageCardView) view).getTitleText()))) {
            return (ImageCardView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageCardView found = card(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String playing(PlaybackActivity activity) {
        // Gives the URI of the media item the player was handed; it throws if the player has no
        // current item.
        return activity.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void cardOpensDetailsWhosePlayActionOpensThePlayer() throws Exception {
        FeedServer server = new FeedServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        // Cards appear only after the feed arrives from FeedServer, so this waits up to 15 s of
        // real time for the named card.
        runUntil(() -> card(decor, "Rivertown vs Hillside") != null, 15000);
        card(decor, "Rivertown vs Hillside").performClick();

        // Robolectric records started activities instead of launching them, so each intent is
        // taken here and built into the next activity by hand.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        DetailsActivity detailsActivity = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("Rivertown vs Hillside", ((TextView) detailsActivity.findViewById(R.id.details_title)).getText().toString());
        assertEquals("hero", detailsActivity.findViewById(R.id.details_image).getTransitionName());
        detailsActivity.findViewById(R.id.details_play).performClick();

        Intent play = shadowOf(detailsActivity).getNextStartedActivity();
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, play).setup();
        String videoUrl = ((Movie) play.getSerializableExtra("Movie")).getVideoUrl();
        assertTrue(videoUrl.endsWith("/video/today-1.m3u8"));
        assertEquals(videoUrl, playing(playback.get()));
        // STATE_BUFFERING shows the player was prepared and began loading as soon as the activity
        // was set up.
        assertEquals(Player.STATE_BUFFERING, playback.get().player.getPlaybackState());
        playback.pause().destroy();
        server.stop();
    }

    @Test
    public void playsTheM3u8ExtraAgainAfterPauseAndResume() throws Exception {
        // A server that accepts and never answers keeps the player loading.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/live.m3u8";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class).putExtra("m3u8", url);
            ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
            assertEquals(url, playing(playback.get()));

            // Pause must drop the player to STATE_IDLE, and resume must prepare it again on the
            // same m3u8 extra.
            playback.pause();
            assertEquals(Player.STATE_IDLE, playback.get().player.getPlaybackState());
            playback.resume();
            assertNotEquals(Player.STATE_IDLE, playback.get().player.getPlaybackState());
            // The thread is captured before destroy so it can still be reached afterwards; its
            // ending within 5 s shows the player was released.
            Thread playbackThread = playback.get().player.getPlaybackLooper().getThread();
            playback.pause().destroy();
            playbackThread.join(5000);
            assertFalse(playbackThread.isAlive());
        }
    }

    @Test
    public void playbackErrorLoadsTheM3u8ExtraAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class)
                .putExtra("m3u8", "file:///missing/live.m3u8");
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        AtomicInteger errors = new AtomicInteger();
        // The listener is added after setup, so it counts only later errors; reaching two means
        // the activity loaded the same source again after a failure.
        playback.get().player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                errors.incrementAndGet();
            }
        });
        runUntil(() -> errors.get() >= 2, 10000);

        assertTrue(errors.get() >= 2);
        assertEquals("file:///missing/live.m3u8", playing(playback.get()));
        playback.pause().destroy();
    }
}
