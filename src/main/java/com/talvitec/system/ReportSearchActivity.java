/*
 * Switches between a list of the user's uploaded reports and a list of received reports in
 * R.id.content. initView adds MyReportFragment first, and each radio button then swaps in a new
 * instance of its fragment. Every change is pushed on the back stack. change2ReportImgUi opens
 * ReportImgActivity for a chosen image and closes this screen.
 */
package com.talvitec.system;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.talvitec.system.fragment.MyReportFragment;
import com.talvitec.system.fragment.ReceivedReportFragment;
import com.umeng.analytics.MobclickAgent;
import com.elrotia.system.R;

public class ReportSearchActivity extends TopActivity implements
		View.OnClickListener {

	private ImageView backImg;
	private RadioButton uploadedReportBtn;
	private RadioButton receivedBtn;

	private MyReportFragment myReportFgt;
	private ReceivedReportFragment receivedReportFgt;
	/**
	 * A FragmentTransaction can be committed only once, so each switch begins a new one and stores
	 * it here.
	 */
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.report_search);

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	private void initView() {
		backImg = (ImageView) findViewById(R.id.return_btn);
		uploadedReportBtn = (RadioButton) findViewById(R.id.my_uploaded_report_btn);
		receivedBtn = (RadioButton) findViewById(R.id.my_received_report_btn);
		uploadedReportBtn.setOnClickListener(this);
		receivedBtn.setOnClickListener(this);
		backImg.setOnClickListener(this);

		myReportFgt = new MyReportFragment();
		fragmentManager = getFragmentManager();
		transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.content, myReportFgt);
		// The first fragment is put on the back stack as well.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_btn:
			goBack();
			break;
		case R.id.my_uploaded_report_btn:
			// Both buttons are checked or cleared here on every click.
			uploadedReportBtn.setChecked(true);
			receivedBtn.setChecked(false);

			if (fragmentManager != null) {
				transaction = fragmentManager.beginTransaction();
				// A new fragment is built on every click, so tapping the checked tab again still
				// replaces it with a fresh instance.
				myReportFgt = new MyReportFragment();
				transaction.replace(R.id.content, myReportFgt);
				transaction.addToBackStack(null);
				// commitAllowingStateLoss lets the switch go ahead even after the state has been
				// saved, but that change may not be restored.
				transaction.commitAllowingStateLoss();
			}
			break;
		case R.id.my_received_report_btn:
			receivedBtn.setChecked(true);
			uploadedReportBtn.setChecked(false);

			if (fragmentManager != null) {
				transaction = fragmentManager.beginTransaction();
				receivedReportFgt = new ReceivedReportFragment();
				transaction.replace(R.id.content, receivedReportFgt);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super pops a back-stack entry when there is one, and goBack then finishes anyway, so
		// back always leaves this screen.
		super.onBackPressed();
		goBack();
	}

	public void change2ReportImgUi(String imgUrl) {
		Intent intent = new Intent();
		// ReportImgActivity shows an image only when this "imgUrl" extra is present.
		intent.putExtra("imgUrl", imgUrl);
		intent.setClass(this, ReportImgActivity.class);
		startActivity(intent);
		finish();

		// The slide animation is set after finish so it applies to the change into
		// ReportImgActivity.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	private void goBack() {
		finish();
	}
}
