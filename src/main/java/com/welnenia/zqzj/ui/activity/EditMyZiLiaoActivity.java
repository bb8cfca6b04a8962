/*
 * Lets the user edit a profile (name, mobile, sex and up to three slot pictures) and posts it to
 * "edit_myinfo". Clicking a slot opens a camera-or-gallery dialog and records the slot in
 * photoTyp. onActivityResult then decodes the returned picture, shows it in that slot and stores
 * it in upLoadBitmaps. On submit, a profile with no pictures is posted at once. Otherwise the
 * pictures are written to files and uploaded on a worker thread, and the profile is posted only
 * when mHandler receives message 100 with the uploaded paths. After a successful post the UserTemp
 * folder is deleted and the screen closes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnenia.zqzj.R;
import com.welnenia.zqzj.component.bitmap.ImageManagerTool;
import com.welnenia.zqzj.component.network.DRHttpManager;
import com.welnenia.zqzj.component.network.RequestParamerBuilder;
import com.welnenia.zqzj.component.sqlite.SharedDataManager;
import com.welnenia.zqzj.interfaceImp.CallBack.DRRequestCallBack;
import com.welnenia.zqzj.model.DRResponseBean;
import com.welnenia.zqzj.model.UpLoadFileBean;
import com.welnenia.zqzj.ui.BaseActivity;
import com.welnenia.zqzj.ui.view.dialog.QDDialogBuilder;
import com.welnenia.zqzj.utils.CommonUtil;
import com.welnenia.zqzj.utils.UploadUtil;
import com.welnenia.zqzj.widget.checkbox.DRCheckBox;
import com.welnenia.zqzj.widget.checkbox.DRCheckBox.OnCheckedChangeListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EditMyZiLiaoActivity extends BaseActivity{

	private TextView backTxt,submitBtn;
	private DRCheckBox boyCheck,girlCheck;
	private EditText nameTxt,mobileTxt;
	private ImageView shenfenImgOne,shenfenImgTwo,shenfenImgThree ;
	/**
	 * Read from the launching intent's "cardId" extra and sent unchanged with the profile; it is
	 * null when the extra is absent.
	 */
	private String cardId;
	/**
	 * The comma-joined upload paths, rebuilt from imgPaths on each request() call.
	 */
	private String path= "";
	/**
	 * Holds "1", "2" or "3" for the slot being filled. While it is empty, a returned picture is
	 * still queued for upload, ahead of the slots, but shown in no slot.
	 */
	private String photoTyp = "";
	/**
	 * Every decoded picture is appended here, including ones later replaced for the same slot; the
	 * upload reads upLoadBitmaps instead.
	 */
	private List<Bitmap>  bitmaps = new ArrayList<Bitmap> ();
	/**
	 * The picture to upload for each slot, keyed by photoTyp: picking again for a slot replaces
	 * its picture, and the uploads go in slot order.
	 */
	private Map<String, Bitmap>  upLoadBitmaps = new TreeMap<String, Bitmap> ();

	/**
	 * Set to "1" or "2" by the sex boxes and empty until one is checked, which blocks submission
	 * both here and in request(); unchecking a box does not clear it.
	 */
	private String sexType = "";

	/**
	 * Local file paths of the written pictures, in slot order, handed to the upload thread.
	 */
	private List<String> pathList = new ArrayList<String>() ;

	/**
	 * Paths reported by the last upload. Being static, it outlives any one screen, so onCreate
	 * resets it before anything can be submitted.
	 */
	private static List<String> imgPaths = new ArrayList<String>() ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_myziliao_layout);
		cardId = getIntent().getStringExtra("cardId");
		imgPaths = new ArrayList<String>();
		initView();
		initOnClick();
	}
	
	
	@Override
	public void initView() {
		backTxt = (TextView)findViewById(R.id.backTxt);
		submitBtn = (TextView)findViewById(R.id.submitBtn);
		nameTxt = (EditText)findViewById(R.id.nameTxt);
		mobileTxt = (EditText)findViewById(R.id.mobileTxt);
		boyCheck = (DRCheckBox)findViewById(R.id.boyCheck);
		girlCheck = (DRCheckBox)findViewById(R.id.girlCheck);
		shenfenImgOne = (ImageView)findViewById(R.id.shenfenImgOne);
		shenfenImgTwo = (ImageView)findViewById(R.id.shenfenImgTwo);
		shenfenImgThree = (ImageView)findViewById(R.id.shenfenImgThree);
	}

	@Override
	public void initOnClick() {
		backTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditMyZiLiaoActivity.this.finish();	
			}
		});
		
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same empty checks run again in request(), which mHandler also reaches
				// without passing through this handler.
				String phone = mobileTxt.getText().toString();
				String name = nameTxt.getText().toString();
				if((!phone.equals( "")) &&(  !name.equals( ""))){
					if (  sexType.equals( "")) {
						Toast.makeText( EditMyZiLiaoActivity.this, "请选择性别",5000).show();
					} else {
						if (mProgressDialog!= null) {
							mProgressDialog.show();
						}
						// With pictures, request() runs only after the upload reports back on
						// mHandler. Without them, the profile goes out at once with no picture
						// paths, as onCreate starts imgPaths empty.
						if (upLoadBitmaps.size() != 0  ) {
							sendImgs();
						} else  {
							request();
						}
					}
				} else {
					Toast.makeText( EditMyZiLiaoActivity.this, "姓名或手机号不能为空",5000).show();
				}
			}
		});
		
		
        // Checking one box sets sexType and unchecks the other, so at most one stays checked.
        boyCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(DRCheckBox v, boolean isChecked) {
				if(isChecked){
					sexType = "1";
					girlCheck.setCheck(false);
				}
				
			}
		});
        
        girlCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(DRCheckBox v, boolean isChecked) {
				if(isChecked){
					sexType = "2";
					boyCheck.setCheck(false);
				}
				
			}
		});
        
        // photoTyp is set after the dialog is shown, but the picker only starts on a later click
        // inside the dialog, so the slot is known before any result comes back.
        shenfenImgOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoDialog();
				photoTyp = "1";
			}
		});
        
        shenfenImgTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoDialog();
				photoTyp = "2";
				
			}
		});
        
        shenfenImgThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoDialog();
				photoTyp = "3";
				
			}
		});
		
	}
	
	/**
	 * Shows the picture in the ImageView named by photoTyp; any other value shows it nowhere.
	 */
	private void initImgs(Bitmap photo) {
		if (photoTyp.equals("1")) {
			shenfenImgOne.setImageBitmap(photo);
		} else if (photoTyp.equals("2")) {
			shenfenImgTwo.setImageBitmap(photo);
		} else  if (photoTyp.equals("3")) {
			shenfenImgThree.setImageBitmap(photo);
		}
	}
	/**
	 * Writes each picture, in slot order, to UserTemp under its index, then collects the paths by
	 * the same index, so pathList keeps the slot order.
	 */
	private void sendImgs() {
		// The TreeMap gives values in key order, so if slots 1 and 3 are filled, slot 1 is written
		// as 0.png and slot 3 as 1.png.
		List<Bitmap> slots = new ArrayList<Bitmap>(upLoadBitmaps.values());
		for (int i = 0; i < slots.size(); i++ ) {
		  ImageManagerTool.writeImgToSDcard("UserTemp",
	        String.valueOf( i) + ".png", slots.get(i));
		}
		
		// Cleared so that submitting again after a failed upload does not add the earlier paths a
		// second time.
		pathList.clear();
		for (int j = 0; j < upLoadBitmaps.size(); j++ ) {
		  String path = ImageManagerTool.getImgPath("UserTemp",
		     String.valueOf(j));
		   pathList.add(path);
		}
		requestSendImg();
	}
	/**
	 * Runs the network upload off the main thread. UploadUtil is given mHandler, whose messages
	 * are handled on the main thread that created it, where views and toasts may be touched.
	 */
	private void requestSendImg(){
		if (mProgressDialog!= null) {
		  mProgressDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = pathList.get(0);
			 	UploadUtil.upload(mHandler , pathList);
			}
		}).start();
	}
	
	/**
	 * Only what 100 is acted on, and msg.obj must be an UpLoadFileBean. Any exception in that
	 * branch is caught, leaving the dialog dismissed and nothing posted.
	 */
	Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	       switch (msg.what) {
	       case 100 :
	    	   try {
					if (mProgressDialog!=null) {
						mProgressDialog.dismiss();
					}
					UpLoadFileBean uploadFileBean = (UpLoadFileBean) msg.obj;
				    // Replaces the static list, so request() sends exactly these paths.
				    imgPaths = uploadFileBean.imgPaths;
				    // An empty list is a failed upload: nothing is posted, and the user may submit
				    // again.
				    if (imgPaths.size() == 0) {
				    	Toast.makeText( EditMyZiLiaoActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
				    } else {
				    	request();
				    }
	             } catch (Exception e) {
				}
	             break;
	    	}
	    }
	    // end handlerMessage
	};
	
	
	@Override
	public void request() {
		String phone = mobileTxt.getText().toString();
		String name = nameTxt.getText().toString();
		DRHttpManager drHttp = new DRHttpManager();
		
		if ((!phone.equals(""))  && ( !name.equals(""))) {
			if (! sexType.equals("")) {
				path = "";
				// Joins the paths and drops the trailing comma: ["a","b"] builds "a,b," and is
				// trimmed to "a,b". An empty list leaves path empty, and nothing is trimmed.
				for (int j = 0; j < imgPaths.size(); j++ ) {
					path += imgPaths.get(j) + ",";
				}
				
				if (path.length() != 0 ) {
					path = path.substring(0,path.length() -  1);
				}
				if (mProgressDialog!= null) {
				   mProgressDialog.show();
				}
				// The saved userToken, or empty when none is stored, is sent with the form.
				String token = SharedDataManager.getIntence().getValue("userToken",
				     "");
				String[][] params =  RequestParamerBuilder.
				     getEditMyZiLiao(phone, name, cardId, sexType, path, token);
				drHttp.post("edit_myinfo", params, new DRRequestCallBack() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onError(DRResponseBean responsebean) {
						super.onError(responsebean);
						if (mProgressDialog!=null) {
						mProgressDialog.dismiss();
						}
					}
					
					@Override
					public void onSuccess(DRResponseBean responsebean) {
						super.onSuccess(responsebean);
						if (mProgressDialog!= null) {
					    mProgressDialog.dismiss();
						}
						try {
							String code = responsebean.getJson().optString("code");
							// Only code "0" closes the screen; any other code leaves it open with
							// the form as typed.
							if (code.equals("0"))  {
							    Toast.makeText( EditMyZiLiaoActivity.this, "修改成功", 5000).show();
							    // The pictures that sendImgs wrote to UserTemp are deleted once
							    // the profile is saved.
							    String path = ImageManagerTool.getFilePath("UserTemp");
							    CommonUtil.deleteDir(new File(path));
							    EditMyZiLiaoActivity.this.finish();
							}
						} catch (Exception e) {	
						}
					}
					
					@Override
					public void onLogin() {
						super.onLogin();
					}
				});
			} else {
				Toast.makeText( EditMyZiLiaoActivity.this, "请选择性别", 5000).show();
			}
		} else {
			Toast.makeText( EditMyZiLiaoActivity.this, "姓名或手机号不能为空", 5000).show();
		}
	}
	
 /**
  * Builds a two-choice dialog: camera (request 1) or gallery pick (request 2). Each asks for a
  * 150x150 square crop returned inline as "data", and either choice closes the dialog.
  */
 private void  showPhotoDialog() {
	 	final QDDialogBuilder builder = new QDDialogBuilder(this);
	    // Created on first use and kept for later dialogs.
	    if (inflater == null) {
			inflater = (LayoutInflater)EditMyZiLiaoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
        final View view = inflater.inflate(
        R.layout.wirte_sendphoto_dialog,null);
        final RelativeLayout cameraLayout = (RelativeLayout)view.findViewById(R.id.cameraLayout);
        final RelativeLayout checkPhotoLayout = (RelativeLayout)view.findViewById(R.id.checkPhotoLayout);
        
        cameraLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		 		// The camera starts only when external storage is mounted; otherwise a toast is
		 		// shown, and the dialog still closes.
		 		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ){
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					getImageByCamera.putExtra("crop", "true");
					getImageByCamera.putExtra("aspectX", 1);
					getImageByCamera.putExtra("aspectY", 1);
					getImageByCamera.putExtra("outputX", 150);
					getImageByCamera.putExtra("outputY", 150);
				    getImageByCamera.putExtra("return-data", true);
					startActivityForResult(getImageByCamera, 1);}
		 		   else {
					  Toast.makeText( getApplicationContext(),  "请确认已经插入SD卡", Toast.LENGTH_LONG ).show();
				}
		 		builder.cancelDialog();
				}

			});
        
       checkPhotoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		 		final Intent intent = new Intent("android.intent.action.PICK");
				intent.setType("image/*");
		/**
		 * 这里的crop 是为了调用android系统的裁剪功能
		 */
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
 protected void onActivityResult(int requestCode, int resultCode,
		 Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	 if (requestCode == 2) {
		   try {
			Bundle extras = data.getExtras();
			// A gallery may hand back only the picture's Uri, which is decoded as the camera's is.
			if (data.getData() != null) {
				setUploadImg(data);
			} else if(extras != null){
				Bitmap photo = extras.getParcelable("data");
				bitmaps.add(photo);
				// put replaces any earlier picture for the same slot, so only the latest pick per
				// slot is uploaded.
				upLoadBitmaps.put(photoTyp, photo);
				initImgs(photo);
		  }} catch (Exception e) {
				e.printStackTrace();
		}} else if (requestCode == 1) {
			Uri uri = data != null ? data.getData() : null; 
			if (uri == null) {
				Bundle bundle = null;
				if (data != null) {
				   bundle = data.getExtras();
				}
				if (bundle != null) {
				   Bitmap photo = (Bitmap) bundle.get("data");
                   bitmaps.add(photo); 
                   initImgs(photo);
                   upLoadBitmaps.put(photoTyp, photo);
				} 
			} else {
		       setUploadImg(data);
			}
		}
		
	}
 
 /**
  * Decodes the picture behind the intent's Uri in two passes, bounds first and then pixels,
  * opening a fresh stream for each because the first is read to the end and closed. The result is
  * copied into a new ARGB_8888 bitmap of the same size, which is stored for the slot and shown.
  */
 private void setUploadImg(Intent data) {
	 Bitmap bitmap = null;
	 Bitmap blankBitmap = null;
	 Uri uri = data.getData();
	 ContentResolver cr = this.getContentResolver();
	 try {
		InputStream is = cr.openInputStream(uri);
		int SCREEN_WIDTH = 100;
		int SCREEN_HEIGHT =100;
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         options.inTempStorage = new byte[100*1024];  
         options.inPreferredConfig = Bitmap.Config.RGB_565;  
         options.inPurgeable = true;  
         options.inSampleSize = 4;
         BitmapFactory.decodeStream(is, null, options);
         is.close();
         int widthRatio = options.outWidth;
         int heightRatio = options.outHeight;
         // 设置大小，这个一般是不准确的，是按照 1，2，4等来取值的
        if (heightRatio <= SCREEN_HEIGHT && widthRatio <=SCREEN_WIDTH){
         options.inSampleSize = 1;
        } else{
          widthRatio = options.outWidth/SCREEN_WIDTH;
          heightRatio = options.outHeight/SCREEN_HEIGHT;
        }
         options.inJustDecodeBounds = false;
         is = cr.openInputStream(uri);
         if (bitmap!= null&&!bitmap.isRecycled()) {
            bitmap.recycle();
         }
          bitmap = BitmapFactory.decodeStream(is,null, options);
          is.close();
          // decodeStream returns null for data it cannot decode, and then nothing is stored or
          // shown.
          if (bitmap == null) { // not a picture: nothing is added
             return;
          }
          if (blankBitmap != null &&!blankBitmap.isRecycled()) {
        	 blankBitmap.recycle();
          }

          blankBitmap = Bitmap.createBitmap(
		        bitmap.getWidth(),
		        bitmap.getHeight(),
		        Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(blankBitmap);
		// An identity Matrix draws the decoded picture onto the copy unchanged, at its top-left
		// corner.
		canvas.drawBitmap(bitmap, new Matrix(), new Paint());
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setTextSize(15);
		bitmaps.add(blankBitmap);
		upLoadBitmaps.put(photoTyp, blankBitmap);
		if (photoTyp.equals("1")) {
			shenfenImgOne.setImageBitmap(blankBitmap);
		}else if(photoTyp.equals("2")){
			shenfenImgTwo.setImageBitmap(blankBitmap);
		} else  if(photoTyp.equals("3")){
			shenfenImgThree.setImageBitmap(blankBitmap);
		}
		initImgs(blankBitmap);
	} catch (IOException e) {
		e.printStackTrace();
	}
 }
 
}
