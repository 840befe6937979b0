/*
 * Wraps the client's calls to the cgi-service endpoints in two styles. The post* methods each fill
 * an ordered list of name/value pairs for one endpoint. They hand that list and the caller's
 * RequestStateReceiver to simpleHttpPost, which packs them into a RequestEntity and passes it to
 * the shared ConnectionHelper; none of them returns anything. The second group, backed by the
 * nested URL class, sends nothing and instead returns a full address whose query values obtainUrl
 * has URL-encoded. The only shared state is the static connHelper field, refreshed on every post,
 * so the methods need no particular call order.
 */
package com.talvitec.system.conn;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.talvitec.system.conn.ConnectionHelper.RequestStateReceiver;

/**
 * Every member is static, so the class is used without creating instances.
 */
public class URLConnectionwrapper{
    
    /**
     * Overwritten with ConnectionHelper.obtainInstance() on every simpleHttpPost call, so it holds
     * whichever instance was obtained last; no other method here reads it.
     */
    private static ConnectionHelper connHelper;
    
    /**
     * Absolute endpoint addresses used by the post* methods; the nested URL class repeats the same
     * host prefix as a literal, so a host change must be made in both places.
     */
    public static final String LOGIN = "http://service.example/cgi-service/login.html";
    public static final String LOCATION_SUBMIT = "http://service.example/cgi-service/up-location.html";
    public static final String REPORT_SUBMIT = "http://service.example/cgi-service/up-report.html";
    public static final String REPORT_NOIMG_SUBMIT = "http://service.example/cgi-service/up-report-noimg.html";
    public static final String MY_REPORT_SUBMIT_SEARCH = "http://service.example/cgi-service/my-report.html";
    public static final String MY_LOCATION_SEARCH = "http://service.example/cgi-service/my-location.html";
    public static final String OTHERS_REPORT_SUBMIT_SEARCH = "http://service.example/cgi-service/others-report.html";
    public static final String OTHER_LOCATION_SEARCH = "http://service.example/cgi-service/others-location.html";
    public static final String OTHER_LOCATION_DETAIL_SEARCH = "http://service.example/cgi-service/others-location-detail.html";
    public static final String ADDRESS_BOOK = "http://service.example/cgi-service/address-book.html";
    public static final String NOTICE = "http://service.example/cgi-service/notification.html";
    public static final String NOTICE_DETAIL = "http://service.example/cgi-service/notification-detail.html";
    public static final String UPDATE = "http://service.example/cgi-service/client-version.html";
    public static final String EMPLOYEENAME = "http://service.example/cgi-service/employee.html";
    public static final String REPORT_EMPLOYEE = "http://service.example/cgi-service/report-employee.html";
    public static final String MORE_REPORT = "http://service.example/cgi-service/more-report.html";
    public static final String ATTENDANCE = "http://service.example/cgi-service/attendance.html";
    public static final String PASSWORD = "http://service.example/cgi-service/password.html";
    public static final String TIME = "http://service.example/cgi-service/time.html";
    
	
	/**
	 * 上传工作日志
	 * @param mContext
	 * @param rr
	 * @param employeeId:用户id
	 * @param report:提交的文字
	 * @param filePath:提交的图片
	 * @param lat
	 * @param lon
	 * @param address
	 */
	public static void postReportData(Context mContext,
			RequestStateReceiver rr, String employeeId, String report,
			String filePath, String lon, String lat, String address) {
		String url = REPORT_SUBMIT;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// Pairs are sent in the order they are added: employeeId, report, inputStream, fileType,
		// lon, lat, address.
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		postValues.add(new BasicNameValuePair("report", report));
		// The image goes out only as its path string under the key inputStream; the containRawData
		// flag computed below is what tells RequestEntity that raw file data is involved.
		postValues.add(new BasicNameValuePair("inputStream", filePath));
		// The file type is always declared as jpg, whatever file filePath names.
		postValues.add(new BasicNameValuePair("fileType", "jpg"));
		// The signature takes lon before lat, so callers must pass longitude first even though the
		// Javadoc lists lat first.
		postValues.add(new BasicNameValuePair("lon", lon));
		postValues.add(new BasicNameValuePair("lat", lat));
		postValues.add(new BasicNameValuePair("address", address));
		// True only for a non-null, non-empty path: "a.jpg" gives true, while "" or null gives
		// false, and the inputStream pair is still sent in both cases.
		boolean containRawData =filePath!=null&&filePath.length()>0;
		simpleHttpPost(mContext, url, rr, postValues, containRawData);
	}

