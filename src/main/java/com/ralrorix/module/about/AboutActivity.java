package com.ralrorix.module.about;

import android.os.Bundle;

import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.quechao.R;

/**
 * Shows the about text with the site and download addresses; opened from the home grid.
 */
public class AboutActivity extends CommonBaseActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        initTitlebar(getString(R.string.about));
    }
}
