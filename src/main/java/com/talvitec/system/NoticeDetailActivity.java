/*
 * Shows one notice or information item fetched by id. onCreate reads "id" and "type" from the
 * intent, binds the views, sets the header and starts the request under a progress dialog.
 * onRequestOk copies title, content, imageList and createTime from the response's "data" object
 * into fields, and showContent then renders them. Those fields are the only link between the parse
 * and the display, so showContent must run after onRequestOk fills them. On failure a toast
 * appears, and both callbacks close the dialog.
 */
package com.talvitec.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.elrotia.system.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends Activity implements View.OnClickListener,
		ConnectionHelper.RequestStateReceiver {

	/**
	 * title, content, time and img are written only by onRequestOk and read only by showContent
	 * and showImages, so they stay null until a response has been parsed.
	 */
	String title;
	String content;
	String time;
	private TextView tv_title, tv_content, tv_time, tv_activity_title;
	private LinearLayout mLinearlayout_pic;
	private String img;
	/**
	 * msgid is the only key sent with the detail request; it falls back to 0 when the intent has
	 * no "id" extra.
	 */
	private int msgid;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgid = getIntent().getIntExtra("id", 0);
		setContentView(R.layout.activity_detailnotice);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_title = (TextView) findViewById(R.id.tv_notice_detail_title);
		tv_time = (TextView) findViewById(R.id.tv_notice_detail_time);
		tv_content = (TextView) findViewById(R.id.tv_notice_detail_content);
		mLinearlayout_pic = (LinearLayout) findViewById(R.id.linearlayout_pics);

		String type = getIntent().getStringExtra("type");
		// "SYSTEM" selects the information header; any other type, such as the list screen's
		// "COMPANY" default, selects the notice header.
		if (type.equals("SYSTEM")) {
			tv_activity_title.setText("信息详情");
		} else {
			tv_activity_title.setText("通知详情");
		}
		// The request starts only after every view is bound, because the response handlers write
		// straight into these views.
		loadNoticeDetailInfo();
	}

	/**
	 * Builds a new options object on each call, with the same placeholder for loading, empty URI
	 * and failure, and caching in memory and on disc; it relies on the global ImageLoader that
	 * TalvitecApplication initializes at startup.
	 */
	protected DisplayImageOptions getImageLoaderInstance() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.ic_pic_unload)
		.showImageForEmptyUri(R.drawable.ic_pic_unload)
		.showImageOnFail(R.drawable.ic_pic_unload);
		builder.cacheInMemory(true).cacheOnDisc(true);
		DisplayImageOptions imageOptions = builder.build();
		return imageOptions;
	}

	private void showContent() {
		tv_title.setText(title);
		tv_time.setText("发布时间:" + time);
		tv_content.setText(content);
		showImages();
	}

	private void showImages() {

		// The gap below each image is a twentieth of the display width; a 720 px wide screen gives
		// 36 px.
		int space = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth()/20;

		// One LayoutParams object is shared by every image view added in the loop.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, space);
		try {
			// img holds imageList as JSON text, an array of objects that each carry an "image"
			// URL; a malformed entry ends the loop there, leaving earlier images in place.
			JSONArray arry = new JSONArray(img);
			int count = arry.length();
			for (int i = 0; i < count; i++) {
				String img = arry.getJSONObject(i).getString("image");
				ImageView imv = new ImageView(this);
				imv.setLayoutParams(params); 
				mLinearlayout_pic.addView(imv);
				// With full width and wrap-content height, adjusting bounds lets each view's
				// height follow its image's aspect ratio.
				imv.setAdjustViewBounds(true);
				ImageLoader.getInstance().displayImage(img, imv,
						getImageLoaderInstance());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showDialog(String img) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, so the custom image layout
		// takes the place of the default alert layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.showimagedialog);
		ImageView imv = (ImageView) window.findViewById(R.id.imv_showimage);
		ImageLoader.getInstance().displayImage(img, imv, getImageLoaderInstance());
	}

	@Override
	public void onClick(View v) {
		// The return button and every other id both close the screen.
		int id = v.getId();
		switch (id) {
		case R.id.others_return_btn:
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	private void loadNoticeDetailInfo() {

		// The progress dialog goes up before the request, and each of the two callbacks closes it.
		showDialog(this);	
		// The activity is passed both as context and as the RequestStateReceiver, so the outcome
		// comes back to onRequestOk or onRequestError.
		URLConnectionwrapper.postGetNoticeDetail(this, this, msgid);
	}
	

	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	/**
	 * Checking for null and isShowing makes repeat calls harmless.
	 */
	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	@Override
	public void onRequestOk(String result) {
		Log.d(getClass().getName(), result);
		// The dialog is closed before parsing, so a JSONException still leaves no spinner behind.
		dissmiss();
		try {
			JSONObject obj = new JSONObject(result);
			// Any missing key among the four throws before showContent runs, so nothing is
			// displayed; imageList is read with getString, which yields the array's JSON text for
			// showImages to parse.
			JSONObject resultobj = obj.getJSONObject("data");
			title = resultobj.getString("title");
			content = resultobj.getString("content");
			img = resultobj.getString("imageList");
			time = resultobj.getString("createTime");
			showContent();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestError(String result) {
		Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
		dissmiss();
	}
}
