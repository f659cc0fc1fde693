/*
 * Posts a status with a photo to statuses/upload.json as a browser-compatible multipart body. A
 * URL path is downloaded, decoded to a Bitmap and re-encoded as JPEG to a local file before that
 * file is attached. Any other path is attached as the file itself, labelled image/jpeg. The text
 * part is UTF-8 encoded, and the raw reply is stored through setResponseString.
 */
package com.ralrorix.module.zone.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.ToolUtil;
import com.ralrorix.quechao.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class StatusesUploadTask extends BaseTask {
	private static final String TAG = StatusesUploadTask.class.getSimpleName();

	private static final String API = "statuses/upload.json";

	private String text;

	private String filePath;

	public StatusesUploadTask() {
		setCommand(API);
		setTaskId(TaskID.TASK_STATUSES_UPLOAD);
		setTaskDesc(TAG);
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public void doWork() {
		// Multipart encoding is needed because the form mixes string fields with a file body.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// If StringBody throws, the parts after the failing one are skipped, but the request is
		// still sent.
		try {
			reqEntity.addPart("client_id", new StringBody(AppConfig.CLIENT_ID));
			reqEntity.addPart("oauth_token", new StringBody(mToken));

			// Only the text part names UTF-8 explicitly. client_id and oauth_token use
			// StringBody's default charset.
			reqEntity.addPart("text", new StringBody(this.text, Charset
					.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (!TextUtils.isEmpty(filePath) && filePath.indexOf("http://") != -1) {
			// Remote image: download, re-encode as JPEG into a local file, then attach it
			try {
				URL url = new URL(filePath);
				URLConnection conn = url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				// The whole image is decoded into memory as a Bitmap, so its original encoding is
				// not kept.
				Bitmap bmp = BitmapFactory.decodeStream(bis);

				// ToolUtil.preparePath supplies the file that receives the JPEG.
				File out = ToolUtil.preparePath();

				String mPhotoFilePath = out.getAbsolutePath();

				FileOutputStream fileOutputStream = new FileOutputStream(out);

				// Quality 100 is the highest JPEG setting, so the re-encode keeps as much detail
				// as JPEG allows, at the cost of size.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

				// FileBody reads the file when the entity is written, which happens after
				// fileOutputStream.close below. By then the JPEG is flushed to disk.
				reqEntity.addPart("photo", new FileBody(new File(
						mPhotoFilePath), "image/jpeg"));

				is.close();
				bis.close();
				fileOutputStream.close();

			} catch (Exception e) {

				// If the download or encoding throws before the photo part is added, the request
				// still goes out with no photo.
				e.printStackTrace();
			}

		} else {
			// A non-URL path is attached as is, and its content is labelled image/jpeg whatever
			// its actual format.
			reqEntity.addPart("photo", new FileBody(new File(filePath),
					"image/jpeg"));
		}

		// The overload that takes a MultipartEntity is used here, not the map form used by the
		// other tasks.
		InputStream inputStream = executeHttpPostRequest(reqEntity);

		// On a null stream only a log line is written, and no response string is set.
		if (inputStream == null) {
			LogUtil.log(TAG, "inputStream is null");
		} else {
			String result = readFromInputStream(new InputStreamReader(
					inputStream));

			setResponseString(result);
			LogUtil.log(TAG, result);
		}
	}

}
