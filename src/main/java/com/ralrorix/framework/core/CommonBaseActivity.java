/*
 * Asks for the custom title feature right after base setup, so initTitlebar can later install the
 * title bar layout.
 */
package com.ralrorix.framework.core;

import android.os.Bundle;
import android.view.Window;

public class CommonBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

}
