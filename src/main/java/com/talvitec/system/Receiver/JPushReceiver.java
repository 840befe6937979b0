/*
 * Handles JPush broadcasts according to their action. A custom message or an arriving notification
 * each calls addNoticeCount and then sends a bare "numberchange" broadcast. Opening a notification
 * may launch the notice list, and then calls clear on the notice manager. Any other action passes
 * through with no effect.
 */
package com.talvitec.system.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.rallenor.system.notice.NoticeManager;
import com.talvitec.system.NoticeListActivity;
import com.talvitec.system.TalvitecApplication;

public class JPushReceiver extends BroadcastReceiver {
	
	NoticeManager mNoticeManager = new NoticeManager();
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        
        String action = intent.getAction();
        
        // The custom message body is read from EXTRA_MESSAGE only to print it to standard output.
        if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
        	System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        	
        	bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
        	
        	mNoticeManager.addNoticeCount();
        	
        	
        	// Sent after addNoticeCount, so receivers of this action only learn that something
        	// changed; the intent carries no extras.
        	Intent newintent = new Intent("numberchange");
			context.sendBroadcast(newintent);

        	
        } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
        	System.out.println("收到了通知");
        	
        	bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
        	
        	mNoticeManager.addNoticeCount();
        	Intent newintent = new Intent("numberchange");
			context.sendBroadcast(newintent);
			
			
        } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
        	
            // The notice list is started only while the application's inApp flag is false; either
            // way clear is called afterwards.
            if (!TalvitecApplication.getInstance().inApp) {
            	Intent intent1 = new Intent(context, NoticeListActivity.class);
            	// A receiver's context is not an Activity, so the new-task flag is needed to start
            	// an activity from it.
            	intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	intent1.putExtra("noticetype", "SYSTEM");
            	context.startActivity(intent1);
            } 

            mNoticeManager.clear();      	
        }
    } 
}
