/*
 * Binds ReportObjInfo recipients to rows with a name, a bracketed department and a check box, and
 * keeps its own list of ticked recipients. Ticking or unticking a row updates that list and then
 * passes the recipient and its new state to the optional CheckBoxOnCheckListener. The ticked list
 * works through contains and remove, so it relies on ReportObjInfo equality. Ticks also outlast
 * setListItem: a recipient in a new list that equals a ticked one is shown ticked.
 */
package com.talvitec.system.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talvitec.system.json.ReportObjInfo;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.List;

public class ReportObjAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	private Context context;
	private List<ReportObjInfo> reportObjInfos;

	public void setOnCheckListener(CheckBoxOnCheckListener onCheckListener) {
		this.mCheckBoxOnCheckListener = onCheckListener;
	}

	private CheckBoxOnCheckListener mCheckBoxOnCheckListener;
	// The rows ticked in this list, so that a recycled row shows its own recipient's tick.
	private List<ReportObjInfo> checkedInfos = new ArrayList<ReportObjInfo>();

	public ReportObjAdapter(Context context, List<ReportObjInfo> reportObjInfos) {
		this.context = context;
		this.reportObjInfos = reportObjInfos;
	}

	public void setListItem(List<ReportObjInfo> list) {
		// Only the reference changes; no change notification is sent and the ticked list is kept.
		reportObjInfos = list;
	}

	@Override
	public int getCount() {
		return reportObjInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return reportObjInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; the check box tag relies on the same position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.report_obj_search_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.employeeName);
			holder.departmentName = (TextView) convertView
					.findViewById(R.id.departmentName);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.report_obj_check);
			convertView.setTag(holder);
		}

		ReportObjInfo obj = reportObjInfos.get(position);

		holder.name.setText(obj.name);
		// Example: departmentName "Sales" shows as "(Sales)"; a null department shows as "(null)".
		holder.departmentName.setText("(" + obj.departmentName + ")");
		// The tick is set with no listener, so binding reports no change. The tag is set before the
		// listener so that any change maps to the current row. One listener instance serves every
		// row.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(checkedInfos.contains(obj));
		holder.checkBox.setTag(position);
		holder.checkBox.setOnCheckedChangeListener(this);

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
		TextView name;
		TextView departmentName;
		CheckBox checkBox;

	}

	public interface CheckBoxOnCheckListener {
		void onCheck(ReportObjInfo obj, boolean isChecked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.report_obj_check:
			// The tag holds the position from the row's last bind, so it indexes the list as it
			// stood then.
			ReportObjInfo obj = reportObjInfos.get((Integer) buttonView.getTag());
			if (isChecked) {
				checkedInfos.add(obj);
			} else {
				// remove drops the first entry equal to this recipient; nothing happens if none is
				// found.
				checkedInfos.remove(obj);
			}
			// The outer listener is optional; without one, only the internal ticked list changes.
			if (mCheckBoxOnCheckListener != null)
				mCheckBoxOnCheckListener.onCheck(obj, isChecked);
			break;
		}
	}
}
