/*
 * Drives a form screen that collects a platform and a repayment choice, several text fields,
 * pictures and attached files, and posts them to the "duifu_dengji" endpoint. Pictures come from
 * the camera or the gallery and are kept as bitmaps, written to a temp folder and uploaded first;
 * picked files are uploaded next. Each upload runs on its own thread and reports back to mHandler
 * on the main thread. Only after those steps does request() join the returned server paths, check
 * the fields in order and post the form. The picture lists, the temp path list and the two static
 * server path lists are shared state that each step reads or rebuilds.
 */
package com.welnenia.zqzj.ui.activity;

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
 * Uses the inherited inflater and mProgressDialog from BaseActivity; inflater must already be set
 * when initView runs, because the row builders inflate with it without a null check.
 */
public class DuiFuDengJiActivity extends BaseActivity {
	private TextView backTxt;//返回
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
	private EditText miaoShuTxt;
	private TextView submitBtn;
	private CheckDialog pingTaiCheckDialog;
	private CheckDialog huanKuanCheckDialog;
	/**
	 * Codes from the two pickers; they stay empty until an item is picked, and request() rejects
	 * an empty repayment code.
	 */
	private String pingTaiCode="";
	private String huanKuanTypeCode="";
	
	private LinearLayout imgsLayoutContainer;
	private LinearLayout filesLayoutContainer;
	/**
	 * Every picked picture is added to both lists: bitmaps feeds the thumbnails, and upLoadBitmaps
	 * is what gets written to temp files for upload.
	 */
	private List<Bitmap> bitmaps=new ArrayList<Bitmap>();
	private List<Bitmap> upLoadBitmaps=new ArrayList<Bitmap>();
	/**
	 * Local temp file paths, one per upLoadBitmaps entry in the same order; a non-empty list means
	 * images go up first on submit.
	 */
	private List<String> pathList=new ArrayList<String>();
	/**
	 * Server paths returned by the image upload; it is static, so onCreate resets it along with
	 * filePath to keep an earlier screen's paths out of this post.
	 */
	private static List<String> imgPaths=new ArrayList<String>();
	/**
	 * Server paths returned by the file upload, joined after imgPaths in request().
	 */
	private static List<String> filePath=new ArrayList<String>();
	/**
	 * Local paths of files picked through the file chooser, shown in the file row and uploaded by
	 * sendFiles.
	 */
	private List<String> filePaths=new ArrayList<String>();
	private SetHeadImageUtil setHeadImageUtil;
	private String id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.duifu_dengji_layout);   
		id=getIntent().getStringExtra("ID");
		imgPaths = new ArrayList<String>();
		filePath = new ArrayList<String>();
		// initView must run before initOnClick, which attaches listeners to the views it looks up.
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
		miaoShuTxt = (EditText) findViewById(R.id.miaoShuTxt);
		submitBtn = (TextView) findViewById(R.id.submitBtn);
		imgsLayoutContainer = (LinearLayout) findViewById(R.id.imgsLayoutContainer);
		filesLayoutContainer = (LinearLayout) findViewById(R.id.filesLayoutContainer);
		initImgsLayoutContainer();
		initFilesLayoutContainer();
	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				finish();
			}
		});
		
		// Both pickers are built here, before the listeners below, so setOnCheckListerner has an
		// object to attach to.
		pingTaiCheckDialog = new CheckDialog(DuiFuDengJiActivity.this,"请选择平台名称");
		huanKuanCheckDialog = new CheckDialog(DuiFuDengJiActivity.this,"请选择还款方式",1);
		pingTaiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pingTaiCheckDialog==null){
					pingTaiCheckDialog = new CheckDialog(DuiFuDengJiActivity.this,"请选择平台名称");
				}
				pingTaiCheckDialog.show();
			}
		});
		pingTaiCheckDialog.setOnCheckListerner(new CheckDialog.OnCheckListerner() {
			
			@Override
			public void onCheck(CheckDialog.ItemBean bean) {
				// A pick stores the code that is sent to the server and shows the matching name.
				pingTaiCode = bean.code;
				pingTaiNameTxt.setText(bean.name);
			}
		});
		huanKuanCheckDialog.setOnCheckListerner(new CheckDialog.OnCheckListerner() {
			
			@Override
			public void onCheck(CheckDialog.ItemBean bean) {
				huanKuanTypeCode = bean.code;
				huanKuanTypeTxt.setText(bean.name);
			}
		});
		huanKuanLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(huanKuanCheckDialog == null){
					huanKuanCheckDialog = new CheckDialog(DuiFuDengJiActivity.this,"请选择还款方式",1);
				}
				huanKuanCheckDialog.show();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Images take priority: with both images and files present, the image upload runs
				// first and the handler chains the file upload after it.
				if(pathList.size()!=0){
					sendImgs();//上传图片
				}else if(filePaths.size()!=0){
					sendFiles();//上传文件
				}else{
					Toast.makeText(DuiFuDengJiActivity.this, "请上传相关图片活材料文件", 5000).show();
				}
			}
		});
	}

	@Override
	public void request() {	
		DRHttpManager drHttp = new DRHttpManager();
		String token = SharedDataManager.getIntence().getValue("userToken","");
		String contract_id = heTongNoEdit.getText().toString();
		String name = zhaiQuanNameTxt.getText().toString();
		String amount = zhaiQuanValeTxt.getText().toString();
		String rate = shouyiTxt.getText().toString();
		String term = qiXianTxt.getText().toString();
		String type = huanKuanTypeCode;
		String transfer_rate = zheKouTxt.getText().toString();
		String remark = miaoShuTxt.getText().toString();
		// Example: imgPaths [a, b] and filePath [c] build "a,b,c,", and the trailing comma is cut
		// to give "a,b,c".
		String path="";
		for(int i=0;i<imgPaths.size();i++){
			path+=imgPaths.get(i)+",";
		}
		for(int i=0;i<filePath.size();i++){
			path+=filePath.get(i)+",";
		}
		if (path.length() != 0) {
			path = path.substring(0, path.length() - 1);
		}
		// The uploads are over: their progress dialog closes and the button is free again, so a
		// failed check below leaves the form usable.
		submitBtn.setEnabled(true);
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}
		// Checks run in this order and only the first failing one shows a toast; a field fails
		// only when it is exactly empty, since the text is not trimmed, so whitespace passes.
		if(path.length()==0){
			Toast.makeText(DuiFuDengJiActivity.this, "上传相关照片或材料", 5000).show();
		}
		else if(contract_id.equals("")){
			Toast.makeText(DuiFuDengJiActivity.this, "请输入合同编号", 5000).show();
		}else if(name.equals("")){
			Toast.makeText(DuiFuDengJiActivity.this, "请输入债权名称", 5000).show();
		}else if(amount.equals("")){
			Toast.makeText(DuiFuDengJiActivity.this, "请输入债权金额", 5000).show();
		}else if(rate.equals("")){
			Toast.makeText(DuiFuDengJiActivity.this, "请输入预期年化收益", 5000).show();
		}else if(term.equals("")){
			Toast.makeText(DuiFuDengJiActivity.this, "请输入债权期限", 5000).show();
		}else if(type.equals("")){
			Toast.makeText(DuiFuDengJiActivity.this, "请选择还款方式", 5000).show();
		}else if(transfer_rate.equals("")){
			Toast.makeText(DuiFuDengJiActivity.this, "请输入兑换折扣", 5000).show();
		}else if(remark.equals("")){
			Toast.makeText(DuiFuDengJiActivity.this, "请输入项目描述", 5000).show();
		}else{
			// The button and the progress dialog stay on while the post is in flight; onError and
			// onSuccess turn them back.
			submitBtn.setText("正在提交...");
			submitBtn.setEnabled(false);
			if(mProgressDialog!=null){
				mProgressDialog.show();
			}
			String [][] params = RequestParamerBuilder.getDuiFuDengJi(pingTaiCode, contract_id, name, amount, rate, term, type, transfer_rate, remark, path, token);	
			drHttp.post("duifu_dengji", params, new DRRequestCallBack() {					
				@Override
				public void onStart() {

					super.onStart();
				}			

				@Override
				public void onError(DRResponseBean bean) {

					super.onError(bean);
					submitBtn.setText("提交");
					submitBtn.setEnabled(true);
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
					}
				}


				@Override
				public void onSuccess(DRResponseBean bean) {					
					super.onSuccess(bean);
					submitBtn.setText("提交");
					submitBtn.setEnabled(true);			
					if(mProgressDialog!=null){
						mProgressDialog.dismiss();
					}	
					try {

						JSONObject jsb = bean.getJson();
						if (bean.getData().equals("")) {
							Toast.makeText(DuiFuDengJiActivity.this, "返回值为空", 5000)
							.show();
						}

						if (jsb == null) {
							Toast.makeText(DuiFuDengJiActivity.this, "jsb为null返回值为空",
									5000).show();
						}

						// A code of "0" shows the server message alone; any other code shows it
						// under a failure title.
						if (jsb.optString("code").equals("0")) {
							String msg = jsb.optString("msg");
							ZQZJDialog commonDialog = new ZQZJDialog(DuiFuDengJiActivity.this,msg);
							commonDialog.show();
						} 
						else {
							String msg = jsb.optString("msg");
							ZQZJDialog commonDialog = new ZQZJDialog(DuiFuDengJiActivity.this,"提交失败",msg);
							commonDialog.show();

						}
					} catch (Exception e) {
						// Any exception while reading the reply resets the button and shows
						// nothing.
						submitBtn.setText("提交");
						submitBtn.setEnabled(true);	
					}
				}

				@Override
				public void onLogin() {

					super.onLogin();
				}

			});}
	}
	
	/**
	 * Offers the camera (request code 1) or the gallery (request code 2). Both ask the picking app
	 * for a 150 by 150 square crop returned inline as data, and the dialog closes after either
	 * choice.
	 */
	private void showPhotoDialog() {
		QDDialogBuilder dialog = new QDDialogBuilder(DuiFuDengJiActivity.this);
		if(inflater == null){
			inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View view = inflater.inflate(R.layout.wirte_sendphoto_dialog, null);
		RelativeLayout cameraLayout = (RelativeLayout) view.findViewById(R.id.cameraLayout);
		RelativeLayout checkPhotoLayout = (RelativeLayout) view.findViewById(R.id.checkPhotoLayout);
		cameraLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				// The camera choice needs mounted external storage; otherwise a toast is shown and
				// no camera is started.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
					Intent  getImageByCamera = new  Intent("android.media.action.IMAGE_CAPTURE");
					getImageByCamera.putExtra("crop", "true");
					getImageByCamera.putExtra("aspectX", 1);
					getImageByCamera.putExtra("aspectY", 1);
					getImageByCamera.putExtra("outputX", 150);
					getImageByCamera.putExtra("outputY", 150);
					getImageByCamera.putExtra("return-data", true);
					startActivityForResult(getImageByCamera, 1);
				}else{
					Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
				}
				dialog.cancelDialog();
			}
		});

		checkPhotoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");// 相片类型
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 150);
				intent.putExtra("outputY", 150);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 2); 
				dialog.cancelDialog();
			}
		});

		dialog.setView(view);
		dialog.create().showPhotoDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so only a missing Intent skips this; UriManager turns
		// the returned Uri into a path.
		if(requestCode==100 && data!=null){
			Uri uri= data.getData();  
			String path=UriManager.getPath(DuiFuDengJiActivity.this, uri);
			filePaths.add(path);
			initFilesLayoutContainer();
		}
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
			// A camera that returns no Uri hands back the picture in the "data" extra, which is
			// used as is.
			Uri uri = data != null ? data.getData() : null;  
			if(uri==null){
				Bundle bundle = null;  
				if (data!=null) { //如果有照片返回 直接显示
					bundle = data.getExtras();  
				}  
				if(bundle!=null){
					Bitmap photo = (Bitmap) bundle.get("data");
					bitmaps.add(photo);
					upLoadBitmaps.add(photo);  
				}		
			}else{
				setUploadImg(data);
			}
		}		
		initImgsLayoutContainer();
	}

	/**
	 * Rebuilds the picture row: one thumbnail per bitmap, then a trailing add tile that opens the
	 * photo dialog. It ends by regenerating pathList, so the upload always matches the row.
	 */
	private void initImgsLayoutContainer() {		
		imgsLayoutContainer.removeAllViews();
		for (int i = 0; i < bitmaps.size(); i++) {
			LinearLayout imgLayout = (LinearLayout) inflater.inflate(R.layout.img_item, null, false);
			ImageView img = (ImageView) imgLayout.findViewById(R.id.itemImg);
			img.setImageBitmap(bitmaps.get(i));
			imgsLayoutContainer.addView(imgLayout);
		}
		LinearLayout imgLayout = (LinearLayout) inflater.inflate(R.layout.img_item_photo, null, false);
		imgsLayoutContainer.addView(imgLayout);
		imgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoDialog();				
			} 
		});
		initSendImgs();
	}
	
	/**
	 * Rebuilds the file row: one tile per picked path with the attachment icon and the name
	 * resolved from the path, then a trailing add tile that opens a chooser for any openable file
	 * under request code 100.
	 */
	private void initFilesLayoutContainer(){
		filesLayoutContainer.removeAllViews();
		for (int i = 0; i < filePaths.size(); i++) {
			LinearLayout imgLayout = (LinearLayout) inflater.inflate(R.layout.img_item_photo, null, false);
			ImageView itemImgPhoto = (ImageView) imgLayout.findViewById(R.id.itemImgPhoto);
			TextView fileNameTxt = (TextView) imgLayout.findViewById(R.id.fileNameTxt);
			fileNameTxt.setVisibility(View.VISIBLE);
			itemImgPhoto.setImageResource(R.drawable.fj);
			String fileNamePath=filePaths.get(i);
			String fileName=ImageManagerTool.resolveFileNameUrl(fileNamePath);
			fileNameTxt.setText(fileName);
			filesLayoutContainer.addView(imgLayout);
		}
		LinearLayout imgLayout = (LinearLayout) inflater.inflate(R.layout.img_item_photo, null, false);
		filesLayoutContainer.addView(imgLayout);
		imgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent,100);
			}
		});
	}

	/**
	 * Decodes the picture at the Intent's Uri in two passes, first bounds only and then a
	 * downsampled RGB_565 decode. The result is copied onto a new ARGB_8888 bitmap of the same
	 * size and added to both picture lists. An IOException while opening or reading the stream
	 * adds nothing.
	 */
	private void setUploadImg(Intent data) {

		Bitmap bitmap=null ;  
		int flag=0;
		Bitmap blankBitmap = null;
		Uri originalUri = data.getData();        //获得图片的uri  

		try {  
			InputStream  input = getContentResolver().openInputStream(originalUri);  

			int windowWidth = 100; 
			int windowHeight = 100; 
			int bitmapWidth = 0;  
			int bitmapHeight = 0;  
			int resolutionX = 4;  
			int resolutionY = 4;  
			android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();  
			opts.inJustDecodeBounds = true; // 这个参数设置为true才有效  
			// 图片比较大的话 这里可以调节

			opts.inTempStorage = new byte[100 * 1024];  
			opts.inPreferredConfig = Bitmap.Config.RGB_565;   
			opts.inPurgeable = true;  
			opts.inSampleSize = 4;    
			// With inJustDecodeBounds set, this pass reads only the size into outWidth and
			// outHeight; the stream is consumed, so it is reopened for the real decode.
			BitmapFactory.decodeStream(input, null, opts); 
			input.close();

			bitmapWidth = opts.outWidth;  
			bitmapHeight = opts.outHeight;  

			// A picture wider or taller than 100 keeps inSampleSize 4, and any other picture is
			// decoded at full size. For example, 800 by 600 decodes to 200 by 150, while 80 by 80
			// stays 80 by 80.
			if (bitmapHeight>windowHeight||bitmapWidth>windowWidth) {  
				resolutionX = bitmapWidth / windowWidth;  
				resolutionY = bitmapHeight / windowHeight;  

			}else {  
				opts.inSampleSize = 1;  
			}  

			opts.inJustDecodeBounds = false;  

			input = getContentResolver().openInputStream(originalUri);  

			if (flag!=0&&bitmap.isRecycled()==false) { //如果bitmap不为空，要回收。
				bitmap.recycle();  
			}  

			bitmap =BitmapFactory.decodeStream(input, null, opts);  
			input.close();
			if (bitmap == null) { // not a picture: nothing is added
				return;
			}
			if (flag!=0&&blankBitmap.isRecycled()==false) {
				blankBitmap.recycle();  
			}  
			// Drawing onto a fresh ARGB_8888 bitmap with an identity Matrix gives a copy the same
			// size as the decoded one.
			blankBitmap =  Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);  
			//set a new canvas 
			Canvas canvas = new Canvas(blankBitmap);  
			canvas.drawBitmap(bitmap, new Matrix(), new Paint());  

			Paint p = new Paint();  
			p.setColor(Color.RED);  
			p.setTextSize(15);  
			bitmaps.add(blankBitmap);
			upLoadBitmaps.add(blankBitmap);

		} catch (IOException e) {  
			e.printStackTrace();  
		}  
	}
	
	/**
	 * Writes each upload bitmap to the temp folder, named by its index plus ".png", and collects
	 * the matching path for each index, so pathList holds one entry per bitmap in list order.
	 */
	private void initSendImgs(){
		// rebuilt from scratch on every refresh so paths are not queued twice
		pathList.clear();
		for(int i=0;i<upLoadBitmaps.size();i++){
			ImageManagerTool.writeImgToSDcard("temp", i + ".png", upLoadBitmaps.get(i));  		
		}
		
		for(int i=0;i<upLoadBitmaps.size();i++){			
			String path = ImageManagerTool.getImgPath("temp", String.valueOf(i));
			pathList.add(path);
		}
	}

	private void sendImgs(){
		requestSendImg();
	}
	
	private void sendFiles(){
		submitBtn.setEnabled(false); // until request() takes the result: a second tap starts nothing
		// Runs the file upload off the main thread; the result comes back through mHandler, which
		// reads it as what 200.
		new Thread(new Runnable() {			
			@Override
			public void run() {		
				UploadUtil.uploadFile(mHandler, filePaths);
			}
		}).start();
	}
	
	private void requestSendImg(){
		// Unlike sendFiles, the image step shows the progress dialog, and request() dismisses it
		// later.
		if(mProgressDialog!=null){
			mProgressDialog.show();
		}
		submitBtn.setEnabled(false); // until request() takes the result: a second tap starts nothing
		new Thread(new Runnable() {			
			@Override
			public void run() {		
				UploadUtil.upload(mHandler, pathList);
			}
		}).start();
	}
	
	/**
	 * Created without a Looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and call request().
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 100:
				try{
					UpLoadFileBean bean = (UpLoadFileBean)msg.obj;
					// Server paths of the uploaded images; request() joins these before filePath.
					// Pending files go up next, so the form is posted only after both uploads are
					// done. An empty list is a failed upload: the files wait, and request() finds
					// no path and asks for the uploads again.
					imgPaths=bean.imgPaths;
					if(filePaths.size()!=0 && imgPaths.size()!=0){
						sendFiles();
					}else{
						request();
					}
				}catch(Exception e){			
				}				
				break;
			case 200:
				try{
					UpLoadFileBean mbean = (UpLoadFileBean)msg.obj;
					// The file upload also reports its paths in the bean's imgPaths. This is the
					// last upload step, so the form is posted here. An empty list is a failed
					// upload, and then the images go unposted as well.
					filePath=mbean.imgPaths;
					if(filePath.size()==0){
						imgPaths.clear();
					}
					request();					
				}catch(Exception e){			
				}
				break;
			}
		}		
	};
}
