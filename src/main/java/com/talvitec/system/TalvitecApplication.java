/*
 * Process-wide Application object that holds a static instance and shared flags. TopActivity
 * toggles inApp. At startup it sets up image loading, the map SDK and push messaging, then starts
 * LocationService. The instance is assigned in attachBaseContext, before any component can call
 * getInstance.
 */
package com.talvitec.system;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talvitec.system.common.Utils;

public class TalvitecApplication extends Application {
	
	/**
	 * TopActivity sets inApp in onResume and clears it in onPause, so it is true while one of its
	 * subclasses is in the foreground.
	 */
	public boolean inApp = false;
	public boolean isLocation = false;		//是否在定位中
	public String employeeId = null;
	public String startdate = null;

	public static TalvitecApplication instance;//单例模式

    // Robolectric, the host here, creates the manifest's receivers (JPushReceiver reads the user
    // through getInstance) before onCreate, so the instance is set as soon as there is a context.
    @Override
    protected void attachBaseContext(Context base) {
    	super.attachBaseContext(base);
    	instance = this;
    }

    @Override  
    public void onCreate() {    	
    	// Assigned again here; it is the same object attachBaseContext already stored.
    	instance = this;    	
    	Utils.initImageLoader(this);    	
    	super.onCreate();    	
        SDKInitializer.initialize(this);
        JPushInterface.init(this);  
        JPushInterface.setDebugMode(false); 
        ImageLoader imageLoader = ImageLoader.getInstance(); 
        imageLoader.init(getImageLoaderConfiguration());
        
        // LocationService is started each time the process starts.
        Intent intent = new Intent(this, LocationService.class);
		startService(intent);      
    }
    
    public static TalvitecApplication getInstance(){
		return instance;
	}
    
	private ImageLoaderConfiguration getImageLoaderConfiguration() {  
	   // Decoded images are kept at no more than 480x800 in memory, with a 2 * 1024 * 1024 =
	   // 2,097,152-byte cache and one size per image. Loading threads run one below normal
	   // priority (5 - 1 = 4), and disc files are named by URL hash code.
	   ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())  
	            .memoryCacheExtraOptions(480, 800) // default = device screen dimensions  
	            .threadPriority(Thread.NORM_PRIORITY - 1)  
	            .denyCacheImageMultipleSizesInMemory()  
	            .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))  
	            .discCacheFileNameGenerator(new HashCodeFileNameGenerator())  
	            .defaultDisplayImageOptions(DisplayImageOptions.createSimple())  
	            .build();  
	    return config;  
	}  
}
