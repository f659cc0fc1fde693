/*
 * Shows the official album one photo per page in a PagedView, opening on the photo chosen in the
 * grid. The photo list comes from the album JSON forwarded by OfficalAlbumActivity and is parsed
 * in analysisRespons rather than fetched again. Each page change updates the title counter and
 * runs AppPhotosShowTask, whose reply (task id 61) sets the comment count at the bottom; returning
 * from the comment screen repeats that request. The download button writes the current image from
 * the image cache to the local cache directory as a PNG named by the MD5 of its URL.
 */
package com.ralrorix.module.officalalbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.greendroid.GDUtils;
import com.ralrorix.framework.greendroid.ImageProcessor;
import com.ralrorix.framework.greendroid.Md5Util;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.framework.view.PagedAdapter;
import com.ralrorix.framework.view.PagedView;
import com.ralrorix.module.zone.activity.PhotoCommentActivity;
import com.ralrorix.quechao.AppConfig;
import com.ralrorix.quechao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficalAlbumDetialActivity extends CommonBaseActivity implements
        View.OnClickListener, PagedView.OnPagedViewChangeListener {
    private static final String TAG = OfficalAlbumDetialActivity.class
            .getSimpleName();
    /**
     * 相册
     */
    private PagedView mPagedView;
    /**
     * 图片评论数
     */
    private TextView mCommentCountTextView;
    /**
     * 图片评论需要显示的leftimageview
     */
    private ImageView mCommentImageView;
    /**
     * 保存图片的imageview
     */
    private ImageView mPersonalZoneImageView;
    /**
     * PagedView的适配器
     */
    private PagedAdapter mGalleryAdapter;

    /**
     * Request code for the comment screen; onActivityResult refreshes the comment count when that
     * screen returns.
     */
    private static final int COMMENTS_REQUEST_CODE = 0;

    /**
     * arrayList 当前图片数组
     */
    private List<OfficalAlbumInfo> mArrayList;

    /**
     * photoId 图片的Id
     */
    private String mPhotoId;

    /**
     * userName 用户名字
     */
    private String mUserName;

    /**
     * currentArrayListSize 当前数据集的大小
     */
    private int mCurrentArrayListSize;

    /**
     * countsPhotos 总共的图片数
     */
    private String mCountsPhotos;

    /**
     * isFirstSelectPhotoByPhotoId 仅仅启动此Activity的时候通过图片id选择张图片，其他时候不用此过程
     */
    private boolean isFirstSelectPhotoByPhotoId = true;

    /**
     * URL of the photo on screen, set with the starting page and on each page change; savePhoto
     * uses it both to look up the bitmap and to build the file name.
     */
    private String mCurrentImageUrl;

    /**
     * Album JSON text received through the intent; analysisRespons parses it into mArrayList.
     */
    private String mResponseString;

    /**
     * Quality argument for Bitmap.compress; PNG is lossless, so the value has no effect on the
     * output.
     */
    private final int BITMAP_COMPRESS_RATE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_album_layout);
        initTitlebar("");
        init();
    }


    /**
     * Reads the chosen photo id and the forwarded album JSON from the intent extras; both keys
     * must match those OfficalAlbumActivity writes.
     */
    private void doPhotoId() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            mPhotoId = bundle.getString("extra_photo_id");
            mResponseString = bundle.getString(OfficalAlbumActivity.RESPONSE_STRING);
        }
    }

    private void init() {
        doPhotoId();
        findViews();
        setListeners();
        // Fixed label passed as the user name to the comment screen.
        mUserName = "官方相册";
        mGalleryAdapter = new GalleryAdapter();
        mPagedView.setAdapter(mGalleryAdapter);
        mPersonalZoneImageView.setImageResource(R.drawable.selector_album_down_btn);
        mArrayList = new ArrayList<OfficalAlbumInfo>();
        // Runs last because it fills mArrayList, which must already be allocated, and drives the
        // pager, adapter and comment view set up above.
        analysisRespons();
    }

    /**
     * Rebuilds the full photo list and finds the starting page by id. Example: with three photos
     * and mPhotoId matching the second, index becomes 1, the title reads "2/3" and the pager
     * scrolls to page 1. If no id matches, index stays 0 and the first photo is shown; the loop
     * does not break, so a later duplicate id wins.
     */
    private void analysisRespons() {
        try {
            JSONObject jSONObject = new JSONObject(mResponseString);
            JSONArray jsonArray = jSONObject.getJSONArray("app_photos");
            // An empty array makes isNull(0) true, so nothing is loaded and the title stays blank.
            if (!jsonArray.isNull(0)) {
                int length = jsonArray.length();
                int index = 0;
                for (int i = 0; i < length; i++) {
                    OfficalAlbumInfo info = new OfficalAlbumInfo(jsonArray.getJSONObject(i));
                    String id = info.getId();
                    if (id.equalsIgnoreCase(mPhotoId)) {
                        index = i;
                    }
                    mArrayList.add(info);
                }
                mGalleryAdapter.notifyDataSetChanged();
                // Kept as a string; the title uses it as the total and onPageChanged parses it
                // back to an int.
                mCountsPhotos = length + "";
                setTitlebarText((index + 1) + "/" + mCountsPhotos);
                mCurrentImageUrl = mArrayList.get(index).getUrl();
                mPagedView.scrollToPage(index);
                String comments_count = mArrayList.get(index).getComments_count();
                // An empty count skips the update, leaving the count view as the layout defines
                // it.
                if (!ToolUtil.isEmpty(comments_count)) {
                    updateBottomUI(comments_count);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        mPagedView.setOnPageChangeListener(this);
        mCommentCountTextView.setOnClickListener(this);
        mCommentImageView.setOnClickListener(this);
        mPersonalZoneImageView.setOnClickListener(this);
    }

    private void findViews() {
        mPagedView = (PagedView) findViewById(R.id.user_album_layout_gallery);
        mCommentCountTextView = (TextView) findViewById(R.id.user_album_layout_picture_comments_count_textview);
        mCommentImageView = (ImageView) findViewById(R.id.user_album_layout_picture_comments_imageview);
        mPersonalZoneImageView = (ImageView) findViewById(R.id.user_album_layout_personal_zone_imageview);
    }

    /**
     * Asks the server for the current mPhotoId; the reply arrives in onTaskFinished case 61 and
     * only updates the comment count.
     */
    private void doPhotosShowTask() {
        AppPhotosShowTask photosShowTask = new AppPhotosShowTask();
        photosShowTask.setPhotoId(mPhotoId);
        runBaseTask(photosShowTask, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the comment screen, whatever its result code, requests the photo again
        // so a newly posted comment shows in the count.
        switch (requestCode) {
        case COMMENTS_REQUEST_CODE:
            doPhotosShowTask();
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Finds the first photo whose id matches ignoring case and jumps there; an unknown id or empty
     * list falls back to page 0, titled "1/" plus the total.
     */
    private void moveToThePhoto(String photoId) {
        int index = 0;
        if (null != mArrayList && mArrayList.size() > 0) {
            int length = mArrayList.size();
            for (int i = 0; i < length; i++) {
                OfficalAlbumInfo info = mArrayList.get(i);
                String id = info.getId();
                if (id.equalsIgnoreCase(photoId)) {
                    index = i;
                    break;
                }
            }
        }
        setTitlebarText((index + 1) + "/" + mCountsPhotos);
        mPagedView.scrollToPage(index);
    }

    private void updateAlbum(List<OfficalAlbumInfo> albums) {
        mArrayList.addAll(albums);
        mGalleryAdapter.notifyDataSetChanged();
        if (isFirstSelectPhotoByPhotoId && !TextUtils.isEmpty(mPhotoId)) {
                moveToThePhoto(mPhotoId);
                doPhotosShowTask();
                isFirstSelectPhotoByPhotoId = false;
        }
        if (mCurrentArrayListSize < mArrayList.size()) {
            mPagedView.scrollToPage(mCurrentArrayListSize - 1);
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric text; a value of zero or less
     * hides the view, e.g. "0" hides it and "12" shows 12.
     */
    private void updateBottomUI(String albumCommentNum) {
        int commentCount = Integer.valueOf(albumCommentNum);
        if (commentCount > 0) {
            mCommentCountTextView.setVisibility(View.VISIBLE);
            mCommentCountTextView.setText(albumCommentNum);
        } else {
            mCommentCountTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
        // The comment icon and the count text both open the same comment screen for the photo on
        // the current page.
        case R.id.user_album_layout_picture_comments_imageview:
            showPhotoCommentActivity(mPhotoId, mUserName);
            break;
        case R.id.user_album_layout_picture_comments_count_textview:
            showPhotoCommentActivity(mPhotoId, mUserName);
            break;
        case R.id.user_album_layout_personal_zone_imageview:
            savePhoto();
            break;
        default:
            break;
        }
    }

    private void savePhoto() {
        // If a file named by the MD5 of the URL already exists in the cache directory, only its
        // path is reported; otherwise the bitmap is taken from the in-memory image cache and
        // written there.
        if (isInLocal(mCurrentImageUrl)) {
            Toast.makeText(OfficalAlbumDetialActivity.this,
                    getResources().getString(R.string.save_success) + "("
                            + AppConfig.LOCAL_CACHE_DIR + Md5Util.md5(mCurrentImageUrl)
                            + ".png)", 3000).show();
        } else {
            Bitmap bitmap = GDUtils.getImageCache(this).get(
                    mCurrentImageUrl);
            storeBitmap(mCurrentImageUrl, bitmap);
        }
    }

    public boolean storeBitmap(final String url, final Bitmap bitmap) {
        String localPath = null;
        if (url.contains("http")) {
            localPath = getLocalUriWithoutFile(url);
        } else {
            localPath = url.replace("file://", "");
        }
        return storePhoto(bitmap, localPath);
    }

    private String getLocalUriWithoutFile(String url) {
        url = Md5Util.md5(url);
        return AppConfig.LOCAL_CACHE_DIR + url + ".png";
    }

    /**
     * Creates the cache directory on demand, then writes the bitmap as PNG unless the target file
     * already exists, which counts as success without writing anything.
     */
    private boolean storePhoto(final Bitmap bitmap, final String fileName) {
        boolean bSuccess = false;
        File file = new File(AppConfig.LOCAL_CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        File tmpFile = new File(fileName);
        if (tmpFile.exists()) {
            bSuccess = true;
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(fileName);
                try {
                    bSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_COMPRESS_RATE, fos);
                } finally {
                    fos.close();
                }
                if (bSuccess) {
                    // 显示下载成功的图片的路径信息
                    Toast.makeText(
                            OfficalAlbumDetialActivity.this,
                            getResources().getString(R.string.save_success) + "("
                                    + AppConfig.LOCAL_CACHE_DIR + Md5Util.md5(mCurrentImageUrl)
                                    + ".png)", 3000).show();
                } else {
                    Toast.makeText(
                            OfficalAlbumDetialActivity.this,
                            getResources().getString(R.string.save_fail), 3000)
                            .show();
                }
            } catch (Exception e) {
                Toast.makeText(this,
                        getResources().getString(R.string.save_fail), 3000).show();
                e.printStackTrace();
            }
            // A failed write leaves no file behind, so a later tap does not take it as saved.
            if (!bSuccess) {
                tmpFile.delete();
            }
        }
        return bSuccess;
    }

    /**
     * Uses the same MD5-of-URL naming as getLocalUriWithoutFile, so it tells whether this image
     * was already saved; a null or empty URL is hashed as an empty string.
     */
    public static boolean isInLocal(String url) {
        url = Md5Util.md5(TextUtils.isEmpty(url) ? "" : url);
        url = AppConfig.LOCAL_CACHE_DIR + url + ".png";
        return new File(url).exists();
    }

    private void showPhotoCommentActivity(String photoId, String userName) {
        Intent intent = new Intent();
        intent.putExtra("extra_photo_id", photoId);
        intent.putExtra("extra_user_name", userName);
        intent.putExtra("extra_photo_type", "8");
        intent.setClass(this, PhotoCommentActivity.class);
        startActivityForResult(intent, COMMENTS_REQUEST_CODE);
    }

    @Override
    public void onPageChanged(PagedView pagedView, int previousPage,
            int newPage) {
        // Records the list size and switches to the new photo: the title becomes newPage+1 over
        // the total, e.g. page 4 of 10 reads "5/10", and the comment count is requested for the
        // new photo.
        mCurrentArrayListSize = mArrayList.size();
        int countsPhotos = Integer.parseInt(mCountsPhotos);
        if (newPage + 1 == mCurrentArrayListSize && mCurrentArrayListSize < countsPhotos) {
        }
        setTitlebarText(newPage + 1 + "/" + mCountsPhotos);
        // mPhotoId follows the visible page, so comment actions and count refreshes target that
        // photo.
        mPhotoId = mArrayList.get(newPage).getId();
        mCurrentImageUrl = mArrayList.get(newPage).getUrl();
        doPhotosShowTask();
    }

    @Override
    public void onStartTracking(PagedView pagedView) {

    }

    @Override
    public void onStopTracking(PagedView pagedView) {

    }

    /**
     * Supplies one AsyncImageView page per photo; a single ImageProcessor is created from the
     * first inflated view and shared by every later page.
     */
    class GalleryAdapter extends PagedAdapter {

        ImageProcessor mImageProcessor;

        @Override
        public int getCount() {
            return mArrayList != null ? mArrayList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mArrayList != null ? mArrayList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OfficalAlbumInfo info = (OfficalAlbumInfo) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.user_album_layout_item, null);
                holder = new ViewHolder();
                holder.mImageView = (AsyncImageView) convertView
                        .findViewById(R.id.user_album_layout_item_photo_imageview);
                holder.mImageView
                        .setBackgroundResource(R.drawable.asyncimageview_default_drable2);
                if (mImageProcessor == null) {
                    mImageProcessor = createImageProcessor(holder.mImageView);
                }
                holder.mImageView.setImageProcessor(mImageProcessor);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mImageView.setUrl(info.getUrl());
            return convertView;
        }

        class ViewHolder {
            AsyncImageView mImageView;
        }
    }

    @Override
    public void onTaskFinished(Object data) {
        BaseTask task = (BaseTask) data;
        JSONObject response = task.getResponseJsonObject();
        switch (task.getTaskId()) {
        // 61 matches AppPhotosShowTask; the reply's comments_count replaces the number shown at
        // the bottom.
        case TaskID.TASK_APP_PHOTOS_SHOW:
            if (null == response) {
                LogUtil.log(TAG, "photos show response is null");
                break;
            }
            // Replies without comments_count leave the bottom count as it was.
            if (response.toString().contains("comments_count")) {
                try {
                    String albumCommentNum = response.getString("comments_count");
                    updateBottomUI(albumCommentNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

}
