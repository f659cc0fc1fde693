/*
 * Shows a paged, pull-to-refresh list of suggested users and opens a user's zone screen on tap.
 * Setup ends by resetting to page 1 and starting a SuggestionsUsersTask. Its result comes back
 * through onTaskFinished, which appends the users to mArrayList for the adapter. The adapter's
 * getView asks for the next page when the second-to-last row is bound. mPage, mIsRefresh and
 * mPagedFrom are shared between these paths and decide which results are kept and when the refresh
 * header closes.
 */
package com.ralrorix.module.fans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ralrorix.framework.core.BaseActivity;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OfficialFansActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener {
    private static final String TAG = OfficialFansActivity.class.getSimpleName();

    private PullToRefreshListView mListView;
    private BaseAdapter mListViewAdapter;
    /**
     * Rows in server order, added page by page. The adapter reads this list directly, so every
     * change must be followed by notifyDataSetChanged.
     */
    private ArrayList<User> mArrayList;
    /**
     * Page most recently requested. It starts at 1, grows by one for each next-page request and
     * goes back to 1 on each refresh.
     */
    private int mPage;
    // the row the last next page was asked from, so binding it again asks no more
    private Object mPagedFrom;
    /**
     * True while the pull-to-refresh header is open; the first result handled after a refresh
     * closes the header and clears the flag.
     */
    private boolean mIsRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_fans_layout);
        init();
    }

    /**
     * Views and listeners are set up before the adapter is attached, and the adapter before the
     * first load, because onRefresh notifies that adapter.
     */
    private void init() {
        findViews();
        setListeners();

        mListViewAdapter = new FansListViewAdapter();
        mListView.setAdapter(mListViewAdapter);

        mPage = 1;
        initArrayList();
    }

    /**
     * Restarts from page 1. Clearing and notifying first empties the screen at once, and replies
     * for older pages are then dropped by the page check in onTaskFinished.
     */
    public void onRefresh() {
        mIsRefresh = true;
        mPage = 1;
        mArrayList.clear();
        mListViewAdapter.notifyDataSetChanged();
        doSuggestionsUsersTask();
    }

    /**
     * The list must exist before onRefresh runs, because onRefresh clears it.
     */
    private void initArrayList() {
        mArrayList = new ArrayList<User>();
        onRefresh();
    }

    /**
     * Copies mPage into the task as text at call time, so a reply can later be matched to the page
     * it answers; count is never set, so it is not sent.
     */
    private void doSuggestionsUsersTask() {
        SuggestionsUsersTask suggestionsUsersTask = new SuggestionsUsersTask();
        suggestionsUsersTask.setPage("" + mPage);
        runBaseTask(suggestionsUsersTask, this);
    }

    private void findViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.tab_fans_layout_content_listview);
    }

    private void setListeners() {
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
    }

    /**
     * Appends rather than replaces, relying on onRefresh having emptied the list before page 1 was
     * requested.
     */
    private void updateArrayList(List<User> arrayList) {
        mArrayList.addAll(arrayList);
        mListViewAdapter.notifyDataSetChanged();
        if (mIsRefresh) {
            mListView.onRefreshComplete();
            mIsRefresh = false;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of mArrayList, so a tap on position 1 opens the user at
        // index 0.
        User user = mArrayList.get(position - 1);
        showZoneActivity(user.getId());
    }
    
    private void showZoneActivity(String userId) {
        Intent intent = new Intent();
        intent.setClass(this, ZoneActivity.class);
        intent.putExtra("extra_user_id", userId);
        startActivity(intent);
    }

    /**
     * Task id 29 is the id SuggestionsUsersTask sets for itself; results from any other task are
     * ignored, and so is a page other than mPage, asked for before a refresh.
     */
    @Override
    public void onTaskFinished(Object object) {
        BaseTask baseTask = (BaseTask) object;
        JSONObject response = baseTask.getResponseJsonObject();
        switch (baseTask.getTaskId()) {
        case TaskID.TASK_SUGGESTIONS_USERS:
            // Pages are compared as strings: with mPage back at 1 after a refresh, a late reply
            // stamped "3" fails the match and is discarded.
            if (!("" + mPage).equals(((SuggestionsUsersTask) baseTask).page)) {
                break;
            }
            UsersResponse usersResponse;
            // A null response means the request or read failed and the user gets a toast; a
            // response with no user list is only logged; in both cases a pending refresh closes
            // its header.
            if (response != null) {
                usersResponse = new UsersResponse(response);
                List<User> users = usersResponse.getUsers();
                if (users != null) {
                    updateArrayList(users);
                } else {
                    LogUtil.log(TAG, "response is error");
                }
            } else {
                showToast(getString(R.string.loading_failure));
            }
            // The flag is still set here only if updateArrayList did not run, which covers the
            // failure and no-list branches.
            if (mIsRefresh) {
                mListView.onRefreshComplete();
                mIsRefresh = false;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Binds mArrayList rows to recycled item views and, as a side effect of binding, triggers
     * paging.
     */
    public class FansListViewAdapter extends BaseAdapter {

        public int getCount() {
            return mArrayList == null ? 0 : mArrayList.size();
        }

        public Object getItem(int position) {
            return mArrayList == null ? null : mArrayList.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so clicks are resolved from the position.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            User user = (User) getItem(position);
            ViewHolder viewHolder = null;

            // A new row view is inflated and its child views are looked up once; recycled views
            // reuse the holder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.tab_fans_listview_item, null);

                viewHolder.mIcon = (AsyncImageView) convertView
                        .findViewById(R.id.tab_fans_listview_item_icon_imageview);

                viewHolder.mOnlineStatusTextView = (TextView) convertView
                        .findViewById(R.id.tab_fans_listview_item_online_status_imageview);

                viewHolder.mNameTextView = (TextView) convertView
                        .findViewById(R.id.tab_fans_listview_item_name_textview);

                viewHolder.mIntroductionTextView = (TextView) convertView
                        .findViewById(R.id.tab_fans_listview_item_introduction_textview);

                viewHolder.mGenderTextView = (TextView) convertView
                        .findViewById(R.id.tab_fans_listview_item_gender_textview);

                viewHolder.mDistanceTextView = (TextView) convertView
                        .findViewById(R.id.tab_fans_listview_item_distance_textview);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Loads the avatar URL with each "origin" substring replaced by "small".
            viewHolder.mIcon.setUrl(user.getAvatar().replace("origin", "small"));

            if (user.isOnline()) {
                viewHolder.mOnlineStatusTextView.setBackgroundResource(R.drawable.ic_online);
            } else {
                viewHolder.mOnlineStatusTextView.setBackgroundResource(R.drawable.ic_offline);
            }

            // An empty name falls back to the user id, and an empty introduction clears any text
            // left over from a recycled row.
            if (ToolUtil.isEmpty(user.getName())) {
                viewHolder.mNameTextView.setText(user.getId());
            } else {
                viewHolder.mNameTextView.setText(user.getName());
            }

            if (ToolUtil.isEmpty(user.getIntroduction())) {
                viewHolder.mIntroductionTextView.setText("");
            } else {
                viewHolder.mIntroductionTextView.setText(user.getIntroduction());
            }
            // Gender is matched ignoring case: "M" or "m" shows the male icon, "f" the female
            // icon, and any other value the combined icon.
            if (user.getGender().equalsIgnoreCase("m")) {
                viewHolder.mGenderTextView.setBackgroundResource(R.drawable.ic_small_male);
            } else if (user.getGender().equalsIgnoreCase("f")) {
                viewHolder.mGenderTextView.setBackgroundResource(R.drawable.ic_small_female);
            } else {
                viewHolder.mGenderTextView.setBackgroundResource(R.drawable.ic_small_male_female);
            }

            viewHolder.mDistanceTextView.setText(fixDistanceDisplay(user.getDistance()));

            // Load the next page when the list nears its end
            if (position > 0) {
                // With 20 rows, binding position 18 requests the next page once; rebinding that
                // same row while scrolling finds mPagedFrom equal and asks no more. Position 0 is
                // excluded, so a two-row list never pages from its first row.
                if (position == (getCount() - 2) && mPagedFrom != user) {
                    mPagedFrom = user;
                    mPage++;
                    doSuggestionsUsersTask();
                }
            }
            return convertView;
        }

        /**
         * Holds the six child views of one row so recycled rows skip findViewById.
         */
        class ViewHolder {
            AsyncImageView mIcon;
            TextView mOnlineStatusTextView;
            TextView mNameTextView;
            TextView mIntroductionTextView;
            TextView mGenderTextView;
            TextView mDistanceTextView;
        }

    }

}
