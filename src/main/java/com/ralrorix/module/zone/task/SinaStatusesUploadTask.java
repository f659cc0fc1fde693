package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.TaskID;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.weibo.OAuthConstant;
import com.ralrorix.framework.weibo.Status;
import com.ralrorix.framework.weibo.Weibo;
import com.ralrorix.framework.weibo.http.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SinaStatusesUploadTask extends BaseTask {
	private static final String TAG = SinaStatusesUploadTask.class
			.getSimpleName();

	/**
	 * Set only after a successful uploadStatus call.
	 */
	private Status status;

	private String statusText;

	private String filePath;

	public SinaStatusesUploadTask() {
		setTaskId(TaskID.TASK_SINA_STATUSES_UPLOAD);
		setTaskDesc(TAG);
	}

	@Override
	public void doWork() {
		try {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(),
					OAuthConstant.getInstance().getTokenSecret());

			// Receives a second copy of the bytes collected in outSteam. The ImageItem is built
			// from this copy.
			ByteArrayOutputStream data = new ByteArrayOutputStream();

			byte[] b;

			if (!TextUtils.isEmpty(filePath) && filePath.indexOf("http://") == -1) {
				InputStream sd = new FileInputStream(filePath);

				ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// The file is read in 1024-byte chunks until read returns -1.
				while ((len = sd.read(buffer)) != -1) {
					outSteam.write(buffer, 0, len);
				}
				b = outSteam.toByteArray();

				outSteam.close();
				sd.close();

				data.write(b);
				// Integer division rounds the size down. For example, 2,500,000 bytes gives
				// 2441kb.
				LogUtil.log(TAG, "byte:" + data.toByteArray().length / 1024
						+ "kb");

				// The image is attached under the part name "pic".
				ImageItem pic = new ImageItem("pic", data.toByteArray());

				status = weibo.uploadStatus(statusText, pic);
			} else if (!TextUtils.isEmpty(filePath)
					&& filePath.indexOf("http://") != -1) {
				// URLConnection follows the scheme in the string, and the response body is read
				// fully before anything is uploaded.
				URL url = new URL(filePath);
				URLConnection conn = url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();

				ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;

				while ((len = is.read(buffer)) != -1) {
					outSteam.write(buffer, 0, len);
				}

				b = outSteam.toByteArray();

				outSteam.close();
				is.close();
				data.write(b);
				LogUtil.log(TAG, "byte:" + data.toByteArray().length / 1024
						+ "kb");

				ImageItem pic = new ImageItem("pic", data.toByteArray());

				status = weibo.uploadStatus(statusText, pic);
			}

		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Status getStatus() {
		return status;
	}

}
