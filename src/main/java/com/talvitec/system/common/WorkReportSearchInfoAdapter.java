/*
 * Shows detailed report results: name with bracketed department, report text, time, address, and a
 * thumbnail. The thumbnail is loaded by Universal Image Loader when the entry has an image
 * address. Each thumbnail's tag holds that address, so a click opens a dialog that loads the same
 * address into a larger view. getImageLoaderInstance builds the display options for both views:
 * one placeholder for loading, an empty address and failure, with memory and disk caching.
 * setListItem only swaps the list reference.
 */
package com.talvitec.system.common;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvitec.system.json.ReportSearchDetailInfo;
import com.elrotia.system.R;

import java.util.List;

public class WorkReportSearchInfoAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private List<ReportSearchDetailInfo> reportList;

	public void setListener(WorkReportIconListener listener) {
		this.listener = listener;
	}

	private WorkReportIconListener listener;

	public WorkReportSearchInfoAdapter(Context context,
			List<ReportSearchDetailInfo> reportList) {
		this.context = context;
		this.reportList = reportList;
	}

	public void setListItem(List<ReportSearchDetailInfo> list) {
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
					R.layout.workreport_search_list_item, null);
			holder = new ViewHolder();
			holder.employeeName = (TextView) convertView
					.findViewById(R.id.employeeName);
			holder.formatTime = (TextView) convertView
					.findViewById(R.id.formatTime);
			holder.workreport = (TextView) convertView
					.findViewById(R.id.work_report);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.img = (ImageView) convertView
					.findViewById(R.id.workreport_phone);
			// The click listener is attached once at inflation; recycled rows keep it and tell
			// images apart by their tag.
			holder.img.setOnClickListener(this);

			convertView.setTag(holder);

		}
		ReportSearchDetailInfo reportSearchInfo = reportList.get(position);
		// The tag is reset on every bind, before the visibility choice, so a recycled view always
		// carries the current entry's address, null included.
		holder.img.setTag(reportSearchInfo.image);
		holder.employeeName.setText(reportSearchInfo.employeeName + "("
				+ reportSearchInfo.departmentName + ")");
		holder.workreport.setText(reportSearchInfo.report);
		holder.formatTime.setText(reportSearchInfo.formatTime);
		holder.address.setText(reportSearchInfo.address);
		if (reportSearchInfo.image != null) {

			ImageLoader.getInstance().displayImage(reportSearchInfo.image,
					holder.img, getImageLoaderInstance());
			holder.img.setVisibility(View.VISIBLE);
		} else {

			// A row without an image hides the view, so a recycled row does not show the previous
			// entry's thumbnail.
			holder.img.setVisibility(View.GONE);
		}

		return convertView;
	}

	private String selectItem;

	public void setSelectItem(String id) {
		selectItem = id;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.workreport_phone:
			String img = (String) v.getTag();
			if (img != null)
				Log.d("showimg", img);
			else
				Log.d("showimg", "img is null");
			// The address from the tag reaches the dialog unchanged; the log lines only record it.
			showDialog(img);
			break;
		}
	}
	
	private void showDialog(String img) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(context);
		  AlertDialog dialog=builder.create();
		  // Shown first because AlertDialog builds its own layout when first shown, which would
		  // replace content set earlier; the custom layout then fills the window with no title or
		  // buttons.
		  dialog.show();
		   
		  Window window = dialog.getWindow();
		  window.setContentView(R.layout.showimagedialog);
		  ImageView imv = (ImageView)window.findViewById(R.id.imv_showimage);
		  // Uses the same options as the thumbnail, so the cached copy can serve the larger view;
		  // a null address gets the empty-address placeholder.
		  ImageLoader.getInstance().displayImage(img, imv,getImageLoaderInstance());
		 
	}
	protected DisplayImageOptions getImageLoaderInstance() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.ic_pic_unload)
				.showImageForEmptyUri(R.drawable.ic_pic_unload)
				.showImageOnFail(R.drawable.ic_pic_unload);
		// Caching in memory and on disk lets repeated binds and the dialog reuse an image already
		// fetched.
		builder.cacheInMemory(true).cacheOnDisc(true);
		DisplayImageOptions imageOptions = builder.build();
		return imageOptions;
	}

	public String getSelectItem() {
		return selectItem;
	}

	class ViewHolder {
		TextView employeeName;

		TextView formatTime;
		TextView workreport;
		TextView address;
		ImageView img;

	}

	public interface WorkReportIconListener {
		void onIconClick(int position);
	}

}
