/*
 * Base for the app's activities: onCreate prepares a layout inflater and a progress dialog, and
 * subclasses supply view setup, click wiring and a request step. Helpers start an activity with a
 * bean under the "data" extra, check login by the stored token, and open the login screen.
 */
package com.welnenia.zqzj.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.model.DRBaseBean;
import com.welnenia.zqzj.ui.activity.LoginActivity;
import com.welnenia.zqzj.ui.view.dialog.ProgressDialog;

public abstract class BaseActivity extends Activity {
	 public LayoutInflater inflater;
	 public ProgressDialog mProgressDialog;
 

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        // 初始化
	       
	        if(mProgressDialog==null){
	        	mProgressDialog = new ProgressDialog(this, "");
	        }
	    }

	    public abstract void initView();

	    public abstract void initOnClick();

	    public abstract void request();
	    
	    public void startActivity(Context activity, Class<?> cls, DRBaseBean data) {
			Intent intent = new Intent(activity, cls);
			intent.putExtra("data", data);
			startActivity(intent);
		}
	    
	    /**
	     * Logged in means a non-empty userToken in shared storage, as UserBean saves it; a missing
	     * key yields the empty default, so the result is false.
	     */
	    public boolean isLogin() {
	    	String userToken = SharedDataManager.getIntence().getValue("userToken", "");
	    	if(userToken.equals("")){
	    		return false;
	    	}else {
	    		return true;
			}
		}
	    
	    /**
	     * The context only builds the Intent; this activity starts it.
	     */
	    public void Login(Context activity) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		}

}
