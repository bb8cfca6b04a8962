/*
 * Home tab fragment that links to other tabs and screens, checks for an app update and, when
 * needed, downloads and installs a new APK. onCreateView first reads the installed version.
 * initView then compares it with the version and download URL held in SharedDataManager and shows
 * the update dialog when the stored code is higher. It also starts the verification request whose
 * saved result later gates the redemption entry. The download runs on a worker thread and writes
 * to a file under DRPath's APK path, reporting progress through the shared progress field and
 * mHandler; at the end the dialog is dismissed and the installer starts only for an APK whose
 * package name and signatures match this app.
 */
package com.welnenia.zqzj.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnenia.zqzj.DRPath;
import com.welnenia.zqzj.MainGroupActivity;
import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.bitmap.ImageManagerTool;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.ui.activity.DuiFuDengJiActivity;
import com.welnenia.zqzj.ui.activity.IntroActivity;
import com.welnenia.zqzj.ui.activity.LoginActivity;
import com.welnenia.zqzj.ui.view.dialog.QDDialogBuilder;
import com.welnenia.zqzj.ui.view.dialog.ZQZJDialog;
import com.welnenia.zqzj.utils.Consts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 首页
 * 
 */
public class ZeroFragment extends MainGroupFragment {

	private Context mContext;

	private View mainView;

	private LayoutInflater mInflater;

	private RelativeLayout ziChanLayout;

	private RelativeLayout zhuanRangLayout;

	private RelativeLayout introLayout;

	private RelativeLayout duifuLayout;

	private String presentAppVersion = "";
	private int versonCode;

	TextView updateTxt;
	private ProgressBar mProgressBar;
	private QDDialogBuilder builder;
	private File file;
	private Message msg;
	private int progress = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host is cast to MainGroupActivity here and again in the tab click handlers, so this
		// fragment expects to be attached to that activity.
		mContext = (MainGroupActivity) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mainView = inflater.inflate(R.layout.index_fragment_layout, container,
				false);

		// Must run before initView, which compares the versonCode set here with the stored
		// version.
		getVersion();

		initView();

		initOnClick();

