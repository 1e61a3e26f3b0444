/*
 * Builds a Leanback browse screen whose rows are filled from JSON endpoints, with base URLs read
 * from Firebase Remote Config. onActivityCreated sets up the background manager, title and colors,
 * starts loading, and installs the click and selection listeners. Loading runs as a chain: the
 * Remote Config fetch, then the "Live Today" request, which retries until it parses, then "All
 * Live", then three more requests fired together 3 s later. Each parsed response becomes one
 * ListRow of Movie cards. Selecting a card changes the screen background after a short delay, and
 * clicking one opens the details screen.
 */
package com.bribefen.mmfootballtv.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a grid of cards with movies to browse.
 */
public class MainFragment extends BrowseSupportFragment {
    private static final String TAG = "MainFragment";


    /**
     * Delay in milliseconds between selecting a card and loading its background. A newer selection
     * within this window replaces the pending one.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300;
    /**
     * Pixel size of each GridItemPresenter text tile.
     */
    private static final int GRID_ITEM_WIDTH = 300;
    private static final int GRID_ITEM_HEIGHT = 500;
    private static final int NUM_ROWS = 3;
    private static final int NUM_COLS = 6;
    /**
     * Id source for every Movie built here. It is static, so ids keep rising across rows, reloads
     * and fragment instances within one process: the first card built gets 0, the next gets 1, and
     * so on.
     */
    private static long count = 0;
    private static List<Movie> list = new ArrayList<>();
    /**
     * Row requests read their base URLs from this instance. They are only started from the fetch's
     * success path, so those values are already activated when they run.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Bound to the looper of the thread that constructs the fragment. Retries, the delayed trio of
     * row requests and the hop from the Timer thread back to the UI all post here, and onDestroy
     * clears it.
     */
    private final Handler mHandler = new Handler(Looper.myLooper());
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    /**
     * Current delay timer, replaced on each card selection.
     */
    private Timer mBackgroundTimer;
    /**
     * Background URL of the most recently selected card. It is read when the timer fires, not when
     * the card is selected.
     */
    private String mBackgroundUri;
    private BackgroundManager mBackgroundManager;
    /**
     * Created in loadRows. Every row request is queued here, and onDestroy stops it.
     */
    private RequestQueue mRequestQueue;

    /**
     * Order matters: the background manager and screen metrics must exist before any selection
     * reaches updateBackground, and loadRows creates the request queue that onDestroy later stops.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);

        prepareBackgroundManager();

        setupUIElements();

        loadRows();

        setupEventListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the last timer keeps a pending background change from firing after the
        // fragment is gone.
        if (mBackgroundTimer != null) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }
        // Pending retries, delayed rows and background updates are dropped, and the screen's queue
        // threads end with it.
        mHandler.removeCallbacksAndMessages(null);
        mRequestQueue.stop();
    }

    /**
     * Maps parsed fields onto a new Movie and gives it the next id from count. The Url argument
     * becomes the video URL and content becomes the line field. Callers pass the same image for
     * both image arguments, so card and background show one picture.
     */
    private static Movie buildMovieInfo(
            String title,
            String description,
            String studio,
            String Url,
            String content,
            String imgUrl,
            String bgUrl) {
        Movie movie = new Movie();
        movie.setId(count++);
        movie.setTitle(title);
        movie.setDescription(description);
        movie.setStudio(studio);
        movie.setLine(content);
        movie.setCardImageUrl(imgUrl);
        movie.setBackgroundImageUrl(bgUrl);
        movie.setVideoUrl(Url);
        return movie;
    }

    /**
     * Fills the same Movie fields from the same arguments as buildMovieInfo and draws ids from the
     * same counter.
     */
    private static Movie buildMovieInfo2(
            String title,
            String description,
            String studio,
            String Url,
            String content,
            String imgUrl,
            String imgUrl2,
            String bgUrl) {
        Movie movie = new Movie();
        movie.setId(count++);
        movie.setTitle(title);
        movie.setDescription(description);
        movie.setStudio(studio);
        movie.setLine(content);
        movie.setCardImageUrl(imgUrl);
        movie.setBackgroundImageUrl(bgUrl);

        movie.setVideoUrl(Url);
        return movie;
    }

