/*
 * Shows an address book of departments and their employees in an expandable list, filled from a
 * server response. onCreate wires up the search box and the list, registers a receiver, requests
 * the full book and shows a loading dialog. onRequestOk passes the JSON to getData, which rebuilds
 * contactList, and ContactAdapter reads that list directly. A response received while no search is
 * set is kept in resultjson, so emptying the search box rebuilds the full list without a new
 * request. A result of "0000" sends a broadcast asking for a new login, and a later login-success
 * broadcast makes mHandler request the data again.
 */
package com.talvitec.system;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人通讯簿
 * 
 * @Description: 个人通讯簿页面管理
 * 
 */
public class AddressBookActivity extends TopActivity implements
		ConnectionHelper.RequestStateReceiver, View.OnClickListener, TextView.OnEditorActionListener {
	private String TAG = getClass().getName();
	private EditText edt_search;

	private ProgressDialog mDialog;

	private LoginReceiver receiver;

	private ExpandableListView mExpandableListView;

	/**
	 * Holds no data of its own; every call reads contactList, so changes appear only after the
	 * list is notified.
	 */
	private ContactAdapter mContactAdapter;

	// 存储部门对象集合
	private List<ContactDepartment> contactList = new ArrayList<ContactDepartment>();

	/** 数据初始化 */
	private final int msg_loaddata = 0;

	/**
	 * Current search text, or null while the full list is shown; it is sent with each request and
	 * decides whether onRequestOk saves the response and whether getData opens or closes the
	 * groups.
	 */
	private String searchcontent;
	/**
	 * The last response that arrived with no search set, replayed by the text watcher when the box
	 * is cleared.
	 */
	private String resultjson = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		// 初始化界面控件
		edt_search = (EditText) findViewById(R.id.edt_search);
		edt_search.setOnEditorActionListener(this);
		// The watcher restores the unfiltered list when the box becomes empty.
		edt_search.addTextChangedListener(mTextWatcher);
		mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		// 去掉向右的箭头
		mExpandableListView.setGroupIndicator(null);
		mContactAdapter = new ContactAdapter();
		mExpandableListView.setAdapter(mContactAdapter);
		mExpandableListView.setDivider(new ColorDrawable(getResources().getColor(R.color.bggrey)));
		mExpandableListView.setDividerHeight(1);
		//注册广播监听器
		receiver = new LoginReceiver();
		// LocationService sends it after getData asked it to log in again; it is unregistered in
		// onDestroy.
		IntentFilter filter=new IntentFilter("com.talvitec.system.LocationService.LoginReceiver");
		registerReceiver(receiver,filter ); 
		/** 请求通讯录数据 */
		postGetContentData();
		// searchcontent is still null here, so the first request asks for the whole book;
		// onRequestOk or onRequestError closes this dialog.
		showDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	/**
	 * Sends searchcontent with the request, so the same call serves both the full list and a
	 * search; the answer comes back through onRequestOk or onRequestError on this activity.
	 */
	private void postGetContentData(){
		URLConnectionwrapper.postGetAddressBook(this, this, searchcontent);
	}
	@Override
	public void onRequestOk(String result) {
		// Only unfiltered responses are saved, so a search result never replaces the full list
		// that clearing the box brings back.
		if(searchcontent == null){
			resultjson=result;
		}
		Log.d(TAG, result);
		// The cast relies on the list's getAdapter returning a BaseAdapter; ContactAdapter keeps
		// no observers, so notifying that adapter is what redraws the rows.
		getData(result);
		 ((BaseAdapter) mExpandableListView.getAdapter()).notifyDataSetChanged();
		dissmiss();
	}

	@Override
	public void onRequestError(String result) {
		// On failure only the loading dialog closes; contactList keeps whatever it held before.
		dissmiss();
	}

	/**
	 * Rebuilds contactList from a response, the full list as well as a search's.
	 */
	private void getData(String json) {
		// 重新构建list
		contactList.clear();
		try {
			JSONObject obj = new JSONObject(json);
			//获取失败，session时间到，强行重新登录
			if(obj.getString("result").equals("0000")){
				Log.d(TAG,"session out of time relogin");
				Intent intent = new Intent();
				intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
				intent.putExtra("login", "login");
				sendBroadcast(intent);
				// Returning here leaves contactList empty and skips the expand or collapse pass;
				// the list fills again once LoginReceiver gets a broadcast carrying loginsuccess.
				return;
			}
			// 将json数据转变成jsonArray
			JSONArray arry = obj.getJSONArray("data");
			int len = arry.length();
			for (int i = 0; i < len; i++) {
				ContactDepartment department = new ContactDepartment();
				JSONObject departObj = arry.getJSONObject(i);
				// 获取部门字段信息
				department.departmentId = departObj.getInt("departmentId");
				department.departmentName = departObj
						.getString("departmentName");
				department.employeeCounts = departObj.getInt("employeeCounts");
				JSONArray emarry = departObj.getJSONArray("employeeList");
				// The array is sized by employeeCounts, not by the length of employeeList. With a
				// count of 3 but 2 listed entries, getJSONObject(2) throws, so this department and
				// every later one are dropped. With fewer counted than listed, the extra entries
				// are ignored.
				department.employees = new EmployeeAddress[department.employeeCounts];
				for (int j = 0; j < department.employeeCounts; j++) {
					JSONObject empobj = emarry.getJSONObject(j);
					department.employees[j] = new EmployeeAddress();
					department.employees[j].employeeId = empobj
							.getInt("employeeId");
					department.employees[j].employeePhone = empobj
							.getString("employeePhone");
					department.employees[j].employeeName = empobj
							.getString("employeeName");
				}
				// 将部门对象添加到集合中
				contactList.add(department);
			}

		} catch (JSONException e) {
			// After a parse error the departments added before it remain, and the expand or
			// collapse step below still runs.
			e.printStackTrace();
		}
		// Search results open every group so the matches are visible; the full list starts with
		// every group closed.
		if(searchcontent!=null){
			for (int i = 0; i < contactList.size(); i++) {
				mExpandableListView.expandGroup(i);
			}
		} else {
			for (int i = 0; i < contactList.size(); i++) {
				mExpandableListView.collapseGroup(i);
			}
		}
	}

	/**
	 * One group row. open mirrors whether its group is expanded and is set only by the adapter's
	 * expand and collapse callbacks; employees is filled by getData.
	 */
	class ContactDepartment {
		public boolean open = false;
		public int departmentId;
		public String departmentName;
		/**
		 * The count as sent by the server; it is shown in the header and sizes the employees
		 * array.
		 */
		public int employeeCounts;
		public EmployeeAddress employees[];
	}

	/**
	 * One child row: a contact's id, name and phone number.
	 */
	class EmployeeAddress {
		public int employeeId;
		public String employeePhone;
		public String employeeName;
	}

	/**
	 * Departments are the groups and each department's employees array holds the children, both
	 * read straight from contactList.
	 */
	class ContactAdapter implements ExpandableListAdapter {

		/**
		 * No observers are stored, so the adapter itself never reports a change; the activity
		 * notifies the list after every rebuild.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public int getGroupCount() {
			return contactList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// This is the array length, which getData set from employeeCounts.
			return contactList.get(groupPosition).employees.length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return contactList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return contactList.get(groupPosition).employees[childPosition];
		}

		/**
		 * Every group id and child id is 0, and hasStableIds returns false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ContactDepartment department = contactList.get(groupPosition);
			DepartmentViewHolder holder;
			// A recycled row carries its holder in its tag, so the findViewById lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddressBookActivity.this)
						.inflate(R.layout.adapter_contact_department, null);
				holder = new DepartmentViewHolder();
				holder.tv_department = (TextView) convertView
						.findViewById(R.id.tv_contact_department);
				holder.imv_status = (ImageView) convertView
						.findViewById(R.id.imv_arry);
				holder.imv_uparry = (ImageView) convertView
						.findViewById(R.id.imv_uparry);
				convertView.setTag(holder);
			} else {
				holder = (DepartmentViewHolder) convertView.getTag();
			}
			// A department named Sales with 5 employees shows as Sales(5人).
			holder.tv_department.setText(department.departmentName + "("
					+ department.employeeCounts + "人)");
			// An open group shows imv_uparry and the up-arrow image on imv_status; the check below
			// then hides imv_uparry again when the open department has employeeCounts 0.
			holder.imv_uparry.setVisibility(department.open? View.VISIBLE:View.GONE);
			holder.imv_status
					.setImageResource(department.open ? R.drawable.expandable_uparr
							: R.drawable.expandable_arr);
			if (department.open) {
				holder.imv_uparry
						.setVisibility(department.employeeCounts != 0 ? View.VISIBLE
								: View.GONE);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			EmployeeAddress department = contactList.get(groupPosition).employees[childPosition];
			DepartEmployeeViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AddressBookActivity.this).inflate(
						R.layout.adapter_contact_employee, null);
				holder = new DepartEmployeeViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_contact_employeename);
				holder.tv_phone = (TextView) convertView
						.findViewById(R.id.tv_contact_employeephone);
				holder.imv_call = (ImageView)convertView.findViewById(R.id.imv_call);
				convertView.setTag(holder);
			} else {
				holder = (DepartEmployeeViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(department.employeeName);
			holder.tv_phone.setText(department.employeePhone);
			// The plain tag holds the number and the tag keyed by R.id.imv_call holds the name;
			// onClick reads them back in the same way, so both places must change together.
			holder.imv_call.setTag(department.employeePhone);
			holder.imv_call.setTag(R.id.imv_call, department.employeeName);
			// The listener is set on every bind, so a recycled row keeps it.
			holder.imv_call.setOnClickListener(AddressBookActivity.this);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition,
				int childPosition) {
			//设置能点击
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			// Reports false even when contactList is empty.
			return false;
		}

		/**
		 * Called when a group opens; the open flag it sets drives the arrow images in
		 * getGroupView.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
			Log.d(TAG, "onGroupExpanded:" + groupPosition);
			contactList.get(groupPosition).open = true;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			Log.d(TAG, "onGroupCollapsed:" + groupPosition);
			contactList.get(groupPosition).open = false;
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

	}

	class DepartmentViewHolder {
		TextView tv_department;
		ImageView imv_status;
		ImageView imv_uparry;
	}

	class DepartEmployeeViewHolder {
		TextView tv_name;
		TextView tv_phone;
		ImageView imv_call;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.others_return_btn){
			goBack();
		} else if(v.getId()==R.id.imv_call){
			String name = (String)v.getTag(R.id.imv_call);
			String tel = (String)v.getTag();
			showCallNotice(tel,name);
		} else if(v.getId()==R.id.search_btn){
			searchAddress();
		}
	}
	
	/**
	 * Both buttons share one listener, which starts a call only for the positive button; the
	 * negative one just closes the dialog. ACTION_CALL dials at once, so the app needs the
	 * CALL_PHONE permission.
	 */
	private void showCallNotice(final String tel,String name){
		AlertDialog dia = new AlertDialog.Builder(this).create();
		dia.setTitle("确定拨打电话："+name);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
					startActivity(intent);
				}
			}
		};
		dia.setButton(DialogInterface.BUTTON_POSITIVE, "拨打", clickListener);
		dia.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",clickListener);
		dia.show();
	}
	
	private void goBack(){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}
	
	/**
	 * Each call creates a new dialog and keeps only the latest in mDialog, which is the one
	 * dissmiss closes.
	 */
	private void showDialog(Context context){
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.show();
	}
	
	/**
	 * Does nothing if no dialog was created or it is already closed.
	 */
	private void dissmiss(){
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	/**
	 * Created while the activity is being built on the main thread, so the reload runs there;
	 * LoginReceiver posts msg_loaddata to it.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_loaddata:
				// Uses the current searchcontent, so a search in progress is repeated rather than
				// the full list.
				postGetContentData();
				break;
			}
		}
	};
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled=false;
		//当actionId == IME_ACTION_SEND时触发
		//或者event.getKeyCode == ENTER时也触发
		//注意，这是一定要判断event != null。因为在某些输入法上会返回null。
		if( actionId == EditorInfo.IME_ACTION_SEND 
				|| ( event != null 
				&& KeyEvent.KEYCODE_ENTER == event.getKeyCode()) 
				) {
			//处理事件
			searchAddress();
			// Returning true consumes the action, so the editor does nothing more with it.
			handled=true;
		}
		return handled;
	}
	
	private void searchAddress(){
		String search=edt_search.getText().toString();
		// An empty box only shows a toast and leaves searchcontent as it was.
		if(search.equals("")){
			Toast.makeText(this,"输入不能为空",Toast.LENGTH_SHORT).show();
			return;
		}
		// searchcontent is set before the request, so onRequestOk does not save the result and
		// getData opens every group.
		searchcontent=search;
		postGetContentData();
	}
    TextWatcher mTextWatcher = new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (edt_search.getText().equals("")) {
            	searchcontent=null;
            	getData(resultjson);
            	 ((BaseAdapter) mExpandableListView.getAdapter()).notifyDataSetChanged();
    		}
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        	// Clearing the box drops the search and rebuilds the full list from resultjson.
        	if(s.toString().equals("")){
        		searchcontent = null;
        		contactList.clear();
        		// No request is made here. If no unfiltered response has arrived yet, resultjson
        		// is still empty, the JSON parse fails, and the list stays empty.
        		getData(resultjson);
        		((BaseAdapter) mExpandableListView.getAdapter()).notifyDataSetChanged();
        	}
        }
    };
    /**
     * Reloads the address book only when the intent has the expected action and its extras carry a
     * loginsuccess key.
     */
    private class LoginReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "268 action: "+action);
			// 重新登录成功后重新加载通讯录
			if("com.talvitec.system.LocationService.LoginReceiver".equals(action)){
				Bundle bundle = intent.getExtras();
				if(bundle!=null&&bundle.containsKey("loginsuccess")){
					// The reload is queued on mHandler as a message, not run inside onReceive.
					Message msg = mHandler.obtainMessage(msg_loaddata);
					mHandler.sendMessage(msg);
				}
			}
		}
    	
    }

}
