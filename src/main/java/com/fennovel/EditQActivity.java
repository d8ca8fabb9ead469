/*
 * Edits one scheduled text message. The edit extra chooses the mode: with 0 the date and time
 * buttons start at the current moment, and otherwise the record named by the qid extra is loaded
 * from the "queue" database through DBAdapter. The fields mYear through mMinute hold the chosen
 * moment and are shared by the picker dialogs, their listeners and the two display methods. On OK
 * the button texts are parsed back into milliseconds, checked, inserted or updated, and then
 * AlarmService_Service gets the id, edit flag and time before MainActivity is started again.
 * Delete removes the record and notifies the service in the same way.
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

/*
 * 编辑定时短信
 */
public class EditQActivity extends Activity implements View.OnClickListener {
	private int edit = 0;  //0:新建 1:修改
	/**
	 * Row id of the record being edited. It is set from the qid extra in editDisplay, or from
	 * getMaxID after an insert, and is then passed to the service.
	 */
	private int id = 0;
    private EditText editPhone,editContent;
    private SimpleDateFormat sdf;
    /**
     * These request codes are passed to showDialog and matched in onCreateDialog and
     * onPrepareDialog.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;
    private Button  pickDate,pickTime,btOK,btCancel,btContact,btDelete;
    /**
     * mMonth is zero-based, as Calendar gives it, and updateDisplay adds 1 when it writes the
     * text.
     */
    private int mYear,mMonth,mDay,mHour,mMinute;
    /**
     * Scheduled moment in epoch milliseconds. It is assigned only when OK parses the button texts,
     * so it stays null until then, and Delete sends whatever it holds.
     */
    private Long time;
    private DBAdapter db_ex;
	
