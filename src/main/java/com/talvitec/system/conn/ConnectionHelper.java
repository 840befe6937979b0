/*
 * Runs HTTP GET, URL-encoded POST or multipart POST requests, each on its own background thread,
 * and reports the outcome to a RequestStateReceiver. httpRequest starts a RequestThread. The
 * thread builds the shared pooled client on first use, executes the request described by a
 * RequestEntity, stores the body text on that entity and posts a message. mRequestHandler is
 * created with the no-argument Handler constructor, so it runs on the Looper of the thread that
 * first built the singleton, and it calls onRequestOk or onRequestError there. Image parts of
 * multipart requests are shrunk and written back to their own path before upload.
 */
package com.talvitec.system.conn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ConnectionHelper {

	/**
	 * Created lazily by obtainInstance; the synchronized method keeps concurrent first calls from
	 * building two instances.
	 */
	private static ConnectionHelper instance;

	/**
	 * These values go in Message.what; the handler treats any value other than STATE_REQUEST_OK as
	 * an error.
	 */
	public static final int STATE_REQUEST_OK = 10000, STATE_REQUEST_ERROR = 10001;
	/**
	 * Milliseconds, applied only as the connection timeout and only when the caller passes no
	 * HttpParams.
	 */
	private static final int NETWORK_TIMEOUT=30000;

	private DefaultHttpClient httpClient;

	/**
	 * Callbacks run on the handler's thread. onRequestError always receives null, because a result
	 * is only stored on the status-200 path.
	 */
	public static interface RequestStateReceiver{
		public void onRequestOk(String response);
		public void onRequestError(String response);

	}

	public static synchronized ConnectionHelper obtainInstance(){

		if (instance==null) {
			instance = new ConnectionHelper();
		}
		return instance;
	}

	/**
	 * Returns at once; with null httpParams the thread falls back to default params.
	 */
	public void httpRequest(Context mContext, HttpParams httpParams, RequestEntity mRequestEntity){
		RequestThread thread=new RequestThread(mContext, httpParams, mRequestEntity, mRequestHandler);
		thread.start();
	}
	
	private String TAG = "ConnectionHelper";
	
	/**
	 * Overwrites the file at srcPath with a downsampled and recompressed copy, and returns false
	 * if the file cannot be opened or writing or closing fails.
	 */
	private boolean getImage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		// Filled in by the bounds-only decode above, which returns no bitmap.
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Example: 1920x1080 gives 1920/480 = 4; 3000x4000 gives 4000/800 = 5; a square image goes
		// by its width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		// The decoder rounds inSampleSize down to a power of two, so 5 acts as 4.
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		bitmap = compressImage(bitmap);
		// This is the caller's own file, so the original image is replaced.
		File file = new File(srcPath);
		FileOutputStream fs = null;
		try {
			fs = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fs);// 把数据写入文件
		try {
			fs.close();
		} catch (IOException e) {
			written = false;
		}
		return written;

	}

	/**
	 * JPEG-encodes the image and keeps re-encoding at a quality 10 points lower each pass until it
	 * fits, then decodes the last bytes back into a Bitmap, so JPEG artefacts carry into the PNG
	 * written later.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Integer division, so the loop stops once the data is under 101 * 1024 = 103424 bytes;
		// for example, 103423 bytes gives 100, which is not above 100.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}
	
	public void httpRequest(Context mContext, RequestEntity mRequestEntity){
		httpRequest( mContext, null,  mRequestEntity);
	}

	/**
	 * Unpacks the RequestEntity that the worker put in msg.obj and reads its response field.
	 */
	private Handler mRequestHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			RequestEntity re=(RequestEntity) msg.obj;
			RequestStateReceiver rsr=re.getRequestStateReceiver();
			switch(msg.what){
			case STATE_REQUEST_OK:
				if (rsr!=null) {
					rsr.onRequestOk(re.getResponse());
				}
				break;
			// Catches STATE_REQUEST_ERROR and any other what value.
			default:

				if (rsr!=null) {
					rsr.onRequestError(re.getResponse());
				}
				break;
			}
		}
	};

	private class RequestThread extends Thread
	{
		private Handler mHandler;
		private RequestEntity mRequestEntity;
		private HttpParams mHttpParams;

		/**
		 * Leaves mHttpParams null, so run substitutes the default params.
		 */
		public RequestThread(Context mContext, RequestEntity requestEntity, Handler handler) {
			this.mRequestEntity = requestEntity;
			this.mHandler = handler;
		}

		public RequestThread(Context mContext, HttpParams httpParams, RequestEntity requestEntity, Handler handler){
			this.mHttpParams = httpParams;
			this.mRequestEntity = requestEntity;
			this.mHandler = handler;
		}

		@Override
		public void run()
		{
			// The default sets only the connection timeout; no socket read timeout is set.
			if (mHttpParams==null) {
				mHttpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(mHttpParams, NETWORK_TIMEOUT);
			}
			// The client is built once, from the first request's params; params passed with later
			// requests are ignored. Request threads run at the same time, so it pools connections.
			synchronized (ConnectionHelper.this) {
				if (httpClient==null) {
					httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), mHttpParams);
				}
			}
			String result = null;
			// Obtained before the try so the finally block can always fill it in and send it.
			Message msg = mHandler.obtainMessage();
			try
			{
				HttpResponse response;
				// GET is chosen when the entity was built with null post data.
				if (mRequestEntity.isRequestGet()) {
					// 创建HttpGet对象
					HttpGet httpGet = new HttpGet(mRequestEntity.getActionUrl());
					// 发送GET请求
					response = httpClient.execute(httpGet);
				}else {
					if (mRequestEntity.containsRawData) {
						// 创建HttpPost对象
						HttpPost httpPost = new HttpPost(mRequestEntity.getActionUrl());
						MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						ArrayList<NameValuePair> NameValuePairs = mRequestEntity.getPostData();
						for (int index = 0; index < NameValuePairs.size(); index++) {
							// A pair named "inputStream" (any case) holds an image path. The image
							// is shrunk in place and attached as a file part, and left out if
							// getImage returns false; every other pair becomes a UTF-8 text part.
							if (NameValuePairs.get(index).getName().equalsIgnoreCase("inputStream")) {
								Log.d(TAG, "getImage : " + getImage(NameValuePairs.get(index).getValue())); 
								if (getImage(NameValuePairs.get(index).getValue())) {
									entity.addPart(NameValuePairs.get(index).getName(), new FileBody(new File(NameValuePairs.get(index).getValue())));// UI传过来的图片路径
								}
							}else{
								entity.addPart(NameValuePairs.get(index).getName(), new StringBody(NameValuePairs.get(index).getValue(), Consts.UTF_8));
							}
						}
						httpPost.setEntity(entity);
						// 发送POST请求
						response = httpClient.execute(httpPost);
					}else{
						// 创建HttpPost对象
						HttpPost httpPost = new HttpPost(mRequestEntity.getActionUrl());
						// Null values send a POST with no body.
						ArrayList<NameValuePair> values = mRequestEntity.getPostData();
						if(values != null){
							// 设置字符集
							HttpEntity entity = new UrlEncodedFormEntity(values, HTTP.UTF_8);
							// 设置参数实体
							httpPost.setEntity(entity);
						}
						// 发送POST请求
						response = httpClient.execute(httpPost);
					}
				}
				// 如果服务器成功地返回响应
				if (response.getStatusLine().getStatusCode() == 200)
				{	
					// 获取服务器响应字符串
					result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					// Only status 200 counts as success; other 2xx codes take the error path.
					msg.what = STATE_REQUEST_OK;
				}else{
					// Read off, so that the pooled connection is free for the next request.
					EntityUtils.consume(response.getEntity());
					msg.what = STATE_REQUEST_ERROR;
				}
			}
			catch(Exception e)
			{
				// Any exception, from the network or elsewhere, ends as an error with a null
				// result.
				msg.what = STATE_REQUEST_ERROR;
			}finally{
				// Without a receiver no message is sent, since nothing would read it.
				if (mRequestEntity.getRequestStateReceiver() != null) {
					// The same entity carries the result to the handler, so its response field is
					// overwritten on each run.
					mRequestEntity.setResponse(result);
					msg.obj = mRequestEntity;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
}
