/*
 * Shows the version-check screen by inflating the check_update layout in onCreate. No fields are
 * assigned and no listeners are attached here.
 */
package com.talvitec.system;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.talvitec.system.json.UserInfo;
import com.elrotia.system.R;

public class VersionUpdateActivity extends TopActivity {
	
	private static final String TAG = "LoginActivity";
    private ProgressDialog mDialog;
    private EditText userNameEdit;
    private EditText pwdEdit;
    private Button loginBtn;
    
    private String userName;
    private String pwd;
    
    private UserInfo userInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set, so anything the check_update layout defines stays without
        // behavior from this class.
        setContentView(R.layout.check_update);
    }
}
