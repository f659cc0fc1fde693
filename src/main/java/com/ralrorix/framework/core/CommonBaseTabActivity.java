/*
 * Tab-host counterpart of BaseActivity's title bar handling: onCreate requests the custom title
 * feature, initTitlebar installs the title layout, and the left button routes to onClick, which
 * finishes the activity. Unlike BaseActivity, it sets the title text exactly as given, and it
 * shares none of BaseActivity's singletons, tasks or observer.
 */
package com.ralrorix.framework.core;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorix.quechao.R;

public class CommonBaseTabActivity extends TabActivity implements View.OnClickListener {

    private Button mTitlebarLeftButton;

    private TextView mTitlebarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    protected void initTitlebar(final String title) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_layout);
        mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_left_button);
        if (mTitlebarLeftButton != null) {
            mTitlebarLeftButton.setOnClickListener(this);
        }

        mTitlebarText = (TextView) findViewById(R.id.title_bar_title_textview);
        if (mTitlebarText != null) {
            mTitlebarText.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
        // Only the left title button is handled; other clicks are ignored.
        case R.id.title_bar_left_button: {
            finish();
            break;
        }
        }
    }

}
