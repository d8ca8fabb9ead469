/*
 * Helpers the tests share for driving the app under Robolectric: they write and read rows of the
 * queue database directly, start the main screen, run the alarm service the app asked to start,
 * pay the points check and pick dates in editors. Work that the app posts to the main thread runs
 * only when idle() runs the main looper, so most helpers end with it.
 */
package com.fennovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.fennovel.database.DBAdapter;
import com.uucun.adsdk.UUAppConnect;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** What the tests share: the phone's part (database rows, services, pickers, the main looper). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;
	final Application app = RuntimeEnvironment.getApplication();

	int insert(String phone, long qdate, String message, int type, int status) {
		DBAdapter db = new DBAdapter(app, "queue", 1);
		db.open();
		// The row id narrowed to int; -1 means the insert failed.
		int id = (int) db.insertTitle(phone, qdate, message, type, status);
		db.close();
		return id;
	}

	/** The entry's status, or -1 when it is gone. */
	int status(int id) {
		DBAdapter db = new DBAdapter(app, "queue", 1);
		db.open();
		Cursor c = db.getQ(id);
		int status = c.moveToFirst() ? c.getInt(c.getColumnIndex("status")) : -1;
		c.close();
		db.close();
		return status;
	}

	MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the service as the phone would for the next start the app asked for, and waits for its thread. */
	ServiceController<AlarmService_Service> runAlarmService(ServiceController<AlarmService_Service> service,
			int startId) throws InterruptedException {
		Intent intent = shadowOf(app).getNextStartedService();
		// The service is created once and then reused, so one instance sees start ids 1, 2, 3 as
		// the app would send them.
		if (service == null)
			service = Robolectric.buildService(AlarmService_Service.class, intent).create();
		service.withIntent(intent).startCommand(0, startId);
		// The service works on a thread whose name starts with AlarmService_Service. Joining every
		// such thread lets its alarms and rows settle before the test checks them.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("AlarmService_Service"))
				t.join();
		return service;
	}

	/** Taps the main screen's button as a paying user: a point is given and the tap goes through. */
	Intent openEditor(MainActivity main, int button) {
		// With one point, the first tap only charges it, and its answer arrives when idle() runs.
		// The second tap opens the editor, and clearing the started activities in between makes
		// the returned intent that one.
		UUAppConnect.getInstance(main).givePoints(1);
		main.findViewById(button).performClick();
		idle();
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(button).performClick();
		idle();
		return shadowOf(app).getNextStartedActivity();
	}

	static void pickDate(android.app.Activity editor, long when) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(when);
		editor.findViewById(R.id.pickDate).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Only year, month and day are set; the editor's time of day is left as it is.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** A row of the main list as it shows: type|phone|time|status. */
	static String row(ListView list, int i) {
		// A null convertView builds a fresh row each time.
		ViewItem row = new ViewItem(list.getAdapter().getView(i, null, list));
		return row.getItemType().getText() + "|" + row.getItemPhone().getText() + "|" + row.getItemTime().getText()
				+ "|" + row.getItemStatus().getText();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
