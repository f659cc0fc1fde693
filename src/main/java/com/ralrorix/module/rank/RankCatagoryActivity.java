/*
 * Lists three ranking categories and, when a row is tapped, starts RankContentActivity with the
 * row position as the category id. onCreate sets the layout and title before init finds the list
 * view, attaches the click listener, fills mArrayList and then sets the adapter, which reads
 * mArrayList directly for its count and rows.
 */
package com.ralrorix.module.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * RankCategoryActivity
 *
 */
public class RankCatagoryActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener{
	public static final String EXTRA_ID = "extra_id";
	/**
	 * These values are both the row indexes used in init and the ids RankContentActivity switches
	 * on, so a row's position must equal its constant.
	 */
	public static final int FANS_RANK_LIST = 0;
	public static final int POINTS_RANK_LIST = 1;
	public static final int GIFTS_RANK_LIST = 2;
	private static final String TAG = RankCatagoryActivity.class.getSimpleName();
	/**
	 * Row labels indexed by the constants above; null before init, which the adapter reports as
	 * zero rows.
	 */
	private List<String> mArrayList;
	/**
	 * ListViewAdapter
	 *
	 */
	public class ListViewAdapter extends BaseAdapter{
		class ViewHolder{
			TextView mContent;
		}
		@Override
		public int getCount() {
			return mArrayList == null ? 0 : mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList == null ? null : mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			String item = (String) getItem(position);
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.gift_category_layout_listview_item, null);
				viewHolder.mContent = (TextView) convertView.findViewById(R.id.gift_category_layout_listview_item_textview);
				// Keeping the holder in the tag lets recycled rows skip findViewById.
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mContent.setText(item);
			return convertView;
		}
		
	}

	private BaseAdapter mListViewAdapter;
	
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_category_layout);
		initTitlebar(getString(R.string.ranking_list));
		init();
	}
	
	private void init(){
		findViews();
		setListeners();
		// Indexed adds must run in ascending order: adding at 2 while the list holds one item
		// would throw IndexOutOfBoundsException.
		mArrayList = new ArrayList<String>();
		mArrayList.add(FANS_RANK_LIST, getString(R.string.fans_rank_list));
		mArrayList.add(POINTS_RANK_LIST, getString(R.string.points_rank_list));
		mArrayList.add(GIFTS_RANK_LIST, getString(R.string.gifts_rank_list));
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
	}
	private void setListeners() {
		mListView.setOnItemClickListener(this);
	}

	private void showRankContentActivity(int id){
		LogUtil.log(TAG, "ID:" + id);
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ID, id);
		intent.setClass(this, RankContentActivity.class);
		startActivity(intent);
	}
	private void findViews() {
		mListView = (ListView) findViewById(R.id.gift_category_layout_listview);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position doubles as the id, e.g. tapping the second row sends 1, POINTS_RANK_LIST.
		showRankContentActivity(position);
	}

}
