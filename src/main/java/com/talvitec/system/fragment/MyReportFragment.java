/*
 * Shows a pull-to-refresh list of the user's own reports, fetched from the server one page at a
 * time. onStart and a pull-down call refresh, which goes back to page 1, and reaching the end
 * calls loadMore, which moves to the next page; both post a request whose answer arrives at
 * connReceiver. connReceiver reads requestDataId, set just before the request, to decide whether
 * list is cleared before parseJsonData appends the new rows. list is the instance the adapter
 * shows, so notifying the adapter redraws it. Tapping a row or its icon passes the row's image URL
 * to the hosting ReportSearchActivity.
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
public class MyReportFragment extends Fragment implements ReportInfoAdapter.ReportIconListener, AdapterView.OnItemClickListener{
	private static final String TAG = "MyReportFragment";

	private ProgressDialog mDialog ;
	private View view;
	// jsonList holds only the last page parsed, or null after a parse failure, while list gathers
	// the rows of every page since the last refresh and is what the adapter displays.
	private ArrayList<ReportInfo> jsonList = new ArrayList<ReportInfo>();
	private ArrayList<ReportInfo> list = new ArrayList<ReportInfo>();
	
	private PullToRefreshListView listView;
	private LinearLayout noSrcLayout;
	
	private ReportInfoAdapter adapter;
	
	//分页加载项
	private int pageSize = 5;
	// The page number is 1-based and is sent with pageSize; for example, one refresh and two
	// load-mores leave it at 3.
	private int pageNo = 1;
	PopupWindow pw;
	
	private static final int REFRESH_DATA = 0;
	private static final int LOAD_MORE_DATA = 1;
	// Only one request kind is remembered, so an answer is always read against the most recently
	// started request.
	private int requestDataId = REFRESH_DATA;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept in a field because initPop anchors its popup to it.
		view = inflater.inflate(R.layout.report_list, null);
		
		noSrcLayout = (LinearLayout) view.findViewById(R.id.no_resource_view1);
		listView = (PullToRefreshListView) view.findViewById(R.id.search_listview);
		// The adapter receives this same list instance, so later changes to list need only
		// notifyDataSetChanged.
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
	
	public void onBackPressedFragment()
	{
	}
	
	private void postMyReportData()
	{
		// Both paging values go as strings, and the answer is delivered to connReceiver.
		URLConnectionwrapper.postMyReportData(getActivity(), connReceiver, String.valueOf(pageNo), String.valueOf(pageSize));
	}
	
	private ConnectionHelper.RequestStateReceiver connReceiver = new ConnectionHelper.RequestStateReceiver()
	{
		@Override
		public void onRequestOk(String result)
		{
			dissmiss();
			
			// A null or empty body goes through the error path, which also rolls back pageNo for a
			// load-more.
			if ((result != null) && (result.length() > 0))
			{
				// Rows are cleared only for a refresh and only once a reply has arrived, so a
				// failed refresh keeps the old rows and a load-more appends after them.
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
				// Example: on page 2, loadMore makes it 3; if that fails it returns to 2, so the
				// next loadMore asks for 3 again.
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
			// Gson raises a JsonParseException subtype when the top-level JSON is not an array.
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
			}
			
			// The empty view is judged from all rows gathered, so an empty extra page during
			// load-more still leaves the earlier rows shown.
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
		
		// Reached on both branches, so the pull or load indicator always stops after a reply.
		listView.onRefreshComplete();
	}
	
	private void refresh()
	{
		pageNo = 1;
		requestDataId = REFRESH_DATA;
		postMyReportData();
	}
	
	private void loadMore()
	{
		// The page is advanced before the request is sent; onRequestError undoes it if the request
		// fails.
		pageNo += 1;
		requestDataId = LOAD_MORE_DATA;
		postMyReportData();
	}

	@Override
	public void onIconClick(int position)
	{
		// position indexes list directly; a row with no image URL does nothing.
		String imageurl = list.get(position).image;
		if(imageurl != null){
			Log.d(TAG, "imageurl: "+imageurl);
			((ReportSearchActivity)getActivity()).change2ReportImgUi(imageurl);
		}
	}
	
	// Builds a full-width popup 200 pixels high containing one ImageView, shows it over the
	// fragment's view, and loads the image at typeStr into it; tapping the image closes the popup
	// and clears pw.
	public void initPop(String typeStr, Activity context)
	{
		View v = View.inflate(context, R.layout.report_pop, null);
		ImageView img = (ImageView) v.findViewById(R.id.report_pop);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		pw = new PopupWindow(context);
		// A background drawable is set so that, on older Android versions, touches outside the
		// popup can dismiss it.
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
		
		// 48 dp converted to pixels; at density 2.0 this gives 96.
		final int ICON_TARGET_WITDH = (int)(context.getResources().getDisplayMetrics().density * 48);
		
		//加载网络图片
		Utils.loadRoundCornerIcon(img,  typeStr, ICON_TARGET_WITDH, 0);
		
		
	}
	@Override
	public void onDestroy()
	{
		// pw is non-null only while a popup is open, because its click handler nulls it;
		// dismissing it here keeps the window from outliving the fragment.
		if(pw != null){
			pw.dismiss();
			pw = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id)
	{
		// The row id, cast to int, selects the entry in list.
		String url = list.get((int)id).image;
		
		Log.d(TAG, "position: "+id);
		
		if(url != null){
			Log.d(TAG, "imageurl: "+url);
			((ReportSearchActivity)getActivity()).change2ReportImgUi(url);
		}
	
	}
}
