/*
 * Hosts one of two fragments in R.id.content, a map view or a list view of report details, and the
 * map and list radio buttons switch between them. onCreate resets the application's startdate to
 * an empty string and shows the map fragment; goBack sets it to null. The calendar icon is visible
 * only while the list fragment is shown. A date range returned with RESULT_OK from
 * DateSelectActivity goes to the list fragment's setSearchDate. Fragments get their data lists
 * through onSectionAttached.
 */
package com.talvitec.system;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.talvitec.system.fragment.GetWorkReportDetailsInfosCallbacks;
import com.talvitec.system.fragment.WorkReportDetailListFragment;
import com.talvitec.system.fragment.WorkReportDetailMapFragment;
import com.talvitec.system.json.ReportSearchDetailInfo;
import com.umeng.analytics.MobclickAgent;
import com.elrotia.system.R;

import java.util.ArrayList;

public class WorkReportSearchDetailActivity extends TopActivity implements View.OnClickListener,
		GetWorkReportDetailsInfosCallbacks {
	private WorkReportDetailListFragment reportListFgt;
	private WorkReportDetailMapFragment mapFgt;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private ImageView backImg;
	private RadioButton mapBtn;
	private RadioButton listBtn;
	private ArrayList<ReportSearchDetailInfo> mapList = new ArrayList<ReportSearchDetailInfo>();
	private ArrayList<ReportSearchDetailInfo> detailList = new ArrayList<ReportSearchDetailInfo>();
	private ImageView imv_calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_location_search);
		// Cleared at the start of each visit; goBack later sets it to null.
		TalvitecApplication.getInstance().startdate = "";
		initView();
		// The map fragment is shown first, so the calendar icon starts hidden.
		findViewById(R.id.imv_calendar).setVisibility(View.GONE);			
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
	/**
	 * Opens ReportImgActivity with the image URL in the imgUrl extra, leaving this activity
	 * underneath.
	 */
	public void change2ReportImgUi(String imgUrl) {
		Intent intent=new Intent();
		intent.putExtra("imgUrl", imgUrl);
		intent.setClass(this, ReportImgActivity.class);
		startActivity(intent);
	}
	private void initView() {
		mapFgt = new WorkReportDetailMapFragment();
		fragmentManager = getFragmentManager();
		transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.content, mapFgt);
		// The first map fragment goes on the back stack, as every later tab switch does.
		transaction.addToBackStack(null);
		transaction.commit();
		backImg = (ImageView) findViewById(R.id.return_btn);
		mapBtn = (RadioButton) findViewById(R.id.map_btn);
		listBtn = (RadioButton) findViewById(R.id.list_btn);
		mapBtn.setOnClickListener(this);
		listBtn.setOnClickListener(this);
		backImg.setOnClickListener(this);
	}
	
	private void goBack() {
		((TalvitecApplication) this.getApplication()).startdate=null;
		finish();
	}

	@Override
	public void onBackPressed() {
		// The framework's back handling runs first, then goBack clears startdate and finishes.
		super.onBackPressed();
		goBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		case R.id.map_btn:
			findViewById(R.id.imv_calendar).setVisibility(View.GONE);
			if (fragmentManager != null) {
				transaction = fragmentManager.beginTransaction();
				// 以下是fragment处理
				if (mapFgt == null) {
					mapFgt = new WorkReportDetailMapFragment();
				}
				// replace removes whatever fragment is in R.id.content. mapFgt is reused, so
				// switching back shows the same instance.
				transaction.replace(R.id.content, mapFgt);
				transaction.addToBackStack(null);
				// commitAllowingStateLoss lets a tab switch go through even after the activity
				// state was saved, but that change may then not be restored.
				transaction.commitAllowingStateLoss();
			}
			break;
		case R.id.list_btn:
			findViewById(R.id.imv_calendar).setVisibility(View.VISIBLE);
			if (fragmentManager != null) {
				transaction = fragmentManager.beginTransaction();
				// 以下是fragment处理
				if (reportListFgt == null) {
					// Created on first use and reused afterwards, so a date range passed to
					// setSearchDate stays with the same fragment instance.
					reportListFgt = new WorkReportDetailListFragment();
				}
				transaction.replace(R.id.content, reportListFgt);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
			break;
		case R.id.imv_calendar:

			// 打开日历选择控件
			Intent intent = new Intent(this, DateSelectActivity.class);
			// onActivityResult does not check request code 100, so any RESULT_OK result is read as
			// a date range.
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Reads the starttime and endtime extras. If the list fragment has not been created
			// yet, the range is dropped.
			String startdate = data.getStringExtra("starttime");
			String enddate = data.getStringExtra("endtime");
			if (reportListFgt != null) {
				reportListFgt.setSearchDate(startdate, enddate);
			}
		}
	}

	@Override
	public ArrayList<ReportSearchDetailInfo> onSectionAttached(int number) {
		// Number 0 gets mapList and any other number gets detailList. Both are the same objects on
		// every call, so all callers share them.
		return number == 0 ? mapList : detailList;
	}

}
