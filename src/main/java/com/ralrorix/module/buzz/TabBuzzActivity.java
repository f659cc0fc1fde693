/*
 * Hosts two child activities in a tab host, nearby buzz and my-following buzz, and switches
 * between them with radio buttons rather than the tab indicators. init wires the custom title bar,
 * then the radios, then the tabs. onCheckedChanged selects a tab by tag and shows the title bar's
 * filter button only on the nearby tab. Pressing that filter button sends an "action_do_filter"
 * broadcast instead of calling a child directly, so whichever component listens for it does the
 * filtering.
 */
package com.ralrorix.module.buzz;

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

public class TabBuzzActivity extends CommonBaseTabActivity implements
        CompoundButton.OnCheckedChangeListener {
    public static final String TAG = TabBuzzActivity.class.getSimpleName();
    private TabHost mTabHost;

    private Button mTitlebarLeftButton;
    private Button mTitlebarRightButton;
    private TextView mTitlebarText;

    private Intent mTabNearbyBuzzIntent;
    private Intent mMyFollowingBuzzIntent;
    String ss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the fans tab layout, which supplies the radio buttons looked up in initRadios.
        setContentView(R.layout.tab_fans_activity_layout);
        init();
    }

    private void init() {
        // The custom title layout must be installed before findViews, because the title bar
        // buttons and text live in that layout, not in the content view.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar_layout);
        findViews();
        setListeners();

        mTitlebarText.setText(getString(R.string.fans_buzz));
        // mTabHost has to be set here, before setupIntent and any radio callback, since both
        // dereference it.
        mTabHost = getTabHost();

        // The filter button starts visible because the nearby tab, added first, is the tab shown
        // at start.
        mTitlebarRightButton.setText(R.string.filter);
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

    private void initRadios() {
        RadioButton radioButton = ((RadioButton) findViewById(R.id.tab_fans_activity_layout_near_radiobutton));
        radioButton.setOnCheckedChangeListener(this);
        // Only the nearby button gets this background; the star button is hidden below, leaving
        // two usable choices.
        radioButton.setBackgroundResource(R.drawable.selector_latest_btn);

        ((RadioButton) findViewById(R.id.tab_fans_activity_layout_myfollowing_radiobutton))
                .setOnCheckedChangeListener(this);

        ((RadioButton) findViewById(R.id.tab_fans_activity_layout_star_radiobutton))
                .setVisibility(View.GONE);
    }

    private void setupIntent() {
        mTabNearbyBuzzIntent = new Intent(this, NearBuzzActivity.class);
        mMyFollowingBuzzIntent = new Intent(this, MyFollowingBuzzActivity.class);

        mTabHost.addTab(buildTabSpec("tab_near_buzz", mTabNearbyBuzzIntent));
        mTabHost.addTab(buildTabSpec("tab_my_following_buzz",
                mMyFollowingBuzzIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        // Both tabs get the same indicator text; switching is driven by the radio buttons through
        // setCurrentTabByTag.
        return mTabHost.newTabSpec(tag)
                .setIndicator("12")
                .setContent(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_button:
                // A broadcast with this action is the only signal this activity gives that a
                // filter was requested.
                final Intent intent = new Intent("action_do_filter");
                sendBroadcast(intent);
                break;
            default:
                break;
        }
        // Every click, including the filter button, is also passed to the base class handler after
        // the switch.
        super.onClick(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking a radio fires this listener too; acting only on the newly checked button
        // avoids switching twice per tap.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.tab_fans_activity_layout_near_radiobutton:
                    mTabHost.setCurrentTabByTag("tab_near_buzz");
                    mTitlebarRightButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.tab_fans_activity_layout_myfollowing_radiobutton:
                    mTabHost.setCurrentTabByTag("tab_my_following_buzz");
                    mTitlebarRightButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

}
