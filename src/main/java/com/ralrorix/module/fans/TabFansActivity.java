/*
 * Hosts three user lists as tabs under a custom title bar and switches between them with radio
 * buttons. Each radio button maps to a tab tag added in setupIntent. The title bar's right button
 * is shown only on the nearby tab, and pressing it sends an action_do_filter broadcast. The tab
 * tags in setupIntent and onCheckedChanged must stay identical for switching to work.
 */
package com.ralrorix.module.fans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrorix.framework.core.CommonBaseTabActivity;
import com.ralrorix.quechao.R;

public class TabFansActivity extends CommonBaseTabActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = TabFansActivity.class.getSimpleName();

    private TextView mTitlebarText;
    private Button mTitlebarLeftButton;
    private Button mTitlebarRightButton;
    private TabHost mTabHost;

    String ss;
    
    private Intent mTabNearbyFansIntent;
    private Intent mMyFollowingFansIntent;
    private Intent mOfficialFansIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_fans_activity_layout);

        init();
    }

    private void init() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar_layout);
        findViews();
        setListeners();

        mTitlebarText.setText(getString(R.string.fans));
        // mTabHost must be set before setupIntent, because buildTabSpec creates its specs from it.
        mTabHost = getTabHost();
        
        mTitlebarRightButton.setText(R.string.filter);

        // Visible at start because the nearby tab is added first and is therefore the tab first
        // shown.
        mTitlebarRightButton.setVisibility(View.VISIBLE);

        initRadios();

        setupIntent();

    }

    private void setListeners() {
        mTitlebarLeftButton.setOnClickListener(this);
        mTitlebarRightButton.setOnClickListener(this);
    }
    
    private void findViews() {
        mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_left_button);
        mTitlebarRightButton = (Button) findViewById(R.id.title_bar_right_button);
        mTitlebarText = (TextView) findViewById(R.id.title_bar_title_textview);
    }
    
    /**
     * After the switch, every click is also passed to the superclass, including the left title
     * button, which this class does not handle itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_bar_right_button:
            // Only the broadcast is sent here; any filtering that follows depends on receivers
            // registered for action_do_filter.
            Intent intent = new Intent("action_do_filter");
            sendBroadcast(intent);
            break;
        default:
            break;
        }
        super.onClick(v);
    }

    /**
     * All three buttons share this listener; which tab opens is decided by the button id.
     */
    private void initRadios() {
        RadioButton rb = (RadioButton) findViewById(R.id.tab_fans_activity_layout_near_radiobutton);
        rb.setOnCheckedChangeListener(this);
        rb = (RadioButton) findViewById(R.id.tab_fans_activity_layout_myfollowing_radiobutton);
        rb.setOnCheckedChangeListener(this);
        rb = (RadioButton) findViewById(R.id.tab_fans_activity_layout_star_radiobutton);
        rb.setOnCheckedChangeListener(this);
    }

    private void setupIntent() {
        mTabNearbyFansIntent = new Intent(this, NearFansActivity.class);
        mMyFollowingFansIntent = new Intent(this, MyFollowingFansActivity.class);
        mOfficialFansIntent = new Intent(this, OfficialFansActivity.class);

        mTabHost.addTab(buildTabSpec("tab_near_by_fans", mTabNearbyFansIntent));
        mTabHost.addTab(buildTabSpec("tab_my_following_fans", mMyFollowingFansIntent));
        mTabHost.addTab(buildTabSpec("tab_official_fans", mOfficialFansIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        // Every tab gets the same fixed indicator text; the radio buttons do the visible
        // switching.
        return mTabHost.newTabSpec(tag).setIndicator("12").setContent(content);
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change also fires for the button being unchecked; only the newly checked button
        // switches tabs and sets the filter button's visibility.
        if (isChecked) {
            switch (buttonView.getId()) {
            case R.id.tab_fans_activity_layout_near_radiobutton:
                mTabHost.setCurrentTabByTag("tab_near_by_fans");
                mTitlebarRightButton.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_fans_activity_layout_myfollowing_radiobutton:
                mTabHost.setCurrentTabByTag("tab_my_following_fans");
                mTitlebarRightButton.setVisibility(View.GONE);
                break;
            case R.id.tab_fans_activity_layout_star_radiobutton:
                mTabHost.setCurrentTabByTag("tab_official_fans");
                mTitlebarRightButton.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    }

}
