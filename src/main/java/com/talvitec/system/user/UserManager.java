/*
 * Stores the logged-in user's JSON in a private preferences file and parses it back into a
 * UserInfo with Gson, so setLoginJson must run before getCurrentUserInfo has data to return.
 */
package com.talvitec.system.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talvitec.system.TalvitecApplication;
import com.talvitec.system.json.UserInfo;

public class UserManager {
	
	private String pre_name = "userinfo";
	private String pre_key = "userinfo";
	
	public void setLoginJson(String json) {
		// 存储登录用户的基本信息
		SharedPreferences preferences = TalvitecApplication.getInstance().getSharedPreferences(pre_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString(pre_key, json);
		// commit writes synchronously, so a read right after this call sees the new JSON.
		edt.commit();
	}
	
	private String getLoginJson() {
		SharedPreferences preferences = TalvitecApplication.getInstance().getSharedPreferences(pre_name, Context.MODE_PRIVATE);
		// Returns the empty string when nothing has been stored yet.
		String json = preferences.getString(pre_key, "");
		return json;
	}
	
	public UserInfo getCurrentUserInfo() {
		Gson gson = new Gson();
		// A new Gson is built on each call; the empty default parses to null rather than to an
		// empty UserInfo.
		UserInfo userInfo = gson.fromJson(getLoginJson(), UserInfo.class);
		return userInfo;
	}
	
}
