/*
 * Lets the user pick a number from the phone's contacts: each phone row of the contacts provider
 * is listed by name and number, and a tap returns that number to the caller as NUMBER with
 * RESULT_OK.
 */
package com.fennovel;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/*
 * 选择联系人:列出有号码的联系人,选中后把号码放在 NUMBER 中返回
 */
public class ContacteActivity extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor c = managedQuery(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's getItem moves the one shared cursor to the tapped position and returns it,
		// so the column read below comes from that row.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		Intent data = new Intent();
		data.putExtra("NUMBER", c.getString(c.getColumnIndex(Phone.NUMBER)));
		setResult(RESULT_OK, data);
		finish();
	}
}
