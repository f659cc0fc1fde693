/*
 * Shows one news item passed in from VideoActivity as a serialized News extra. The play button
 * hands the item's video URL to whatever installed app handles a view intent for it.
 */
package com.ralrorix.module.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.R;

public class VideoDetailActivity extends CommonBaseActivity {

	private static final String TAG = VideoDetailActivity.class.getSimpleName();
	
	private News mNews;
	
	private TextView mTitleTextView;
	
	private TextView mTimeTextView;
	
	private AsyncImageView mPhotoImageView;
	
	private TextView mTextContentTextView;
	
	private Button mPlayButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail_layout);
		initTitlebar(getString(R.string.video_detail));
		init();
	}

	/**
	 * getIntentData has to run first, since every line after findViews reads mNews, which stays
	 * unset when the intent carries no extras.
	 */
	private void init() {
		getIntentData();
		findViews();
		setListeners();
		// 初始化activity内容
		mTitleTextView.setText(mNews.getTitle());
		mTimeTextView.setText(ToolUtil.fixTimeStandardDisplay(mNews.getCreatedAt()));
		mPhotoImageView.setUrl(mNews.getPhotoUrl());
		// The two leading tabs indent the body text like a paragraph.
		mTextContentTextView.setText("\t\t" + mNews.getText());
	}

	// 获取页面之间传递的数据
	private void getIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			return;
		} 
		// Uses the same key that VideoActivity writes with, so the two must change together.
		mNews = (News) bundle.getSerializable(VideoActivity.EXTRA_NEWS);
	}

	private void setListeners() {
		mPlayButton.setOnClickListener(this);
	}

	private void findViews() {
		mTitleTextView = (TextView) findViewById(R.id.video_detail_layout_title_textview);
		mTimeTextView = (TextView) findViewById(R.id.video_detail_layout_time_textview);
		mPhotoImageView = (AsyncImageView) findViewById(R.id.video_detail_layout_photo_imageview);
		mPlayButton = (Button) findViewById(R.id.video_detail_layout_play_button);
		mTextContentTextView = (TextView)findViewById(R.id.video_detail_layout_text_content_textview);
	}
	
	@Override
	public void onClick(View v) {
		// Only the play button is handled here; every click, including this one, is then passed on
		// to the base class.
		switch (v.getId()) {
			case R.id.video_detail_layout_play_button:
				// 利用Intent打开系统自带的播放器来播放网络视频
				Uri uri = Uri.parse(mNews.getVideoUrl());
				// ACTION_VIEW with the parsed URL lets the system pick an installed player for the
				// stream.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
		}
		super.onClick(v);
	}
}
