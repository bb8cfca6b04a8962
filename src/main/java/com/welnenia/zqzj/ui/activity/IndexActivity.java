/*
 * Splash screen: on creation it reads the app's versionCode, starts a three-second countdown that
 * closes the screen and opens MainGroupActivity, and at the same time posts that version to
 * "update". A successful reply stores the returned version and download URL through
 * SharedDataManager. The countdown does not wait for the reply.
 */
package com.welnenia.zqzj.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.welnenia.zqzj.MainGroupActivity;
import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.interfaceImp.DRCountDownTimer;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.utils.Consts;
import com.welnenia.zqzj.utils.CountTime;

import org.json.JSONObject;

public class IndexActivity extends BaseActivity {
	
	/**
	 * versionCode as text, which request() sends. It stays null if the package lookup fails.
	 */
	private String appVersion ;
	private CountTime cTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index_layout);
	    getVersion();
		initView();
		initOnClick();
		
	}
	
	@Override
	public void initView() {
       // 3000 ms in all with 1000 ms ticks; ticks are ignored and only onFinish acts.
       cTime = new CountTime(3000,1000, 
    		 new DRCountDownTimer() {
			@Override
			 public void onTick(long millisUntilFinished) {
			 }
			@Override
			public void onFinish() {
				IndexActivity.this.finish();
				Intent intent = new Intent(IndexActivity.this, MainGroupActivity.class);
				IndexActivity.this.startActivity(intent);
			}
		});
       cTime.start();
       // Sent right after the timer starts, so the request and the countdown run together.
       request();
	}

	@Override
	public void initOnClick() {
		
	}

	/**
	 * A splash left before the timer ends opens nothing.
	 */
	@Override
	protected void onDestroy() {
		// Cancelling here means a splash closed early does not open the main screen when the
		// countdown would have ended.
		cTime.cancel();
		super.onDestroy();
	}

	@Override
	public void request() {
		DRHttpManager drHttp = new DRHttpManager();
		String[][] params = RequestParamerBuilder.getUpdateVerson(appVersion);
		drHttp.post("update", params, new DRRequestCallBack() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onError(DRResponseBean responsebean) {
				super.onError(responsebean);
			}
			
			@Override
			public void onSuccess(DRResponseBean responsebean) {
				super.onSuccess(responsebean);
			    if (responsebean.getJson() != null) {
			    	try {
			    	// If "data" is missing, jsb is null, and the exception from optString is
			    	// caught, so nothing is stored.
			    	JSONObject jsb = responsebean.getJson().optJSONObject("data");
			    	String version = jsb.optString("version");
			    	String download = jsb.optString("download");
			    	SharedDataManager.getIntence().saveValue("version", version);
			    	SharedDataManager.getIntence().saveValue(Consts.downLoadUrl, download);
			    	} catch (Exception e) {
						e.printStackTrace();
					}
			    }
				IndexActivity.this.isFinishing();
			}
			
			@Override
			public void onLogin() {
				super.onLogin();
			}
		});
	}
	
	 /**
	  * Returns versionCode, not versionName, as text and also keeps it in appVersion. On any
	  * lookup failure it returns empty and leaves appVersion unchanged.
	  */
	 public  String  getVersion() {
		 try {
			PackageManager mPackageManager = getPackageManager();
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(
					getPackageName(), 0);
		    appVersion = String.valueOf(mPackageInfo.versionCode);
			return appVersion;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		  return "";
	 }
	
	
	
	
}
