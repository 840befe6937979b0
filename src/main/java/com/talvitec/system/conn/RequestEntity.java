/*
 * Holds one request's URL, optional form pairs, receiver and multipart flag. ConnectionHelper
 * reads it on a worker thread and writes the response back before passing it to the handler.
 */
package com.talvitec.system.conn;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

import com.talvitec.system.conn.ConnectionHelper.RequestStateReceiver;

public class RequestEntity {
	private ArrayList<NameValuePair> mPostData;
	private String mUrl;
	private ConnectionHelper.RequestStateReceiver mRequestStateReceiver;
	/**
	 * Written by the worker thread and read on the handler's thread.
	 */
	private String mResponse;
	/**
	 * Public and read directly by RequestThread; it only matters for POST requests.
	 */
	public boolean containsRawData = false;
	/**
	 * Cleared only when postData is non-null, so even an empty list makes a POST.
	 */
	private boolean request_get = true;
	
	public RequestEntity(String url, RequestStateReceiver rr){
		// Null post data makes this a GET request.
		this( url, null, rr, false);
	}
	
	public RequestEntity(String url, ArrayList<NameValuePair> postData,RequestStateReceiver rr){
		this(url, postData, rr, false);
	}

	public RequestEntity(String url, ArrayList<NameValuePair> postData,RequestStateReceiver rr,boolean containsRawData){
		mUrl=url;
		mRequestStateReceiver=rr;
		mPostData=postData;
		this.containsRawData = containsRawData;
		if(!(postData == null)){
			request_get = false;
		}
	}
	
	public String getActionUrl(){
		return mUrl;
	}

	public RequestStateReceiver getRequestStateReceiver(){	
		return mRequestStateReceiver;
	}

	public ArrayList<NameValuePair> getPostData(){
		return mPostData;
	}
	
	public String getResponse(){
		return mResponse;
	}
	
	public void setResponse(String response){
		this.mResponse=response;
	}
	
	public boolean isRequestGet(){
		return request_get;
	}
}
