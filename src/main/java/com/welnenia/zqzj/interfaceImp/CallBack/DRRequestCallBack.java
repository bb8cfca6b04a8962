/*
 * Base for request callbacks: every hook is an empty no-op, so subclasses override only the events
 * they need.
 */
package com.welnenia.zqzj.interfaceImp.CallBack;

import com.welnenia.zqzj.model.DRResponseBean;

public abstract class DRRequestCallBack {
	// 连接前的回调
	public void onStart() {
	}

	// 请求失败的回调
	public void onError(DRResponseBean bean) {

	}

	// 结束请求的回调
	public void onSuccess(DRResponseBean bean) {
	}

	// 登录
	public void onLogin() {

	}
}
