/*
 * Reads a serialized Movie from the launching intent and fills the details layout's title, studio,
 * description and image. The play view then starts PlaybackActivity with that same Movie under the
 * same "Movie" key, which is where the playback screen gets its video URL.
 */
package com.bribefen.mmfootballtv.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Shows the Movie of the "Movie" extra, with an action that plays it in PlaybackActivity.
 */
public class DetailsActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // There is no null check: if the activity is launched without a "Movie" extra, the
        // getTitle call just below throws NullPointerException.
        final Movie movie = (Movie) getIntent().getSerializableExtra("Movie");
        ((TextView) findViewById(R.id.details_title)).setText(movie.getTitle());
        ((TextView) findViewById(R.id.details_studio)).setText(movie.getStudio());
        ((TextView) findViewById(R.id.details_description)).setText(movie.getDescription());
        // If the load fails, the image view shows default_background instead.
        Glide.with(this)
                .load(movie.getCardImageUrl())
                .centerCrop()
                .error(R.drawable.default_background)
                .into((ImageView) findViewById(R.id.details_image));

        findViewById(R.id.details_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailsActivity.this, PlaybackActivity.class);
                intent.putExtra("Movie", movie);
                startActivity(intent);
            }
        });
    }
}
