/*
 * Builds a Leanback error fragment in code, fills its message and button label from string
 * resources, and puts it in the activity's content view; the button's only action is to finish the
 * activity.
 */
package com.bribefen.mmfootballtv.myapplication;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.ErrorSupportFragment;

/**
 * The error screen: the error_fragment message and a button that closes it.
 */
public class BrowseErrorActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorSupportFragment errorFragment = new ErrorSupportFragment();
        errorFragment.setMessage(getString(R.string.error_fragment));
        errorFragment.setButtonText(getString(R.string.dismiss_error));
        errorFragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // commitNow applies the replace before onCreate returns, so the message and button views
        // exist at once.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, errorFragment)
                .commitNow();
    }
}
