/*
 * Collects a debt registration form, lets the user attach pictures from the camera or gallery as
 * well as arbitrary files, and posts everything as one "zhuan_rang" request. Picked pictures are
 * kept as bitmaps and rewritten to numbered temp images each time the picture strip is rebuilt;
 * their local paths sit in pathList, while picked files keep their local paths in filePaths.
 * Submitting chains background uploads through mHandler: pictures first when there are any, then
 * files when there are any. Only after the last upload reports does request() join the returned
 * server paths and post the form fields. The submit button stays disabled across that chain and is
 * re-enabled by request() or by the post's callbacks.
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
import com.welnenia.zqzj.ui.view.dialog.CheckDialog.ItemBean;
import com.welnenia.zqzj.ui.view.dialog.CheckDialog.OnCheckListerner;
import com.welnenia.zqzj.ui.view.dialog.QDDialogBuilder;
import com.welnenia.zqzj.ui.view.dialog.ZQZJDialog;
import com.welnenia.zqzj.utils.UploadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZhaiQuanDengJiActivity extends BaseActivity {

	private TextView backTxt;
	private RelativeLayout pingTaiLayout;
	private RelativeLayout huanKuanLayout;
	private TextView pingTaiNameTxt;
	private TextView huanKuanTypeTxt;
	private EditText heTongNoEdit;
	private EditText zhaiQuanNameTxt;
	private EditText zhaiQuanValeTxt;
	private EditText shouyiTxt;
	private EditText qiXianTxt;
	private EditText zheKouTxt;
	private EditText zhuanRangValueTxt;
	private EditText miaoShuTxt;
	private TextView submitBtn;

	/**
	 * Codes of the chosen platform and repayment method, set by the check dialogs and empty until
	 * the user picks one; request() tests the repayment code but sends the platform code as it is,
	 * so an unpicked platform goes out empty.
	 */
	private String pingTaiCode = "";
	private String huanKuanTypeCode = "";

	/**
	 * Both strips are rebuilt from scratch by initImgsLayoutContainer and
	 * initFilesLayoutContainer, and each ends with a tile that adds one more item.
	 */
	private LinearLayout imgsLayoutContainer;
	private LinearLayout filesLayoutContainer;

	private CheckDialog pingTaiCheckDialog;
	private CheckDialog huanKuanCheckDialog;

	/**
	 * Each picked picture is added to both lists at once: bitmaps for display and upLoadBitmaps
	 * for the temp images. pathList holds the temp path at the same index and is refilled, not
	 * appended to, by initSendImgs.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private List<Bitmap> upLoadBitmaps = new ArrayList<Bitmap>();
	private List<String> pathList = new ArrayList<String>();
	/**
	 * Static, so these are shared by every instance; onCreate starts them empty. mHandler replaces
	 * them with the upload results, and request() reads them when building the path field.
	 */
	private static List<String> imgPaths = new ArrayList<String>();
	/**
	 * Local paths of attached files, one per result with request code 100, in pick order; the
	 * static filePath instead receives the server paths after the file upload.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private static List<String> filePath = new ArrayList<String>();
	private SetHeadImageUtil setHeadImageUtil;
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhaiquan_dengji_layout);
		
		// The static lists are replaced here so that server paths left by an earlier instance of
		// this screen are not joined into this form's post.
		id=this.getIntent().getStringExtra("ID");
		imgPaths = new ArrayList<String>();
		filePath = new ArrayList<String>();

		// initView needs the layout set above, and initOnClick needs the views that initView
		// finds, so this order matters.
		initView();
		initOnClick();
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

		// Draws each strip once with its add tile; the lists are still empty, so each strip holds
		// only that tile and pathList starts out empty.
		initImgsLayoutContainer();
		initFilesLayoutContainer();
	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both dialogs must exist before setOnCheckListerner is called on them below.
		pingTaiCheckDialog = new CheckDialog(this, "请选择平台名称");
		huanKuanCheckDialog = new CheckDialog(this, "请选择还款方式",1);

		pingTaiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pingTaiCheckDialog == null) {
					pingTaiCheckDialog = new CheckDialog(
							ZhaiQuanDengJiActivity.this, "请选择平台名称");
				}
				pingTaiCheckDialog.show();
			}
		});

		pingTaiCheckDialog.setOnCheckListerner(new OnCheckListerner() {
			@Override
			public void onCheck(ItemBean item) {
				// Keeps the code for the request and shows the name; only the code is sent.
				pingTaiCode = item.code;
				pingTaiNameTxt.setText(item.name);
			}
		});

		huanKuanCheckDialog.setOnCheckListerner(new OnCheckListerner() {
			@Override
			public void onCheck(ItemBean item) {
				huanKuanTypeCode = item.code;
				huanKuanTypeTxt.setText(item.name);
			}
		});

		huanKuanLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (huanKuanCheckDialog == null) {
					huanKuanCheckDialog = new CheckDialog(
							ZhaiQuanDengJiActivity.this, "请选择还款方式",1);
				}
				huanKuanCheckDialog.show();
			}
		});

		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Chooses where the upload chain starts: with pictures first when any are attached
				// (the handler then moves on to files), and with files alone otherwise; with
				// neither, nothing is uploaded or posted.
				if (pathList.size() != 0) {
					sendImgs();
				} else if (filePaths.size() != 0) {
					sendFiles();
				} else {
					Toast.makeText(ZhaiQuanDengJiActivity.this, "请上传相关图片活材料文件",
							5000).show();
				}

			}
		});
	}

	/**
	 * Shows a toast for the first empty field, in the same order as request(), and returns true
	 * only when every field is filled. It sends nothing.
	 */
	private boolean check() {

		String token = SharedDataManager.getIntence().getValue("userToken", "");
		String cusId = SharedDataManager.getIntence().getValue("userId", "");

		String contract_id = heTongNoEdit.getText().toString();
		String name = zhaiQuanNameTxt.getText().toString();
		String amount = zhaiQuanValeTxt.getText().toString();
		String rate = shouyiTxt.getText().toString();
		String term = qiXianTxt.getText().toString();
		String type = huanKuanTypeCode;
		String transfer_rate = zheKouTxt.getText().toString();
		String transfer_amount = zhuanRangValueTxt.getText().toString();
		String remark = miaoShuTxt.getText().toString();

		// Fields are tested in order and only the first empty one is reported; a value made of
		// spaces counts as filled, because equals("") does not trim. The platform code is not
		// among the fields tested.
		if (contract_id.equals("")) {
			Toast.makeText(this, "请输入合同编号", 5000).show();
		} else if (name.equals("")) {
			Toast.makeText(this, "请输入债权名称", 5000).show();
		} else if (amount.equals("")) {
			Toast.makeText(this, "请输入债权金额", 5000).show();
		} else if (rate.equals("")) {
			Toast.makeText(this, "请输入预期年化收益", 5000).show();
		} else if (term.equals("")) {
			Toast.makeText(this, "请输入债权期限", 5000).show();
		} else if (type.equals("")) {
			Toast.makeText(this, "请选择还款方式", 5000).show();
		} else if (transfer_rate.equals("")) {
			Toast.makeText(this, "请输入转让折扣", 5000).show();
		} else if (transfer_amount.equals("")) {
			Toast.makeText(this, "请输入转让金额", 5000).show();
		} else if (remark.equals("")) {
			Toast.makeText(this, "请输入项目描述", 5000).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void request() {
		final DRHttpManager drHttp = new DRHttpManager();
		final String token = SharedDataManager.getIntence().getValue(
				"userToken", "");
		final String cusId = SharedDataManager.getIntence()
				.getValue("userId", "");
		final String contract_id = heTongNoEdit.getText().toString();
		final String name = zhaiQuanNameTxt.getText().toString();
		final String amount = zhaiQuanValeTxt.getText().toString();
		final String rate = shouyiTxt.getText().toString();
		final String term = qiXianTxt.getText().toString();
		final String type = huanKuanTypeCode;
		final String transfer_rate = zheKouTxt.getText().toString();
		final String transfer_amount = zhuanRangValueTxt.getText().toString();
		final String remark = miaoShuTxt.getText().toString();

		String path = "";

		// Joins image paths, then file paths, each followed by a comma, and the comma after the
		// last one is cut below: imgPaths ["a","b"] and filePath ["c"] give "a,b,c," and then
		// "a,b,c".
		for (int j = 0; j < imgPaths.size(); j++) {
			path += imgPaths.get(j) + ",";
		}
		
		for (int x = 0; x < filePath.size(); x++) {
			path += filePath.get(x) + ",";
		}

		// The guard keeps substring from running on an empty string, where it would be asked for
		// end index -1 and throw.
		if (path.length() != 0) {
			path = path.substring(0, path.length() - 1);
		}

		// The uploads are over: their progress dialog closes and the button is free again, so a
		// failed check below leaves the form usable.
		submitBtn.setEnabled(true);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// The path is checked first, so when the uploads returned no server paths the form is
		// never posted, however it is filled.
		if (path.length() == 0) {
			Toast.makeText(this, "上传相关照片或材料", 5000).show();
		} else if (contract_id.equals("")) {
			Toast.makeText(this, "请输入合同编号", 5000).show();
		} else if (name.equals("")) {
			Toast.makeText(this, "请输入债权名称", 5000).show();
		} else if (amount.equals("")) {
			Toast.makeText(this, "请输入债权金额", 5000).show();
		} else if (rate.equals("")) {
			Toast.makeText(this, "请输入预期年化收益", 5000).show();
		} else if (term.equals("")) {
			Toast.makeText(this, "请输入债权期限", 5000).show();
		} else if (type.equals("")) {
			Toast.makeText(this, "请选择还款方式", 5000).show();
		} else if (transfer_rate.equals("")) {
			Toast.makeText(this, "请输入转让折扣", 5000).show();
		} else if (transfer_amount.equals("")) {
			Toast.makeText(this, "请输入转让金额", 5000).show();
		} else if (remark.equals("")) {
			Toast.makeText(this, "请输入项目描述", 5000).show();
		} else {

			// The button stays disabled, and the progress dialog on, until onError or onSuccess
			// turns them back, so a second tap cannot start another post while this one is pending.
			submitBtn.setText("正在提交...");
			submitBtn.setEnabled(false);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}

			// RequestParamerBuilder builds the same form values twice: once without the path, for
			// the third argument of post, and once with the joined path, for the second.
			String[][] headParams = RequestParamerBuilder.getZhuanRang(cusId,
					contract_id, pingTaiCode, name, amount, rate, term, type,
					transfer_rate, transfer_amount, remark, "1", token);

			//图片路径
			String[][] strParam = RequestParamerBuilder.getZhuanRangParam(cusId,
					contract_id, pingTaiCode, name, amount, rate, term, type,
					transfer_rate, transfer_amount, remark, "1", token,path);

			drHttp.post("zhuan_rang", strParam, headParams,
					new DRRequestCallBack() {
						@Override
						public void onStart() {
							super.onStart();
						}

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

							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}

							try {
								JSONObject jsb = bean.getJson();
								// The server's code field decides the dialog: "0" shows msg as a
								// plain message, and anything else shows msg under the failure
								// title; a missing code reads as "" through optString and counts
								// as a failure.
								if (jsb.optString("code").equals("0")) {
									String msg = jsb.optString("msg");
									ZQZJDialog dialog = new ZQZJDialog(
											ZhaiQuanDengJiActivity.this, msg);
									dialog.show();
								} else {
									String msg = jsb.optString("msg");
									ZQZJDialog dialog = new ZQZJDialog(
											ZhaiQuanDengJiActivity.this,
											"提交失败", msg);
									dialog.show();
								}

							} catch (Exception e) {
								// Reached if getJson yields null or a dialog throws; the button
								// was already reset above, so this only repeats that reset.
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

	private void showPhotoDialog() {
		final QDDialogBuilder builder = new QDDialogBuilder(this);
		// The inflater is shared with the strip builders and is looked up here only while it is
		// still null.
		if (inflater == null) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View view = inflater.inflate(R.layout.wirte_sendphoto_dialog, null);
		RelativeLayout cameraLayout = (RelativeLayout) view
				.findViewById(R.id.cameraLayout);
		RelativeLayout checkPhotoLayout = (RelativeLayout) view
				.findViewById(R.id.checkPhotoLayout);

		cameraLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is offered only while external storage is mounted. The crop extras
				// ask for a 150 by 150 square returned inline as "data", which onActivityResult
				// reads for request code 1 when no Uri comes back.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					getImageByCamera.putExtra("crop", "true");// 是否裁剪
					// aspectX aspectY 是宽高的比例
					getImageByCamera.putExtra("aspectX", 1);
					getImageByCamera.putExtra("aspectY", 1);
					// outputX outputY 是裁剪图片宽高
					getImageByCamera.putExtra("outputX", 150);
					getImageByCamera.putExtra("outputY", 150);
					getImageByCamera.putExtra("return-data", true);
					startActivityForResult(getImageByCamera, 1);
				} else {
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
							Toast.LENGTH_LONG).show();
				}
				// The chooser dialog closes whether or not the camera started.
				builder.cancelDialog();
			}
		});

		checkPhotoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2 routes the result to the gallery branch of onActivityResult, with
				// the same crop extras as the camera.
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

		// Only the request code and the presence of data decide what is added; resultCode is not
		// read.
		if (requestCode == 100 && data != null) {

			Uri uri = data.getData();
			String path = UriManager.getPath(this, uri);
			filePaths.add(path);
			initFilesLayoutContainer();
		}

		// With no data, getExtras throws; the catch below swallows it and nothing is added.
		if (requestCode == 2) {
			try {
				Bundle extras = data.getExtras();
				// A gallery may hand back only the picture's Uri, which is decoded as the camera's is.
				if (data.getData() != null) {
					setUploadImg(data);
				} else if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					bitmaps.add(photo);
					upLoadBitmaps.add(photo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 1) {

			// The camera may return a Uri or only an inline bitmap in the "data" extra; a null
			// Intent falls to the bitmap branch, which then adds nothing.
			Uri uri = data != null ? data.getData() : null;

			if (uri == null) {

				Bundle bundle = null;
				if (data != null) {
					bundle = data.getExtras();
				}
				if (bundle != null) {
					Bitmap photo = (Bitmap) bundle.get("data");
					bitmaps.add(photo);
					upLoadBitmaps.add(photo);
				}
			} else {
				setUploadImg(data);
			}
		}
		// Runs after every result, file picks included, so the strip, the temp images and pathList
		// all follow the current list contents.
		initImgsLayoutContainer();
	}

	private void initImgsLayoutContainer() {
		// Rebuilt from scratch each time: one tile per bitmap in list order, then the add tile
		// last.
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
			public void onClick(View v) {
				showPhotoDialog();
			}
		});
		// Rewrites the temp images so that pathList matches the bitmaps now shown; submit reads
		// pathList to decide whether pictures go up.
		initSendImgs();
	}

	private void initFilesLayoutContainer() {

		filesLayoutContainer.removeAllViews();

		// Each file reuses the add-tile layout, with a generic icon and its name made visible; the
		// name comes from ImageManagerTool.resolveFileNameUrl applied to the local path.
		for (int i = 0; i < filePaths.size(); i++) {

			LinearLayout imgLayout = (LinearLayout) inflater.inflate(
					R.layout.img_item_photo, null, false);
			ImageView itemImgPhoto = (ImageView) imgLayout
					.findViewById(R.id.itemImgPhoto);

			TextView fileNameTxt = (TextView) imgLayout
					.findViewById(R.id.fileNameTxt);
			fileNameTxt.setVisibility(View.VISIBLE);

			itemImgPhoto.setImageResource(R.drawable.fj);
			String fileNamePath = filePaths.get(i);
			String fileName = ImageManagerTool
					.resolveFileNameUrl(fileNamePath);
			fileNameTxt.setText(fileName);
			filesLayoutContainer.addView(imgLayout);
		}

		LinearLayout imgLayout = (LinearLayout) inflater.inflate(
				R.layout.img_item_photo, null, false);
		filesLayoutContainer.addView(imgLayout);
		imgLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any openable type may be picked; request code 100 appends its resolved path to
				// filePaths.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 100);
			}
		});
	}

	@SuppressWarnings("null")
	private void setUploadImg(Intent data) {
		InputStream is = null;
		Bitmap bitmap = null;
		int flag = 0;
		int widthScale = 0, heightScale = 0; // 压缩比例
		Bitmap blankBitmap = null;

		// Makes two passes over the same Uri, a bounds-only decode and then the real decode, each
		// on a newly opened stream because the first read consumes it.
		Uri uri = data.getData();
		ContentResolver cr = getContentResolver();
		try {
			is = cr.openInputStream(uri);
			int windowWidth = 100;
			int windowHeight = 100;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, no pixels are decoded, and outWidth and outHeight
			// report the image's full size.
			opts.inJustDecodeBounds = true;
			// 构造一个100k的decode的缓存空间
			opts.inTempStorage = new byte[100 * 1024];
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inSampleSize = 4;

			BitmapFactory.decodeStream(is, null, opts);
			is.close();

			int bitmapWidth = opts.outWidth;
			int bitmapHeight = opts.outHeight;

			// Images larger than 100 on either side keep inSampleSize 4, and others get 1: a 1200
			// by 800 picture decodes at about 300 by 200, while an 80 by 60 one decodes at full
			// size.
			if (bitmapHeight > windowHeight || bitmapWidth > windowWidth) {

				widthScale = bitmapWidth / windowWidth;
				heightScale = bitmapHeight / windowHeight;
			} else {
				opts.inSampleSize = 1;
			}
			opts.inJustDecodeBounds = false;

			is = cr.openInputStream(uri);

			if (flag != 0 && !bitmap.isRecycled())
				bitmap.recycle();

			bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			if (bitmap == null) { // not a picture: nothing is added
				return;
			}

			if (flag != 0 && !blankBitmap.isRecycled())
				blankBitmap.recycle();

			// The decoded picture is copied onto a new ARGB_8888 bitmap of the same size through
			// an identity matrix, and that copy is what both lists receive.
			blankBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(blankBitmap);

			Matrix matrix = new Matrix();
			canvas.drawBitmap(bitmap, matrix, new Paint());
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setTextSize(15);

			bitmaps.add(blankBitmap);
			upLoadBitmaps.add(blankBitmap);

		} catch (IOException e) {
			// A stream that cannot be opened or read ends here with nothing added.
			e.printStackTrace();
		}
	}

	private void initSendImgs() {

		// File names come from the index, so each call overwrites the images for 0, 1 and so on
		// instead of adding new ones; with three bitmaps the paths are those for 0, 1 and 2.
		for (int i = 0; i < upLoadBitmaps.size(); i++) {
			ImageManagerTool.writeImgToSDcard("temp", String.valueOf(i)
					+ ".png", upLoadBitmaps.get(i));
		}

		// Cleared and refilled so that pathList always has one entry per upload bitmap, at the
		// same index.
		pathList.clear();
		for (int j = 0; j < upLoadBitmaps.size(); j++) {
			String path = ImageManagerTool.getImgPath("temp",
					String.valueOf(j));
			pathList.add(path);
		}

	}

	private void sendImgs() {
		// A failed check stops before any upload; the button is not disabled on this path, so
		// nothing needs resetting.
		if (check()) {
			requestSendImg();
		}
	}

	private void sendFiles() {
		if (!check()) {
			submitBtn.setEnabled(true); // a field emptied while the images went up ends the chain here
			return;
		}
		submitBtn.setEnabled(false); // until request() takes the result: a second tap starts nothing
		// The upload runs off the main thread and is handed mHandler, whose case 200 takes a file
		// result and calls request().
		new Thread(new Runnable() {
			@Override
			public void run() {
				UploadUtil.uploadFile(mHandler, filePaths);
			}
		}).start();
	}

	private void requestSendImg() {
		// Shown here and dismissed in request(), which ends the chain whether the post goes out or
		// a check fails there.
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
		submitBtn.setEnabled(false); // until request() takes the result: a second tap starts nothing
		// The upload runs off the main thread and is handed mHandler, whose case 100 takes the
		// image result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UploadUtil.upload(mHandler, pathList);
			}
		}).start();

	}

	/**
	 * Created with the no-argument constructor while the activity is being built, so its cases run
	 * on the main thread, where they may update views and call request().
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Images uploaded: store their server paths, then upload files if any remain,
			// otherwise post the form. An empty list is a failed upload: the files wait, and
			// request() finds no path and asks for the uploads again.
			case 100:
				try {

					// A message whose obj is not an UpLoadFileBean, or a bean with a null list,
					// throws inside the try and is dropped without a trace, leaving the button
					// disabled.
					UpLoadFileBean uploadFileBean = (UpLoadFileBean) msg.obj;
					imgPaths = uploadFileBean.imgPaths;

					// Example: two pictures and one file go up as two uploads; with pictures only,
					// or with an empty picture result, request() follows at once.
					if (filePaths.size() != 0 && imgPaths.size() != 0) {
						sendFiles();
					} else {
						request();
					}

				} catch (Exception e) {
				}
				break;

			// Files uploaded: store their server paths and post the form, which also reads the
			// stored image paths. An empty list is a failed upload, and then the images go
			// unposted as well.
			case 200:
				try {
					UpLoadFileBean uploadFileBean = (UpLoadFileBean) msg.obj;
					// The file result's list is still named imgPaths in the bean; it lands in
					// filePath, which request() joins after the image paths.
					filePath = uploadFileBean.imgPaths;
					if (filePath.size() == 0) {
						imgPaths.clear();
					}
					request();
				} catch (Exception e) {
				}
				break;
			}
		}
	};
}
