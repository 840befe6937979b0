/*
 * Checks a server for a newer build of the app. If one exists, it asks the user, downloads the APK
 * to external storage and hands it to the package installer. checkUpdate posts a version request,
 * and onRequestOk stores the URL, notes, version and force flag in fields, then posts a check-over
 * message to mHandler, which compares versions and shows the prompt. Accepting starts
 * DownLoadRunnable on a new thread; it writes the file, updates totallength and currentcount, and
 * posts progress, error or success messages so that all dialog and toast work happens on the
 * handler's thread. Listeners set through the setters hear of each outcome.
 */
package com.obneto.system.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talvitec.system.TalvitecApplication;
import com.talvitec.system.conn.ConnectionHelper;
import com.talvitec.system.conn.URLConnectionwrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于检测版本更新
 */
public class CheckUpdateApk implements ConnectionHelper.RequestStateReceiver{

	/**
	 * Server values filled in by onRequestOk; newver starts as "-1", which parses as a number but
	 * compares older than any real version until a response arrives.
	 */
	private String apkUrl = null;
	private boolean forceupdate = false;
	private String newver = "-1";

	private Context mContext;
	/**
	 * Written by the download thread and read by the handler when it draws progress; totallength
	 * is the server's Content-Length in bytes.
	 */
	private int totallength;
	private int currentcount;
	private DownLoadRunnable mDownLoadRunnable = new DownLoadRunnable();

	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	private String tempfolder = "";
	/**
	 * Replaced in the constructor by the external storage path plus packname and ".apk"; packname
	 * is read at that moment, so calling setPackageName afterwards leaves this path unchanged.
	 */
	private String tempfile = "tempapk.apk";
	private String updateinfo = "";
	private OnCheckUpdateSucess mOnCheackUpdateSucess;
	private OnUpdateCanceled mUpdateCancel;
	private OnDownLoadSucess mDownLoadSucess;
	private OnStartUpdate mOnStartUpdate;

	private String TAG = CheckUpdateApk.class.getName();
	/**
	 * Message codes the handler switches on; each must stay distinct.
	 */
	private int MSG_WHAT_DOWNLOAD_PROGRESS = 1;
	private int MSG_WHAT_CHECK_OVER = 2;
	private int MSG_WHAT_DOWNLOAD_ERROR = 3;
	private int MSG_WHAT_DOWNLOAD_SUCCESS = 4;
	
	private String packname = TalvitecApplication.getInstance().getPackageName();
	
	/**
	 * Must be constructed on a thread with a Looper, usually the main thread, because the
	 * no-argument Handler created here binds to the calling thread's Looper and every dialog is
	 * shown from it.
	 */
	public CheckUpdateApk(Context context) {
		
		mContext = context;
		tempfile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/" + packname + ".apk";
		setHandler();
	}
	
	/**
	 * Changes which installed package getVerCode and hasMatchingSignature consult.
	 */
	public void setPackageName(String packagename){
		this.packname = packagename;
	}
	
