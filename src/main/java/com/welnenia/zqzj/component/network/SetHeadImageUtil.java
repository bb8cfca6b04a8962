/*
 * Posts a local image file together with name-value pairs through SendImgManager, using the
 * Context given at construction. Both addresses are written in directly, so neither goes through
 * UrlManager or its zqzj.server override.
 */
package com.welnenia.zqzj.component.network;

import android.content.Context;

import com.welnenia.zqzj.utils.QDHttpResp;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SetHeadImageUtil {
    Context context;

    public SetHeadImageUtil(Context context) {
        this.context = context;
    }
    /**
     * The two methods differ only in the target address.
     */
    public QDHttpResp uploadHeadImage(ArrayList<NameValuePair> parms, String filePath){
		String requestUrl="http://203.0.113.20:8002/AddSaySay.ashx";
		return SendImgManager.postHttpUploadImage(context, requestUrl, parms, filePath);
	}
    /**上传用户信息至服务器
     * @param parms 参数值存储的集合
     * @param filePath 图片路径
     * @return QDHttpResp java对象
     */
    public QDHttpResp uploadUserInfo(ArrayList<NameValuePair> parms, String filePath){
		String requestUrl="http://192.168.89.81:8088/mobileUpload?pattern=png";
		return SendImgManager.postHttpUploadImage(context, requestUrl, parms, filePath);
	}
}