    /**
     * Installs an empty rows adapter at once, so the browse frame shows while data loads. It then
     * starts analytics, creates the request queue and fetches Remote Config. Rows are appended to
     * this adapter later, as each response parses.
     */
    private void loadRows() {
        final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        CardPresenter cardPresenter = new CardPresenter();


        xFirebase xFirebases;


        // Header ids 1 to 5 mark the five possible rows. "Live Today" is always added first,
        // because every other request starts only after it parses.
        final HeaderItem gridHeader = new HeaderItem(1, "Live Today");

        final HeaderItem gridHeader2 = new HeaderItem(2, "All Live");
        final HeaderItem gridHeader3 = new HeaderItem(3, "Highlights");
        final HeaderItem gridHeader4 = new HeaderItem(4, "Movies");
        final HeaderItem gridHeader5 = new HeaderItem(5, "TV Channels");

        setAdapter(rowsAdapter);
        // Both handles point at the same private preferences file, so the editor's writes are
        // visible through preferences.
        final SharedPreferences preferences = getActivity().getSharedPreferences("MMFOOTBALLTV", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = getActivity().getSharedPreferences("MMFOOTBALLTV", Context.MODE_PRIVATE).edit();
         xFirebases = new xFirebase(getActivity());
         xFirebases.startAnalytics();
        mRequestQueue = Volley.newRequestQueue(getActivity());


        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Everything after this depends on the fetch. On success the chain of row requests starts.
        // On failure only a toast is shown, and the screen stays without rows until it is created
        // again.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // When the TV_ReloadBTN flag is true, pressing the search affordance
                        // recreates the activity, which runs this whole load again from
                        // onActivityCreated.
                        if (mFirebaseRemoteConfig.getBoolean("TV_ReloadBTN")) {
                            setOnSearchClickedListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getActivity().recreate();
                                }
                            });
                        }
                        // Stores the remote value under "getLink". The id sent with the requests
                        // below is read back from the same key.
                        editor.putString("getLink", mFirebaseRemoteConfig.getString("tv0all0live0get0m3u81"));

                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the read that follows already sees the new value.
                        editor.apply();
                        // If "getLink" was never stored, an empty id is used.
                        String newURL = preferences.getString("getLink", "");

                        getToday(rowsAdapter, gridHeader, gridHeader2, gridHeader3, gridHeader4, gridHeader5, cardPresenter, newURL);


                    }

                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The fragment may have been detached before the fetch failed, so the toast is
                // only shown while an activity is attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please Check Internet and Try Again.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Requests the endpoint from key tv0movies1, with the stored id as the id query parameter, and
     * adds one "Movies" row built from its movies.posts array. A failed request or a JSON error
     * adds no row and is not retried. Where the row lands among the others depends on when its
     * response arrives.
     */
    private void getMovies(ArrayObjectAdapter rowsAdapter, HeaderItem item, CardPresenter cardPresenter, final String newURL) {


        try {

            StringRequest stringRequest = new StringRequest(Request.Method.GET, mFirebaseRemoteConfig.getString("tv0movies1") + "?id=" + newURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // String.valueOf turns a null response into the text "null", which
                                // fails to parse and adds no row.
                                JSONObject results = new JSONObject(String.valueOf(response));
                                JSONObject tv = results.getJSONObject("movies");
                                JSONArray categories = tv.getJSONArray("posts");


                                // Each response gets a fresh card adapter, so a row only ever
                                // holds the posts of one response.
                                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                                for (int i = 0; i < categories.length(); i++) {
                                    JSONObject channels = categories.getJSONObject(i);

                                    String title = channels.getString("title");


                                    JSONArray links = channels.getJSONArray("links");
                                    // Only the first link is kept as the video URL. An empty links
                                    // array throws JSONException and drops the whole row.
                                    String Url = links.getString(0);
                                    String description = "";
                                    try {
                                        // Flattens the categories array into text. For example,
                                        // ["Goal","Live"] becomes [ Goal , Live after the quote
                                        // and bracket replacements, then Goal , Live after
                                        // dropping the leading bracket and trimming. An empty
                                        // array gives an empty string, and a missing key leaves
                                        // description empty.
                                        description = channels.getJSONArray("categories").toString().replaceAll("\"", " ").replaceAll("'", " ").replaceAll("]", "").substring(1).trim();
                                    } catch (Exception ex) {
                                        Log.d("ddddd", ex.getMessage());
                                    }

                                    String bgImageUrl = channels.getString("image");

                                    String studio = channels.getString("content");
                                    // The request id is stored on each Movie as its line.
                                    String content = newURL;
                                    String cardImageUrl = bgImageUrl;
                                    listRowAdapter.add(buildMovieInfo(title, description, studio, Url, content, cardImageUrl, cardImageUrl));

                                }

                                // The row is added only after the whole array parses. A missing
                                // title, links, image or content on any post aborts the loop, and
                                // no row appears.
                                rowsAdapter.add(new ListRow(item, listRowAdapter));


                            } catch (JSONException e) {

                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
            };
            // Sets a 10 s initial timeout and up to 20 retries, with the timeout growing by the
            // default backoff multiplier on each retry. An unreachable endpoint therefore takes at
            // least 21 attempts of 10 s or more before the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 20, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
            Log.d("xxxxxxxxx", e.getMessage());
        }
    }

    /**
     * Follows the same flow as getMovies against the tv0tv0channels1 endpoint and reads tv.posts
     * into the "TV Channels" row. An exception while building the request is caught without
     * logging.
     */
    private void getTV(ArrayObjectAdapter rowsAdapter, HeaderItem item, CardPresenter cardPresenter, final String newURL) {


        try {

            StringRequest stringRequest = new StringRequest(Request.Method.GET, mFirebaseRemoteConfig.getString("tv0tv0channels1") + "?id=" + newURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                JSONObject results = new JSONObject(String.valueOf(response));
                                // The top-level key differs per endpoint: tv here, and movies,
                                // highlights and today in the sibling methods.
                                JSONObject tv = results.getJSONObject("tv");
                                JSONArray categories = tv.getJSONArray("posts");


                                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                                for (int i = 0; i < categories.length(); i++) {
                                    JSONObject channels = categories.getJSONObject(i);

                                    String title = channels.getString("title");


                                    JSONArray links = channels.getJSONArray("links");
                                    String Url = links.getString(0);
                                    String description = "";
                                    try {
                                        description = channels.getJSONArray("categories").toString().replaceAll("\"", " ").replaceAll("'", " ").replaceAll("]", "").substring(1).trim();
                                    } catch (Exception ex) {
                                        Log.d("ddddd", ex.getMessage());
                                    }

                                    String bgImageUrl = channels.getString("image");

                                    String studio = channels.getString("content");
                                    String content = newURL;
                                    String cardImageUrl = bgImageUrl;
                                    listRowAdapter.add(buildMovieInfo(title, description, studio, Url, content, cardImageUrl, cardImageUrl));

                                }

                                rowsAdapter.add(new ListRow(item, listRowAdapter));


                            } catch (JSONException e) {

                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 20, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same flow as getMovies against the tv0mmfootball0hilights1 endpoint and reads
     * highlights.posts into the "Highlights" row.
     */
    private void getHighLight(ArrayObjectAdapter rowsAdapter, HeaderItem item, CardPresenter cardPresenter, final String newURL) {


        try {

            StringRequest stringRequest = new StringRequest(Request.Method.GET, mFirebaseRemoteConfig.getString("tv0mmfootball0hilights1") + "?id=" + newURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                JSONObject results = new JSONObject(String.valueOf(response));
                                JSONObject tv = results.getJSONObject("highlights");
                                JSONArray categories = tv.getJSONArray("posts");


                                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                                for (int i = 0; i < categories.length(); i++) {
                                    JSONObject channels = categories.getJSONObject(i);

                                    String title = channels.getString("title");

                                    JSONArray links = channels.getJSONArray("links");
                                    String Url = links.getString(0);
                                    String description = "";
                                    try {
                                        description = channels.getJSONArray("categories").toString().replaceAll("\"", " ").replaceAll("'", " ").replaceAll("]", "").substring(1).trim();
                                    } catch (Exception ex) {
                                        Log.d("ddddd", ex.getMessage());
                                    }

                                    String bgImageUrl = channels.getString("image");

                                    String studio = channels.getString("content");
                                    String content = newURL;
                                    String cardImageUrl = bgImageUrl;
                                    listRowAdapter.add(buildMovieInfo(title, description, studio, Url, content, cardImageUrl, cardImageUrl));

                                }

                                rowsAdapter.add(new ListRow(item, listRowAdapter));


                            } catch (JSONException e) {

                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 20, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
            Log.d("xxxxxxxxx", e.getMessage());
        }
    }

    /**
     * Loads the "Live Today" row. A network error, unparsable JSON, or an exception while building
     * the request all re-issue this same request 3 s later, so the chain only moves on after Today
     * parses.
     */
    private void getToday(ArrayObjectAdapter rowsAdapter, HeaderItem gridHeader, HeaderItem gridHeader2, HeaderItem gridHeader3, HeaderItem gridHeader4, HeaderItem gridHeader5, CardPresenter cardPresenter, String newURL) {
        try {

            // Uses the tv0mmfootball0live1 base URL with the same id query as the other rows.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, mFirebaseRemoteConfig.getString("tv0mmfootball0live1") + "?id=" + newURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                JSONObject results = new JSONObject(String.valueOf(response));
                                // Requires an object with today.posts. A missing key throws
                                // JSONException and leads to the 3 s retry below, as does a
                                // missing title, links, image or content on any post.
                                JSONObject tv = results.getJSONObject("today");
                                JSONArray categories = tv.getJSONArray("posts");

                                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                                for (int i = 0; i < categories.length(); i++) {
                                    JSONObject channels = categories.getJSONObject(i);
                                    String title = channels.getString("title");

                                    JSONArray links = channels.getJSONArray("links");
                                    String Url = links.getString(0);


                                    String description = "";
                                    try {
                                        description = channels.getJSONArray("categories").toString().replaceAll("\"", " ").replaceAll("'", " ").replaceAll("]", "").substring(1).trim();
                                    } catch (Exception ex) {
                                        Log.d("ddddd", ex.getMessage());
                                    }

                                    String bgImageUrl = channels.getString("image");

                                    String studio = channels.getString("content");
                                    String content = newURL;
                                    String cardImageUrl = bgImageUrl;
                                    listRowAdapter.add(buildMovieInfo(title, description, studio, Url, content, cardImageUrl, cardImageUrl));

                                }
                                // Today's row is added before All Live is requested, so it is
                                // always the first row.
                                rowsAdapter.add(new ListRow(gridHeader, listRowAdapter));
                                // The chain continues only from here, after a successful parse.
                                // gridHeader2 to gridHeader5 are handed on for the later rows.
                                getAllLive(rowsAdapter, gridHeader2, gridHeader3, gridHeader4, gridHeader5, cardPresenter, newURL);

                            } catch (JSONException e) {

                                // The retry carries the same adapter and headers, so a later
                                // success still adds its row to this screen. onDestroy removes any
                                // retry still pending.
                                mHandler.postDelayed(() -> getToday(rowsAdapter, gridHeader, gridHeader2, gridHeader3, gridHeader4, gridHeader5, cardPresenter, newURL), 3000);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs only after Volley's own retries are used up. The whole request then
                    // starts over 3 s later, round after round, until it parses or the handler is
                    // cleared.
                    mHandler.postDelayed(() -> getToday(rowsAdapter, gridHeader, gridHeader2, gridHeader3, gridHeader4, gridHeader5, cardPresenter, newURL), 3000);
                }
            }) {
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 20, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(stringRequest);
        } catch (Exception e) {
            mHandler.postDelayed(() -> getToday(rowsAdapter, gridHeader, gridHeader2, gridHeader3, gridHeader4, gridHeader5, cardPresenter, newURL), 3000);
        }
    }

    /**
     * Loads the "All Live" row from a response that is a bare JSON array of matches. 3 s after
     * queuing that request, whatever its outcome, it starts the Highlights, Movies and TV requests
     * together. Its gridHeader parameter is the All Live header, and gridHeader3 to gridHeader5 go
     * to the later three rows.
     */
    private void getAllLive(ArrayObjectAdapter rowsAdapter, HeaderItem gridHeader, HeaderItem gridHeader3, HeaderItem gridHeader4, HeaderItem gridHeader5, CardPresenter cardPresenter, String newURL) {


        try {

            StringRequest stringRequest = new StringRequest(Request.Method.GET, mFirebaseRemoteConfig.getString("tv0all0live1") + "?id=" + newURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // Here the body must be a bare array. An object body throws
                                // JSONException, and no row is added.
                                JSONArray categories = new JSONArray(String.valueOf(response));


                                // An empty array adds no row, so All Live does not appear when
                                // there are no matches.
                                if (categories.length() > 0) {


                                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                                    for (int i = 0; i < categories.length(); i++) {
                                        JSONObject channels = categories.getJSONObject(i);
                                        // The card title joins the two team names. For example,
                                        // homeName "A" and awayName "B" give "A vs B".
                                        String title = channels.getString("homeName") + " vs " + channels.getString("awayName");

                                        JSONArray links = channels.getJSONArray("links");
                                        String Url = links.getString(0);
                                        String description = "";
                                        try {
                                            // Category fills both the description and the studio
                                            // field. Without it, the studio lookup below throws
                                            // and the row is dropped.
                                            description = channels.getString("category");
                                        } catch (Exception ex) {
                                            Log.d("ddddd", ex.getMessage());
                                        }


                                        // The home team icon serves as both the card image and the
                                        // background image.
                                        String bgImageUrl = channels.getString("homeIcon");

                                        String studio = channels.getString("category");
                                        String content = newURL;
                                        String cardImageUrl = bgImageUrl;
                                        listRowAdapter.add(buildMovieInfo(title, description, studio, Url, content, cardImageUrl, cardImageUrl));

                                    }

                                    rowsAdapter.add(new ListRow(gridHeader, listRowAdapter));
                                }


                            } catch (JSONException e) {

                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
            };
            // Uses a shorter policy than the other rows: a 5 s initial timeout and at most 2
            // retries. The later requests start on a fixed delay, not on this response, so a slow
            // All Live row can appear after them.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(stringRequest);

            // Timed from when the All Live request is queued, not from its response. The three
            // requests then run in parallel, and their rows appear in the order their responses
            // arrive.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getHighLight(rowsAdapter, gridHeader3, cardPresenter, newURL);
                    getMovies(rowsAdapter, gridHeader4, cardPresenter, newURL);
                    getTV(rowsAdapter, gridHeader5, cardPresenter, newURL);
                }
            }, 3000);
        } catch (Exception e) {
        }
    }

    /**
     * Attaches the Leanback background manager to the activity window and records the screen size
     * that updateBackground uses as the image target size. It must run before any card can be
     * selected.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        mDefaultBackground = ContextCompat.getDrawable(getActivity(), R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * Sets the title and colors. HEADERS_ENABLED shows the row header list, and pressing back from
     * the rows returns to it.
     */
    private void setupUIElements() {
        setTitle(getString(R.string.browse_title));

        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        setBrandColor(ContextCompat.getColor(getActivity(), R.color.fastlane_background));
        setSearchAffordanceColor(ContextCompat.getColor(getActivity(), R.color.search_opaque));


    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    /**
     * Loads the image with Glide, center-cropped to the screen size recorded in
     * prepareBackgroundManager. On success the drawable is handed to the background manager.
     */
    private void updateBackground(String uri) {
        // The target size is the screen size in pixels, for example 1920 by 1080 on a full HD
        // display.
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;
        Glide.with(getActivity())
                .load(uri)
                .centerCrop()
                .error(mDefaultBackground)
                .into(new SimpleTarget<Drawable>(width, height) {
                    @Override
                    public void onResourceReady(Drawable resource,
                                                Transition<? super Drawable> transition) {
                        mBackgroundManager.setDrawable(resource);
                    }
                });
        // This runs on the handler's thread after the timer has fired, so cancelling only releases
        // the timer's thread.
        mBackgroundTimer.cancel();
    }

    /**
     * Cancels the previous timer before creating a new one, so only one is held at a time. The new
     * one runs UpdateBackgroundTask after BACKGROUND_UPDATE_DELAY. onDestroy cancels the last one.
     */
    private void startBackgroundTimer() {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        // For example, selecting three cards 100 ms apart cancels the first two timers, so only
        // the third card's background loads, 300 ms after it was selected.
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /**
     * Routes clicks. Movie cards open DetailsActivity, and String items either open
     * BrowseErrorActivity or are shown as a toast.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Movie) {
                Movie movie = (Movie) item;
                Log.d(TAG, "Item: " + item.toString());
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // The Movie is passed under the "Movie" key, the same key PlaybackActivity reads
                // its Movie from.
                intent.putExtra("Movie", movie);

                // Builds a shared-element transition named "hero" from the card's main image. The
                // cast requires the clicked view to be an ImageCardView, or it throws
                // ClassCastException.
                Bundle bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                getActivity(),
                                ((ImageCardView) itemViewHolder.view).getMainImageView(),
                                "hero")
                                .toBundle();
                getActivity().startActivity(intent, bundle);
            } else if (item instanceof String) {
                String error = (String) item;
                // A String containing the error_fragment text opens the error screen. Any other
                // String is only shown as a toast.
                if (error.contains(getString(R.string.error_fragment))) {
                    Intent intent = new Intent(getActivity(), BrowseErrorActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Only Movie selections change the background. The URL is saved in mBackgroundUri, and the
     * delay timer restarts.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            if (item instanceof Movie) {
                mBackgroundUri = ((Movie) item).getBackgroundImageUrl();
                startBackgroundTimer();
            }

        }
    }

    /**
     * Runs on the Timer's own thread, so it posts to mHandler before touching Glide or the
     * background manager. mBackgroundUri is read when the post runs, so the latest selection wins.
     */
    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateBackground(mBackgroundUri);
                }
            });
        }
    }

    /**
     * Presents String items as fixed-size, focusable text tiles of GRID_ITEM_WIDTH by
     * GRID_ITEM_HEIGHT pixels, with white centered text on the default background color.
     */
    private class GridItemPresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
            // Focusable, so the D-pad can move onto the tile.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(
                    ContextCompat.getColor(getActivity(), R.color.default_background));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            return new Presenter.ViewHolder(view);
        }

        /**
         * Items must be Strings. Any other type fails the cast.
         */
        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText((String) item);
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        }
    }
}
