package com.welnenia.zqzj.component.network;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.welnenia.zqzj.component.bitmap.ImageManagerTool;
import com.welnenia.zqzj.utils.CommonUtil;
import com.welnenia.zqzj.utils.QDHttpResp;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

/**
 * Posts a file with form fields as one multipart form. The call blocks, so it must run off the
 * main thread.
 */
public class SendImgManager {
	private static final int TIME_OUT = 30; // 秒

	/**
	 * Each field becomes a form part, and the file at filePath (if any) the part "uploadFile", as
	 * DRHttpManager.upLoadImg names it. Returns the status and body of the reply, or a failed
	 * QDHttpResp carrying one of its error codes.
	 */
	public static QDHttpResp postHttpUploadImage(Context context, String url,
			ArrayList<NameValuePair> fields, String filePath) {
		if (TextUtils.isEmpty(url)) {
			return new QDHttpResp(false, QDHttpResp.ERROR_EMPTY_URL);
		}
		if (context != null && !CommonUtil.checkNetWork(context)) {
			return new QDHttpResp(false, QDHttpResp.ERROR_NO_CONNECTION);
		}
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		boolean hasPart = false;
		if (fields != null) {
			for (NameValuePair pair : fields) {
				builder.addFormDataPart(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
				hasPart = true;
			}
		}
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.isFile()) {
				String postfix = ImageManagerTool.getFilePostfix(filePath).toLowerCase();
				MediaType type = MediaType.parse(postfix.equals("") || postfix.equals("png")
						? "image/png" : "image/" + (postfix.equals("jpg") ? "jpeg" : postfix));
				builder.addFormDataPart("uploadFile", file.getName(), RequestBody.create(type, file));
				hasPart = true;
			}
		}
		if (!hasPart) {
			return new QDHttpResp(false, QDHttpResp.ERROR_POST_DATA_NULL);
		}
		try {
			OkHttpClient client = new OkHttpClient();
			client.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
			client.setReadTimeout(TIME_OUT, TimeUnit.SECONDS);
			client.setWriteTimeout(TIME_OUT, TimeUnit.SECONDS);
			Request request = new Request.Builder()
					.url(url)
					.post(builder.build())
					.build();
			Response response = client.newCall(request).execute();
			String body = response.body().string();
			return new QDHttpResp(true, response.code(), body);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return new QDHttpResp(false, QDHttpResp.ERROR_SOCKET_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
			return new QDHttpResp(false, QDHttpResp.ERROR_UNKNOWN);
		}
	}
}
