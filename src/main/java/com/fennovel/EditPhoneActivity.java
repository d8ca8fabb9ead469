/*
 * Screen for creating or changing one scheduled task: a phone number plus a date and time picked
 * through dialogs. The fields mYear through mMinute are the single source for both the button
 * labels and the saved time; the picker listeners write them and txDisplay redraws. With edit=0
 * the screen starts at the current time; otherwise editDisplay loads the row whose id arrives as
 * the string extra qid. Saving or deleting writes the queue database first and then starts
 * AlarmService_Service with edit=1, the task id and the time, so the service can cancel and re-arm
 * that task's alarm.
 */
package com.fennovel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fennovel.database.DBAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditPhoneActivity extends Activity implements View.OnClickListener{
	private EditText editPhone;
	private Button pickDate;
	private Button pickTime;
	private Button btOK, btContact;
	private Button btCancel;
	private Button btDelete;
	/**
	 * 0 for a new task; any other value means the row in id is being edited.
	 */
	private int edit = 0;
	private int id = 0;
	private DBAdapter db_ex;
	private SimpleDateFormat sdf;
	/**
	 * Stays null until a save parses the picked fields.
	 */
	private Long time;
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	/**
	 * Month is 0-based as in Calendar, so both display and parsing add 1.
	 */
	private int mYear ;
	private int mMonth ;
	private int mDay;
	private int mHour ;
	private int mMinute ;
	 private DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	    	        
	                public void onDateSet(DatePicker view, int year, 
	                                      int monthOfYear, int dayOfMonth) {
	                    mYear = year;
	                    // monthOfYear is 0-based, matching mMonth.
	                    mMonth = monthOfYear;
	                    mDay = dayOfMonth;
	                    txDisplay();
	                }
	            };
	 private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	            new TimePickerDialog.OnTimeSetListener() {
	                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	                    mHour = hourOfDay;
	                    mMinute = minute;
	                    txDisplay();
	                }
	            };
    @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.edit_phone);
		 //get the data transferred 
		 Intent intent = this.getIntent();
		 sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 edit = intent.getIntExtra("edit", 0);
		 //get the view
		 editPhone = (EditText)findViewById(R.id.phone);
		 pickDate = (Button)findViewById(R.id.pickDate);
		 pickTime = (Button)findViewById(R.id.pickTime);
		 btOK = (Button)findViewById(R.id.btOK);
		 btCancel = (Button)findViewById(R.id.btCancel);
		 btContact = (Button)findViewById(R.id.btContac);
		 btDelete = (Button)findViewById(R.id.btDelete);
			
		 pickDate.setOnClickListener(this);
		 pickTime.setOnClickListener(this);
		 btOK.setOnClickListener(this);
		 btCancel.setOnClickListener(this);
		 btContact.setOnClickListener(this);
		 btDelete.setOnClickListener(this);
		 
		 final Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);
	        mHour = c.get(Calendar.HOUR_OF_DAY);
	        mMinute = c.get(Calendar.MINUTE);
		 // get database adapter
		 db_ex = new DBAdapter(this, "queue", 1);
		 // In edit mode, editDisplay overwrites the fields just set from the clock with the stored
		 // time.
		 if(edit == 0)
		 {
		    //initialize to the current date
			txDisplay();
		 }else
			 editDisplay();
	 }		 
		
	 public void msmui(){
	 }
	@Override
    protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    
	    switch (id) {
	    case TIME_DIALOG_ID:
	        // true selects 24-hour mode, matching the HH pattern used when saving.
	        dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
	        break;
	    case DATE_DIALOG_ID:
	        dialog = new DatePickerDialog(this ,mDateSetListener, mYear, mMonth, mDay);
	        break;
	    }
	    return dialog;
	}
	 
	@Override	 
	protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
	    case TIME_DIALOG_ID:
	        ((TimePickerDialog) dialog).updateTime( mHour, mMinute);
	        break;
	    case DATE_DIALOG_ID:
	        ((DatePickerDialog) dialog).updateDate( mYear, mMonth, mDay);
	        break;
	    }
	}

	//显示日期、时间
	private void txDisplay()
	{
		// Hides delete for a new task. Because the picker listeners also call this method, in edit
		// mode the button disappears as soon as a date or time is picked.
		btDelete.setVisibility(View.INVISIBLE);
		this.pickDate.setText(
                new StringBuilder().append(mYear).append("-")
                .append(mMonth + 1).append("-").append(mDay).append(" "));
		 this.pickTime.setText(
		            new StringBuilder().append(pad(this.mHour)).append(":")
		                    .append(pad(this.mMinute)));
		 
	}
	private void editDisplay(){
		//get the task id
		Intent intent = getIntent();  
        String qid = intent.getStringExtra("qid");
		// Integer.parseInt throws NumberFormatException if qid is missing or not numeric.
		id = Integer.parseInt(qid);
        db_ex.open();
        Cursor cursor = db_ex.getQ(id);
		startManagingCursor(cursor);
		db_ex.close();
		if(cursor != null)
		{
			cursor.moveToFirst();
			Date qdate = new Date(cursor.getLong(cursor.getColumnIndex("qdate")));
			// Formatting with the same pattern gives a date part and a time part separated by a
			// space; these are split to fill the two buttons with zero-padded values.
			String s = sdf.format(qdate);
			Calendar c = Calendar.getInstance();
			c.setTime(qdate);
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			 this.pickDate.setText(
			            s.split(" ")[0]);
			 this.pickTime.setText(
			            s.split(" ")[1]);
			this.editPhone.setText(
                    cursor.getString(cursor.getColumnIndex("phone")));
		
	}	
		cursor.close();
	}
	private static String pad(int c) {
	    // Example: 7 gives 07, while 12 stays 12.
	    return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	private void listacontacte()
	{
		Intent intent = new Intent(this, ContacteActivity.class);
		// onActivityResult does not check request code 0, so any OK result carrying NUMBER fills
		// the phone field.
		startActivityForResult(intent, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent it)
	{
		super.onActivityResult(requestCode, resultCode, it);
		if(resultCode == RESULT_OK)
		{
			// Expects a NUMBER string extra in the result from ContacteActivity.
			String number = it.getExtras().getString("NUMBER");
			editPhone.setText(number);
		}
	}
	@Override
	public void onClick(View v) {
		int counts = 0;
		switch(v.getId())
		{
		case R.id.pickDate:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.pickTime:
			showDialog(TIME_DIALOG_ID);
			break;
		case R.id.btContac:
			listacontacte();
			break;
		case R.id.btOK:
			String phone = editPhone.getText().toString();			

			try {
				// mMonth + 1 converts back from 0-based. The text is unpadded, for example minute
				// 7 rather than 07, which SimpleDateFormat still parses because each numeric field
				// ends at the next separator.
				time = sdf.parse(new StringBuilder().append(mYear).append("-")
		                .append(mMonth + 1).append("-").append(mDay).append(" ").append(mHour).append(":").append(mMinute).toString())
		                .getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Seconds are dropped from the picked time, so choosing the current minute counts as a
			// past time.
			if(time<System.currentTimeMillis())
			{
				Toast.makeText(getApplicationContext(),"时间设置错误!", Toast.LENGTH_SHORT).show();
			}
			else if(phone.trim().equals(""))
			{
				Toast.makeText(getApplicationContext(),"不能为空!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				db_ex.open();
				Cursor cursor = db_ex.getActityQ();
				startManagingCursor(cursor);
				counts = cursor.getCount();
			if(edit == 0){	
				// Refuses only when more than 5 active rows exist; with exactly 5, the insert
				// still goes ahead.
				if(counts>5)
				{
					Toast.makeText(getApplicationContext(),"不能超过5条!", Toast.LENGTH_SHORT).show();
					cursor.close();
					// break leaves the switch before the service is started, so nothing is
					// scheduled.
					break;
				}
				else{
				db_ex.insertTitle(phone, time, "", 1, 1);
				//get the id of the last queue
				Cursor cursor2 = db_ex.getMaxID();
				startManagingCursor(cursor2);
				cursor2.moveToFirst();
				// Column 0 of getMaxID's row is taken as the new task's id and sent to the service
				// below.
				id = cursor2.getInt(0);
			}
			}else{
				// Edits are held to the same limit on the active-row count.
				if(counts>5)
				{
					Toast.makeText(getApplicationContext(),"不能超过5条!", Toast.LENGTH_SHORT).show();
					cursor.close();
					break;
				}
				else{
				db_ex.updateQ(id, phone, time, "", 1, 1);			
				
				}
			}
			db_ex.close();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			
			 // edit=1 makes AlarmService_Service cancel this id's alarm and re-arm it at time. If
			 // the service was not running yet, this is its first start, so the edit path is
			 // skipped and every active row is armed instead.
			 Intent i = new Intent(this, AlarmService_Service.class);
			 i.putExtra("id", id);  
			 i.putExtra("edit", 1);
			 i.putExtra("time", time);
			 this.startService(i);
			}
			break;
		case R.id.btDelete:
			db_ex.open();
			// The row is deleted first; the service is then told to cancel this id's alarm.
			db_ex.deleteQ(id);
			db_ex.close();
			Intent i = new Intent(this, AlarmService_Service.class);
			i.putExtra("id", id);  
			i.putExtra("edit", 1);
			// time holds whatever the last save parsed, or null; editTask cancels the alarm for
			// this id before it looks at time.
			i.putExtra("time", time);
			this.startService(i);
			Intent intent2 = new Intent(this, MainActivity.class);
							startActivity(intent2);
			break;
		case R.id.btCancel:
			Intent intent1 = new Intent(this, MainActivity.class);
			startActivity(intent1);
			break;
		}
	}
	
}
