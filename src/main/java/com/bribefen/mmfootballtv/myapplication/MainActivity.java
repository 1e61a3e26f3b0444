/*
 * Hosts MainFragment as the whole content view; on recreation the fragment manager restores the
 * existing fragment, so a new one is added only on first creation.
 */
package com.bribefen.mmfootballtv.myapplication;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The start: shows the browse screen.
 */
public class MainActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MainFragment())
                    .commitNow();
        }
    }
}
