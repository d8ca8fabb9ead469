/*
 * Wraps one list row view and looks up its child views only when first asked. Each getter calls
 * findViewById on the row once and keeps the result in its field, so later calls return the stored
 * view without searching again.
 */
package com.fennovel;

import android.view.View;
import android.widget.TextView;

public class ViewItem {
	/**
	 * Root of the row, and every getter searches under it.
	 */
	View v;
	private TextView a07_type;
	private TextView a07_phone;
	private TextView a07_time;
	private TextView a07_status;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View view5;
	public ViewItem(View v){
		this.v = v;
	}
	public TextView getItemType(){
		// The result is kept only when the lookup finds a view, so a null result is searched again
		// on the next call.
		if(a07_type== null)
			a07_type = (TextView)v.findViewById(R.id.a07_type);
		    return a07_type;
	}
	public TextView getItemPhone(){
		if(a07_phone== null)
			a07_phone = (TextView)v.findViewById(R.id.a07_phone);
		    return a07_phone;
	}
	public TextView getItemTime(){
		if(a07_time== null)
			a07_time = (TextView)v.findViewById(R.id.a07_time);
		    return a07_time;
	}
	public TextView getItemStatus(){
		if(a07_status== null)
			a07_status = (TextView)v.findViewById(R.id.a07_status);
		    return a07_status;
	}	
	public View getItemView1() {
		if(view1== null)
			view1 = v.findViewById(R.id.view1);
		    return view1;
	}
	public View getItemView2() {
		if(view2== null)
			view2 = v.findViewById(R.id.view2);
		    return view2;
	}
	public View getItemView3() {
		if(view3== null)
			view3 = v.findViewById(R.id.view3);
		    return view3;
	}
	public View getItemView4() {
		if(view4== null)
			view4 = v.findViewById(R.id.view4);
		    return view4;
	}
	
	public View getItemView5() {
		if(view5== null)
			view5 = v.findViewById(R.id.view5);
		    return view5;
	}
}
