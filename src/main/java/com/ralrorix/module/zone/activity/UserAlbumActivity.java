/*
 * Shows one user's photo album as a swipeable pager, fetched from the server one page at a time.
 * Startup runs a chain: a count request stores the album total, and only then is the first page of
 * photos requested. Each loaded page is appended to mArrayList, which backs the pager's adapter.
 * Moving to a page refreshes the title counter and current photo id, asks for that photo's comment
 * count, and fetches the next page when the last loaded photo is reached. All four request types
 * come back through onTaskFinished, which dispatches on task id. For the album owner, the bottom
 * button deletes the current photo instead of opening the owner's zone.
 */
package com.ralrorix.module.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.CommonBaseActivity;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.greendroid.AsyncImageView;
import com.ralrorix.framework.greendroid.ImageProcessor;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.view.PagedAdapter;
import com.ralrorix.framework.view.PagedView;
import com.ralrorix.module.zone.model.PhotoListResponse;
import com.ralrorix.module.zone.model.PhotoResponse;
import com.ralrorix.module.zone.task.CountsPhotosTask;
import com.ralrorix.module.zone.task.PhotosDestoryTask;
import com.ralrorix.module.zone.task.PhotosShowTask;
import com.ralrorix.module.zone.task.PhotosTask;
import com.ralrorix.quechao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * User album page
 * </p>
 * 
 */
