/*
 * Binds ReportInfo rows to the my_report_list_item layout, reusing recycled rows through a
 * ViewHolder kept in the view tag. Each row's image icon is tagged with its position. A click on
 * that icon is passed on as the position to the ReportIconListener given to setListener.
 * setListItem only replaces the list reference and calls no change notification. selectItem is
 * only stored and returned.
 */
package com.talvitec.system.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitec.system.json.ReportInfo;
import com.elrotia.system.R;

import java.util.List;

public class ReportInfoAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<ReportInfo> reportList;

	public void setListener(ReportIconListener listener) {
		this.listener = listener;
	}

	private ReportIconListener listener;

	public ReportInfoAdapter(Context context, List<ReportInfo> reportList) {
		this.context = context;
		this.reportList = reportList;
	}

	public void setListItem(List<ReportInfo> list) {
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
		// The position doubles as the id, so an id names a slot rather than a particular report.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// The holder was stored on first inflation, so a recycled row finds its views without
			// searching the layout again.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_report_list_item, null);
			holder = new ViewHolder();
			holder.employeeName = (TextView) convertView
					.findViewById(R.id.employeeName);
			holder.formatTime = (TextView) convertView
					.findViewById(R.id.formatTime);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.reportContent = (TextView) convertView
					.findViewById(R.id.report_content);
			convertView.setTag(holder);
			holder.reportImg = (ImageView) convertView
					.findViewById(R.id.workreport_phone);

		}

		// The tag is refreshed on every bind, recycled rows included, so a click reports the row
		// now shown rather than the one first inflated.
		holder.reportImg.setTag(position);
		ReportInfo reportInfo = reportList.get(position);

		// A null entry skips all binding, so a recycled row keeps whatever text and icon it last
		// showed.
		if (reportInfo != null) {
			holder.employeeName.setText(reportInfo.employeeName);
			holder.formatTime.setText(reportInfo.formatTime);
			holder.address.setText(reportInfo.address);
			holder.reportContent.setText(reportInfo.report);
			if (reportInfo.image != null) {
				holder.reportImg.setVisibility(View.VISIBLE);
				// One adapter instance listens to every icon and tells rows apart only by the
				// position tag.
				holder.reportImg.setOnClickListener(this);
			} else {
				// A recycled row of a report with an image hides its icon again.
				holder.reportImg.setVisibility(View.GONE);
			}
		}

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
		TextView formatTime;
		TextView address;
		TextView reportContent;
		ImageView reportImg;
	}

	public interface ReportIconListener {
		void onIconClick(int position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.workreport_phone:
			// The tag is the boxed Integer position set in getView.
			listener.onIconClick((Integer) v.getTag());
			break;
		}

	}
}
