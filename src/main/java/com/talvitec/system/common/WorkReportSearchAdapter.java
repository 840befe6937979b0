/*
 * Lists per-employee report summaries from ReportSearchInfo entries: the name with the department
 * in brackets, a report count, and the latest upload time after the label text taken from the
 * layout. Rows are recycled through a ViewHolder in the view tag. setListItem only swaps the list
 * reference.
 */
package com.talvitec.system.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvitec.system.json.ReportSearchInfo;
import com.elrotia.system.R;

import java.util.List;

public class WorkReportSearchAdapter extends BaseAdapter {

	private Context context;
	private List<ReportSearchInfo> reportList;

	public WorkReportSearchAdapter(Context context,
			List<ReportSearchInfo> reportList) {
		this.context = context;
		this.reportList = reportList;
	}

	public void setListItem(List<ReportSearchInfo> list) {
		// No change notification is sent; the list view keeps its old rows until told otherwise.
		reportList = list;
	}

	@Override
	public int getCount() {
		return reportList.size();
	}

	@Override
	public Object getItem(int position) {
		return reportList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.report_search_list_item, null);
			holder = new ViewHolder();
			holder.employeeName = (TextView) convertView
					.findViewById(R.id.employeeName);
			holder.reportCount = (TextView) convertView
					.findViewById(R.id.report_count);
			holder.reportTimes = (TextView) convertView
					.findViewById(R.id.report_times);
			// keep the layout's label so recycled rows don't append twice
			holder.reportTimesLabel = holder.reportTimes.getText();
			convertView.setTag(holder);
		}

		ReportSearchInfo reportSearchInfo = reportList.get(position);

		holder.employeeName.setText(reportSearchInfo.name + "("
				+ reportSearchInfo.departmentName + ")");
		holder.reportCount.setText(reportSearchInfo.reportCount);
		// Example: a layout label "Latest: " and upload time "10:30" give "Latest: 10:30", and
		// binding the row again gives the same text, since the prefix comes from the holder and
		// not from the view's current text.
		holder.reportTimes.setText(holder.reportTimesLabel
				+ reportSearchInfo.latestUploadTime);

		return convertView;
	}

	private String selectItem;

	public void setSelectItem(String id) {
		selectItem = id;
	}

	public String getSelectItem() {
		return selectItem;
	}

	class ViewHolder {
		TextView employeeName;
		TextView reportCount;
		TextView reportTimes;
		CharSequence reportTimesLabel;

	}
}