	/**
	 * 上传工作日志不上传图片
	 * @param mContext
	 * @param rr
	 * @param employeeId:用户id
	 * @param report:提交的文字
	 * @param filePath:未使用
	 * @param lat
	 * @param lon
	 * @param address
	 */
	public static void postReportNoPicData(Context mContext,
			RequestStateReceiver rr, String employeeId, String report,
			String filePath, String lon, String lat, String address) {
		// Same fields as postReportData minus inputStream and fileType, and the raw-data flag is
		// fixed at false, so only text and position reach the server.
		String url = REPORT_NOIMG_SUBMIT;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		postValues.add(new BasicNameValuePair("report", report));
		postValues.add(new BasicNameValuePair("lon", lon));
		postValues.add(new BasicNameValuePair("lat", lat));
		postValues.add(new BasicNameValuePair("address", address));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 登录
	 * @param mContext
	 * @param rr
	 * @param userName 用户名
	 * @param password
	 */
	public static void postLoginData(Context mContext, RequestStateReceiver rr,
			String userName, String password) {
		String url =LOGIN;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// The keys are username and password, posted as form fields rather than in the query
		// string used by URL.actionPostLogin.
		postValues.add(new BasicNameValuePair("username", userName));
		postValues.add(new BasicNameValuePair("password", password));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 上传位置信息
	 * @param mContext
	 * @param rr
	 * @param employeeId
	 * @param lon
	 * @param lat
	 * @param address
	 */
	public static void postLocationSubmitData(Context mContext, RequestStateReceiver rr,
			String employeeId, String lon, String lat, String address) {
		String url =LOCATION_SUBMIT;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// Same position fields as the report methods, again with lon taken before lat in the
		// parameter list.
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		postValues.add(new BasicNameValuePair("lon", lon));
		postValues.add(new BasicNameValuePair("lat", lat));
		postValues.add(new BasicNameValuePair("address", address));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
	/**
	 * 查询员工某天位置（总是请求我的位置接口，url参数未使用）
	 * @param mContext
	 * @param rr
	 * @param url
	 * @param date
	 * @param employeeId
	 */
	public static void postLocationSearchData1(Context mContext, RequestStateReceiver rr, 
			String url,String date,String employeeId){
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// Pairs go in employeeId, date order, and employeeId is sent even when null, unlike
		// postMyLocationSearchData, which drops it.
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		postValues.add(new BasicNameValuePair("date", date));
		simpleHttpPost(mContext, MY_LOCATION_SEARCH, rr, postValues, false);
	}
	
	/**
	 * Posts employeeId, date and pageType to whatever endpoint the caller passes in url, so the
	 * caller chooses the service; no value is checked for null or empty.
	 */
	public static void postLocationSearchData(Context mContext, RequestStateReceiver rr, 
			String url,String employeeId,String date, String pageType){
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		postValues.add(new BasicNameValuePair("date", date));
		postValues.add(new BasicNameValuePair("pageType", pageType));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
	/**
	 * 我的工作日志
	 * @param mContext
	 * @param rr
	 * @param pageNo
	 * @param pageSize
	 */
	public static void postMyReportData(Context mContext, RequestStateReceiver rr, 
			String pageNo,String pageSize){
		String url =MY_REPORT_SUBMIT_SEARCH;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// pageNo and pageSize are forwarded as the caller's strings with no check that they are
		// numeric.
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		postValues.add(new BasicNameValuePair("pageSize", pageSize));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
	/**
	 * 同事的工作日志
	 * @param mContext
	 * @param rr
	 * @param pageNo
	 * @param pageSize
	 */
	public static void postReceivedReportData(Context mContext, RequestStateReceiver rr, 
			String pageNo,String pageSize){
		String url =OTHERS_REPORT_SUBMIT_SEARCH;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// Same paging pair as postMyReportData, sent to the others-report endpoint instead.
		postValues.add(new BasicNameValuePair("pageNo", pageNo));
		postValues.add(new BasicNameValuePair("pageSize", pageSize));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
	/**
	 * 查看我查看的工作日志
	 * @param mContext
	 * @param rr
	 * @param employeeId
	 * @param employeeName
	 */
	public static void postWorkReportSearchData(Context mContext, RequestStateReceiver rr, 
			String employeeId,String employeeName){
		String url =REPORT_EMPLOYEE;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// Both the id and the name are sent, and either may be null; no filtering is done here.
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		postValues.add(new BasicNameValuePair("employeeName", employeeName));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
	/**
	 * 查看我查看的工作日志的详细内容
	 * @param mContext
	 * @param rr
	 * @param employeeId
	 * @param date
	 * @param enddate 为空或"null"时不提交
	 * @param pageType
	 * @param pagenumber 为-1时不分页
	 */
	public static void postWorkReportSearchDetailsData(Context mContext, RequestStateReceiver rr, 
			String employeeId,String date,String enddate,
			String pageType,int pagenumber){
		String url =MORE_REPORT;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		postValues.add(new BasicNameValuePair("date", date));
		// Three cases skip endDate: null, "", and the literal text "null". For example, enddate
		// "null" sends only employeeId, date and pageType.
		if(enddate!=null&&!enddate.equals("")
				&&!enddate.equals("null"))
		postValues.add(new BasicNameValuePair("endDate", enddate));
		postValues.add(new BasicNameValuePair("pageType", pageType));
		// -1 is the only sentinel. Any other value, including 0 or other negatives, adds paging
		// with a fixed page size of 10; pagenumber 3 sends pageSize "10" and pageNo "3".
		if(pagenumber !=-1){
			postValues.add(new BasicNameValuePair("pageSize",  "10"));
			postValues.add(new BasicNameValuePair("pageNo", ""+pagenumber));
			// Logs only the page number sent, and only on the paged branch.
			Log.d("urlconnect:","pageNo:"+pagenumber);
		}
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
	
	/**
	 * 查看我查看的同事位置信息
	 * @param mContext
	 * @param rr
	 * @param employeeId
	 * @param employeeName
	 */
	public static void postLocationSearchOthersData(Context mContext, RequestStateReceiver rr, 
			String employeeId,String employeeName){
		String url =OTHER_LOCATION_SEARCH;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// Posted to the others-location endpoint with the same key pair used by
		// postWorkReportSearchData.
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		postValues.add(new BasicNameValuePair("employeeName", employeeName));
		simpleHttpPost(mContext, url, rr, postValues, false);
		
	}
	
	/**
	 * 打卡
	 * @param mContext
	 * @param rr
	 * @param employeeId
	 */
	public static void postAttendanceData(Context mContext, RequestStateReceiver rr, 
			String employeeId){
		String url =ATTENDANCE;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// The attendance request carries only employeeId; no time value is sent from the client.
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
	/**
	 * 查询员工某天位置
	 * @param mContext
	 * @param rr
	 * @param url
	 * @param date
	 * @param employeeId 为空时不提交
	 */
	public static void postMyLocationSearchData(Context mContext, RequestStateReceiver rr, 
			String url,String date, String employeeId){
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// Only null skips employeeId; an empty string is still sent as an empty value.
		if(employeeId != null)
		postValues.add(new BasicNameValuePair("employeeId", employeeId));
		postValues.add(new BasicNameValuePair("date", date));
		// The endpoint is whatever the caller passes in url, so this one method can serve
		// different location queries.
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
	/**
	 * 更新修改密码
	 * @param mContext
	 * @param rr
	 * @param oldPwd
	 * @param newPwd
	 * @param username
	 */
	public static void postUpdatePwdData(Context mContext, RequestStateReceiver rr, 
			String oldPwd,String newPwd,String username){
		String url =PASSWORD;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// Keys are oldPassword, newPassword and username, in that order.
		postValues.add(new BasicNameValuePair("oldPassword",oldPwd));
		postValues.add(new BasicNameValuePair("newPassword", newPwd));
		postValues.add(new BasicNameValuePair("username", username));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}

	/**
	 * 获取通讯录
	 * @param mContext
	 * @param rr
	 * @param username
	 */
	public static void postGetAddressBook(Context mContext, RequestStateReceiver rr, 
			String username){
		String url =ADDRESS_BOOK;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// A null username leaves the list empty, so the request carries no parameters at all; a
		// non-null value is posted under the key employeeName, not username.
		if(username != null)
			postValues.add(new BasicNameValuePair("employeeName", username));
		simpleHttpPost(mContext, url, rr, postValues, false);
		
	}

	/**
	 * 获取系统消息通告
	 * @param mContext
	 * @param rr
	 * @param page
	 * @param type
	 * @param count
	 */
	public static void postGetSystemNotice(Context mContext, RequestStateReceiver rr, 
			int page, String type ,int count){
		String url =NOTICE;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		postValues.add(new BasicNameValuePair("type", type));
		// The int values become strings by concatenation: page 1 and count 20 are sent as pageNo
		// "1" and pageSize "20".
		postValues.add(new BasicNameValuePair("pageNo", ""+page));
		postValues.add(new BasicNameValuePair("pageSize", ""+count));
		simpleHttpPost(mContext, url, rr, postValues, false);
		
	}
	
	/**
	 * 获取消息通告明细
	 * @param mContext
	 * @param rr
	 * @param id
	 */
	public static void postGetNoticeDetail(Context mContext, RequestStateReceiver rr, 
			int id){
		String url =NOTICE_DETAIL;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// The int id is sent as its decimal string under notificationId, so 42 becomes "42".
		postValues.add(new BasicNameValuePair("notificationId", ""+id));
		simpleHttpPost(mContext, url, rr, postValues, false);
		
	}
	
	/**
	 * 工作日志模糊搜索
	 * @param mContext
	 * @param rr
	 * @param employeeName
	 */
	public static void postReportObjData(Context mContext, RequestStateReceiver rr, 
			String employeeName){
		String url =EMPLOYEENAME;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// Unlike postGetAddressBook, there is no null guard here; the pair is added whatever
		// employeeName holds.
		postValues.add(new BasicNameValuePair("employeeName", employeeName));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
	/**
	 * 检查版本信息
	 * @param mContext
	 * @param rr
	 */
	public static void postCheckVersionData(Context mContext, RequestStateReceiver rr){
		String url =UPDATE;
		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// The only parameter is a fixed platform literal, so this request never changes between
		// calls.
		postValues.add(new BasicNameValuePair("platform", "ADNROID"));
		simpleHttpPost(mContext, url, rr, postValues, false);
	}
	
    /**
     * 简单Post请求
     * 
     * @param mContext 上下文环境句柄
     * @param url 地址
     * @param rr 请求回调监听接口句柄
     * @param postData 请求参数
     * @param containRawData 是否包含文件数据
     */
    private static void simpleHttpPost(Context mContext, String url, 
    		RequestStateReceiver rr, ArrayList<NameValuePair> postData, boolean containRawData) {
    	// Refreshed on every call rather than cached once, so each request goes through whatever
    	// obtainInstance returns at that moment.
    	connHelper =ConnectionHelper.obtainInstance();
         // The receiver travels inside the entity together with the url, the pairs and the
         // raw-data flag.
         RequestEntity entity = new RequestEntity(url, postData, rr, containRawData);
         // The second argument is always null here, and every post* method reaches the connection
         // layer only through this line.
         connHelper.httpRequest(mContext, null, entity);
    }

	
	
	
	
	
	/**
	 * 登陆
	 * @param context 
	 * @param username 用户名
	 * @param password 密码
	 * @return
	 */
	public static  String postLogin(Context context,String username,String password){
		// Only builds and returns the login address with both values encoded into its query
		// string; nothing is sent, so the caller must issue the request itself.
		return URL.actionPostLogin(context, username,password);
	}
	
	/**
	 * 查看我的位置信息
	 * @param context 上下文信息
	 * @param date 时间
	 * @return
	 */
	public static  String postPostMyLocationSearch(Context context,String date){
		// Returns the my-location address with the encoded date; no request is made.
		return URL.actionPostMyLocationSearch(context, date);
	}

	/**
	 * 上传位置信息
	 * @param context 上下文信息
	 * @param lon 经度
	 * @param lat 纬度
	 * @param address 位置信息
	 * @return
	 */
	public static  String postLocationSubmit(Context context,String lon,String lat,String address){
		// Values are placed into the address in lon, lat, address order.
		return URL.actionPostLocationSubmit(context, lon,lat,address);
	}
	
	
	/**
	 * 查看我查看的同事位置信息
	 * @param context 上下文
	 * @param date 时间
	 * @return
	 */
	public static  String postOthersLocationSearch(Context context,String date){
		// Returns the others-location address for the given date without sending it.
		return URL.actionPostOthersLocationSearch(context, date);
	}
	
	/**
	 * 查看我查看的同事位置信息的详细信息
	 * @param context 上下文
	 * @param employeeId 员工id
	 * @param date 时间
	 * @return
	 */
	public static  String postOthersLocationDetailSearch(Context context,String employeeId, String date){
		// employeeId fills the first slot and date the second, matching the template order.
		return URL.actionPostOthersLocationDetailSearch(context, employeeId,date);
	}

	/**
	 * 工作日志的提交
	 * @param context 上下文
	 * @param report 工作内容汇报
	 * @param lon 经度
	 * @param lat 纬度
	 * @param address 位置信息
	 * @param viewEmployeeId 抄送人ID
	 * @return
	 */
	public static  String postReportSubmit(Context context,
			String report,String lon,String lat,
			String address,String viewEmployeeId){
		// The five values fill the up-report template in order, with viewEmployeeId last. Unlike
		// postReportData, no image path or employee id is included.
		return URL.actionPostReportSubmit(context, report, lon, lat, address, viewEmployeeId);
	}
	
	/**
	 * 查看我的工作日志
	 * @param context 上下文
	 * @param pageNo 当前页
	 * @param pageSize 页面大小
	 * @return
	 */
	public static  String postMyReportSubmitSearch(Context context,String pageNo,
			String pageSize){
		// Builds the paged my-report address: pageNo "2" and pageSize "10" give
		// my-report.html?pageNo=2&pageSize=10 after the prefix.
		return URL.actionPostMyReportSubmitSearch(context, pageNo, pageSize);
	}
	
	/**
	 * 查看我查看的同事日志
	 * @param context 上下文
	 * @param pageNo 当前页
	 * @param pageSize 页面大小
	 * @return
	 */
	public static  String postOthersReportSubmitSearch(Context context,String pageNo,
			String pageSize){
		// Same paging template as the my-report address, aimed at others-report.
		return URL.actionPostOthersReportSubmitSearch(context, pageNo, pageSize);
	}
	
	/**
	 * 查看我查看的同事模糊查询
	 * @param context 上下文
	 * @param employeeName 姓名
	 * @return
	 */
	public static  String postEmployeeName(Context context,String employeeName){
		// Returns the employee search address with the name encoded; nothing is sent.
		return URL.actionEmployeeName(context, employeeName);
	}

	
	/**
	 * Holds relative path templates with %s slots, each filled in order by obtainUrl and appended
	 * to the service prefix. The number of %s slots must match the values each action method
	 * passes: String.format throws when values are missing and ignores any extras.
	 */
	public static class URL {
		
	/** 登陆 */
	private static final String POST_LOGIN ="login.html?username=%s&password=%s";
	/** 上传位置信息*/
	private static final String POST_LOCATION_SUBMIT = "up-location.html?lon=%s&lat=%s&address=%s";
	/** 查看我的位置信息*/
	private static final String POST_MY_LOCATION_SEARCH = "my-location.html?date=%s";
	/** 查看我查看的同事位置信息*/
	private static final String POST_OTHER_LOCATION_SEARCH = "others-location.html?date=%s";
	/** 查看我查看的同事位置信息的详细信息*/
	private static final String POST_OTHER_LOCATION_DETAIL_SEARCH = "others-location-detail.html?employeeId=%s&date=%s";
	/** 工作日志的提交*/
	private static final String POST_REPORT_SUBMIT = "up-report.html?report=%s&lon=%s&lat=%s&address=%s&viewEmployeeId=%s";
	/** 查看我的工作日志*/
	private static final String POST_MY_REPORT_SUBMIT_SEARCH = "my-report.html?pageNo=%s&pageSize=%s";
	/** 查看我查看的同事工作日志*/
	private static final String POST_OTHERS_REPORT_SUBMIT_SEARCH = "others-report.html?pageNo=%s&pageSize=%s";
	/** 模糊查询个人信息*/
	private static final String POST_EMPLOYEENAME = "employee.html?employeeName=%s";

	/**
	 * 模糊查询个人信息
	 * @param context 上下文
	 * @param employeeName 员工姓名
	 * @return
	 */
	public static String actionEmployeeName(Context context,String employeeName){
		// With employeeName "a b", the result is the prefix followed by
		// employee.html?employeeName=a+b, because URLEncoder turns a space into a plus sign.
		return obtainUrl(context, "http://service.example/cgi-service/", POST_EMPLOYEENAME, 
				employeeName);
	}
	
	/**
	 * 查看我查看的同事日志
	 * @param context 上下文信息
	 * @param pageNo 当前页数
	 * @param pageSize 每页读取数
	 * @return
	 */
	public static String actionPostOthersReportSubmitSearch(Context context,String pageNo,String pageSize){
		// pageNo fills the first slot and pageSize the second; a null page number yields pageNo=
		// with nothing after it.
		return obtainUrl(context, "http://service.example/cgi-service/", POST_OTHERS_REPORT_SUBMIT_SEARCH, 
				pageNo,pageSize);
	}
	
	/**
	 * 查看我的工作日志
	 * @param context 上下文信息
	 * @param pageNo 当前页数
	 * @param pageSize 每页读取数
	 * @return
	 */
	public static String actionPostMyReportSubmitSearch(Context context,String pageNo,String pageSize){
		return obtainUrl(context, "http://service.example/cgi-service/", POST_MY_REPORT_SUBMIT_SEARCH, 
				pageNo,pageSize);
	}
	
	/**
	 * 工作日志的提交
	 * @param context 上下文
	 * @param report 工作内容汇报
	 * @param lon 经度
	 * @param lat 纬度
	 * @param address 位置信息
	 * @param viewEmployeeId 抄送人ID
	 * @return
	 */
	public static String actionPostReportSubmit(Context context,String report,String lon,String lat,
			String address,String viewEmployeeId){
		// The argument order must match the template: report, lon, lat, address, viewEmployeeId.
		return obtainUrl(context, "http://service.example/cgi-service/", POST_REPORT_SUBMIT, 
				report,lon,lat,address,viewEmployeeId);
	}
	
	/**
	 * 查看我查看的同事位置信息的详细信息
	 * @param context 上下文
	 * @param employeeId 员工id
	 * @param date 时间
	 * @return
	 */
	public static String actionPostOthersLocationDetailSearch(Context context,String employeeId,String date) {
		// employeeId and date are each encoded separately before substitution.
		return obtainUrl(context, "http://service.example/cgi-service/", POST_OTHER_LOCATION_DETAIL_SEARCH, 
				employeeId,date);
	}

	/**
	 * 查看我查看的同事位置信息
	 * @param context 上下文信息
	 * @param date 时间
	 * @return
	 */
	public static String actionPostOthersLocationSearch(Context context,String date) {
		// A single value fills the only slot in the others-location template.
		return obtainUrl(context, "http://service.example/cgi-service/", POST_OTHER_LOCATION_SEARCH, 
				date);
	}

	/**
	 * 查看我的位置信息
	 * @param context 上下文信息
	 * @param date 时间
	 * @return
	 */
	public static String actionPostMyLocationSearch(Context context,String date) {
		// A null date produces my-location.html?date= with an empty value.
		return obtainUrl(context, "http://service.example/cgi-service/", POST_MY_LOCATION_SEARCH, 
				date);
	}

	/**
	 * 上传位置信息
	 * @param context 上下文信息
	 * @param lon 经度
	 * @param lat 纬度
	 * @param address 位置信息
	 * @return
	 */
	public static String actionPostLocationSubmit(Context context,String lon,String lat,String address) {
		// An address containing "&" is encoded as %26, so it cannot split into extra query pairs.
		return obtainUrl(context, "http://service.example/cgi-service/", POST_LOCATION_SUBMIT, 
				lon,lat,address);
	}
	
	/**
	 * 登陆
	 * @param context 
	 * @param username 用户名
	 * @param password 密码
	 * @return
	 */
	public static String actionPostLogin(Context context,String username,String password) {
		// Both credentials are encoded into the returned query string.
		return obtainUrl(context, "http://service.example/cgi-service/", POST_LOGIN, 
				username,password);
	}
	
	
    /**
     * 根据给定的参数生成网络请求串
     * 
     * @param context 上下句柄
     * @param urlPrefix 请求地址前缀
     * @param pathRefer 请求参考路径
     * @param formatValues 需要格式化到请求串中的参数们，字符串参数会进行UTF-8编码，null替换为空串
     * @return 请求串
     */
    private static String obtainUrl(Context context, String urlPrefix, String pathRefer,
                                    Object... formatValues) {
        // A null array skips the loop entirely; each varargs call here always passes a non-null
        // array.
        if (null != formatValues) {
            int length = formatValues.length;
            for (int i = 0; i < length; i++) {

                Object obj = formatValues[i];
                if (null == obj) {
                    // null becomes an empty string, so a missing value renders as key= rather than
                    // the word null.
                    formatValues[i] = "";
                    continue;
                }
                // Only Strings are encoded; any other object passes through unchanged and %s
                // renders it with toString.
                if (obj instanceof String)
					try {
						// Encoding makes characters such as space, "&" and "=" safe inside a query
						// value; for example "x&y" becomes x%26y.
						obj = URLEncoder.encode((String) obj, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						
						// On failure obj keeps its unencoded value, because it is only reassigned
						// on success. UTF-8 is a charset every Java platform must support, so this
						// branch is not expected to run.
						e.printStackTrace();
					}
                // Writes back into the same array, so a caller passing its own Object[] sees its
                // contents replaced by the encoded values.
                formatValues[i] = obj;
            }
        }

        // The prefix is used exactly as given, so it must end with a slash for the relative
        // template to join correctly.
        StringBuffer strBuffer = new StringBuffer(urlPrefix);
        // String.format fills the slots positionally; "my-report.html?pageNo=%s&pageSize=%s" with
        // "1" and "10" becomes my-report.html?pageNo=1&pageSize=10.
        strBuffer.append(String.format(pathRefer, formatValues));
        return strBuffer.toString();
    }
    
	}
}
