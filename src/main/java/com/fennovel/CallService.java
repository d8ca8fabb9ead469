/*
 * Carries out one scheduled task when started with its id, reading that row from the queue
 * database. For type 0 it sends the row's message to its phone number by SMS. For other types, if
 * no call is in progress, it starts a call to the number and then asks the telephony layer to end
 * it through reflection. It posts a notification naming the action it takes. Whichever branch
 * runs, it then drops the task from AlarmService_Service.map and updates the row's status to 0.
 * onStart must set tm before connectToTelephonyService, which reads tm's class to find
 * getITelephony.
 */
package com.fennovel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.fennovel.database.DBAdapter;

import java.lang.reflect.Method;
import java.util.List;

public class CallService extends Service{
private NotificationManager mNM;
private DBAdapter db_ex;
private Cursor cursor;
private TelephonyManager tm;
    private ITelephony telephonyService;
    @Override
    public void onCreate() {
        
        super.onCreate();
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        db_ex = new DBAdapter(this, "queue", 1);
    }
    /**
     * Looks up the hidden getITelephony method on the runtime TelephonyManager class, makes it
     * accessible and invokes it on the manager set by onStart. Any failure is logged and the
     * service asks to stop, leaving telephonyService as it was.
     */
    private void connectToTelephonyService() {
        try {
            // The following code is same as
            //    TelephonyManager.getDefault().getITelephony();
           	@SuppressWarnings("unchecked")
			Class telephonyClass = Class.forName(tm.getClass().getName());
            Method getITelephony = telephonyClass.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            TelephonyManager current = tm;
            tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            telephonyService = (ITelephony)getITelephony.invoke(current);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("call prompt", "FATAL ERROR: could not connect to telephony subsystem");
            Log.e("call prompt", "Exception object: "+e);
            stopSelf();
            return;
        }
    } 
    /**
     * Any exception, including a missing endCall or an unset telephonyService, is caught and
     * logged here, so callers never see it.
     */
    private void ignoreCallAidl() {
        try {
            
            // endCall is gone from newer platforms' ITelephony, so it is looked up at run time
            telephonyService.getClass().getMethod("endCall").invoke(telephonyService);
            
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("call prompt", "FATAL ERROR: call to service method endCall failed.");
            Log.e("call prompt", "Exception object: "+e);
        }
    }

    @Override
    public void onStart(Intent intent,int startId){
    	super.onStart(intent, startId);
    	tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        connectToTelephonyService();	
        // A missing id extra becomes 0, which is then looked up like any other id.
        int id = intent.getIntExtra("id", 0);  
        db_ex.open();
    	cursor = db_ex.getQ(id);
    	// An empty result skips the action as well as the map and status updates.
    	if(cursor != null && cursor.getCount() > 0){
    	cursor.moveToFirst();	    	
	    	if(cursor.getInt(cursor.getColumnIndex("type")) == 0){
	    		showNotification("给" + cursor.getString(cursor.getColumnIndex("phone")) + "发短信");
	    		Context context =getApplicationContext();
	    		Intent viewer = new Intent(context, MainActivity.class);
	    		                                                              
	    		// Request code 0 with flags 0 yields one shared PendingIntent, passed as the sent
	    		// callback for every part.
	    		PendingIntent sentIntent = PendingIntent.getBroadcast(context,  
	    			0, viewer, 0);
			    //send using sms 	    		
			    android.telephony.SmsManager smsManager =
			        	android.telephony.SmsManager.getDefault();
			         
			        List<String> divideContents = smsManager.divideMessage(cursor.getString(cursor.getColumnIndex("message")));
			        for (String text : divideContents) {
			            // The phone number is re-read from the cursor for each part, and each part
			            // goes out as its own SMS.
			            smsManager.sendTextMessage(cursor.getString(cursor.getColumnIndex("phone")), null, text, sentIntent, null);
			        }
			    // stopSelf only takes effect after onStart returns, so the map removal, status
			    // update and cursor cleanup below still run.
			    this.stopSelf();
	    	}else{
	    		// If a call is already ringing or active, no call is placed and no notification is
	    		// shown, yet the row is still removed from the map and updated below.
	    		if(tm.getCallState() == TelephonyManager.CALL_STATE_IDLE){
	    		showNotification("给" + cursor.getString(cursor.getColumnIndex("phone")) + "打电话");
		
		    	Intent i = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:" + cursor.getString(cursor.getColumnIndex("phone"))));
		    	// Needed because a Service has no task of its own to start an Activity in.
		    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	startActivity(i);
		    	
		        try {
		            
		        	// Runs as soon as startActivity returns and ends the call through the
		        	// reflected endCall.
		        	ignoreCallAidl();
		            
		        } catch (Exception e) {
		            e.printStackTrace();
		            
		        }
	    		}
	    	}
	    	// Only the map entry is removed; the alarm itself has already fired.
	    	AlarmService_Service.map.remove(id);
	    	db_ex.updateQStatus(id, 0);
    	
    	}
	    db_ex.close();
	    cursor.close();
	    cursor = null;
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
     * 显示一个通知消息到通知栏
     */
    private void showNotification(String s) {
        // 图标
        int icon = R.drawable.stat_sample;
        CharSequence tickerText = s;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        PendingIntent contentIntent = PendingIntent.getActivity(this,0,new Intent(this, MainActivity.class),0);
        notification.setLatestEventInfo(this, getText(R.string.alarm_service_label),
                tickerText, contentIntent);
        // Vibration pattern in millis: wait 100, vibrate 250, wait 100, vibrate 500.
        notification.vibrate = new long[] { 100, 250, 100, 500};
        // Shares its id with AlarmService_Service's status notification, so it replaces that one.
        mNM.notify(R.string.alarm_service_started, notification);
    }

}
