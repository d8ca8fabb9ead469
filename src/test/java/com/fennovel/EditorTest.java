/*
 * Drives the two editors, EditQActivity for texts and EditPhoneActivity for calls, through saving,
 * editing, deleting, input checks and picking a contact. Each save is checked through what OK
 * hands to AlarmService_Service: save() reads the row named by the service intent's id and
 * compares that row's qdate with the time extra. Entries are written and read straight in the
 * database through AppTestSupport.
 */
package com.fennovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.database.DBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

public class EditorTest extends AppTestSupport {
	/**
	 * Set when the test object is made, so every time in one test is measured from the same
	 * instant.
	 */
	private final long now = System.currentTimeMillis();

	@Test
	public void newTextMessageIsSavedAndHandedToTheService() {
		EditQActivity editor = Robolectric.buildActivity(EditQActivity.class, openEditor(startMain(), R.id.btMsn))
				.setup().get();
		type(editor, R.id.phone, "10086");
		type(editor, R.id.content, "到了吗");
		pickDate(editor, now + DAY);
		// Type 0 marks a text and status 1 a valid entry.
		assertEquals("10086|到了吗|0|1", save(editor));
	}

	@Test
	public void newTimedCallIsSavedAndHandedToTheService() {
		EditPhoneActivity editor = Robolectric
				.buildActivity(EditPhoneActivity.class, openEditor(startMain(), R.id.btPhone)).setup().get();
		type(editor, R.id.phone, "10010");
		pickDate(editor, now + DAY);
		// The message column holds an empty string, not null; a null would read back as "null"
		// here.
		assertEquals("10010||1|1", save(editor));
	}

	@Test
	public void tappedCallRowOpensWithItsFieldsAndSavesTheChange() {
		long when = now + DAY + 3600000;
		insert("10010", when, "", 1, 1);
		MainActivity main = startMain();
		((ListView) main.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		EditPhoneActivity editor = Robolectric
				.buildActivity(EditPhoneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("10010", text(editor, R.id.phone));
		SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The date and time fields, joined by a space, must read as the entry's time in yyyy-MM-dd
		// HH:mm.
		assertEquals(shown.format(when), text(editor, R.id.pickDate) + " " + text(editor, R.id.pickTime));
		type(editor, R.id.phone, "10000");
		assertEquals("10000||1|1", save(editor));
		// Still one row: saving an opened entry rewrites it instead of adding another.
		assertEquals(1, count());
		// a text message entry moved a day on keeps its time of day
		int id = insert("10086", when, "hi", 0, 1);
		// The editor opens an existing entry from its _id, given as a string under qid, with edit
		// set to 1, as the main list sends it.
		Intent edit = new Intent(app, EditQActivity.class).putExtra("qid", String.valueOf(id)).putExtra("edit", 1);
		EditQActivity message = Robolectric.buildActivity(EditQActivity.class, edit).setup().get();
		pickDate(message, when + DAY);
		assertEquals("10086|hi|0|1", save(message));
		ListView list = startMain().findViewById(R.id.listview);
		// Rows keep _id order. The call kept its time, and the text moved a whole day while
		// keeping its hour and minute.
		assertEquals("电话|10000|" + shown.format(when) + "|有效", row(list, 0));
		assertEquals("短信|10086|" + shown.format(when + DAY) + "|有效", row(list, 1));
	}

	@Test
	public void deleteRemovesTheEntryAndTheServiceCancelsItsAlarm() throws Exception {
		long when = now + DAY;
		int id = insert("10086", when, "hi", 0, 1);
		startMain();
		ServiceController<AlarmService_Service> service = runAlarmService(null, 1);
		assertEquals(when, alarms().getScheduledAlarms().get(0).triggerAtTime);
		Intent edit = new Intent(app, EditQActivity.class).putExtra("qid", String.valueOf(id)).putExtra("edit", 1);
		// Deleting removes the row at once; the service is then run for the start the delete asked
		// for, with start id 2.
		Robolectric.buildActivity(EditQActivity.class, edit).setup().get().findViewById(R.id.btDelete).performClick();
		assertEquals(-1, status(id));
		runAlarmService(service, 2);
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms())
			assertNotEquals(when, alarm.triggerAtTime);
	}

	@Test
	public void okRejectsPastTimeEmptyFieldsAndTooManyValidEntries() {
		// Six valid entries, one more than the five the editor allows.
		for (int i = 0; i < 6; i++)
			insert("1000" + i, now + DAY, "hi", 0, 1);
		EditQActivity editor = Robolectric.buildActivity(EditQActivity.class).setup().get();
		type(editor, R.id.phone, "10086");
		// The time is checked first: the content is still empty, yet the toast is the time error.
		pickDate(editor, now - DAY);
		editor.findViewById(R.id.btOK).performClick();
		assertEquals("时间设置错误!", ShadowToast.getTextOfLatestToast());
		pickDate(editor, now + DAY);
		editor.findViewById(R.id.btOK).performClick();
		assertEquals("不能为空!", ShadowToast.getTextOfLatestToast());
		type(editor, R.id.content, "hi");
		editor.findViewById(R.id.btOK).performClick();
		assertEquals("不能超过5条!", ShadowToast.getTextOfLatestToast());
		// No rejected press saved anything.
		assertEquals(6, count());
	}

	@Test
	public void pickedContactFillsThePhoneField() {
		// Registers PhoneContacts under the contacts authority, so the picker's query reaches it.
		Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
		EditPhoneActivity editor = Robolectric.buildActivity(EditPhoneActivity.class).setup().get();
		editor.findViewById(R.id.btContac).performClick();
		IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
		ContacteActivity contacts = Robolectric.buildActivity(ContacteActivity.class, asked.intent).setup().get();
		assertEquals(2, contacts.getListView().getCount());
		// Position 1 is the second row, so its number 13900000002 comes back.
		contacts.getListView().performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
		shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		assertEquals("13900000002", text(editor, R.id.phone));
	}

	/** Presses OK and reads back what was saved: phone|message|type|status of the entry the service was told of. */
	private String save(Activity editor) {
		// Cleared first, so that the next started service is the one the OK press started.
		shadowOf(app).clearStartedServices();
		editor.findViewById(R.id.btOK).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Intent told = shadowOf(app).getNextStartedService();
		assertEquals(1, told.getIntExtra("edit", 0));
		DBAdapter db = new DBAdapter(app, "queue", 1);
		db.open();
		Cursor c = db.getQ(told.getIntExtra("id", 0));
		c.moveToFirst();
		assertEquals(told.getLongExtra("time", 0), c.getLong(c.getColumnIndex("qdate")));
		String saved = c.getString(c.getColumnIndex("phone")) + "|" + c.getString(c.getColumnIndex("message")) + "|"
				+ c.getInt(c.getColumnIndex("type")) + "|" + c.getInt(c.getColumnIndex("status"));
		db.close();
		return saved;
	}

	private int count() {
		DBAdapter db = new DBAdapter(app, "queue", 1);
		db.open();
		int n = db.getAllQ().getCount();
		db.close();
		return n;
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Stands in for the phone's contacts: two people with a number each. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// display_name and data1 are the column names behind Phone.DISPLAY_NAME and
			// Phone.NUMBER, so the picker's adapter finds them. The projection, selection and sort
			// are ignored, and both rows always come back.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "data1" });
			c.addRow(new Object[] { 1, "张三", "13900000001" });
			c.addRow(new Object[] { 2, "李四", "13900000002" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
