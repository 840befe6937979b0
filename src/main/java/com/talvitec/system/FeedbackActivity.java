/*
 * An activity built on TopActivity whose onCreate only hands the saved state to the parent; it
 * sets no layout here, and none of the input, button, user-info or dialog fields it declares is
 * assigned in this class.
 */
package com.talvitec.system;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.talvitec.system.json.UserInfo;

public class FeedbackActivity extends TopActivity {
	/** 日志标记 */
	private static final String TAG = "LoginActivity";
	/** 用户名输入框 */
	private EditText userNameEdit;
	/** 密码输入框 */
	private EditText pwdEdit;

	/** 登陆按钮 */
	private Button loginBtn;

	/** 用户名 */
	private String userName;
	/** 密码 */
	private String pwd;

	/** 用户信息 */
	private UserInfo userInfo;

	/** 弹出提示框 */
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
