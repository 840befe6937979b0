/*
 * Lets the user pick a start date and an optional end date, then returns them to the caller as
 * year-month-day strings. Tapping either label opens a DatePickerDialog on today's date, and
 * setstart records which label onDateSet fills. Confirming requires a start date. If an end date
 * is given, it must not come before the start and must be no more than 31 days after it. The
 * strings go back in the starttime and endtime extras with RESULT_OK; endtime is empty when no end
 * date was chosen.
 */
package com.talvitec.system;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitec.system.common.Utils;
import com.elrotia.system.R;

public class DateSelectActivity extends TopActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	TextView tv_start;
	TextView tv_end;
	int starty;
	int startmon;
	int startday;
	int endy;
	int endmon;
	int endday;
	/**
	 * True while the start date is being picked. It is set after show returns but before the user
	 * can choose, so onDateSet sees the right value.
	 */
	private boolean setstart=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dateselect);
		tv_start = (TextView)findViewById(R.id.tv_startdate);
		tv_end = (TextView)findViewById(R.id.tv_enddate);
		tv_end.setOnClickListener(this);
		tv_start.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.others_return_btn:
			goBack();
			break;
		case R.id.tv_startdate:
			showDateSelectDialog();
			setstart=true;
			break;
		case R.id.tv_enddate:
			showDateSelectDialog();
			setstart=false;
			break;
		case R.id.btn_selectdate:
			String startday = tv_start.getText().toString();
			String endday = tv_end.getText().toString();
			if(startday.equals(getString(R.string.press_selectstart_date))){
				Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
				return;
			}
			if(endday.equals(getString(R.string.press_selectend_date))){
				// The placeholder text means no end date, which is sent as an empty string.
				endday="";
			}
			if(!endday.equals("")){
				// Both values are divided by 1000 and checked against seconds. An end 31 days
				// after the start gives 31*86400 = 2678400, equal to maxtime and accepted; 32 days
				// gives 2764800 and is rejected.
				long endtime = Utils.String2Utc(endday)/1000;
				long starttime = Utils.String2Utc(startday)/1000;
				long space = endtime - starttime;
				if(space<0){
					Toast.makeText(this, "开始时间必须小于结束时间", Toast.LENGTH_SHORT).show();
					return;
				}
				// 1天时间=86400秒
				long maxtime = 86400*31;
				if(space>maxtime){
					Toast.makeText(this, "时间不能超过31天", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("starttime",startday);
			intent.putExtra("endtime",endday);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}
	
	private void goBack() {
		// Marks the result as cancelled, so the caller gets no dates.
		setResult(RESULT_CANCELED);
		finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}
	
	private void showDateSelectDialog(){
		String year = Utils.getCurrentYear();
		String month = Utils.getCurrentMonth();
		String day = Utils.getCurrentDay();
		// DatePickerDialog counts months from zero, hence the minus one; onDateSet adds it back.
		DatePickerDialog dialog = 
				new DatePickerDialog(this, this, Integer.parseInt(year), Integer.parseInt(month)-1,Integer.parseInt(day));
		dialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		if(setstart){
			starty = year;
	        startmon=monthOfYear+1;
	        startday=dayOfMonth;
			// %02d pads to two digits, so month index 2 and day 5 show as 03 and 05.
			tv_start.setText(starty+"-"+String.format("%02d",startmon)
					+"-"+String.format("%02d", startday));
		} else {
			endy = year;
	        endmon=monthOfYear+1;
	        endday=dayOfMonth;
			tv_end.setText(endy+"-"+String.format("%02d",endmon)
					+"-"+String.format("%02d", endday));
		}
        
	}

}
