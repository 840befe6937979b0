/*
 * Keeps a per-user count of notices in private SharedPreferences: addNoticeCount increments it,
 * readNoticeCount returns it and clear resets it to 0.
 */
package com.rallenor.system.notice;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvitec.system.TalvitecApplication;
import com.talvitec.system.json.UserInfo;
import com.talvitec.system.user.UserManager;

public class NoticeManager {

	private SharedPreferences mSharedPreferences;
	private String name = "notice info";
	private String number = "notice counts";
	
	/**
	 * Appends the current user's employeeId to the preferences file name so each user keeps a
	 * separate count; with no user, the base name is shared.
	 */
	public NoticeManager() {
		UserManager mUserManager = new UserManager();
		UserInfo userinfo = mUserManager.getCurrentUserInfo();
		if(userinfo != null){
			name += userinfo.employeeId;
		}
	}
	
	/**
	 * Reads, adds one and writes back with commit, which saves synchronously; a missing count
	 * starts from 0, so the first call stores 1.
	 */
	public void addNoticeCount(){
		mSharedPreferences = TalvitecApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
		int total = readNoticeCount();
		total ++;
		SharedPreferences.Editor edt = mSharedPreferences.edit();
		edt.putInt(number, total);
		edt.commit();
		mSharedPreferences = null;
	}
	
	public int readNoticeCount(){
		mSharedPreferences = TalvitecApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
		return mSharedPreferences.getInt(number, 0);
	}
	
	public void clear(){
		mSharedPreferences = TalvitecApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = mSharedPreferences.edit();
		edt.putInt(number, 0);
		edt.commit();
		mSharedPreferences = null;
	}
}