		return mainView;
	}

	// 查询版本号
	public String getVersion() {
		// Fills presentAppVersion and versonCode from the installed package info and returns the
		// version name; on any exception both keep their previous values and an empty string is
		// returned.
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			presentAppVersion = info.versionName;
			versonCode = info.versionCode;

			return presentAppVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private void initView() {
		ziChanLayout = (RelativeLayout) mainView
				.findViewById(R.id.zichanLayout);

		zhuanRangLayout = (RelativeLayout) mainView
				.findViewById(R.id.zhuanRangLayout);

		introLayout = (RelativeLayout) mainView.findViewById(R.id.introLayout);

		duifuLayout = (RelativeLayout) mainView.findViewById(R.id.duifuLayout);

		// The stored version is parsed as an integer version code. For example, installed code 5
		// and stored "6" with a non-empty download URL opens the update dialog, while stored "5"
		// or an empty URL does not.
		String version = SharedDataManager.getIntence().getValue("version", "");
		if (!version.equals("")) {
			int versionCode = Integer.parseInt(version);
			String url = SharedDataManager.getIntence().getValue(
					Consts.downLoadUrl, "");

			if (versonCode < versionCode) {
				if (!url.equals("")) {
					showUpdateDialog();
				}
			}
		}

		// Runs whether or not an update dialog was shown.
		request();
	}

	private void initOnClick() {
		// The asset and transfer entries switch tabs inside MainGroupActivity instead of starting
		// new activities.
		ziChanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainGroupActivity) mContext).changeScreen(MainGroupActivity.TAB_ZICHAN);

			}
		});

		zhuanRangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainGroupActivity) mContext).changeScreen(MainGroupActivity.TAB_ZHUANRANG);
			}
		});

		introLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, IntroActivity.class);
				startActivity(intent);
			}
		});

		duifuLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 判断是否登录 -- 登录 -- 进入兑付处 -- 未登录 -- 进入登陆界面
				if (isLogin()) {
					// 是否认证 -- 认证 -- 进入 -- 未认证 -- 提示未认证，请去用户认证
					if (isVerfy()) {
						Intent intent = new Intent(mContext,
								DuiFuDengJiActivity.class);
						startActivity(intent);
					} else {
						// Verification is read from the value last saved by request(), so it
						// reflects the server reply only after that asynchronous call has
						// succeeded.
						ZQZJDialog dialog = new ZQZJDialog(mContext, "未认证",
								"去个人中心-我的资料-编辑资料上传身份证完成认证");
						dialog.show();
					}
				} else {
					Login(mContext);
				}
			}
		});

	}

	/**
	 * True only when the stored "verify" value is exactly "1"; a missing value reads as empty and
	 * counts as unverified.
	 */
	private boolean isVerfy() {
		String value = SharedDataManager.getIntence().getValue("verify", "");
		return value.equals("1");
	}

	/**
	 * Logged in means a non-empty "userToken" is stored; the token is not checked against the
	 * server here.
	 */
	public boolean isLogin() {
		boolean flag;

		String token = SharedDataManager.getIntence().getValue("userToken", "");
		if (token.equals("")) {
			flag = false;
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * fromActivity only supplies the Intent's context; the activity is started from this fragment.
	 */
	public void Login(Context fromActivity) {

		Intent intent = new Intent(fromActivity, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Skipped entirely when no token is stored, so a logged-out user keeps whatever "verify" value
	 * was saved before.
	 */
	private void request() {

		DRHttpManager drHttp = new DRHttpManager();
		final String token = SharedDataManager.getIntence().getValue(
				"userToken", "");
		if (!token.equals("")) {
			String[][] myVerify = RequestParamerBuilder.getMyVerify(token);
			drHttp.post("getVifity", myVerify, new DRRequestCallBack() {

				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onError(DRResponseBean bean) {
					super.onError(bean);
				}

				@Override
				public void onSuccess(DRResponseBean bean) {
					super.onSuccess(bean);

					try {
						// Only the "data" field of the JSON reply is kept; optString gives an
						// empty string when it is absent, which isVerfy treats as unverified.
						// Exceptions here are swallowed, leaving the old value in place.
						if (bean.getJson() != null) {
							String str = bean.getJson().optString("data");
							SharedDataManager.getIntence().saveValue("verify",
									str);
						}

					} catch (Exception e) {

					}
				}

				@Override
				public void onLogin() {
					super.onLogin();

				}
			});
		}

	}

	/**
	 * The builder is kept in a field so the download thread can dismiss the dialog when it
	 * finishes.
	 */
	private void showUpdateDialog() {
		builder = new QDDialogBuilder(false, mContext);
		View popupLayout = mInflater.inflate(R.layout.update_app_dialog_layout,
				null);

		updateTxt = (TextView) popupLayout.findViewById(R.id.updateTxt);
		mProgressBar = (ProgressBar) popupLayout
				.findViewById(R.id.downProgressBar);

		updateTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking the label makes the download start only once: after the first click the
				// text changes and the view is disabled.
				if (updateTxt.getText().toString().equals("立即更新")) {
					mProgressBar.setVisibility(View.VISIBLE);

					String downLoadUrl = SharedDataManager.getIntence()
							.getValue(Consts.downLoadUrl, "");
					downloadApkFile(downLoadUrl);
					updateTxt.setText("正在下载");
					updateTxt.setEnabled(false);
				}
			}
		});

		builder.setView(popupLayout);
		builder.create().showPhotoDialog();

	}

	/**
	 * The url is read from SharedDataManager at click time. The saved file name is the last path
	 * part of what ImageManagerTool.resolveFileNameUrl returns, appended to DRPath.getApkPath().
	 */
	private void downloadApkFile(final String url) {
		new Thread() { // 开启线程下载
			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				String fileName = ImageManagerTool.resolveFileNameUrl(url);
				HttpResponse response;
				try {
					response = client.execute(get);

					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();// 获取内容长度,用于计算进度
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						file = new File(DRPath.getApkPath()
								+ new File(fileName).getName());
						fileOutputStream = new FileOutputStream(file);

						// Copies the body in 1024-byte chunks and posts one progress message per
						// chunk read.
						byte[] bb = new byte[1024];
						// 记录下读取到的长度
						int ch;
						int count = 0;

						while ((ch = is.read(bb)) != -1) {
							fileOutputStream.write(bb, 0, ch);
							count += ch; // 不断增加读取值，代表已经读取的长度
							// Percentage of bytes read so far. 512 of 2048 bytes gives 25; an unknown
							// length (-1 or 0) shows 0.
							progress = length > 0 ? (int) (count * 100L / length) : 0; // 更新进度

							msg = new Message();
							// what = 1 is the only code mHandler acts on.
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
						is.close();
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after success or failure. Install is attempted only when
					// isSignedAsThisApp accepts the file, so a download that yields no matching
					// package is not opened.
					builder.dismiss();
					if (isSignedAsThisApp(file)) {
						update(file);
					}
				}

			};
		}.start(); // 开启线程下载
	}

	/**
	 * Accepts the file only if it is a regular file, the package manager can parse it, its package
	 * name equals this app's, and its signature array equals the installed one element by element.
	 * Null signatures on either side or a lookup failure give false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		if (apk == null || !apk.isFile()) {
			return false;
		}
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper and updates
	 * the progress bar there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				// progress is written by the download thread just before each message is sent.
				mProgressBar.setProgress(progress);
			}
		};

	};

	/**
	 * Opens the file with ACTION_VIEW and the APK MIME type so the system installer handles it;
	 * FLAG_ACTIVITY_NEW_TASK lets that activity start in its own task.
	 */
	void update(File file) {

		Intent it = new Intent();
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setAction(Intent.ACTION_VIEW); // 为Intent设置Action属性

		it.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive"); // 为Intent设置DATA和Type属性

		startActivity(it); // 将该Intent传递给Activity(Activity调用系统安装程序)
	}

}
