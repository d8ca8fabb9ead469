/*
 * Receives alarm broadcasts and passes the task id from the intent to CallService, which carries
 * out the scheduled action; onReceive itself does no database or telephony work. The protected
 * helpers below either send the SMS for a stored row or start a dial on their own, outside the
 * onReceive path.
 */
package com.fennovel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.fennovel.database.DBAdapter;

import java.util.List;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	private DBAdapter db_ex;
    private Cursor cursor;
	String TAG="AlarmBroadcastReceiver";
	public static final int REQUEST_CODE = 0;
	public static final String CHECK_UP = "com.fennovel.CHECK_UP";
	public static final String TIME_UP = "com.fennovel.TIME_UP";
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        // The action is not checked, so CHECK_UP and TIME_UP alarms are handled the same way; a
        // missing id extra becomes 0.
        int id = intent.getIntExtra("id", 0); 	  
        
        Intent i = new Intent(context, CallService.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.putExtra("id", id);
        context.startService(i);
    }
    
    /**
     * Reads phone and message from the first record for the id. It sends the text as many SMS
     * parts as divideMessage returns, with one sendTextMessage per part.
     */
    protected void sendMessage(int id){
    	//send using sms 
    	db_ex.open();
    	cursor = db_ex.getQ(id);
    	db_ex.close();
    	if(cursor != null)
        {
    	cursor.moveToFirst();
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String message = cursor.getString(cursor.getColumnIndex("message"));
        
        android.telephony.SmsManager smsManager =
        	android.telephony.SmsManager.getDefault();
         
        List<String> divideContents = smsManager.divideMessage(message);
        for (String text : divideContents) {
            smsManager.sendTextMessage(phone, null, text, null, null);
        }
    	}
        cursor.close();
        cursor = null;
    }
    protected void call(int id, Context context){
    	   	
    	Intent i = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:"+"135")); 
		context.startActivity(i);
    }
}
