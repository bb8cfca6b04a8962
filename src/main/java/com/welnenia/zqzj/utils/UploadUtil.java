/*
 * Posts local files one by one to an upload endpoint with Apache Commons HttpClient. Each reply is
 * read as JSON, and its "data" field is collected into an UpLoadFileBean. The result goes back
 * through the given Handler as a single Message, with what set to 100 for upload and 200 for
 * uploadFile. Both methods do blocking network and file I/O on the calling thread.
 */
package com.welnenia.zqzj.utils;

import android.os.Handler;
import android.os.Message;

import com.welnenia.zqzj.component.bitmap.ImageManagerTool;
import com.welnenia.zqzj.component.network.UrlManager;
import com.welnenia.zqzj.model.UpLoadFileBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

public class UploadUtil {
	private static final String TAG = "uploadFile";
	private static final int TIME_OUT = 10 * 1000; // 超时时间
	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * Paths are given without an extension. Every file is sent as PNG, whatever its real type.
	 */
	public static void upload(final Handler mHandler, final List<String> pathList) {
		final UpLoadFileBean uploadFileBean = new UpLoadFileBean();
		// Each path is posted separately, in order. The message is sent once: after the last
		// upload, with every result in order, or at the first failure, which is printed and ends
		// the run, with no paths at all. An empty list sends nothing.
		for (int i = 0; i< pathList.size(); i++)
		try {
			HttpClient httpclient = new HttpClient();
			String extName = "png";
			PostMethod httpPost = new PostMethod(UrlManager.route("http://203.0.113.2:9086/mobileUpload?pattern=" + extName));
			// ".png" is appended to each path, so "/sdcard/a" is read as "/sdcard/a.png".
			String srcfile = pathList.get(i) + ".png";
			// A missing file throws here, which sends the empty failure message and ends the whole
			// batch.
			FileInputStream fileIn = new FileInputStream(new File(srcfile));
			httpPost.setRequestBody(fileIn);
			// Whatever status the server returns, the body below is read and parsed. A body that
			// is not JSON throws and fails the batch.
			httpclient.executeMethod(httpPost);
			fileIn.close();
			InputStream inputStream = httpPost.getResponseBodyAsStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			in.close();
			httpPost.releaseConnection();
				JSONObject jsb = new JSONObject(buffer.toString());
				// optString returns "" when "data" is absent. Such a reply adds an empty entry
				// instead of failing, so the list still has one entry per path.
				String dataUrl = jsb.optString("data");
				uploadFileBean.imgPaths.add(dataUrl);
				// Only the last iteration sends the message; earlier iterations just add to the
				// bean.
				if (i == pathList.size() -1) {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = uploadFileBean;
					mHandler.sendMessage(msg);
				}
		} catch (Exception e) {
			e.printStackTrace();
			uploadFileBean.imgPaths.clear();
			Message msg = new Message();
			msg.what = 100;
			msg.obj = uploadFileBean;
			mHandler.sendMessage(msg);
			return;
		}
	}
	/**
	 * Unlike upload, paths are used as given. The pattern parameter comes from
	 * ImageManagerTool.getFilePostfix for each file.
	 */
	public static void uploadFile(final Handler mHandler, final List<String> pathList) {
		final UpLoadFileBean uploadFileBean = new UpLoadFileBean();
		for (int i = 0; i< pathList.size(); i++)
		try {
			String path = pathList.get(i);
			HttpClient httpclient = new HttpClient();
			// The extension is taken per file, so one batch may mix types.
			String extName = ImageManagerTool.getFilePostfix(path);
			PostMethod httpPost = new PostMethod(UrlManager.route("http://203.0.113.2:9086/mobileUpload?pattern=" + extName));
			FileInputStream fileIn = new FileInputStream(new File(path));
			httpPost.setRequestBody(fileIn);
			httpclient.executeMethod(httpPost);
			fileIn.close();
			InputStream inputStream = httpPost.getResponseBodyAsStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			in.close();
			httpPost.releaseConnection();
			JSONObject jsb = new JSONObject(buffer.toString());
			String dataUrl = jsb.optString("data");
			uploadFileBean.imgPaths.add(dataUrl);
			if (i == pathList.size() -1) {
				Message msg = new Message();
				msg.what = 200;
				msg.obj = uploadFileBean;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// As in upload(): the first failure ends the run and sends 200 with no paths.
			uploadFileBean.imgPaths.clear();
			Message msg = new Message();
			msg.what = 200;
			msg.obj = uploadFileBean;
			mHandler.sendMessage(msg);
			return;
		}
		
	}
}
