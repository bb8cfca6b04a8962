/*
 * Carries the outcome of one HTTP request: a success flag, a code and a text body. The negative
 * ERROR_ constants mark failures detected on the client side. The body is parsed into a JSONObject
 * on first demand and kept for later calls.
 */
package com.welnenia.zqzj.utils;

import org.json.JSONObject;

/**
 * 服务器应答消息
 *
 */
public class QDHttpResp {

    public static final int ERROR_SOCKET_TIMEOUT = -10000;// 请求超时
    public static final int ERROR_UNKNOWN = -10001;// 未定义错误
    public static final int ERROR_POST_DATA_NULL = -10002;// POST数据为空
    public static final int ERROR_UNSUPPORT_ENCODING = -10003;// 不支持编码
    public static final int ERROR_NO_CONNECTION = -10004;// 网络未连接
    public static final int ERROR_EMPTY_URL = -10005; // url为空
    public static final int ERROR_JSON = -10006; //JSON解析错误

    private boolean success;
    public int Code;
    public String Content;
    private JSONObject json;

    public QDHttpResp() {
    }

    public QDHttpResp(boolean isSuccess) {
        success = isSuccess;
    }

    public QDHttpResp(boolean isSuccess, int code) {
        success = isSuccess;
        Code = code;
    }

    public QDHttpResp(boolean isSuccess, int code, String content) {
        success = isSuccess;
        Code = code;
        Content = content;
    }

    public boolean isSuccess() {
        // Both the flag and a non-empty body are required. A true flag with null or "" content
        // still counts as a failure.
        return success && Content != null && Content.length() > 0;
    }

    /**
     * 检查是否是一个JSON格式数据
     *
     * @return
     */
    public boolean isJson() {
        if (isSuccess()) {
            try {
                // Each call parses Content again and replaces the cached object. On a parse error,
                // Code is overwritten with ERROR_JSON and json keeps its earlier value.
                json = new JSONObject(Content);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Code = ERROR_JSON;
            }
        }
        return false;
    }

    public JSONObject getJsonObject() {
        // Parsing happens only when nothing is cached yet. The result is null when the response
        // failed or the body is not a JSON object.
        if (json == null) {
            if (isJson() == false) {
                return null;
            }
        }
        return json;
    }
}
