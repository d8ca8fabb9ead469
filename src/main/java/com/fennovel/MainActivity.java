/*
 * Entry screen that lists scheduled messages and calls from the "queue" database. onCreate starts
 * the ad SDK, lets updateView mark expired records and fill the list, and then starts
 * AlarmService_Service. The new-message and new-call buttons spend a point through the SDK and
 * open EditQActivity or EditPhoneActivity. Tapping a row opens the matching editor with qid and
 * edit set to 1. Refreshing from the menu works by starting MainActivity again, whose onCreate
 * rebuilds the list, and the static pointsPaid flag is shared between the point callbacks and the
 * click handlers.
 */
package com.fennovel;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fennovel.adapter.SpecialAdapter;
import com.fennovel.database.DBAdapter;
import com.uucun.adsdk.UUAppConnect;
import com.uucun.adsdk.UpdatePointListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/*
 *程序入口:显示定时短信(电话)主界面(短信列表)
 *
 */
public class MainActivity extends Activity {
	private ListView list;
	private Button btMsn,btPhone;
	private DBAdapter db_ex;
	/**
	 * Each map here matches the list row at the same position, so MainSelectedListener looks up
	 * _id and type by position.
	 */
	private ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	private  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * It is static, so its value lasts across MainActivity instances in the same process.
	 */
	public static boolean pointsPaid = true;
    /**
     * This Handler is created with the activity, and showToast posts to it so that SDK callbacks
     * can show toasts on the UI thread.
     */
    Handler handler=new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
		//初始化广告SDK
		UUAppConnect.getInstance(this).initSdk();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);        
        //Banner广告
        LinearLayout adlayout = (LinearLayout) findViewById(R.id.ad_layout);
        UUAppConnect.getInstance(this).showBanner(adlayout,20);
        list = (ListView)findViewById(R.id.listview);
  	    Drawable listSelect= getResources().getDrawable(R.drawable.listview_hoverbg);
  	    list.setSelector(listSelect);
  	
  	    btMsn = (Button) findViewById(R.id.btMsn);
  	    btPhone = (Button) findViewById(R.id.btPhone);
        btMsn.setOnClickListener(msnClick);
        btPhone.setOnClickListener(phoneClick);
        //更新过期记录并刷新列表
        db_ex = new DBAdapter(this,"queue",1);
        // The list is built before the alarm service starts, so expired records are already
        // marked.
        updateView();
        startService(); //软件启动,首先开启定时服务
    }
    
    View.OnClickListener msnClick  = new View.OnClickListener() {
        public void onClick(View v) {
         	// pointsPaid is read right after the request is made, so it holds whatever the last completed
         	// callback set, which may not be this request's result.
         	spendPoints();
        	if(pointsPaid){
        		Intent intent = new Intent(MainActivity.this,EditQActivity.class);
       		 startActivity(intent);
        	}
        }
    };
    
    View.OnClickListener phoneClick  = new View.OnClickListener() {
        public void onClick(View v) {
         	spendPoints();
        	if(pointsPaid){
        		Intent intent = new Intent(MainActivity.this,EditPhoneActivity.class);
        		startActivity(intent);
        	}
        }
    };
    /*
     * 系统菜单设置
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item ids 0 to 3 are the cases matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "清除无效记录");
        menu.add(0, 1, 1, "刷新列表");
        menu.add(0, 2, 2, "关闭服务");
        menu.add(0, 3, 3, "更多应用");
        return true;
	}	
    public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		    //除去无效记录并刷新列表	
			case 0:
				db_ex.open();
	 	      	db_ex.deleteInvalidRecords();
			    db_ex.close();
				// Starting MainActivity again rebuilds the list in the new instance's onCreate.
				Intent intent = new Intent(MainActivity.this,MainActivity.class);
                startActivity(intent);
			 	break;
		    //刷新列表
			case 1:
				Intent intent2 = new Intent(MainActivity.this,MainActivity.class);
                startActivity(intent2);
			 	break;		 
			case 2:          
				     stopService();
			 	break;			         	
			case 3:
				UUAppConnect.getInstance(this).showOffers();
			    break;
		}
		return true;
	}
    /*
     * 从数据库中得到所有数据并显示主界面
     */
    public void updateView(){
        SpecialAdapter mSchedule;
        db_ex.open();
        // Expired records are updated before they are read, so the status column shows current
        // values.
        db_ex.updateExperise();
		Cursor c = db_ex.getAllQ();
        startManagingCursor(c);
        while(c.moveToNext()){
        	Date playDate = new Date(c.getLong(c.getColumnIndex("qdate")));
        	String DAT = sdf.format(playDate);	
        	HashMap<String, String> map = new HashMap<String, String>();
    		// _id is kept only for the click handler, because the adapter binds just type, phone,
    		// qdate and status to the four TextViews.
    		map.put("_id", c.getString(c.getColumnIndex("_id")));
        	map.put("type", coverType(c.getInt(c.getColumnIndex("type"))));       	
        	map.put("phone", c.getString(c.getColumnIndex("phone")));
        	map.put("qdate", DAT);
        	map.put("status", coverStatus(c.getInt(c.getColumnIndex("status"))));
            mylist.add(map); 
        }
        db_ex.close();
        c.close();
		mSchedule = new SpecialAdapter(MainActivity.this,mylist,R.layout.table,
      	           new String[] {"type","phone","qdate","status"}, new int[] {R.id.a07_type,R.id.a07_phone,R.id.a07_time,R.id.a07_status});
      	list.setAdapter(mSchedule);
      	list.setOnItemClickListener(new MainSelectedListener(mSchedule));
    }
    /*
     * 检测当前的有效记录,返回(id#... qdate#...)字符串
     */
    public String checkActityQ(){ 	
    	// Joins ids and times with # and puts a space between the two parts: rows (3, t1) and (7,
    	// t2) give "3#7# t1#t2#", and no rows give " ".
    	String s1 = "";
    	String s2 = "";
	 	db_ex.open();
	 	Cursor c = db_ex.getActityQ();
	 	startManagingCursor(c);
	 	while(c.moveToNext()){
	 		s1 += c.getString(c.getColumnIndex("_id")) + "#";
	 	    s2 += c.getLong(c.getColumnIndex("qdate")) + "#";		 
	 	}
	 	db_ex.close();
	 	c.close();
	 	return s1 +" " + s2;
    }  
    /*
     * ListView Event
     */
    class MainSelectedListener implements AdapterView.OnItemClickListener {
    	private SpecialAdapter mSchedule;
    	public MainSelectedListener(SpecialAdapter as){
    		mSchedule = as;
    	}
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String qid;
			// Marks the tapped row as selected, and invalidating the data redraws the list with
			// that mark.
			mSchedule.setSelectItem(position);//刷新显示效果
			mSchedule.notifyDataSetInvalidated();
			//短信编辑模式,传ID值并设置编辑标志
			qid = mylist.get(position).get("_id");
			// The label is the one coverType gives for type 0, so stored type 0 opens the message
			// editor and any other type opens the call editor.
			if(mylist.get(position).get("type").equals("短信")){
				Intent intent = new Intent(MainActivity.this,EditQActivity.class);
				intent.putExtra("qid", qid);
				intent.putExtra("edit", 1);
			    startActivity(intent);
			}else {  //电话编辑模式
				Intent intent = new Intent(MainActivity.this,EditPhoneActivity.class);
				intent.putExtra("qid", qid);
				intent.putExtra("edit", 1);
			    startActivity(intent);
			}
		}
	}
    /*
     * 状态/类型代码转换成中文字段
     */
    private String coverStatus(int s){
    	// 0 and 2 map to their own labels, and any other code, 1 included, keeps the default.
    	String status="有效";
    	if(s == 0)
    		status = "完成";
    	else if(s == 2)
    		status = "过期";
    	return status;
    }
    private String coverType(int t){
    	// Only type 0 gets the message label, and every other value is shown as a call.
    	String type="电话";
    	if(t == 0)
    		type = "短信";
    	return type;
    }
    /*
     * 启动定时服务(电话/短信定时共用一个时钟)
     */
    public void startService(){
    	  Intent intent = new Intent(MainActivity.this,AlarmService_Service.class);
		  startService(intent);
    }
    /*
     * 停止定时服务(电话/短信定时共用一个时钟)
     */
    public void stopService(){
    	AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
    	// Cancels each PendingIntent kept in the service's static map, because stopping the
    	// service does not remove alarms already set with AlarmManager.
    	for(Object i : AlarmService_Service.map.keySet()){
    		mgr.cancel(AlarmService_Service.map.get(i));
    	}
   	    Intent intent = new Intent(this,AlarmService_Service.class);
		stopService(intent);
    }
    /*
     * 扣除点数(每次消耗1个金币)
     */
    private void spendPoints(){
		// Spends one point, and the callbacks record the outcome in pointsPaid and report it
		// through showToast.
		UUAppConnect.getInstance(this).spendPoints(1,new UpdatePointListener(){
			@Override
			public void onSuccess(String currencyName, int pointTotal) {
				showToast("扣取金币: "+currencyName+" "+pointTotal);
				pointsPaid = true;
			}
			@Override
			public void onError(String msg) {
				showToast("金币不足 需下载积分墙广告获取金币!");
				pointsPaid = false;
			}			
		});		
    }
    
    private void showToast(final String msg){
    	handler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
	/*
	 * 页面注销
	 */
	@Override
	public void onDestroy() {
		// Matches the initSdk call made in onCreate.
		UUAppConnect.getInstance(this).exitSdk();
		super.onDestroy();
	}
}