	private void setHandler(){
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				// Runs the normal callback handling first, then acts on the message code, so every
				// UI change requested by the download thread happens here.
				super.dispatchMessage(msg);
				if (msg.what == MSG_WHAT_DOWNLOAD_PROGRESS) {
					mProgressDialog.setMax(totallength);
					mProgressDialog.setProgress(currentcount);
					Log.d(TAG, "msg:cur:" + currentcount);
					// Closes the progress bar once the byte count reaches the Content-Length.
					if (totallength == currentcount) {
						mProgressDialog.cancel();
					}
				} else if (msg.what == MSG_WHAT_CHECK_OVER) {
					Log.e(TAG, "新版本" + newver);
					Log.e(TAG, "当前版本" + getVerCode());
					// Shows the prompt only when the server version is higher and a download URL
					// was given; otherwise the listener hears false and nothing is shown.
					if (needUpdate(newver, getVerCode()) && apkUrl != null) {

						if (mOnCheackUpdateSucess != null) {
							mOnCheackUpdateSucess.onCheckUpdateSucess(true);
						}
						showUpdataDialog();
					} else {
						if (mOnCheackUpdateSucess != null) {
							mOnCheackUpdateSucess.onCheckUpdateSucess(false);
						}
					}
				} else if (msg.what == MSG_WHAT_DOWNLOAD_ERROR) {
					// Closes the progress bar, tells the user, and reports through the cancel
					// listener, since there is no separate failure callback.
					mProgressDialog.cancel();
					Toast.makeText(mContext, "更新失败", Toast.LENGTH_SHORT).show();
					if (mUpdateCancel != null) {
						mUpdateCancel.onUpdateCanceled();
					}
				} else if (msg.what == MSG_WHAT_DOWNLOAD_SUCCESS) {
					if (mProgressDialog != null){
						mProgressDialog.cancel();
					}
				}
			}
		};
	}

	/**
	 * Compares dotted version strings number by number from the left and returns true only if
	 * newver is strictly higher. Example: "1.2.3" against "1.2" matches on 1 and recurses to "2.3"
	 * against "2", matches on 2, then compares "3" with "0" and returns true. Any part that is not
	 * an integer throws, and the method returns false, so a malformed version never triggers an
	 * update.
	 */
	private boolean needUpdate(String newver, String curver) {
		try {
			int nindex = newver.indexOf(".");
			int cindex = curver.indexOf(".");
			if(nindex != -1 && cindex != -1){
				int newbigver = Integer.parseInt(newver.substring(0, nindex));
				int oldbigver = Integer.parseInt(curver.substring(0, cindex));
				if(newbigver > oldbigver){
					return true;
				}
				if(oldbigver == newbigver){
					return needUpdate(newver.substring(nindex + 1, newver.length()), curver.substring(cindex + 1, curver.length()));
				}
				return false;
				
			}
			if(nindex != -1){
				int newbigver = Integer.parseInt(newver.substring(0, nindex));
				int oldbigver = Integer.parseInt(curver);
				// With the same first number, "1.0" is no newer than "1", and "1.1" is.
				return newbigver > oldbigver || (newbigver == oldbigver
						&& needUpdate(newver.substring(nindex + 1, newver.length()), "0"));
			}
			// Only the installed version has more parts, so the leading numbers decide: "2" beats
			// "1.5", but "1" against "1.5" returns false.
			if(cindex != -1){
				int newbigver = Integer.parseInt(newver);
				int oldbigver = Integer.parseInt(curver.substring(0, cindex));
				return (newbigver > oldbigver);
			}
			int newval = Integer.parseInt(newver);
			int oldval = Integer.parseInt(curver);
			return (newval > oldval);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Under a forced update the prompt has no cancel button, and setCancelable(false) stops Back
	 * or outside touches from dismissing it.
	 */
	private void showUpdataDialog() {

		AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
		adb.setMessage("新版本:" + newver + updateinfo);
		adb.setTitle("有更新可用");
		adb.setCancelable(false);
		adb.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (mOnStartUpdate != null) {
					mOnStartUpdate.onStartUpdate();
				}

				// A fresh progress dialog is built per accepted update; the handler and
				// cancelDownloadProgress use this field, so it must be set before the download
				// thread starts.
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setTitle("正在下载更新软件");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

						// Consumes every Back event so the dialog never closes on its own; only
						// the key-down of a non-forced update asks for confirmation, and other
						// keys pass through.
						boolean rtn = true;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								if (!forceupdate) {
									cancelDownloadProgress();
								}
							}
						} else {
							rtn = false;
						}
						return rtn;
						}
				});
				
				mProgressDialog.show();
				new Thread(mDownLoadRunnable).start();
			}
		});
		if (!forceupdate) {
			adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
		
					cancelDownload();
				}
			});
		}
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				cancelDownload();
			}
		});
		adb.show();
	}

	private void cancelDownload() {
		Toast.makeText(mContext, "取消更新", Toast.LENGTH_SHORT).show();;
		if (mUpdateCancel != null) {
			mUpdateCancel.onUpdateCanceled();
		}
	}
	
	/**
	 * Asks the user to confirm stopping. The single button closes the progress bar, flags the
	 * runnable to stop after its current read, and fires the cancel listener; dismissing this
	 * dialog any other way leaves the download running.
	 */
	private void cancelDownloadProgress(){

		AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
		adb.setTitle("您确定要取消更新");
		adb.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				mProgressDialog.cancel();
				mDownLoadRunnable.cancelDownload();
				cancelDownload();
			}
		});
		adb.show();
	}

	/**
	 * Starts the whole flow; the answer arrives later through onRequestOk on this object.
	 */
	public void checkUpdate() {

		URLConnectionwrapper.postCheckVersionData(mContext, this);
	}

	/**
	 * Called on the download thread once the stream ends. A missing file just closes the progress
	 * bar. A file whose package or signing certificates differ from the installed app is deleted
	 * and reported as an error. Otherwise the installer is opened on a file URI and the download
	 * listener is told.
	 */
	private void installApk() {

		File apkfile = new File(tempfile);
		if (!apkfile.exists()) {
			mHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_SUCCESS);
			return;
		}
		if (!hasMatchingSignature(tempfile)) {
			apkfile.delete();
			mHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_ERROR);
			return;
		}
		mHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_SUCCESS);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file:///" + tempfile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
		if (mDownLoadSucess != null) {
			mDownLoadSucess.onDownLoadSucess();
		}
	}

	/**
	 * True only if the archive parses, carries signatures, names the same package as packname, and
	 * its signature array equals the installed one element by element in the same order; any
	 * lookup failure gives false.
	 */
	private boolean hasMatchingSignature(String path) {

		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !packname.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packname, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Returns the installed versionName, not the numeric versionCode, and falls back to "1" when
	 * the package is not found, which needUpdate then treats as a single-part version.
	 */
	private String getVerCode() {

		String verName;
		try {
			verName = mContext.getPackageManager().getPackageInfo(packname, PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			verName = "1";
		}
		return verName;
	}

	public void setOnCheackUpdateSucess(OnCheckUpdateSucess onCheackUpdateSucess) {

		this.mOnCheackUpdateSucess = onCheackUpdateSucess;
	}

	public void setOnUpdateCanceled(OnUpdateCanceled onUpdateCancel) {

		this.mUpdateCancel = onUpdateCancel;
	}

	public void setOnDownLoadSucess(OnDownLoadSucess onDownLoadSucess) {

		this.mDownLoadSucess = onDownLoadSucess;
	}

	public void setOnStartUpdate(OnStartUpdate onStartUpdate) {

		this.mOnStartUpdate = onStartUpdate;
	}

	public interface OnDownLoadSucess {

		void onDownLoadSucess();
	}

	public interface OnCheckUpdateSucess {

		void onCheckUpdateSucess(boolean hasnew);
	}

	public interface OnUpdateCanceled {

		void onUpdateCanceled();
	}

	public interface OnStartUpdate {

		void onStartUpdate();
	}

	/**
	 * Streams apkUrl into tempfile on a worker thread. One instance is reused for every download,
	 * and threadrun is checked after each read, so cancelDownload stops the loop at the next
	 * chunk.
	 */
	class DownLoadRunnable implements Runnable {
		
		private boolean threadrun = true;
		@Override
		public void run() {

			try {
				URL url = new URL(apkUrl);

				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				// Only reads time out, after 20 seconds; connect keeps the default timeout.
				urlConn.setReadTimeout(20 * 1000);
				urlConn.connect();
				InputStream mIns = urlConn.getInputStream();
				totallength = urlConn.getContentLength();
				// Without a Content-Length the progress bar has no maximum, so the download is
				// abandoned as an error.
				if (totallength == -1) {
					mHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_ERROR);
					return;
				}
				File mFile = new File(tempfolder);
				if (!mFile.exists())
					mFile.mkdirs();
				File mFile1 = new File(tempfile);
				if (mFile1.exists()) {

					mFile1.delete();
				}
				mFile1.createNewFile();
				FileOutputStream mout = new FileOutputStream(mFile1);
				// Reads up to 102400 bytes per call, and each pass posts a progress message, so a
				// 1048576-byte file yields at least 12 messages, the last one after end of stream.
				byte[] buffer = new byte[102400];
				int readcount;
				currentcount = 0;
				do {

					readcount = mIns.read(buffer);
					if (readcount != -1) {
						currentcount += readcount;
						mout.write(buffer, 0, readcount);
						Log.d(TAG, "total:" + totallength + " current:" + currentcount);
					}else{
						// End of stream: hands the finished file to installApk from this worker
						// thread; its UI work goes through mHandler.
						installApk();
					}
					mHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_PROGRESS);
				} while (readcount != -1 && threadrun);
				mout.close();
				mIns.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_ERROR);
			}
		}

		public void cancelDownload(){
			threadrun = false;
		}
	}

	@Override
	public void onRequestError(String errordata) {

	}

	@Override
	public void onRequestOk(String okdata) {
		Log.d(TAG, "更新信息:" + okdata);
		try {
			JSONObject obj = new JSONObject(okdata);
			// Only a "SUCCESS" result fills the fields and posts the check-over message; any other
			// result ends without a message, and a missing key throws JSONException.
			if(obj.getString("result").equals("SUCCESS")){
				String updatejson = obj.getString("data");
				JSONObject updateJson = new JSONObject(updatejson);
				String fupdate = updateJson.getString("forceUpdate");
				apkUrl = updateJson.getString("updateUrl");
				updateinfo = updateJson.getString("updateContent");
				newver = updateJson.getString("updateVersion");
				// Any value other than exactly "YES" counts as not forced.
				if(fupdate.equals("YES")){
					forceupdate = true;
				}else{
					forceupdate = false;
				}
				mHandler.sendEmptyMessage(MSG_WHAT_CHECK_OVER);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Ends the check as one with no update, so the caller still hears of it.
			mHandler.sendEmptyMessage(MSG_WHAT_CHECK_OVER);
		}
	}
}