public class UserAlbumActivity extends CommonBaseActivity implements View.OnClickListener,
        PagedView.OnPagedViewChangeListener {

    private static final String TAG = UserAlbumActivity.class.getSimpleName();

    private static final int COMMENTS_REQUEST_CODE = 0;

    private static final int DIALOG_DELETE_PHOTO_CONFIRM = 0;

    private PagedView mPagedView;

    private TextView mCommentCountTextView;

    private ImageView mCommentImageView;

    private ImageView mPersonalZoneImageView;

    private PagedAdapter mGalleryAdapter;

    private List<PhotoResponse> mArrayList;

    /**
     * Album total kept as the text from the count response; it is parsed whenever paging needs a
     * number and rewritten after a delete.
     */
    private String mCountsPhotos;

    /**
     * List size at the moment of the last page change, so updateAlbum can return the pager to that
     * item after a further page is appended.
     */
    private int mCurrentArrayListSize;

    /**
     * 1-based page number sent with the next photo-list request.
     */
    private int mCurrentPage;

    private String mUserId;

    /**
     * Pager index of the photo on screen; it is the index that deletePhoto removes.
     */
    private int mPhotoIdInAlbumPosition;

    /**
     * Id of the photo on screen; the comment, details and delete requests all use it, and it
     * starts as the id passed in the intent.
     */
    private String mPhotoId;

    private String mUserName;

    /**
     * Ensures the jump to the photo passed in the intent happens only after the first page
     * arrives, not on later pages.
     */
    private boolean isFirstSelectPhotoByPhotoId = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_album_layout);

        initTitlebar("");
        init();
    }

    private void doUserId() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();

            // Extras use the same key strings that showZoneActivity and showPhotoCommentActivity
            // write.
            mUserId = bundle.getString("extra_user_id");
            mUserName = bundle.getString("extra_user_name");
            mPhotoId = bundle.getString("extra_photo_id");
        }
    }

    private void init() {
        doUserId();
        
        findViews();
        setListeners();

        // The adapter reads mArrayList directly, so later changes to that list only need a
        // notifyDataSetChanged call.
        mGalleryAdapter = new GalleryAdapter();
        mPagedView.setAdapter(mGalleryAdapter);

        if (isCurrentUser(mUserId)) {
            mPersonalZoneImageView.setImageResource(R.drawable.selector_delete_btn);
        } else {
            mPersonalZoneImageView.setImageResource(R.drawable.selector_album_personal_zone__btn);
        }

        mArrayList = new ArrayList<PhotoResponse>();
        mCurrentPage = 1;
        
        // Photos are not requested here: the count handler in onTaskFinished starts the first page
        // load, so mCountsPhotos is always set before any page-change logic parses it.
        doCountsPhotosTask();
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

    private void doUserAlbumTask() {
        PhotosTask task = new PhotosTask(); 

        task.setUserId(mUserId);
        task.setPage("" + mCurrentPage);
        runBaseTask(task, this);
    }

    private void doCountsPhotosTask() {
    	CountsPhotosTask task = new CountsPhotosTask(); 
    	
    	// For the current user no user id is set on the request.
    	if(!isCurrentUser(mUserId)){
    		task.setUserId(mUserId);
    	}
    	runBaseTask(task, this);
    }
    
    private void doPhotosShowTask(){
    	PhotosShowTask task = new PhotosShowTask();
    	task.setPhotoId(mPhotoId);
    	runBaseTask(task, this);
    }
    
    private void doPhotosDestoryTask(){
    	PhotosDestoryTask task = new PhotosDestoryTask();
    	task.setPhotoId(mPhotoId);
    	runBaseTask(task, this);
    }

    /**
     * Coming back from the comment screen, the comment count is fetched again whatever the result
     * code, so comments added there are reflected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
     * Linear search that ignores case and falls back to index 0 if the id is absent. Example: the
     * id at index 2 in an album of 45 sets the title to "3/45" and scrolls to page 2.
     */
    private void moveToThePhoto(String photoId) {
        int position = 0;
        if (null != mArrayList && mArrayList.size() > 0) {
            int length = mArrayList.size();
            for (int i = 0; i < length; i++) {
                PhotoResponse photo = mArrayList.get(i);

                if (photo.getId().equalsIgnoreCase(photoId)) {
                    position = i;
                    break;
                }
            }
        }
        
        setTitlebarText((position + 1) + "/" + mCountsPhotos);
        mPagedView.scrollToPage(position);
    }

    private void updateAlbum(List<PhotoResponse> photos) {
    	
        mArrayList.addAll(photos);
        mGalleryAdapter.notifyDataSetChanged();

        // mPhotoId still holds the id from the intent here, because no page change has yet
        // replaced it.
        if (isFirstSelectPhotoByPhotoId && ! TextUtils.isEmpty(mPhotoId)) {
        	moveToThePhoto(mPhotoId);
        	doPhotosShowTask();
        	isFirstSelectPhotoByPhotoId = false;
        }
        
        // after a further page was loaded, stay on the page that requested it
        if (mCurrentArrayListSize < mArrayList.size()) {
            mPagedView.scrollToPage(mCurrentArrayListSize - 1);
        }
    }
    
    private void deletePhoto(){
    	// Example: "10" becomes "9", keeping the title and the paging limit in step with the
    	// server.
    	mCountsPhotos = "" + (Integer.parseInt(mCountsPhotos) - 1);
    	
    	// Removes by index, so mPhotoIdInAlbumPosition must still point to the photo that was
    	// confirmed for deletion.
    	mArrayList.remove(mPhotoIdInAlbumPosition);
    	
    	if (mPhotoIdInAlbumPosition == 0 && mArrayList.size() > 0) {
    		// Page 0 now shows the next photo; the pager sees no page change, so it is taken here.
    		onPageChanged(mPagedView, 0, 0);
    	}
    	mPagedView.scrollToPage(mPhotoIdInAlbumPosition - 1);
    	
    	mGalleryAdapter.notifyDataSetChanged();
    	
    	setTitlebarText((mPhotoIdInAlbumPosition + 1) + "/" + mCountsPhotos);
    	
    	// The screen closes once the album has no photos left.
    	if(mArrayList.size() == 0){
    		finish();
    	}
    }

    private void updateBottomUI(String commentCount) {

        // Throws NumberFormatException if the value is not an integer; the JSONException handler
        // in the caller does not catch it.
        int count = Integer.valueOf(commentCount);

        if (count > 0) {
            mCommentCountTextView.setVisibility(View.VISIBLE);
            mCommentCountTextView.setText(commentCount);
        } else {
            mCommentCountTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Pager adapter over mArrayList. It creates one ImageProcessor from the first inflated image
     * view and shares it across all recycled item views.
     */
    class GalleryAdapter extends PagedAdapter {

        ImageProcessor mImageProcessor;

        public int getCount() {
            return null != mArrayList ? mArrayList.size() : 0;
        }

        public Object getItem(int position) {
            return null != mArrayList ? mArrayList.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through its ViewHolder tag, so only the image URL is set again for
         * each position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoResponse photo = (PhotoResponse) getItem(position);

            ViewHolder holder;
            if (null == convertView) {
            	convertView = mLayoutInflater.inflate(R.layout.user_album_layout_item, null);
                holder = new ViewHolder();

                holder.mImageView = (AsyncImageView) convertView
                        .findViewById(R.id.user_album_layout_item_photo_imageview);
                holder.mImageView.setBackgroundResource(R.drawable.asyncimageview_default_drable2);
                if (null == mImageProcessor) {
                	mImageProcessor = createImageProcessor(holder.mImageView);
                }
                holder.mImageView.setImageProcessor(mImageProcessor);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mImageView.setUrl(photo.getUrl());

            return convertView;
        }

        class ViewHolder {
            AsyncImageView mImageView;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_DELETE_PHOTO_CONFIRM:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.delete_photo);
                builder.setMessage(R.string.delete_photo_confirm_message);
                // Confirming deletes whatever photo mPhotoId points to when the button is pressed.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        doPhotosDestoryTask();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    public void onClick(View v) {
        // The base class handles the click first; only this screen's own three views are handled
        // below.
        super.onClick(v);

        int id = v.getId();

        switch (id) {
            case R.id.user_album_layout_picture_comments_imageview:
            	showPhotoCommentActivity(mPhotoId, mUserName);
                break;

            case R.id.user_album_layout_picture_comments_count_textview:
            	showPhotoCommentActivity(mPhotoId, mUserName);
                break;

            case R.id.user_album_layout_personal_zone_imageview:
            	// The same button means "delete" on the user's own album and "open zone"
            	// otherwise, matching the icon chosen in init.
            	if (isCurrentUser(mUserId)) {
                    showDialog(DIALOG_DELETE_PHOTO_CONFIRM);
                } else {
                    showZoneActivity(mUserId);
                }
                break;

            default:
                break;
        }
        
    }

    private void showZoneActivity(String userId) {
        Intent intent = new Intent();
        intent.putExtra("extra_user_id", userId);
        intent.setClass(this, ZoneActivity.class);
        startActivity(intent);
    }
    
    private void showPhotoCommentActivity(String photoId, String photoOwner){
        Intent intent = new Intent();
        intent.putExtra("extra_photo_id", photoId);
        intent.putExtra("extra_user_name", photoOwner);
        intent.setClass(this, PhotoCommentActivity.class);
        // Started for a result so onActivityResult can refresh the comment count on return.
        startActivityForResult(intent, COMMENTS_REQUEST_CODE);
    }

    /**
     * Called on every page change. It requires mCountsPhotos to hold a number and newPage to be a
     * valid index into mArrayList.
     */
    public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
        mPhotoIdInAlbumPosition = newPage;
        mCurrentArrayListSize = mArrayList.size();
        int countsPhotos = Integer.parseInt(mCountsPhotos);
        
        // Example: total 45, 20 loaded, newPage 19 gives 19 + 1 == 20 and 20 < 45, so page 2 is
        // requested. When all 45 are loaded, no further request is made.
        if (newPage + 1 == mCurrentArrayListSize && mCurrentArrayListSize < countsPhotos) {
            mCurrentPage++;
            doUserAlbumTask();
        }

        setTitlebarText((newPage + 1) + "/" + mCountsPhotos);
        // The pager page becomes the current photo, so later comment, details and delete actions
        // act on it.
        mPhotoId = mArrayList.get(newPage).getId();
        
        doPhotosShowTask();
    }

    public void onStartTracking(PagedView pagedView) {
    }

    public void onStopTracking(PagedView pagedView) {
    }

    /**
     * Results for all four request types arrive here, matched by task id. A null response means no
     * usable reply.
     */
    @Override
    public void onTaskFinished(Object object) {
        BaseTask baseTask = (BaseTask) object;
        JSONObject response = baseTask.getResponseJsonObject();

        switch (baseTask.getTaskId()) {
            // photos of the user
            case TaskID.TASK_PHOTOS:
                if (null == response) {
                    LogUtil.log(TAG, "photos response is null");
                    showToast(getString(R.string.get_photo_failed));
                } else {
                    PhotoListResponse photos = new PhotoListResponse(response);
                    List<PhotoResponse> photoListResponse = photos.getPhotoListResponse();

                    if (null == photoListResponse) {
                        showToast(getString(R.string.get_photo_failed));
                    } else {
                        updateAlbum(photoListResponse);
                    }
                }
                break;

            // photo count
            case TaskID.TASK_COUNTS_PHOTOS:
            	if (null == response) {
                    LogUtil.log(TAG, "counts photos response is null");
                } else {
                	// A key is read only if its name appears in the response text, so a reply
                	// without it is logged and skipped, and no photos are requested.
                	if(response.toString().contains("photos_count")){
                		try {
                			mCountsPhotos = response.getString("photos_count");
                			doUserAlbumTask();
                		} catch (JSONException e) {
                			e.printStackTrace();
                		}
                        LogUtil.log(TAG, response.toString());
                    }
                }
            	break;
            	
            // single photo details
            case TaskID.TASK_PHOTOS_SHOW:
            	if (null == response) {
            		LogUtil.log(TAG, "photos show response is null");
            	} else {
                	// If the details reply has no comment count, the bottom count view keeps its
                	// previous state.
                	if(response.toString().contains("comments_count")){
                		try {
                			String commentCount = response.getString("comments_count");
                			updateBottomUI(commentCount);
                		} catch (JSONException e) {
                			e.printStackTrace();
                		}
                	}
                }
            	break;
           
            // photo deletion
            case TaskID.TASK_PHOTOS_DESTORY:
            	if(null == response){
            		showToast(getString(R.string.delete_photo_failure));
            		LogUtil.log(TAG, "photos destory response is null");
            	}else{
            		// Success is judged by the reply's "result" being "ok". Only
            		// then is the photo removed from the local list and the count lowered.
            		if("ok".equals(response.optString("result"))){
            			deletePhoto();
            			showToast(getString(R.string.delete_photo_success));
            		}else{
            			LogUtil.log(TAG, "error");
            			showToast(getString(R.string.delete_photo_failure));
            		}
            	}
            	break;
            	
            default:
                break;
        }
    }
}
