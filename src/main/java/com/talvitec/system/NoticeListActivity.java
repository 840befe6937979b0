/*
 * Lists notices of one type page by page and opens a detail screen for the tapped one. The type
 * comes from the "noticetype" extra and defaults to "COMPANY". Pull-to-refresh sets currentpage to
 * 1 and load-more increments it. Each request then goes through postGetNoticeList, and the
 * response reaches getData, which clears noticeList on page 1 and otherwise appends to it.
 * currentpage is shared state: a failed request or an empty later page steps it back. A
 * login-success broadcast sends the current page again through mHandler.
 */
package com.talvitec.system;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.SystemNotice;
import com.talvitec.system.pulltorefresh.library.PullToRefreshBase;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends TopActivity implements ConnectionHelper.RequestStateReceiver,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnLoadMoreListener,
		AdapterView.OnItemClickListener {

	private String TAG = this.getClass().getName();
	private ProgressDialog mDialog;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * noticeList is the adapter's only data; getData changes it, and onRequestOk then calls
	 * notifyDataSetChanged.
	 */
	private List<SystemNotice> noticeList = new ArrayList<SystemNotice>();
	private NoticeAdapter mNoticeAdapter;
	/**
	 * A 1-based page number sent with each request.
	 */
	private int currentpage = 1;
	private String noticetype = "";
	private LoginReceiver receiver;
	class ContactDepartment {
		public int departmentId;
		public String departmentName;
		public int employeeCounts;
		public EmployeeAddress[] employees;
		public boolean open = false;
	}

	class EmployeeAddress {
		public int employeeId;
		public String employeeName;
		public String employeePhone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		noticetype = getIntent().getStringExtra("noticetype");
		TextView tv = (TextView) findViewById(R.id.tv_activity_title);
		if (noticetype != null && noticetype.equals("SYSTEM"))
			tv.setText("医药信息");
		else
			tv.setText("公告通知");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lsv_notice);
		mNoticeAdapter = new NoticeAdapter();
		// The adapter and item listener go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		mPullToRefreshListView.getRefreshableView().setAdapter(mNoticeAdapter);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLoadMoreListener(this);
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);

		receiver = new LoginReceiver();
		// This action string must match the one LoginReceiver.onReceive checks.
		IntentFilter filter = new IntentFilter("com.talvitec.system.LocationService.LoginReceiver");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the screen.
		registerReceiver(receiver, filter);

		postGetNoticeList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void postGetNoticeList() {
		// Each request shows a fresh dialog and stores it in mDialog, and the matching callback
		// closes it.
		showDialog(this);
		if (noticetype == null)
			noticetype = "COMPANY";
		Log.d(TAG, "notice type:" + noticetype);
		// The request carries the page number, the type and the fixed value 15; the activity is
		// also the RequestStateReceiver that gets the reply.
		URLConnectionwrapper.postGetSystemNotice(this, this, currentpage, noticetype, 15);
	}

	@Override
	public void onRequestOk(String result) {
		Log.d(TAG, result);
		// The list is updated before the adapter is notified, and onRefreshComplete then resets
		// the pull or load-more indicator.
		getData(result);
		mNoticeAdapter.notifyDataSetChanged();
		dissmiss();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onRequestError(String result) {
		dissmiss();
		// A failed later page is asked for again by the next load-more.
		if (currentpage > 1)
			currentpage--;
		mPullToRefreshListView.onRefreshComplete();
	}

	private void getData(String json) {
		try {
			// Page 1 replaces the list and later pages append; after three pages, a refresh sets
			// currentpage to 1, clears the list and shows only the new first page.
			if (currentpage == 1)
				noticeList.clear();
			JSONObject obj = new JSONObject(json);
			String restcode = obj.getString("result");
			// A "0000" result code asks LocationService to log in again; its "loginsuccess"
			// broadcast reaches LoginReceiver, which requests the page again.
			if(restcode.equals("0000")){
				Intent intent = new Intent();
				intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
				intent.putExtra("login", "login");
				sendBroadcast(intent);
			}
			
			// Parsing continues after the login broadcast, so any "data" that came back is still
			// shown.
			JSONArray arry = obj.getJSONArray("data");
			int len = arry.length();
			// For example, if page 3 comes back empty, currentpage returns to 2, and the next
			// load-more asks for page 3 again.
			if (len == 0 && currentpage > 1) {
				// 没有更多内容了。
				currentpage--;
			}
			for (int i = 0; i < len; i++) {
				SystemNotice notice = new SystemNotice();
				JSONObject noticeObj = arry.getJSONObject(i);
				notice.id = noticeObj.getInt("id");
				notice.title = noticeObj.getString("title");
				notice.createTime = noticeObj.getString("createTime");
				// "image" is optional; when it is absent, notice.image keeps whatever value
				// SystemNotice starts with.
				try {
					notice.image=noticeObj.getString("image");
				} catch (JSONException e) {
				}
				// A bad item throws out of the loop, and items added before it stay in the list.
				noticeList.add(notice);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.others_return_btn:
			goBack();
			break;

		default:
			break;
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes getData clear the list when the reply arrives.
		currentpage = 1;
		postGetNoticeList();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, and the error and empty-page paths lower it
		// again.
		currentpage++;
		postGetNoticeList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// NoticeDetailActivity loads its own content using only "id", and uses "type" to choose
		// its header.
		Intent intent = new Intent(this, NoticeDetailActivity.class);
		// Positions here run one ahead of noticeList, so list position 1 is noticeList index 0.
		SystemNotice notice = noticeList.get(position - 1);
		intent.putExtra("title", notice.title);
		intent.putExtra("time", notice.createTime);
		intent.putExtra("type", noticetype);
		intent.putExtra("img", notice.image);
		intent.putExtra("id", notice.id);
		startActivity(intent);
	}

	/**
	 * Reads noticeList directly; getItem returns null and getItemId returns 0, so onItemClick
	 * indexes noticeList itself.
	 */
	class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SystemNotice notice = noticeList.get(position);
			ViewHolder holder;
			// Row views are inflated once, and their TextViews are kept in a ViewHolder tag for
			// reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NoticeListActivity.this).inflate(R.layout.adapter_notice, null);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_content.setText(notice.content);
			// The content line is always hidden in the list, so each row shows only title and
			// time.
			holder.tv_content.setVisibility(View.GONE);
			holder.tv_time.setText("发布时间:" + notice.createTime);
			holder.tv_title.setText(notice.title);
			return convertView;

		}
	}

	/**
	 * Reloads the list when a login success broadcast arrives.
	 */
	private class LoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = null;
			String action = intent.getAction();
			Log.d(TAG, "268 action: "+action);
			if ("com.talvitec.system.LocationService.LoginReceiver".equals(action)) {
				bundle = intent.getExtras();
				if (bundle != null) {
					if (bundle.containsKey("loginsuccess")){
						// The reload goes through mHandler; currentpage is left unchanged, so the
						// same page is requested again.
						Message msg = mHandler.obtainMessage(msg_loaddata);
						mHandler.sendMessage(msg);
					}
				}
			}
		}

	}
	private final int TYPE_SYSTEM = 1;
	private final int TYPE_COMPANY = 2;
	/**
	 * The only message code mHandler handles.
	 */
	private final int msg_loaddata = 0;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case msg_loaddata:
				postGetNoticeList();
				break;
				
			default:
				break;
			}
		}
	};

	class ViewHolder {
		TextView tv_title, tv_time, tv_content;
	}
}
