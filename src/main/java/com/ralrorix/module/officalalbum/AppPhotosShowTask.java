/*
 * Requests a single official-album photo by GET, sending client id, OAuth token and the photo id,
 * and stores the raw JSON text on the task. OfficalAlbumDetialActivity runs it after each page
 * change and after the comment screen closes, then reads comments_count from the reply.
 */
package com.ralrorix.module.officalalbum;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class AppPhotosShowTask extends BaseTask{
    
    private static final String TAG = AppPhotosShowTask.class.getSimpleName();
    private static final String API = "app_photos/show.json";
    
    /**
     * Must be set with setPhotoId before running; it is put into the parameters even when null or
     * empty.
     */
    private String photoId;
    
    public AppPhotosShowTask() {
        setCommand(API);
        // 61 is the id OfficalAlbumDetialActivity.onTaskFinished switches on to update the comment
        // count.
        setTaskId(TaskID.TASK_APP_PHOTOS_SHOW);
        setTaskDesc(TAG);
    }
    
    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
    
    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", AppConfig.CLIENT_ID);
        params.put("oauth_token", mToken);
        params.put("id", photoId);
        
        InputStream inputStream = executeHttpGetRequest(params);
        if (inputStream == null) {
            LogUtil.log(TAG, "inputStream is null");
            return;
        }
        String responseString = readFromInputStream(new InputStreamReader(inputStream));
        setResponseString(responseString);
        LogUtil.log(TAG, responseString);
    }

}
