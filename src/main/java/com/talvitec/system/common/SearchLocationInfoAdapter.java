/*
 * Shows LocationInfo search results in location_search_list_item rows: the employee name with the
 * department in brackets, a formatted time and an address. Rows are recycled through a ViewHolder
 * kept in the view tag. setListItem only swaps the list reference and sends no change
 * notification. selectItem is only stored and returned.
 */
package com.talvitec.system.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvitec.system.json.LocationInfo;
import com.elrotia.system.R;

import java.util.List;

public class SearchLocationInfoAdapter extends BaseAdapter {

	private Context context;
	private List<LocationInfo> locationList;

	public SearchLocationInfoAdapter(Context context,
			List<LocationInfo> locationList) {
		this.context = context;
		this.locationList = locationList;
	}

	public void setListItem(List<LocationInfo> list) {
		locationList = list;
	}

	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public Object getItem(int position) {
		return locationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an entry when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// The holder was stored on first inflation, so a recycled row skips the view lookups.
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.location_search_list_item, null);
			holder = new ViewHolder();
			holder.employeeName = (TextView) convertView
					.findViewById(R.id.employeeName);
			holder.formatTime = (TextView) convertView
					.findViewById(R.id.formatTime);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		}

		LocationInfo locationInfo = locationList.get(position);

		// Example: employeeName "A" and departmentName "B" give "A(B)"; a null part prints as
		// "null".
		holder.employeeName.setText(locationInfo.employeeName + "("
				+ locationInfo.departmentName + ")");
		holder.formatTime.setText(locationInfo.formatTime);
		holder.address.setText(locationInfo.address);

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

	}
}
