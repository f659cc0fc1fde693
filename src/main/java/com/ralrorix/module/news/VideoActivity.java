/*
 * Shows a list of video news. On creation it starts a NewsTask, and the completion callback parses
 * the result with NewsResponse, appends the items to mNews and refreshes the adapter. Tapping a
 * row passes the matching News, serialized into the Intent extras, to VideoDetailActivity.
 */
package com.ralrorix.module.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_NEWS = "extra_news";
	
	private static final String TAG = VideoActivity.class.getSimpleName();

	private ListView mListView;

	private BaseAdapter mListViewAdapter;
	
	private List<News> mNews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		initTitlebar(getString(R.string.video));
		init();
	}

	/**
	 * findViews must run first because setListeners and setAdapter both use mListView. The task
	 * starts last, so the list and adapter exist before its result arrives.
	 */
	private void init() {
		findViews();
		setListeners();
		mNews = new ArrayList<News>();
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		doNewsTask(); // 读新闻列表
	}

	private void doNewsTask() {
		NewsTask task = new NewsTask();
		// runBaseTask is given this activity, whose onTaskFinished then receives the finished
		// task.
		runBaseTask(task, this);
	}
	
	private void setListeners() {
		mListView.setOnItemClickListener(this);
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.video_layout_core_listview);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// position indexes mNews directly; this matches the adapter because it serves rows
		// straight from that list.
		showVideoDetailActivity(mNews.get(position));
	}
	
	private void showVideoDetailActivity(News news) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_NEWS, news);
		Intent intent = new Intent();
		intent.setClass(this, VideoDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads mNews at call time, so appending to it and calling notifyDataSetChanged is
			// enough to show new rows.
			return mNews == null ? 0 : mNews.size();
		}

		@Override
		public Object getItem(int position) {
			return mNews == null ? null : mNews.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here uses row ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final News item = (News) getItem(position);

			ViewHolder viewHolder;
			// Each row is inflated once and its child views are cached in a ViewHolder tag, so a
			// recycled row only rebinds the three fields below.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.listitem_video_item_layout, null);
				viewHolder = new ViewHolder();

				viewHolder.mIcon = (AsyncImageView) convertView.findViewById(R.id.listitem_video_item_layout_icon_imageview);
				viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.listitem_video_item_layout_title_textview);
				viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.listitem_video_item_layout_time_textview);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.mIcon.setUrl(item.getPhotoUrl());
			viewHolder.mTitleTextView.setText(item.getTitle());
			viewHolder.mTimeTextView.setText(ToolUtil.fixTimeStandardDisplay(item.getCreatedAt()));
			
			return convertView;
		}
		
		class ViewHolder {
			AsyncImageView mIcon;
			TextView mTitleTextView;
			TextView mTimeTextView;
		}
	}
	
	@Override
	public void onTaskFinished(Object result) {
		BaseTask task = (BaseTask) result;
		JSONObject jsonObject = task.getResponseJsonObject();
		switch (task.getTaskId()) {
			// 新闻列表
			case TaskID.TASK_NEWS_TASK:
				// A response whose text lacks the substring id counts as a failure and only shows
				// a toast.
				if (jsonObject == null || !jsonObject.toString().contains("id")) {
					showToast(getString(R.string.loading_failure));
				} else {
					NewsResponse newsResponse = new NewsResponse(jsonObject);
					List<News> news = newsResponse.getNews();
					// Items are appended, not replaced, so a second result for this task would add
					// to the rows already shown.
					if (news.size() > 0) {
						mNews.addAll(news);
						mListViewAdapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}
}
