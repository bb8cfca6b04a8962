/*
 * Collects an asset-for-debt exchange entry. The user picks a platform and a repayment type from
 * two check dialogs, fills eight text fields, and attaches photos and arbitrary files. Submitting
 * validates the form, then uploads images and files on worker threads. The results come back to
 * mHandler on the main thread, which chains images, then files, then request(). request() joins
 * the returned server paths with the form values, posts them and reports the outcome in a dialog.
 * onActivityResult fills the image, file and path lists, which the layout rebuilders and the
 * upload steps then read.
 */
package com.welnenia.zqzj.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.UriManager;
import com.welnenia.zqzj.component.bitmap.ImageManagerTool;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.network.SetHeadImageUtil;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.UpLoadFileBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.ui.view.dialog.CheckDialog;
import com.welnenia.zqzj.ui.view.dialog.QDDialogBuilder;
import com.welnenia.zqzj.ui.view.dialog.ZQZJDialog;
import com.welnenia.zqzj.utils.UploadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 资产兑换债权写入界面
 */
public class ZiChanDuiHuanZhaiQuanWriteActivity extends BaseActivity {

	private TextView backTxt;

	private RelativeLayout pingTaiLayout;
	private RelativeLayout huanKuanLayout;

	private TextView pingTaiNameTxt;
	private TextView huanKuanTypeTxt;

	/**
	 * These eight inputs are read by both the submit checks and request(). Their text is sent as
	 * typed, so a field holding only spaces passes the empty check.
	 */
	private EditText heTongNoEdit;
	private EditText zhaiQuanNameTxt;
	private EditText zhaiQuanValeTxt;
	private EditText shouyiTxt;
	private EditText qiXianTxt;
	private EditText zheKouTxt;
	private EditText zhuanRangValueTxt;
	private EditText miaoShuTxt;

	private CheckDialog pingTaiCheckDialog;
	private CheckDialog huanKuanCheckDialog;

	private SetHeadImageUtil setHeadImageUtil;

	/**
	 * An empty string means nothing has been chosen yet; the check dialogs' listeners set these
	 * codes. An empty huanKuanTypeCode is rejected by the submit checks, while pingTaiCode is
	 * passed to the request as it stands.
	 */
	private String pingTaiCode = "";
	private String huanKuanTypeCode = "";

	private TextView submitBtn;
	private LinearLayout imgsLayoutContainer;
	private LinearLayout filesLayoutContainer;

	/**
	 * Taken from the launching Intent's "ID" extra and sent as the first request parameter.
	 */
	private String id;
	/**
	 * Thumbnails shown in imgsLayoutContainer. Every picked or captured picture is added here and
	 * to upLoadBitmaps together, so both lists keep the same length and order.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Bitmaps that initSendImgs writes to temp files, one per index, to build pathList.
	 */
	private List<Bitmap> upLoadBitmaps = new ArrayList<Bitmap>();
	/**
	 * Local paths of those temp images, cleared and rebuilt on each image-row refresh. A non-empty
	 * list means submit starts with the image upload.
	 */
	private List<String> pathList = new ArrayList<String>();
	/**
	 * Local paths of files chosen through the file picker (request code 100). They are listed in
	 * filesLayoutContainer and uploaded after the images.
	 */
	private List<String> filePaths = new ArrayList<String>();
	/**
	 * Static; onCreate starts them empty and the next upload result replaces them; request()
	 * joins both lists.
	 */
	private static List<String> imgPaths = new ArrayList<String>();
	/**
	 * Server paths from the file upload, set by the handler's message 200.
	 */
	private static List<String> filePath = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the window throws; it hides the title
		// bar.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zichan_zhaiquan_dengji_layout);
		id = getIntent().getStringExtra("ID");
		// Re-created because the lists are static and would otherwise carry an earlier screen's
		// server paths into request().
		imgPaths = new ArrayList<String>();
		filePath = new ArrayList<String>();
		// initView binds the views that initOnClick attaches listeners to, so it must run first.
		initView();
		initOnClick();
		
