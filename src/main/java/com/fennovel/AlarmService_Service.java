/*
 * Keeps the scheduled tasks armed in AlarmManager. On creation it posts a status notification and,
 * on a background thread, arms a CHECK_UP alarm for every active row in the queue database. Later
 * start commands carrying edit=1 cancel the alarm for one task, and may re-arm it, on another
 * thread. The static map from task id to PendingIntent is the shared record of armed alarms: both
 * runnables write it, editTask reads it to cancel, and CallService removes entries once a task
 * fires.
 */
package com.fennovel;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Toast;

import com.fennovel.database.DBAdapter;

import java.util.HashMap;

public class AlarmService_Service extends Service {
    private NotificationManager mNM;
    private DBAdapter db_ex;
    private Cursor cursor;
    private AlarmManager alarms;
    /**
     * Static, so the task id written by onStart is the one editTask reads on its own thread.
     */
    private static int id = 0;
    private long time;
    /**
     * Keyed by task _id; each value is the exact PendingIntent handed to AlarmManager, which
     * alarms.cancel needs in order to find that alarm again.
     */
    public static HashMap<Integer, PendingIntent> map = new HashMap<Integer, PendingIntent>();
    /**
     * Binder that hands out this service instance.
     */
    public class LocalBinder extends Binder {
        AlarmService_Service getService() {
            return AlarmService_Service.this;
        }
    }
     
    @Override
    public void onCreate() {
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        db_ex = new DBAdapter(this, "queue", 1);
        // 在通知栏显示服务已启动
        showNotification();
     // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        Thread thr = new Thread(null, mTask, "AlarmService_Service_start");
        thr.start();
    }
    
    @Override
    public void onStart(Intent intent,int startId){
    	boolean edit = intent.getIntExtra("edit", 0) == 1;
    	// A fresh instance's first command (startId 1) is skipped here, because onCreate has
    	// already started mTask to arm every active row. Later commands with edit=1 go to
    	// editTask. The non-short-circuit & gives the same result as && here.
    	if(edit & startId > 1 ){
    		id = intent.getIntExtra("id", 0);
    		// A time of -1 tells editTask to cancel without re-arming.
    		time = intent.getLongExtra("time", 0);
    		showNotification();
    		// Start up the thread running the service.  Note that we create a
    	    // separate thread because the service normally runs in the process's
    	    // main thread, which we don't want to block.
    	    Thread thr = new Thread(null, editTask, "AlarmService_Service");
    	    thr.start();
    	}
           
    }
    @Override
    public void onDestroy() {
        // 取消通知
        mNM.cancel(R.string.alarm_service_started);
        Toast.makeText(this, "服务已关闭", Toast.LENGTH_SHORT).show();
    }
 
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
 
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called for later clients.
        return false;
    }
 
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
 
    // 为所有启用的任务设置闹钟
    Runnable mTask = new Runnable() {
    	
        public void run() {
        	db_ex.open();        	
            cursor = db_ex.getActityQ();        
            // The cursor starts before the first row, so moveToNext visits every row; an empty
            // result arms nothing.
            while(cursor.moveToNext()){
            Intent i = new Intent(AlarmBroadcastReceiver.CHECK_UP);
            i.putExtra("id", cursor.getInt(0));  
            // Using the task id as the request code keeps one PendingIntent per task, so
            // cancelling one task's alarm leaves the others armed. Flags 0 return an existing
            // matching PendingIntent.
            PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), cursor.getInt(0), i, 0);  
            // RTC_WAKEUP takes the wall-clock millis stored in qdate and wakes the device to
            // deliver the broadcast; column 0 and _id are both read as the task id.
            alarms.set(AlarmManager.RTC_WAKEUP, cursor.getLong(cursor.getColumnIndex("qdate")),sender);
            map.put(cursor.getInt(cursor.getColumnIndex("_id")), sender);
            }
            db_ex.close();
            cursor.close();
            cursor = null;
          }

    };
    // 取消旧闹钟，time 不为 -1 时重新设置
    Runnable editTask = new Runnable() {
        
        public void run() {
        	// Cancelling first means a moved task never keeps its old alarm alongside the new one.
        	if(map.get(id) != null)
        	{	alarms.cancel(map.get(id));
        	}
        	
            if(time != -1){
            Intent i = new Intent(AlarmBroadcastReceiver.TIME_UP);
            i.putExtra("id", id);  
            // Same request code as mTask uses for this id, but a different action, so this is a
            // distinct PendingIntent; the map entry is replaced with it.
            PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), id, i, 0);
            
            alarms.set(AlarmManager.RTC_WAKEUP, time,sender);
            map.put(id, sender);
            }
          }

    };

    /**
     * 显示一个通知消息到通知栏
     */
    private void showNotification() {
        // 图标
        int icon = R.drawable.stat_sample;
        CharSequence tickerText = getText(R.string.alarm_service_started);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        PendingIntent contentIntent = PendingIntent.getActivity(this,0,new Intent(this, MainActivity.class),0);
        notification.setLatestEventInfo(this, getText(R.string.alarm_service_label),
                tickerText, contentIntent);
        // The fixed string resource id doubles as the notification id, so repeated calls replace
        // one notification instead of stacking.
        mNM.notify(R.string.alarm_service_started, notification);
    }
}
