/*
 * Shows the official album as a grid of thumbnails and opens the detail screen for a tapped photo.
 * init starts RequestOfficalAlbumTask, then sets up the grid; the reply reaches the grid only
 * through onTaskFinished, which fills mAlbumInfos and refreshes the adapter. Until then the
 * adapter reports zero items. The raw reply text is also kept and handed to
 * OfficalAlbumDetialActivity, which parses the same list again so it can page through every photo
 * without another request.
 */
package com.ralrorix.module.officalalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class OfficalAlbumActivity extends CommonBaseActivity 
implements AdapterView.OnItemClickListener {

    private static final String TAG = OfficalAlbumActivity.class.getSimpleName();
    
    private GridView mGridView;
    
    private BaseAdapter mGridViewAdapter;
    
    /**
     * Null until the album reply arrives; the adapter and the click handler both read it.
     */
    private ArrayList<OfficalAlbumInfo> mAlbumInfos;
    
    /**
     * Raw album JSON taken from the finished task, forwarded unchanged so the detail screen can
     * rebuild the full photo list.
     */
    private String mResposeString;
    
    /**
     * Intent extra key shared with OfficalAlbumDetialActivity, which reads the forwarded response
     * text under the same name.
     */
    public static String RESPONSE_STRING = "response_string";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.officalalbum_layout);
        
        initTitlebar(getString(R.string.officalalbum));
        
        init();
    }
    
    private void init() {
        
        getAlbums();
        
        findViews();
        
        mGridViewAdapter = new GridViewAdapter();
        mGridView.setAdapter(mGridViewAdapter);
        
        mGridView.setOnItemClickListener(this);
    }
    
    private void getAlbums() {
        RequestOfficalAlbumTask offlicalAlbumTask = new RequestOfficalAlbumTask();
        runBaseTask(offlicalAlbumTask, this);
    }
    
    private void findViews() {
        mGridView = (GridView)findViewById(R.id.officalalbum);
    }
    
    @Override
    public void onTaskFinished(Object data) {
        BaseTask task = (BaseTask)data;
        
        JSONObject response = task.getResponseJsonObject();
        switch(task.getTaskId()) {
            // 60 is the task id RequestOfficalAlbumTask sets, so only the album list reply is
            // handled here.
            case TaskID.TASK_REQUEST_OFFICALALBUM:
                if (null == response) {
                    LogUtil.log(TAG, "offical album response is null");
                    break;
                }
                OfficalAlbumResponse officalAlbumResponse = new OfficalAlbumResponse(response);
                mResposeString = task.getResponseString();
                mAlbumInfos = officalAlbumResponse.getOfficalAlbums();
                // A null or empty list skips the refresh, and the grid stays empty because the
                // adapter count is zero.
                if (null != mAlbumInfos && mAlbumInfos.size() != 0) {
                    mGridViewAdapter.notifyDataSetChanged();
                }
                LogUtil.log(TAG, response.toString());
                break;
        }
    }
    
    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero while the reply is pending, so the grid draws nothing until
            // notifyDataSetChanged is called.
            return null == mAlbumInfos ? 0 : mAlbumInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null == mAlbumInfos ? null : mAlbumInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object object = getItem(position);
            AsyncImageView mImageView = null;
            // Recycled cells keep their AsyncImageView in the view tag, so only newly inflated
            // cells call findViewById.
            if (null == convertView) {
                convertView = LayoutInflater.from(OfficalAlbumActivity.this).inflate(R.layout.offical_album_item, null);
                mImageView = (AsyncImageView) convertView.findViewById(R.id.offical_album_item_imageview);
                convertView.setTag(mImageView);
            } else {
                mImageView = (AsyncImageView) convertView.getTag();
            }
            OfficalAlbumInfo officalAlbumInfo = null;
            if (object instanceof OfficalAlbumInfo) {
                officalAlbumInfo = (OfficalAlbumInfo) object;
            }
            // Thumbnails load a smaller variant by swapping "origin" for "small" in the photo URL,
            // e.g. .../origin/a.jpg becomes .../small/a.jpg; String.replace changes every
            // occurrence.
            mImageView.setUrl(officalAlbumInfo.getUrl().replace("origin", "small"));
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       
        Intent intent = new Intent(OfficalAlbumActivity.this, OfficalAlbumDetialActivity.class);
        String photoId = mAlbumInfos.get(position).getId();
        // The detail screen reads this extra to choose the page it opens on, so the name must
        // match what it reads.
        intent.putExtra("extra_photo_id", photoId);
        if (mAlbumInfos != null && mAlbumInfos.size() > 0) {
            intent.putExtra(RESPONSE_STRING, mResposeString);
        }
        startActivity(intent);
        
    }
}
