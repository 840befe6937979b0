/*
 * Shows a pull-to-refresh list of reports received by the user, fetched page by page through
 * postReceivedReportData. refresh, called on start and on pull-down, resets to page 1, and
 * loadMore, called at the list's end, advances the page; connReceiver takes each reply and uses
 * requestDataId to choose between replacing and appending rows. parseJsonData adds the parsed
 * entries to list, which the adapter displays directly. Tapping a row opens that report's image in
 * a full-width popup; tapping its icon hands the image URL to ReportSearchActivity instead.
 */
package com.talvitec.system.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvitec.system.ReportSearchActivity;
import com.talvitec.system.common.ReportInfoAdapter;
import com.talvitec.system.common.Utils;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;
import com.talvitec.system.json.ReportInfo;
import com.talvitec.system.pulltorefresh.library.PullToRefreshBase;
import com.talvitec.system.pulltorefresh.library.PullToRefreshListView;
import com.elrotia.system.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报列表fragment
 *
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class ReceivedReportFragment extends Fragment implements ReportInfoAdapter.ReportIconListener, AdapterView.OnItemClickListener{
	private static final String TAG = "MyReportFragment";

	private ProgressDialog mDialog ;
	private View view;
	// jsonList keeps just the latest parsed page, or null when parsing failed; list collects every
	// page since the last refresh and backs the adapter.
	private ArrayList<ReportInfo> jsonList = new ArrayList<ReportInfo>();
	private ArrayList<ReportInfo> list = new ArrayList<ReportInfo>();
	
	private PullToRefreshListView listView;
	private LinearLayout noSrcLayout;
	
	private ReportInfoAdapter adapter;
	
	//分页加载项
	private int pageSize = 5;
	// Starts at 1 and moves by one per load-more, always paired with pageSize 5 in the request.
	private int pageNo = 1;
	PopupWindow pw;
	
	private static final int REFRESH_DATA = 0;
	private static final int LOAD_MORE_DATA = 1;
	// Set immediately before each request so the reply handler knows whether to clear existing
	// rows.
	private int requestDataId = REFRESH_DATA;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept as a field so initPop has an anchor view for showAtLocation.
		view = inflater.inflate(R.layout.report_list, null);
		
		noSrcLayout = (LinearLayout) view.findViewById(R.id.no_resource_view1);
		listView = (PullToRefreshListView) view.findViewById(R.id.search_listview);
		// Shares list with the adapter, so rows only need a notifyDataSetChanged after list
		// changes.
		adapter = new ReportInfoAdapter(getActivity(), list);
		adapter.setListener(this);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(this);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refresh();
			}
		});
		
		listView.setOnLoadMoreListener(new PullToRefreshBase.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				loadMore();
			}
		});
		return view;
	}
	
	// Loads the first page again on every start, so the rows of pages loaded before are not
	// appended twice.
	@Override
	public void onStart()
	{
		super.onStart();
		// 请求加载数据
		refresh();
	}
	
	
	private void postReceivedReportData()
	{
		// Results come back through connReceiver, in the order onRequestOk or onRequestError.
		URLConnectionwrapper.postReceivedReportData(getActivity(), connReceiver, String.valueOf(pageNo), String.valueOf(pageSize));
	}
	
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver()
	{
		@Override
		public void onRequestOk(String result)
		{
			dissmiss();
			
			// Null or empty replies take the error path, which also undoes a load-more's page
			// step.
			if ((result != null) && (result.length() > 0))
			{
				// Clearing happens only for a refresh reply, so old rows survive a failed refresh
				// and load-more rows append to the end.
				switch (requestDataId)
				{
					case REFRESH_DATA:
						if (list.size() != 0)
						{
							list.clear();
						}
						break;
					case LOAD_MORE_DATA:
						break;
				}
				
				parseJsonData(result);
			}
			else
			{
				onRequestError(result);
			}
		}

		@Override
		public void onRequestError(String result)
		{
			dissmiss();
			// The failed page is asked for again by the next load-more.
			if (requestDataId == LOAD_MORE_DATA)
			{
				// Example: loadMore moves page 4 to 5; on failure it drops back to 4, and the next
				// loadMore retries 5.
				pageNo -= 1;
			}
			listView.onRefreshComplete();
			Utils.showLongToast(getActivity(), "加载失败！");
		}
	};
	
	private void dissmiss()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}
	
	/**
	 * 从JSON格式解析得到用户填写的举报信息实体列表，遍历后存储并展示
	 * @param jsonData
	 */
	private void parseJsonData(String jsonData)
	{
		Gson gson = new Gson();
		try
		{
			// A reply whose top-level JSON is an object rather than an array makes Gson throw, and
			// that is caught below.
			jsonList = gson.fromJson(jsonData, new TypeToken<List<ReportInfo>>(){}.getType());
		}
		catch (JsonParseException e)
		{
			// Not a list, such as {"result":"0000"}: nothing to show.
			jsonList = null;
		}
		if (jsonList != null)
		{
			for (ReportInfo single : jsonList)
			{
				list.add(single);
				Log.d(TAG, "imgURL: "+ single.image);
			}
			
			// Based on the whole accumulated list, so the empty view shows only when no rows exist
			// at all.
			if (list.size() == 0)
			{
				noSrcLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				noSrcLayout.setVisibility(View.GONE);
			}
			
			// The adapter wraps list, so the rows stay where the user scrolled them.
			adapter.notifyDataSetChanged();
		}
		else
		{
			// A refresh has cleared list already.
			adapter.notifyDataSetChanged();
			Log.e(TAG, "onRequestOk(), but mLocationInfo result from JSON is null");
		}
		
		// Runs whether or not parsing succeeded, ending the refresh or load indicator.
		listView.onRefreshComplete();
	}
	
	private void refresh()
	{
		// Resets paging without touching list; the clear waits for a successful reply.
		pageNo = 1;
		requestDataId = REFRESH_DATA;
		postReceivedReportData();
	}
	
	private void loadMore()
	{
		// The step is undone in onRequestError if this page fails.
		pageNo += 1;
		requestDataId = LOAD_MORE_DATA;
		postReceivedReportData();
	}
	
	// Creates a popup as wide as the display and 200 pixels high, shows it over the fragment view,
	// and loads the image at typeStr through the shared ImageLoader with Utils.optionAlbum;
	// tapping the image dismisses it and clears pw.
	public void initPop(String typeStr, Activity context)
	{
		View v = View.inflate(context, R.layout.report_pop, null);
		ImageView img = (ImageView) v.findViewById(R.id.report_pop);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		pw = new PopupWindow(context);
		// On older Android versions a background drawable is needed for outside touches to close
		// the popup.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setContentView(v);	
		
		int ww = context.getWindowManager().getDefaultDisplay().getWidth();
		pw.setWidth(ww);
		pw.setHeight(200);
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		
		int[] location = new int[2];
		img.getLocationOnScreen(location);
		pw.showAtLocation(view, Gravity.CENTER, ww,location[1]);
			
		img.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				pw.dismiss();
				pw = null;
			}
		});
		
		//加载网络图片
		ImageLoader.getInstance().displayImage(typeStr, img, Utils.optionAlbum);
		
	}

	@Override
	public void onIconClick(int position)
	{
		// The adapter's position indexes list; entries without an image URL are ignored.
		String imageurl = list.get(position).image;
		if(imageurl != null){
			((ReportSearchActivity)getActivity()).change2ReportImgUi(imageurl);
		}
	}
	@Override
	public void onDestroy()
	{
		// pw is nulled once the popup is tapped closed, so a non-null value means it is still
		// showing and must be dismissed with the fragment.
		if(pw != null){
			pw.dismiss();
			pw = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id)
	{
		// The clicked row's id, cast to int, picks the report, and a null URL opens no popup.
		String url = list.get((int)id).image;
		
		if(url != null){
			initPop(url, getActivity());
		}
	
		
	}
}
