/*
 * Wraps one activity and turns Firebase Analytics collection on for it only when startAnalytics is
 * called; the constructor only stores the activity.
 */
package com.bribefen.mmfootballtv.myapplication;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase services for one activity.
 */
public class xFirebase {
    private final Activity activity;

    public xFirebase(Activity activity) {
        this.activity = activity;
    }

    public void startAnalytics() {
        FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
    }
}
