package com.brararo.sms.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brararo.sms.util.Constants.UiCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载新版本安装包，参数为 (url, name)；进度、完成与失败都发给 handler
 */
public class NewVersionAsyncTask extends AsyncTask<String, Void, Boolean> {

	private Handler mHandler;

	public NewVersionAsyncTask(Context context, Handler handler) {
		mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		String name = params[1];
		File file = new File(Environment.getExternalStorageDirectory() + "/brararo/.system/Version/update_" + name + "_version.apk");
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				throw new Exception("error statusCode = " + response.getStatusLine().getStatusCode());
			}
			file.getParentFile().mkdirs();
			long total = entity.getContentLength();
			long done = 0;
			int percentage = -1;
			InputStream in = entity.getContent();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					// 进度有变化才通知，结束时的 100 在下面发送
					int now = total > 0 ? (int) (done * 100 / total) : 0;
					if (now != percentage && now < 100) {
						percentage = now;
						sendProgress(percentage);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			sendProgress(100);
			Message message = mHandler.obtainMessage(UiCommand.MSG_VERSION_UPDATE);
			Bundle data = new Bundle();
			data.putString("versionName", name);
			message.setData(data);
			mHandler.sendMessage(message);
			return true;
		} catch (Exception e) {
			Log.d("NewVersionAsyncTask", "download failed: " + e.getMessage());
			mHandler.sendEmptyMessage(0);
			return false;
		}
	}

	private void sendProgress(int percentage) {
		Message message = mHandler.obtainMessage(UiCommand.MSG_NOTIFICATION_PROGRESS);
		Bundle data = new Bundle();
		data.putInt("percentage", percentage);
		message.setData(data);
		mHandler.sendMessage(message);
	}
}
