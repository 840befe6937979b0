/*
 * Screen where a logged-in user writes a work report, optionally attaches a camera photo and a
 * location fix, and posts it. initView reads the recipients passed in the intent, registers for
 * login broadcasts and starts the location client, whose listener fills lon, lat and address. A
 * photo goes from doTakePhoto to onActivityResult and then to processImage, which shrinks and
 * rotates the file on a worker thread and posts DISPIMG to mHandler for display. submitRequst
 * validates the input and calls postReportData; connReceiver hands the reply to parseJsonData.
 * When the reply triggers a login broadcast, LoginReceiver sends LOGIN to mHandler, which submits
 * again with the same fields.
 */
package com.talvitec.system;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvitec.system.common.Utils;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.ReportObjInfo;
import com.talvitec.system.json.Result;
import com.talvitec.system.json.ResultInfo;
import com.talvitec.system.json.UserInfo;
import com.talvitec.system.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.elrotia.system.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WorkReportActivity extends TopActivity implements View.OnClickListener {
	/**
	 * Message codes for mHandler; LoginReceiver and the photo worker thread use them to run work
	 * on the main thread.
	 */
	private static final int LOGIN = 0;
	private static final int DISPIMG = 1;
	private static final String TAG = "WorkReportActivity";
	/**
	 * Pixel bound for photoZoom; a side longer than this is scaled down to it.
	 */
	private static final int limit = 1024;
	private LocationClient mLocClient;
	/**
	 * Filled only by MyLocationListenner; address stays null until the first fix, and submitRequst
	 * checks that.
	 */
	private String lon, lat, address;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	public MyLocationListenner myListener = new MyLocationListenner();
	private String employeeId;
	private String report;
	private ImageView backImg, addImg;
	private EditText reportObjEdit;
	/**
	 * Comma-joined names of the recipients, shown in reportObjEdit.
	 */
	private String reportObjNames = "";
	/**
	 * Comma-joined departmentId values of the same recipients, in the same order as
	 * reportObjNames.
	 */
	private String reportObjEmployeeIds = "";
	private EditText contentEdit;
	private ImageView submit;
	private LoginReceiver receiver;
	private ResultInfo resultInfo;
	private ArrayList<ReportObjInfo> reportObjInfosSubmit = new ArrayList<ReportObjInfo>();
	private ImageView rightArrow;
	private Bitmap photo;
	/**
	 * Stays null until a photo is taken; postReportData picks the request with or without a
	 * picture by testing it.
	 */
	private String filePath = null;
	private TextView locationAdress;
	/**
	 * Path given to the camera app; onActivityResult copies it into filePath once the shot
	 * succeeds.
	 */
	private String newpath = "";
	private ProgressDialog mDialog;
	/**
	 * Rotation in degrees from the photo's EXIF data, written by the worker thread in
	 * processImage.
	 */
	int digree = 0;
	/**
	 * Holds the last generated photo path under "addPhotoName", so processImage can recover it
	 * when filePath is empty.
	 */
	private static SharedPreferences sp;
	public static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on PHOTO_GRAPH.
	 */
	public static final int PHOTO_ZOOM = 2; // 缩放
	public static final int PHOTO_RESULT = 3;// 结果
	public static final int PHOTO_GRAPH = 4;// 拍照

	/**
	 * Both callbacks close the progress dialog first; a null or empty success body only closes the
	 * dialog.
	 */
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

		@Override
		public void onRequestOk(String jsonData) {
			dissmiss();
			if (jsonData != null && jsonData.length() > 0) {
				parseJsonData(jsonData);
			}
		}

		@Override
		public void onRequestError(String errorReason) {
			dissmiss();
			Utils.showLongToast(WorkReportActivity.this, "提交失败！");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_report);
		initView();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On any touch the soft keyboard is hidden if it is active, and the event is still passed
		// on so views receive it.
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (m.isActive()) // 软键盘是否显示
			m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.dispatchTouchEvent(ev);
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.return_btn);
		addImg = (ImageView) findViewById(R.id.broke_news_img);
		reportObjEdit = (EditText) findViewById(R.id.report_obj_edit);
		reportObjEdit.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.report_content_edit);
		submit = (ImageView) findViewById(R.id.submit_view);
		rightArrow = (ImageView) findViewById(R.id.right_arrow);
		rightArrow.setOnClickListener(this);
		locationAdress = (TextView) findViewById(R.id.location_address);
		submit.setOnClickListener(this);
		backImg.setOnClickListener(this);
		addImg.setOnClickListener(this);
		UserManager userManager = new UserManager();
		UserInfo userInfo = userManager.getCurrentUserInfo();
		// With no current user the screen finishes before employeeId, the receiver, the location
		// client and sp are set up, so onDestroy guards against the nulls.
		if (userInfo == null) {
			finish();
		} else {
			employeeId = userInfo.employeeId;
			Bundle bundle = getIntent().getExtras();
			// Recipients come in as a parcelable list; for example, names A and B build "A,B,"
			// first.
			if (bundle != null && bundle.containsKey("reportObjList")) {
				reportObjInfosSubmit = bundle.getParcelableArrayList("reportObjList");
				for (ReportObjInfo info : reportObjInfosSubmit) {
					String reportObjName = info.name + ",";
					reportObjNames = reportObjNames + reportObjName;
					String reportObjEmployeeId = info.departmentId + ",";
					reportObjEmployeeIds = reportObjEmployeeIds + reportObjEmployeeId;
				}
				// Drops the trailing comma, turning "A,B," into "A,B".
				reportObjNames = reportObjNames.substring(0, reportObjNames.length() - 1);
				reportObjEmployeeIds = reportObjEmployeeIds.substring(0, reportObjEmployeeIds.length() - 1);
				reportObjEdit.setText(reportObjNames);
			}
			// 监听登录成功的广播，登录成功后重新提交汇报
			if (receiver == null) {
				receiver = new LoginReceiver();
				IntentFilter filter = new IntentFilter("com.talvitec.system.LocationService.LoginReceiver");
				registerReceiver(receiver, filter);
			}
			// 初次启动首先进行自己的位置定位
			startLocation();
			// sp must be set before getPhotoFileName or processImage read it.
			sp = getSharedPreferences("sp_tmpfile", MODE_PRIVATE);
		}
	}

	/**
	 * Each call makes a new dialog and overwrites mDialog, so dissmiss closes only the latest one.
	 */
	private void showDialog(Context context, String message) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(message);
		mDialog.show();
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void postReportData() {
		if (filePath != null) {
			// With a photo, the file at filePath goes with the text and location; otherwise the
			// no-picture request is used and receives filePath as null.
			URLConnectionwrapper.postReportData(this, connReceiver, employeeId, report, filePath, lon, lat, address);
		} else {
			URLConnectionwrapper.postReportNoPicData(this, connReceiver, employeeId, report, filePath, lon, lat,
					address);
		}
	}

	/**
	 * Parses the reply as ResultInfo first: -1 and -2 show their error toasts, 1 shows success,
	 * and any other code shows nothing. If Gson throws, the reply is parsed with Result instead,
	 * and a result of "0000" sends the location-service broadcast with login=login. That login
	 * flow later leads back to LoginReceiver and a fresh submitRequst.
	 */
	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		try {
			resultInfo = gson.fromJson(jsonData, ResultInfo.class);
			if (resultInfo == null) {
				Utils.showLongToast(this, "提交失败！");
			} else {
				switch (resultInfo.result) {
				case -1:// 经纬度为空
					Utils.showLongToast(this, "坐标位置为空！");
					break;
				case -2:// 数据库异常
					Utils.showLongToast(this, "数据库异常！");
					break;
				case 1:
					Utils.showLongToast(this, "提交成功！");
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			Result result = Result.parse(jsonData);
			if (result == null) {
				Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
			} else if ("0000".equals(result.result)) {
				Log.e(TAG, "result from JSON is " + result.result);
				Intent intent = new Intent();
				intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
				intent.putExtra("login", "login");
				sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves every clickable view; the recipient field and the arrow both open
		// the recipient list.
		switch (v.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		case R.id.submit_view:
			submitRequst();
			break;
		case R.id.imv_reflashlocation:
			mLocClient.requestLocation();
			break;
		case R.id.broke_news_img:
			doPickPhotoAction();
			break;
		case R.id.report_obj_edit:
		case R.id.right_arrow:
			change2OtherUi();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	/**
	 * Opens the recipient list and finishes this screen, so the typed text, photo and location
	 * held here are dropped.
	 */
	private void change2OtherUi() {
		Intent intent = new Intent();
		intent.setClass(this, WorkReportObjListActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	private void goBack() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates and removes the login receiver; both can be null when initView
		// finished early.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Also reached from the LOGIN message, so it rereads the text field each time. A report needs
	 * non-empty text plus at least one of a photo or a resolved address.
	 */
	private void submitRequst() {
		report = contentEdit.getText().toString();
		if (report == null || report.equals("")) {
			Utils.showLongToast(this, "汇报内容不能为空！");
		} else if (filePath == null && address == null) {
			Utils.showLongToast(this, "提交失败，定位地址或者照片至少存在一项！");
		} else {
			showDialog(this, getResources().getString(R.string.submit_loading));
			postReportData();
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				// 登录成功后重新提交汇报
				submitRequst();
				break;
			case DISPIMG:
				// 显示处理好的图片
				ImageLoader.getInstance().displayImage("file://" + filePath, addImg, getImageLoaderInstance());
				dissmiss();
				break;
			default:
				break;
			}
		};
	};

	/*
	 * 定位结果监听，更新地址和经纬度
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites the previous address and coordinates, and the address text view
			// is updated to match.
			if (location != null) {
				address = location.getAddrStr();
				lat = String.valueOf(location.getLatitude());
				lon = String.valueOf(location.getLongitude());
				locationAdress.setText(address);
				Log.d(TAG, "lon: " + lon + " ,lat: " + lat + ",address: " + address);
				Toast.makeText(WorkReportActivity.this, "定位成功", Toast.LENGTH_SHORT).show();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the login action carrying a "loginsuccess" extra triggers a resubmit.
			if ("com.talvitec.system.LocationService.LoginReceiver".equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null && bundle.containsKey("loginsuccess")) {
					// 登录成功后重新提交汇报
					Message msg = mHandler.obtainMessage(LOGIN);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/*
	 * 启动定位
	 */
	private void startLocation() {
		// Listener is registered before start so the first fix is not missed.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Repeats the fix every 200000 ms, that is every 200 seconds, while the client runs.
		option.setScanSpan(200000);
		// Without this flag getAddrStr returns no address, and submitRequst would then require a
		// photo.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Asks for a fix at once instead of waiting for the first scan interval.
		mLocClient.requestLocation();
	}

	/*
	 * ================================拍照=========================================
	 * ======================
	 */
	private void doPickPhotoAction() {
		// The photo is written under the external storage root, so a camera shot is only offered
		// when that storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
		}
	}

	protected void doTakePhoto() {
		// 照片保存路径，文件名根据时间生成
		newpath = getPhotoFileName();
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to newpath, so the result intent's
		// data is not read.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(newpath)));
		startActivityForResult(intent, PHOTO_GRAPH);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted prefix is literal text, giving "image_" followed by the time down to
		// milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'image_'yyyyMMddHHmmssSSS");
		String filedir = Environment.getExternalStorageDirectory() + "/";
		String str = filedir + dateFormat.format(date) + ".jpg";
		// Stored with commit so the path is on disk before the camera app starts.
		sp.edit().putString("addPhotoName", str).commit();
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, a cancel included, shows the failure toast and leaves the previous
		// filePath unchanged.
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
			return;
		} else if (requestCode == PHOTO_GRAPH) {
			filePath = newpath;
			showDialog(this, getResources().getString(R.string.process_image));
			processImage();
		}
	}

	private void processImage() {
		new Thread() {
			@Override
			public void run() {
				// newpath is "" in a newly created instance, so filePath may be empty here; the
				// path saved in sp is used instead.
				if (filePath.equals("")) {
					filePath = sp.getString("addPhotoName", "");
				}
				// Orientation must be read before compressionImage, because that rewrites the file
				// as PNG without EXIF data and a later read would give 0.
				digree = getOrientation();
				compressionImage(filePath, 500);
				if (digree != 0) {
					rotaImage(digree, filePath);
				}
				mHandler.sendEmptyMessage(DISPIMG);
			};
		}.start();
	}

	/**
	 * 旋转图片并覆盖保存
	 * 
	 * @param currentdigree
	 * @param pathname
	 */
	private void rotaImage(int currentdigree, String pathname) {
		// Decodes the whole file, rotates it by currentdigree, and overwrites the same path as a
		// PNG while keeping the .jpg name.
		if (currentdigree != 0) {
			Bitmap orbitmap = BitmapFactory.decodeFile(pathname);
			if (orbitmap != null) {
				Matrix m = new Matrix();
				m.postRotate(currentdigree);
				Bitmap rotBitmap = Bitmap.createBitmap(orbitmap, 0, 0, orbitmap.getWidth(), orbitmap.getHeight(), m,
						true);
				File file = new File(pathname);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream out;
				try {
					file.createNewFile();
					out = new FileOutputStream(file);
					rotBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Both bitmaps are recycled once written, since only the file is used afterwards.
				if (rotBitmap != null) {
					rotBitmap.recycle();
				}
				if (orbitmap != null) {
					orbitmap.recycle();
				}

			}
		}
	}

	/**
	 * 压缩图片并保存
	 * 
	 * @param imagepath
	 * @param maxwidth
	 */
	private void compressionImage(String imagepath, int maxwidth) {
		int height = 0;
		int width = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the width and height without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagepath, options);
		// 得到长宽
		height = options.outHeight;
		width = options.outWidth;
		// 如果有一边长超过限制大小则进行解码压缩
		if (height > maxwidth || width > maxwidth) {
			// 缩放比例
			int heightScale = height / maxwidth;
			int widthScale = width / maxwidth;
			// 按较长的边计算缩放比例
			if (height > width) {
				options.inSampleSize = heightScale;
			} else {
				options.inSampleSize = widthScale;
			}
			if (options.inSampleSize < 1) {
				options.inSampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			// 进行解码压缩
			Bitmap bitmap = BitmapFactory.decodeFile(imagepath, options);
			File file = new File(imagepath);
			// The original file is deleted and replaced by the smaller PNG at the same path.
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Shows one placeholder while loading, for an empty URI and on failure, and caches results in
	 * memory and on disc.
	 */
	protected DisplayImageOptions getImageLoaderInstance() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.ic_pic_unload).showImageForEmptyUri(R.drawable.ic_pic_unload)
				.showImageOnFail(R.drawable.ic_pic_unload);
		builder.cacheInMemory(true).cacheOnDisc(true);
		DisplayImageOptions imageOptions = builder.build();
		return imageOptions;
	}

	@SuppressLint("HandlerLeak")
	private Bitmap getDigreeBitmap(Bitmap bm) {
		if (bm != null) {
			Matrix m = new Matrix();
			m.postRotate(digree, bm.getWidth(), bm.getHeight());
			try {
				Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
				if (bm != bm1) {
					bm.recycle();
					bm = bm1;
				}
			} catch (OutOfMemoryError ex) {
				// 内存不足时返回原图
			}
		}
		return bm;
	}

	/**
	 * 得到图片的旋转角度
	 * 
	 * @return
	 */
	private int getOrientation() {
		// Maps the EXIF orientation to 90, 180 or 270 degrees; other values, mirrored ones
		// included, and a failed read all give 0.
		ExifInterface ei = null; // 读取filePath图片的Exif信息
		try {
			ei = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int digree = 0;
		int ori = 0;
		if (ei != null) {
			ori = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				digree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				digree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				digree = 270;
				break;
			default:
				digree = 0;
				break;
			}
		}
		return digree;
	}

	/**
	 * 展示处理好的图片
	 * 
	 * @param mBitmap
	 */
	private void displayImg(Bitmap mBitmap) {
		// CENTER_CROP fills the view and crops the overflow instead of letterboxing.
		addImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addImg.setImageBitmap(mBitmap);
	}

	/**
	 * 将图片内容解析成文件并保存图片
	 * 
	 * @param mBitmap
	 */
	private void bitMapToFilePath(Bitmap mBitmap) {
		// Writes the bitmap as JPEG at quality 100 to a new timestamped path, which is also saved
		// in sp. filePath is set only after compress and flush run.
		FileOutputStream fos = null;
		try {
			File file = new File(getPhotoFileName());
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			if (null != fos) {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				filePath = file.getPath();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * 宽或高超过limit时按比例缩小图片
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap photoZoom(Bitmap bitmap) {
		// Each axis is scaled on its own, so the aspect ratio can change. For 2048x1024, sx
		// becomes 0.5 while sy stays 1 because the height is not above limit, giving 1024x1024.
		float sx = 1;
		float sy = 1;
		if (bitmap.getWidth() >= limit || bitmap.getHeight() >= limit) {
			if (bitmap.getWidth() > limit) {
				sx = (float) limit / bitmap.getWidth();
			}
			if (bitmap.getHeight() > limit) {
				sy = (float) limit / bitmap.getHeight();
			}
			// 缩放图片参数
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			// The input bitmap is not recycled here; the caller keeps the original.
			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap = resizeBmp;
		}
		return bitmap;
	}
}
