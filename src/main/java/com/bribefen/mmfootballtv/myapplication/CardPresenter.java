/*
 * Turns each Movie in a Leanback row into a focusable ImageCardView with a fixed image size. The
 * view holder is made once and then reused. Each bind sets the title and studio text and has Glide
 * load the card image. Unbind clears the image so a recycled card doesn't keep showing the old
 * picture.
 */
package com.bribefen.mmfootballtv.myapplication;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;

/**
 * Shows a Movie as an ImageCardView: its card image, its title and its studio as content text.
 */
public class CardPresenter extends Presenter {
    /**
     * Size in pixels of the image area, set on every card when it is created; Glide's centerCrop
     * fills this area.
     */
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast expects every item in the row's adapter to be a Movie; any other type throws
        // ClassCastException.
        Movie movie = (Movie) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(movie.getTitle());
        cardView.setContentText(movie.getStudio());
        Glide.with(cardView.getContext())
                .load(movie.getCardImageUrl())
                .centerCrop()
                .error(R.drawable.default_background)
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setMainImage(null);
    }
}
