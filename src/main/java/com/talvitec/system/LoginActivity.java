/*
 * Login screen that sends the typed account and password to the server and moves on to the main
 * screen once a user record comes back. Saved credentials from preferences pre-fill the fields. A
 * click on the login button runs loginRequst, which saves the input, shows a progress dialog and
 * posts the request. connReceiver closes the dialog and hands the reply to parseJsonData, which
 * either shows an error toast or stores the login JSON and starts MainActivity. The push alias and
 * tags are cleared at startup.
 */
package com.talvitec.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.talvitec.system.common.SPreferencesUtils;
import com.talvitec.system.common.Utils;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.ResultInfo;
import com.talvitec.system.json.UserInfo;
import com.talvitec.system.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.elrotia.system.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The fields are filled only inside the activity's own callbacks: userInfo by parseJsonData,
 * mDialog by showDialog, and userName and pwd by loginRequst.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private UserInfo userInfo;
	private ProgressDialog mDialog;
	private Button loginBtn;
	private EditText userNameEdit, pwdEdit;
	private String userName, pwd;
	private static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(this);
        setJPushTag();
	}
	
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() 
	{
	    super.onPause();
	       MobclickAgent.onPause(this);
	}
	
	/**
	 * Both callbacks close the progress dialog first, so a failed request never leaves it on
	 * screen. An empty or null reply leaves the screen as it is, with no toast.
	 */
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {
		
		@Override
		public void onRequestOk(String result) {
			dissmiss();
			if (result != null && result.length() > 0) {
				parseJsonData(result);
			}
		}
		
		@Override
		public void onRequestError(String result) {
			dissmiss();
			Utils.showLongToast(LoginActivity.this, "登录失败！");
		}
	};
	
	/**
	 * Registers an empty alias and an empty tag set with the push library. The callback toasts
	 * success only for response code 0 and failure for any other code.
	 */
	private void setJPushTag()
	{
		Set<String> set = new HashSet<String>();
		JPushInterface.setAliasAndTags(this, "", set , new TagAliasCallback(){
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				
				Log.d(TAG, "jpush:setAlias:" + responseCode + " "+  alias);
				if(responseCode == 0){
					Toast.makeText(getApplicationContext(), "JPUSH绑定成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "JPUSH绑定失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * The account field accepts digits only. Saved values are applied only when preferences return
	 * non-null, so a first launch shows empty fields.
	 */
	private void initView() {
		userNameEdit = (EditText) findViewById(R.id.account);
		userNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		loginBtn = (Button) findViewById(R.id.login_view);
		String userName = SPreferencesUtils.getName(this, "userName");
		String password = SPreferencesUtils.getName(this, "pwd");
		if (userName != null) {
			userNameEdit.setText(userName);
		}
		if (password != null) {
			pwdEdit.setText(password);
		}
		loginBtn.setOnClickListener(this);
	}

	/**
	 * A new dialog is created on every call and replaces the previous reference. dissmiss acts
	 * only on the latest one.
	 */
	private void showDialog(Context context) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(getResources().getString(R.string.login_loading));
		mDialog.show();
	}

	private void dissmiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void postLoginData(String userName, String pwd) {
		URLConnectionwrapper.postLoginData(this, connReceiver, userName, pwd);
	}

	/**
	 * The putExtra call compiles only because UserInfo is Serializable or Parcelable. finish()
	 * removes the login screen from the back stack, so Back from the main screen does not return
	 * here.
	 */
	private void doUserInfoData() {
		Intent intent = new Intent();
		intent.putExtra("userInfo", userInfo);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * result starts at 1, so a reply that parses to a named user goes straight to navigation. For
	 * a reply such as {"result":-3}, username is null, the JSON is parsed again as ResultInfo, and
	 * the -3 case shows the wrong-credentials toast; result is not 1, so the screen stays. A code
	 * outside -1 to -5, other than 1, shows nothing.
	 */
	private void parseJsonData(String jsonData) {
		Gson gson = new Gson();
		int result = 1;
		userInfo = gson.fromJson(jsonData, UserInfo.class);
		// A null result ends here without navigating, because the result check sits inside the
		// else branch.
		if (userInfo == null) {
			Utils.showLongToast(this, "登录失败！");
			Log.e(TAG, "onRequestOk(), but userInfo result from JSON is null");
		} else {
			Log.e(TAG, "jsonData "+jsonData);
			if(userInfo.username == null)
			{
				ResultInfo resultInfo = gson.fromJson(jsonData, ResultInfo.class);
				if (resultInfo == null) 
				{
					// -6 is a local marker that only keeps the code below from navigating. No
					// toast case matches it.
					result = -6;
					Utils.showLongToast(LoginActivity.this, "登录失败！");

				}
				else
				{
					 result = resultInfo.result;
					switch (result) 
					{
					case -1:
						Utils.showLongToast(LoginActivity.this, "用户名或密码为空！");
						break;
					case -2:
						Utils.showLongToast(LoginActivity.this, "数据库连接失败！");
						break;
					case -3:
						Utils.showLongToast(LoginActivity.this, "帐号或密码不正确！");
						break;
					case -4:
						Utils.showLongToast(LoginActivity.this, "该帐号不能用于APP上登录！");
						break;
					case -5:
						Utils.showLongToast(LoginActivity.this, "该帐号未激活，无法登录！");
						break;
						
					default:
						break;
					}
				}
			}
			else
			{
				// The raw JSON is handed to UserManager before navigation. Navigation then sends
				// the parsed object as an extra.
				UserManager uMgr = new UserManager();
				uMgr.setLoginJson(jsonData);
			}
			// A ResultInfo whose result is 1 also reaches this point, even though username was
			// null.
			if (result == 1) {
				doUserInfoData();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_view:
			loginRequst();
			break;
		}
	}

	/**
	 * On every touch, the soft keyboard is hidden whenever the input method is active. The event
	 * is then passed on unchanged, so taps still reach the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager.isActive()) {
			manager.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Both fields must be non-empty. The credentials are saved before the request is sent, so they
	 * pre-fill the next launch even if this login fails.
	 */
	private void loginRequst() {

		userName = userNameEdit.getText().toString();
		pwd = pwdEdit.getText().toString();
		if (!"".equals(userName) && !"".equals(pwd)) {
			SPreferencesUtils.saveName(this, "userName", userName);
			SPreferencesUtils.saveName(this, "pwd", pwd);
			showDialog(this);
			postLoginData(userName, pwd);
		} else {
			Utils.showLongToast(this, "请输入帐号密码！");
		}
	}
}
