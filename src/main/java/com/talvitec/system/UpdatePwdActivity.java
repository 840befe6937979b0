/*
 * Screen for changing the logged-in user's password. A tap on the update button runs
 * updatePwdRequst, which checks the three fields and looks up the current username, then shows a
 * progress dialog and posts the request; connReceiver closes the dialog and hands the reply to
 * parseJsonData, which maps the server's result code to a toast and closes the screen on success.
 * LoginReceiver is registered in initView and unregistered in onDestroy. A login-success broadcast
 * reaches it, and it posts a message through mHandler that reruns updatePwdRequst.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.talvitec.system.common.Utils;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.Result;
import com.talvitec.system.json.ResultInfo;
import com.talvitec.system.json.UserInfo;
import com.talvitec.system.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.elrotia.system.R;

public class UpdatePwdActivity extends TopActivity implements View.OnClickListener {
	
	private static final String TAG = "LoginActivity";
    
    private ProgressDialog mDialog;
    
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText enterPwdEdit;

    private Button enterUpdateBtn;
    private ImageView returnImg;
    
    private String oldPwd;
    private String newPwd;
    private String enterPwd;
    private String userName;
    
    private ResultInfo result;
    
    /**
     * Created and registered once in initView and unregistered in onDestroy, so both calls must
     * stay paired.
     */
    private LoginReceiver receiver;
    private static final int LOGIN = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pwd);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**初始化组件*/
    private void initView() {
    	oldPwdEdit = (EditText) findViewById(R.id.old_pwd);
    	newPwdEdit = (EditText) findViewById(R.id.new_pwd);
    	enterPwdEdit = (EditText) findViewById(R.id.enter_pwd);
    	
    	returnImg = (ImageView) findViewById(R.id.return_btn);
    	enterUpdateBtn = (Button) findViewById(R.id.update_pwd_view);
    	
    	returnImg.setOnClickListener(this);
    	enterUpdateBtn.setOnClickListener(this);
    	
    	if (receiver == null) {
			receiver = new LoginReceiver();
			IntentFilter filter = new IntentFilter("com.talvitec.system.LocationService.LoginReceiver");
			registerReceiver(receiver, filter);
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
    
    /**
     * A new dialog is built on each call and mDialog keeps only the latest one, which is the only
     * one dissmiss can close.
     */
    private void showDialog(final Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.login_loading));
        mDialog.show();
    }
    
    /**
     * The guard makes this a no-op when the dialog was never shown or is already closed.
     */
    private void dissmiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    private void postUpdatePwdData() {
        // Sends the values captured by updatePwdRequst, so userName must be set first; both
        // outcomes come back through connReceiver.
        URLConnectionwrapper.postUpdatePwdData(this, connReceiver, oldPwd, newPwd, userName);
    }
    
    /**点击输入法回收*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Any touch hides the soft keyboard before the event is dispatched normally.
    	InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 输入法管理对象
        if (m.isActive()) {
            m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver() {

        @Override
        public void onRequestOk(String result) {
        	// The dialog is closed before parsing whatever the outcome; a null or empty body then
        	// leaves the screen as is, with no toast.
        	dissmiss();
            // 解析result
            if (result != null && result.length() > 0) {
            	parseJsonData(result);
            }
        }

        @Override
        public void onRequestError(String result) {
        	dissmiss();
            Utils.showLongToast(UpdatePwdActivity.this, "修改密码失败！");
        }
    };
    
    private void parseJsonData(String jsonData) {
        Gson gson = new Gson();
        try {
            result = gson.fromJson(jsonData, ResultInfo.class);
            Log.d(TAG, "reulst: " + result.result);
            if (result == null) {
                Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
                return;
            } else {
                // -3 means the old password was wrong, -2 and -1 give the generic failure toast,
                // and 1 reports success and closes the screen. Any other code, such as 0, shows
                // nothing.
                switch (result.result) {
                case -3:
                	Utils.showLongToast(UpdatePwdActivity.this, "旧密码不正确！");
                	break;
                case -2:
                	Utils.showLongToast(UpdatePwdActivity.this, "修改密码失败！");
                	break;
                case -1:
                	Utils.showLongToast(UpdatePwdActivity.this, "修改密码失败！");
                	break;
                case 1:
                	Utils.showLongToast(UpdatePwdActivity.this, "修改密码成功！");
                	goBack();
                	break;
                }
            }
        } catch(Exception e) {
        	// Reached when Gson can't read the body as ResultInfo. The body is then read as
        	// Result, and a string code of "0000" sends a broadcast with extra login=login to the
        	// LocationReceiver action; a later login-success broadcast lets LoginReceiver retry
        	// the request.
        	Result result = Result.parse(jsonData);
        	if (result == null) {
        		Log.e(TAG, "onRequestOk(), but reportObjInfos result from JSON is null");
                return;
        	} else {
        		if ("0000".equals(result.result)) {
        			Log.e(TAG, "result from JSON is " + result.result);
        			Intent intent = new Intent();
        			intent.setAction("com.talvitec.system.LocationService.LocationReceiver");
        			intent.putExtra("login", "login");
        			sendBroadcast(intent);
        		}
        	}
        }
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.return_btn:
    		goBack();
    		break;
    	case R.id.update_pwd_view:
    		updatePwdRequst();
    		break;
    	}
    }
    
    private void updatePwdRequst() {
    	oldPwd = oldPwdEdit.getText().toString();
    	newPwd = newPwdEdit.getText().toString();
    	enterPwd = enterPwdEdit.getText().toString();
    	
    	// Checks run in order and only the first failure is reported. For example, old "x", new
    	// "a", confirm "b" gives the mismatch toast. Only exactly empty strings are rejected, so
    	// whitespace-only input passes.
    	if ("".equals(oldPwd)) {
    		Utils.showLongToast(UpdatePwdActivity.this, "请输入旧密码！");
    	} else if ("".equals(newPwd)) {
    		Utils.showLongToast(UpdatePwdActivity.this, "请输入新密码！");
    	} else if ("".equals(enterPwd)) {
    		Utils.showLongToast(UpdatePwdActivity.this, "请输入确认密码！");
    	} else if (!newPwd.equals(enterPwd)) {
    		Utils.showLongToast(UpdatePwdActivity.this, "新密码和确认密码不相同，请重新输入！");
    	} else {
    		UserManager userManager = new UserManager();
        	UserInfo userInfo = userManager.getCurrentUserInfo();
        	// With no current user, the screen closes without sending anything.
        	if (userInfo == null) {
                finish();
            } else {
            	userName = userInfo.username;
            	showDialog(this);
        		postUpdatePwdData();
            }
    	}
    }
    
    private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "268 action: " + action);
			if ("com.talvitec.system.LocationService.LoginReceiver".equals(action)) {
				Bundle bundle = intent.getExtras();
				// Only a broadcast that carries the "loginsuccess" extra starts a retry; the retry
				// goes through mHandler as a LOGIN message.
				if (bundle != null && bundle.containsKey("loginsuccess")) {
					Message msg = mHandler.obtainMessage(LOGIN);
	        		mHandler.sendMessage(msg);
				}
			}
		}
    }
    
    @SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case LOGIN:
				// The fields are read and validated again, so the retry uses whatever they hold at
				// that moment.
				updatePwdRequst();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