    @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.edit_q);
         Intent intent = getIntent();        
         // editDisplay fills the pickers with this format too, so a loaded record's text parses
         // back when OK is pressed.
         sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
         // When the extra is missing, the default 0 treats the screen as a new record.
         edit = intent.getIntExtra("edit", 0);
      	 editPhone = (EditText)findViewById(R.id.phone);
      	 editContent = (EditText)findViewById(R.id.content);        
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
         // The current moment seeds the pickers, and editDisplay later overwrites these values
         // with the stored time.
         final Calendar c = Calendar.getInstance();
         mYear = c.get(Calendar.YEAR);
         mMonth = c.get(Calendar.MONTH);
         mDay = c.get(Calendar.DAY_OF_MONTH);
         mHour = c.get(Calendar.HOUR_OF_DAY);
         mMinute = c.get(Calendar.MINUTE);
        
         db_ex = new DBAdapter(this,"queue",1);
         
         if(edit == 0)
        	 updateDisplay();
         else
        	 editDisplay();
     }
     
     public void msmui()
     {
     }
     
    /**
     * onCreateDialog builds each dialog once per id, so onPrepareDialog pushes the current fields
     * into it every time it is shown; true selects 24-hour mode.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case TIME_DIALOG_ID:
            return new TimePickerDialog(this,mTimeSetListener, mHour, mMinute, true);
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,mDateSetListener,
                    mYear, mMonth, mDay);
        }
        return null;
    }
    
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case TIME_DIALOG_ID:
            ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
            break;
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        }
    }
    
    /**
     * Both listeners store the picked values and redraw through updateDisplay, so the button text
     * always matches the fields that OK will parse.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
    	    new DatePickerDialog.OnDateSetListener() {
    	public void onDateSet(DatePicker view, int year, 
    	                          int monthOfYear, int dayOfMonth) {
    		mYear = year;
    		mMonth = monthOfYear;
    		mDay = dayOfMonth;
    		updateDisplay();
    	}
    };
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
    	        new TimePickerDialog.OnTimeSetListener() {
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    		mHour = hourOfDay;
    		mMinute = minute;
    		updateDisplay();
    	}
   };
    
    /**
     * The picker listeners call this too, so in edit mode picking a new date or time also hides
     * Delete.
     */
    private void updateDisplay() {
    	btDelete.setVisibility(View.INVISIBLE);
        pickDate.setText(
            new StringBuilder()
                    .append(mYear).append("-")
                    .append(mMonth + 1).append("-")
                    .append(mDay).append(" "));
        // pad keeps the hour and minute at two digits, matching the HH:mm part of sdf.
        pickTime.setText(
        	pad(mHour)+ ":" +pad(mMinute));
    }
    
    private void editDisplay() {
    	// MainActivity sends qid as a string extra, so it is parsed into the int row id here.
    	id = Integer.parseInt(this.getIntent().getStringExtra("qid"));
    	db_ex.open();
        Cursor  c =db_ex.getQ(id);
        startManagingCursor(c);
        db_ex.close();
        if(c != null){	
    		c.moveToFirst();
    		// qdate is stored as epoch milliseconds, and formatting it with sdf gives "date time",
    		// so splitting on the space separates the date and time texts.
    		Date oldDate = new Date(c.getLong(c.getColumnIndex("qdate")));
    		String oldDAT = sdf.format(oldDate);	
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(oldDate);
    		mYear = cal.get(Calendar.YEAR);
    		mMonth = cal.get(Calendar.MONTH);
    		mDay = cal.get(Calendar.DAY_OF_MONTH);
    		mHour = cal.get(Calendar.HOUR_OF_DAY);
    		mMinute = cal.get(Calendar.MINUTE);
    		pickDate.setText(oldDAT.split(" ")[0]);
    		pickTime.setText(oldDAT.split(" ")[1]);
    		editPhone.setText(c.getString(c.getColumnIndex("phone")));
    		editContent.setText(c.getString(c.getColumnIndex("message")));
    		}
    }
    
    /**
     * Left-pads to two digits: 7 gives "07", 12 gives "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
    
    /**
     * Opens ContacteActivity with request code 0, and onActivityResult reads the NUMBER extra it
     * returns.
     */
    private void listacontacte(){
    	Intent i = new Intent(this,ContacteActivity.class);
    	startActivityForResult(i, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only an OK result fills the phone field, and a cancelled pick leaves it as it was.
    	if(resultCode == RESULT_OK){
    	 	String  number = data.getExtras().getString("NUMBER");
    	 	editPhone.setText(number);
    			}
    }
    
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pickDate:
			showDialog(DATE_DIALOG_ID);    
			break;
		case R.id.pickTime:
			showDialog(TIME_DIALOG_ID);    
			break;
		case R.id.btContac:
			listacontacte();
			break;
		// Removes the stored record, passes id, edit flag 1 and time to AlarmService_Service, then
		// starts MainActivity.
		case R.id.btDelete:
	 		  db_ex.open();
			  db_ex.deleteQ(id);  
			  db_ex.close();
			  Intent intent3 = new Intent(EditQActivity.this,AlarmService_Service.class);
			  intent3.putExtra("id",id);
			  intent3.putExtra("edit",1);
			  intent3.putExtra("time",time);
			  startService(intent3);
			  Intent i = new Intent(EditQActivity.this,MainActivity.class);
			  startActivity(i);
			  break;
		  case R.id.btOK:
		     String playNumber = editPhone.getText().toString();
			 String message = editContent.getText().toString();	   
			 try {
				// The joined text "date time" has the same shape as the sdf pattern.
				time = sdf.parse(pickDate.getText()+ " "+pickTime.getText()).getTime();
		     } catch (ParseException e) {
				e.printStackTrace();
		     }
			 // A time before now shows a toast, and break leaves the screen open with the input
			 // kept.
			 if(time < System.currentTimeMillis()){
		    	 Toast.makeText(this.getApplicationContext(), "时间设置错误!",Toast.LENGTH_SHORT).show();
			     break;
			 }    	 
			 // Trimming makes input that is only whitespace count as empty.
			 if (playNumber.trim().equals("") || message.trim().equals("")) {
		    	 Toast.makeText(this.getApplicationContext(), "不能为空!",Toast.LENGTH_SHORT).show();
			     break;
		         }			
	 		 db_ex.open();
	 		 // The count of active records from getActityQ is checked in both branches, and six or
	 		 // more rows refuse the save.
	 		 Cursor c = db_ex.getActityQ();
	 		 startManagingCursor(c);	 		 
			 if(edit == 0){
				//定时短信功能限制5条短信数
				 if(c.getCount() > 5){
			    	 Toast.makeText(this.getApplicationContext(), "不能超过5条!",Toast.LENGTH_SHORT).show();
				     break;
				 }    					 
				 db_ex.insertTitle(playNumber, time, message, 0, 1);
				 // After an insert, getMaxID is read as the new row's id, so that the service
				 // receives it.
				 c = db_ex.getMaxID();
				 startManagingCursor(c);
				 c.moveToFirst();
				 id = c.getInt(0);
			 } else {	
				//定时短信功能限制5条短信数
				 if(c.getCount() > 5){
			    	 Toast.makeText(this.getApplicationContext(), "不能超过5条!",Toast.LENGTH_SHORT).show();
				     break;
				 }   
				 db_ex.updateQ(id, playNumber, time, message, 0, 1); 
				}
			 // The database is closed before the service is started and the list is shown again.
			 db_ex.close();
			 //通知定时服务并返回主界面
			 Intent intent = new Intent(this,AlarmService_Service.class);
			 intent.putExtra("id",id);
			 intent.putExtra("edit",1);
			 intent.putExtra("time",time);
			 startService(intent);
			 Intent i2 = new Intent(EditQActivity.this,MainActivity.class);
			 startActivity(i2);
			 break;
        // Cancel starts a new MainActivity instead of finishing this one, and nothing is saved.
        case R.id.btCancel:	 
			 Intent i1 = new Intent(EditQActivity.this,MainActivity.class);
			 startActivity(i1);
			 break;
     }
	}
}