		// 初始化相关操作上传图片类
		setHeadImageUtil = new SetHeadImageUtil(this);
	}

	@Override
	public void initView() {
		backTxt = (TextView) findViewById(R.id.backTxt);
		
		pingTaiLayout = (RelativeLayout) findViewById(R.id.pingTaiLayout);
		huanKuanLayout = (RelativeLayout) findViewById(R.id.huanKuanLayout);

		pingTaiNameTxt = (TextView) findViewById(R.id.pingTaiNameTxt);
		huanKuanTypeTxt = (TextView) findViewById(R.id.huanKuanTypeTxt);

		heTongNoEdit = (EditText) findViewById(R.id.heTongNoEdit);
		zhaiQuanNameTxt = (EditText) findViewById(R.id.zhaiQuanNameTxt);
		zhaiQuanValeTxt = (EditText) findViewById(R.id.zhaiQuanValeTxt);
		shouyiTxt = (EditText) findViewById(R.id.shouyiTxt);
		qiXianTxt = (EditText) findViewById(R.id.qiXianTxt);
		zheKouTxt = (EditText) findViewById(R.id.zheKouTxt);
		zhuanRangValueTxt = (EditText) findViewById(R.id.zhuanRangValueTxt);
		miaoShuTxt = (EditText) findViewById(R.id.miaoShuTxt);

		submitBtn = (TextView) findViewById(R.id.submitBtn);
		imgsLayoutContainer = (LinearLayout) findViewById(R.id.imgsLayoutContainer);
		filesLayoutContainer = (LinearLayout) findViewById(R.id.filesLayoutContainer);
		// Both rows are drawn once at start; with empty lists each shows only its add tile.
		initImgsLayoutContainer();
		initFilesLayoutContainer();
	}
	
	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Built here so the check listeners below can be attached before any tap.
		pingTaiCheckDialog = new CheckDialog(this,
				"请选择平台名称");
		huanKuanCheckDialog = new CheckDialog(
				this, "请选择还款方式", 1);
		pingTaiLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (pingTaiCheckDialog == null) {
					pingTaiCheckDialog = new CheckDialog(
							ZiChanDuiHuanZhaiQuanWriteActivity.this, "请选择平台名称");
				}
				pingTaiCheckDialog.show();
			}
		});
		pingTaiCheckDialog.setOnCheckListerner(new CheckDialog.OnCheckListerner() {

			@Override
			public void onCheck(CheckDialog.ItemBean itemBean) {
				// Stores the code for the request; the text view only shows the readable name.
				pingTaiCode = itemBean.code;
				pingTaiNameTxt.setText(itemBean.name);
			}
		});
		huanKuanCheckDialog.setOnCheckListerner(new CheckDialog.OnCheckListerner() {

			@Override
			public void onCheck(CheckDialog.ItemBean itemBean) {
				huanKuanTypeCode = itemBean.code;
				huanKuanTypeTxt.setText(itemBean.name);
			}
		});
		huanKuanLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (huanKuanCheckDialog == null) {
					huanKuanCheckDialog = new CheckDialog(
							ZiChanDuiHuanZhaiQuanWriteActivity.this, "请选择还款方式",
							1);
				}
				huanKuanCheckDialog.show();
			}
		});
		// Checks the nine values in field order and toasts only the first empty one. With all set,
		// images upload first if any are queued, otherwise files; with neither, nothing is sent.
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				String contract_id = heTongNoEdit.getText().toString();
				String name = zhaiQuanNameTxt.getText().toString();
				String amount = zhaiQuanValeTxt.getText().toString();
				String rate = shouyiTxt.getText().toString();
				String term = qiXianTxt.getText().toString();
				String type = huanKuanTypeCode;
				String transfer_rate = zheKouTxt.getText().toString();
				String transfer_amount = zhuanRangValueTxt.getText().toString();
				String remark = miaoShuTxt.getText().toString();
				
				if(contract_id.equals("")){
					Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入合同编号", 5 * 1000).show();
				}else if(name.equals("")){
					Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入债权名称", 5 * 1000).show();
				}else if(amount.equals("")){
					Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入债权金额", 5 * 1000).show();
				}else if(rate.equals("")){
					Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入预期年化收益", 5 * 1000).show();
				}else if(term.equals("")){
					Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入债权期限", 5 * 1000).show();
				}else if(type.equals("")){
					Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请选择还款方式", 5 * 1000).show();
				}else if(transfer_rate.equals("")){
					Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入兑换折扣", 5 * 1000).show();
				}else if(transfer_amount.equals("")){
					Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入兑换金额", 5 * 1000).show();
				}else if(remark.equals("")){
					Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入项目描述", 5 * 1000).show();
				}else{
					// pathList mirrors upLoadBitmaps. When it is non-empty, files wait until the
					// handler's message 100 chains them.
					if (pathList.size() != 0) {
						sendImgs();
					} else if (filePaths.size() != 0) {
						sendFiles();
					} else {
						Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请上传相关图片活材料文件", 5 * 1000).show();
					}
				}
			}
		});
		
	}
	
	/**
	 * Called from mHandler once the uploads end. It reads the fields again, so edits made during
	 * the upload are what get posted, and repeats the submit checks with the joined path checked
	 * first.
	 */
	@Override
	public void request(){
		DRHttpManager drHttp = new DRHttpManager();
		String token = SharedDataManager.getIntence().getValue(
				"userToken", "");
		
		String contract_id = heTongNoEdit.getText().toString();
		String name = zhaiQuanNameTxt.getText().toString();
		String amount = zhaiQuanValeTxt.getText().toString();
		String rate = shouyiTxt.getText().toString();
		String term = qiXianTxt.getText().toString();
		String type = huanKuanTypeCode;
		String transfer_rate = zheKouTxt.getText().toString();
		String transfer_amount = zhuanRangValueTxt.getText().toString();
		String remark = miaoShuTxt.getText().toString();
		// Joins image paths, then file paths, with commas and drops the trailing comma. For
		// example, imgPaths ["a","b"] and filePath ["c"] give "a,b,c," and then "a,b,c". If both
		// lists are empty the path stays "", which the check below rejects.
		String path = "";
		for (int j = 0; j < imgPaths.size(); j++) {
			path += imgPaths.get(j) + ",";
		}
		for (int x = 0; x < filePath.size(); x++) {
			path += filePath.get(x) + ",";
		}
		// The guard is needed because substring(0, -1) on an empty string throws.
		if (path.length() != 0) {
			path = path.substring(0, path.length() - 1);
		}
		
		// The uploads are over: their progress dialog closes and the button is free again, so a
		// failed check below leaves the form usable.
		submitBtn.setEnabled(true);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if(path.length() == 0){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "上传相关照片或材料", 5 * 1000).show();
			return;
		}
		
		if(contract_id.equals("")){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入合同编号", 5 * 1000).show();
		}else if(name.equals("")){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入债权名称", 5 * 1000).show();
		}else if(amount.equals("")){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入债权金额", 5 * 1000).show();
		}else if(rate.equals("")){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入预期年化收益", 5 * 1000).show();
		}else if(term.equals("")){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入债权期限", 5 * 1000).show();
		}else if(type.equals("")){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请选择还款方式", 5 * 1000).show();
		}else if(transfer_rate.equals("")){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入兑换折扣", 5 * 1000).show();
		}else if(transfer_amount.equals("")){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入兑换金额", 5 * 1000).show();
		}else if(remark.equals("")){
			Toast.makeText(ZiChanDuiHuanZhaiQuanWriteActivity.this, "请输入项目描述", 5 * 1000).show();
		}else{
			// Disabled, with the progress dialog on, so a second tap cannot post again; onError and
			// onSuccess restore them.
			submitBtn.setText("正在提交...");
			submitBtn.setEnabled(false);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			
			// The token read above goes last, and it is "" when no "userToken" is stored. The
			// joined path comes just before it.
			String[][] params = RequestParamerBuilder.getZiChanDuiHuanZhaiQuanWrite(id,pingTaiCode,contract_id,name,amount,rate,term,type,transfer_rate,transfer_amount,remark,path,token);

			drHttp.post("zichan_zhaiquan_dengji", params,
							new DRRequestCallBack() {
							// 开始
							@Override
							public void onStart() {
								super.onStart();
							}
							// 加载错误
							@Override
							public void onError(DRResponseBean bean) {
								super.onError(bean);
								submitBtn.setText("提交");
								submitBtn.setEnabled(true);
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
							}
			
							@Override
							public void onSuccess(DRResponseBean bean) {
								super.onSuccess(bean);
								
								submitBtn.setText("提交");
								submitBtn.setEnabled(true);
								
								// 解析数据
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								try {
									JSONObject jsb = bean.getJson();
									// A "code" of "0" counts as success and shows the server's msg
									// alone. Any other code, or a missing one (optString gives
									// ""), shows the msg under a failure title.
									if (jsb.optString("code").equals("0")) {
										String msg = jsb.optString("msg");
										ZQZJDialog dialog = new ZQZJDialog(ZiChanDuiHuanZhaiQuanWriteActivity.this,msg);
										dialog.show();
									} else {
										String msg = jsb.optString("msg");
										ZQZJDialog dialog = new ZQZJDialog(ZiChanDuiHuanZhaiQuanWriteActivity.this,"提交失败", msg);
										dialog.show();
									}
								} catch (Exception e) {
									submitBtn.setText("提交");
									submitBtn.setEnabled(true);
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
	 * Offers camera or gallery in a QDDialogBuilder dialog. Both intents ask for a square 150 by
	 * 150 crop with the bitmap returned in the "data" extra. Camera results arrive in
	 * onActivityResult with request code 1, gallery results with code 2.
	 */
	private void showPhotoDialog() {
		final QDDialogBuilder builder = new QDDialogBuilder(
				ZiChanDuiHuanZhaiQuanWriteActivity.this);
		if (inflater == null)
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.wirte_sendphoto_dialog,
				null);
		RelativeLayout cameraLayout = (RelativeLayout) view
				.findViewById(R.id.cameraLayout);
		RelativeLayout checkPhotoLayout = (RelativeLayout) view
				.findViewById(R.id.checkPhotoLayout);
		cameraLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The camera starts only while external storage is mounted; otherwise a toast
				// shows. The dialog closes either way.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					getImageByCamera.putExtra("crop", "true");
					getImageByCamera.putExtra("aspectX", 1);
					getImageByCamera.putExtra("aspectY", 1);
					getImageByCamera.putExtra("outputX", 150);
					getImageByCamera.putExtra("outputY", 150);
					getImageByCamera.putExtra("return-data", true);
					startActivityForResult(getImageByCamera, 1);
				} else {
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG)
							.show();
				}
				builder.cancelDialog();
			}
		});
		checkPhotoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 150);
				intent.putExtra("outputY", 150);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 2);
				builder.cancelDialog();
			}
		});
		builder.setView(view);
		builder.create().showPhotoDialog();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is the file picker started from the file row's add tile; a cancelled pick gives
		// null data and adds nothing. UriManager.getPath turns the returned Uri into the path
		// stored in filePaths.
		if(requestCode == 100 && data != null){
			Uri uri = data.getData();
			String path = UriManager.getPath(ZiChanDuiHuanZhaiQuanWriteActivity.this, uri);
			filePaths.add(path);
			initFilesLayoutContainer();
		}
		if (requestCode == 2) {
			Bundle extras;
			try {
				// A cancelled pick gives null data, which throws here and is caught, so nothing is
				// added. A gallery may hand back only the picture's Uri, decoded as the camera's is.
				extras = data.getExtras();
				if (data.getData() != null) {
					this.setUploadImg(data);
				} else if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					bitmaps.add(photo);
					upLoadBitmaps.add(photo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			// For a camera result, null data (a cancelled capture) adds nothing. Without a Uri,
			// the small bitmap comes from the "data" extra; with one, setUploadImg decodes the
			// picture from the Uri.
			Uri uri = data != null ? data.getData() : null;
			Bundle bundle = null;
			if (uri == null) {
				if (data != null) {
					bundle = data.getExtras();
				}
				if (bundle != null) {
					Bitmap photo = (Bitmap) bundle.get("data");
					bitmaps.add(photo);
					upLoadBitmaps.add(photo);
				}
			} else {
				this.setUploadImg(data);
			}
		}
		// Runs for every result, including cancels and file picks. Each run rebuilds the
		// thumbnails and rewrites the temp images through initSendImgs.
		initImgsLayoutContainer();
	}

	/**
	 * Rebuilds the thumbnail row from bitmaps, then appends the add tile that opens
	 * showPhotoDialog. Ending with initSendImgs keeps pathList in step with upLoadBitmaps after
	 * every change.
	 */
	private void initImgsLayoutContainer() {
		imgsLayoutContainer.removeAllViews();
		for (int i = 0; i < bitmaps.size(); i++) {
			LinearLayout imgLayout = (LinearLayout) inflater.inflate(
					R.layout.img_item, null, false);
			ImageView img = (ImageView) imgLayout.findViewById(R.id.itemImg);
			img.setImageBitmap(bitmaps.get(i));
			imgsLayoutContainer.addView(imgLayout);
		}
		LinearLayout imgLayout = (LinearLayout) inflater.inflate(
				R.layout.img_item_photo, null, false);
		imgsLayoutContainer.addView(imgLayout);
		imgLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPhotoDialog();
			}
		});
		initSendImgs();
	}
	
	/**
	 * Rebuilds the file row: each picked path gets a tile with the fj icon and the name resolved
	 * from its path. A plain add tile at the end opens a picker for any openable content with
	 * request code 100.
	 */
	private void initFilesLayoutContainer() {
		filesLayoutContainer.removeAllViews();
		for (int i = 0; i < filePaths.size(); i++) {
			LinearLayout imgLayout = (LinearLayout) inflater.inflate(
					R.layout.img_item_photo, null, false);
			ImageView itemImgPhoto = (ImageView) imgLayout.findViewById(R.id.itemImgPhoto);
			TextView fileNameTxt = (TextView) imgLayout.findViewById(R.id.fileNameTxt);
			fileNameTxt.setVisibility(View.VISIBLE);
			itemImgPhoto.setImageResource(R.drawable.fj);
			String fileNamePath = filePaths.get(i);
			String fileName = ImageManagerTool.resolveFileNameUrl(fileNamePath);
			fileNameTxt.setText(fileName);
			filesLayoutContainer.addView(imgLayout);
		}
		LinearLayout imgLayout = (LinearLayout) inflater.inflate(
				R.layout.img_item_photo, null, false);
		filesLayoutContainer.addView(imgLayout);
		imgLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 100);
			}
		});
	}

	/**
	 * Decodes the picture behind the Intent's Uri in two passes: the first reads only its size,
	 * the second the pixels. inSampleSize stays 4 when either side exceeds 100 pixels, so a 400 by
	 * 300 photo decodes at 100 by 75 in RGB_565. An 80 by 60 one resets the sample size to 1 and
	 * decodes at full size. The result is drawn onto a new ARGB_8888 bitmap of the same size,
	 * which goes into both bitmap lists.
	 */
	private void setUploadImg(Intent data) {
		Bitmap bitmap = null;
		Bitmap blankBitmap = null;
		Uri uri = data.getData();
		ContentResolver cr = this.getContentResolver();
		try {
			// A stream that cannot be opened throws into the IOException catch below, and nothing
			// is added.
			InputStream is = cr.openInputStream(uri);
			int w = 100;
			int h = 100;
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			op.inTempStorage = new byte[100 * 1024];
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			op.inPurgeable = true;
			op.inSampleSize = 4;
			// 只读取图片尺寸
			BitmapFactory.decodeStream(is, null, op);
			is.close();
			int oWidth = op.outWidth;
			int oHeight = op.outHeight;
			if (oHeight > h || oWidth > w) {
				int widthRatio = (oWidth / w);
				int heightRatio = (oHeight / h);
			} else {
				op.inSampleSize = 1;
			}
			op.inJustDecodeBounds = false;
			is = cr.openInputStream(uri);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

			bitmap = BitmapFactory.decodeStream(is, null, op);
			is.close();
			if (bitmap == null) { // not a picture: nothing is added
				return;
			}
			if (blankBitmap != null && !blankBitmap.isRecycled()) {
				blankBitmap.recycle();
			}
			blankBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(blankBitmap);
			canvas.drawBitmap(bitmap, new Matrix(), new Paint());
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setTextSize(15f);
			bitmaps.add(blankBitmap);
			upLoadBitmaps.add(blankBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes each upload bitmap to the "temp" folder as its index plus ".png", then collects a
	 * path for each index from ImageManagerTool.getImgPath. Names follow position, so three
	 * bitmaps are always written as 0.png, 1.png and 2.png, and a rebuild overwrites the same
	 * names.
	 */
	private void initSendImgs() {
		pathList.clear();
		for (int i = 0; i < upLoadBitmaps.size(); i++) {
			ImageManagerTool.writeImgToSDcard("temp", String.valueOf(i)
					+ ".png", upLoadBitmaps.get(i));
		}
		for (int j = 0; j < upLoadBitmaps.size(); j++) {
			String path = ImageManagerTool.getImgPath("temp",
					String.valueOf(j));
			pathList.add(path);
		}
	}
	/**
	 * Delegates to requestSendImg.
	 */
	private void sendImgs() {
		requestSendImg();
	}

	private void sendFiles() {
		// Uploads run off the main thread, and the result comes back through mHandler as message
		// 200. The button stays off until request() takes the result, so a second tap starts nothing.
		submitBtn.setEnabled(false);
		// Runs on a plain thread, so the result must come back through mHandler before request()
		// touches any view.
		new Thread(new Runnable() {
			public void run() {
				UploadUtil.uploadFile(mHandler, filePaths);
			}
		}).start();
	}

	/**
	 * The progress dialog shown here stays up across the image upload and any file upload, until
	 * request() dismisses it.
	 */
	private void requestSendImg() {
		// 显示正在上传的对话框
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
		submitBtn.setEnabled(false); // until request() takes the result: a second tap starts nothing
		new Thread(new Runnable() {
			public void run() {
				UploadUtil.upload(mHandler, pathList);
			}
		}).start();
	}

	/**
	 * Made with the no-argument constructor while the activity is being constructed, so it uses
	 * the main thread's Looper and its cases may touch views. Message 100 carries the image upload
	 * result and 200 the file result, both as an UpLoadFileBean; any other value is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 成功
				try {
					UpLoadFileBean uploadFileBean = (UpLoadFileBean)msg.obj;
					// After images, files are uploaded next if any were picked; otherwise the form
					// is submitted at once. So the order is always images, then files, then
					// request(). An empty list is a failed upload: the files wait, and request()
					// finds no path and asks for the uploads again.
					imgPaths= uploadFileBean.imgPaths;
					// For example, two photos and one file with a successful image upload go on to
					// sendFiles, while photos alone go straight to request().
					if (filePaths.size() != 0 && imgPaths.size() != 0) {
						sendFiles();
					} else {
						request();
					}
				} catch (Exception e) {
				}
				break;
			case 200:
				try {
					UpLoadFileBean uploadFileBean = (UpLoadFileBean)msg.obj;
					// File uploads return their server paths in the same imgPaths field as image
					// uploads. An empty list is a failed upload, and then the images go unposted
					// as well.
					filePath = uploadFileBean.imgPaths;
					if (filePath.size() == 0) {
						imgPaths.clear();
					}
					request();
				} catch (Exception e) {
				}
			}
		}
	};
}
