/*
 * Plays one stream full screen with ExoPlayer. onCreate reads a Movie extra and plays its video
 * URL, falling back to the "m3u8" string extra when that fails. It then shows the player in a
 * PlayerView with controls inside a FrameLayout. The player is stopped on pause, prepared and
 * played again on resume, released on destroy, and reloaded from the same URL after any playback
 * error.
 */
package com.bribefen.mmfootballtv.myapplication;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

public class PlaybackActivity extends FragmentActivity {
    /**
     * Created in onCreate and used by every lifecycle method. Each of those methods wraps its
     * player calls so that an exception there is ignored.
     */
    ExoPlayer player;

    @Override
    public void onDestroy() {
        // Release comes last, because a released player cannot be used again.
        try {
            player.stop();
            player.release();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Playback stops whenever the activity leaves the foreground. onResume prepares and plays again.
        try {
            player.stop();
        } catch (Exception ignored) {
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        try {
            player.prepare();
            player.play();
        } catch (Exception ignored) {
        }

        super.onResume();

    }


    @Override

    public void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake during playback. The no-title and fullscreen settings come
        // before setContentView, as requestWindowFeature requires.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Without a Movie extra this is null, so getVideoUrl throws below and the "m3u8" extra is
        // used instead.
        Movie movie = (Movie) getIntent().getSerializableExtra("Movie");

        Bundle extras = getIntent().getExtras();
        player = new ExoPlayer.Builder(getApplicationContext()).build();
        try {
            player.setMediaItem(MediaItem.fromUri(movie.getVideoUrl()));
        } catch (Exception ignored) {
        player.setMediaItem(MediaItem.fromUri(extras.getString("m3u8")));
    }

        // Starts playback at once. onResume, which follows onCreate, prepares and plays again.
        player.prepare();
        player.play();
        FrameLayout rl = new FrameLayout(getApplicationContext());

        PlayerView playerView = new PlayerView(this.getApplicationContext());
        // RESIZE_MODE_FILL stretches the video to fill the view, ignoring its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);




        player.setPlayWhenReady(true);
        playerView.setPlayer(player);

        // On any playback error, the same URL (the Movie's, else the "m3u8" extra) is loaded again
        // and played from the start.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                player.setMediaItem(MediaItem.fromUri(movie != null ? movie.getVideoUrl() : extras.getString("m3u8")));
                player.prepare();
                player.play();
                Player.Listener.super.onPlayerError(error);
            }




        });
        // Shows the on-screen playback controls.
        playerView.setUseController(true);
        rl.addView(playerView);
        setContentView(rl);
    }
}
