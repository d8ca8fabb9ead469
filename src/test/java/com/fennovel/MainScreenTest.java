/*
 * Checks the main screen: the list it builds from the database, the marking of passed entries as
 * expired when it starts, the points check in front of both editors, the options menu and
 * checkActityQ. Most tests insert rows before startMain, so the screen reads them while it starts.
 * The checkActityQ test inserts afterwards, so its rows are not touched by that start.
 */
package com.fennovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.uucun.adsdk.UUAppConnect;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

public class MainScreenTest extends AppTestSupport {
	private final long now = System.currentTimeMillis();

	@Test
	public void listsEveryEntryAndMarksPassedValidOnesExpired() {
		insert("10086", now + DAY, "hi", 0, 1);
		// Valid but a day past: starting the screen turns it to status 2, shown as 过期.
		insert("10010", now - DAY, "", 1, 1);
		insert("95588", now + DAY, "", 1, 0);
		MainActivity main = startMain();
		ListView list = main.findViewById(R.id.listview);
		SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String later = shown.format(now + DAY);
		assertEquals(3, list.getAdapter().getCount());
		// Types 0 and 1 show as 短信 and 电话, and statuses 1, 2 and 0 show as 有效, 过期 and 完成; rows
		// follow insertion order.
		assertEquals("短信|10086|" + later + "|有效", row(list, 0));
		assertEquals("电话|10010|" + shown.format(now - DAY) + "|过期", row(list, 1));
		assertEquals("电话|95588|" + later + "|完成", row(list, 2));
		assertEquals(AlarmService_Service.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void tappedRowIsShownApartAndOpensItsEditor() {
		int id = insert("10086", now + DAY, "hi", 0, 1);
		insert("10010", now + DAY, "", 1, 1);
		MainActivity main = startMain();
		ListView list = main.findViewById(R.id.listview);
		list.performItemClick(null, 0, 0);
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(EditQActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(String.valueOf(id), edit.getStringExtra("qid"));
		assertEquals(1, edit.getIntExtra("edit", 0));
		// Fresh views built after the tap still show row 0 apart, so the highlight is held by the
		// adapter, not by a recycled view.
		assertNotEquals(background(list.getAdapter().getView(0, null, list)),
				background(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void pointsCheckBlocksUnpaidTapsAndChargesPaidOnes() {
		MainActivity main = startMain();
		main.findViewById(R.id.btMsn).performClick();
		idle();
		assertEquals("金币不足 需下载积分墙广告获取金币!", ShadowToast.getTextOfLatestToast());
		// With no points the answer is an error, and pointsPaid stays false.
		assertFalse(MainActivity.pointsPaid);

		UUAppConnect.getInstance(main).givePoints(1);
		shadowOf(app).clearNextStartedActivities();
		main.findViewById(R.id.btPhone).performClick();
		// The paid answer comes only when the looper runs, so the first tap opens nothing. That
		// tap spends the one point, leaving 0, and the second tap opens the editor.
		assertNull(shadowOf(app).getNextStartedActivity());
		idle();
		assertEquals("扣取金币: 金币 0", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btPhone).performClick();
		assertEquals(EditPhoneActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuClearsInvalidEntriesRefreshesAndStopsTheService() throws Exception {
		int valid = insert("10086", now + DAY, "hi", 0, 1);
		int done = insert("10010", now + DAY, "", 1, 0);
		int expired = insert("95588", now - DAY, "", 1, 1);
		MainActivity main = startMain();
		ServiceController<AlarmService_Service> service = runAlarmService(null, 1);
		ShadowActivity menu = shadowOf(main);
		// Item 0 deletes the done and expired entries and restarts MainActivity; item 1 only
		// restarts it.
		menu.clickMenuItem(0);
		assertEquals(1, status(valid));
		assertEquals(-1, status(done));
		assertEquals(-1, status(expired));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu.clickMenuItem(1);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		assertEquals(1, alarms().getScheduledAlarms().size());
		menu.clickMenuItem(2);
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertEquals(AlarmService_Service.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Once the service is destroyed, the closing toast is shown and no notification is left.
		service.destroy();
		assertEquals("服务已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(menu.clickMenuItem(3));
	}

	@Test
	public void checkActityQListsTheValidEntriesOnly() {
		// Started before the inserts, so the startup's own updates leave these rows as inserted.
		MainActivity main = startMain();
		int first = insert("10086", now + DAY, "hi", 0, 1);
		insert("10010", now + DAY, "", 1, 0);
		int last = insert("95588", now + 2 * DAY, "", 1, 1);
		insert("95555", now + DAY, "", 1, 2);
		// The ids of the status 1 rows, each followed by #, then a space, then their times written
		// the same way. With ids 1 and 3 and times t1 and t2 this reads "1#3# t1#t2#".
		assertEquals(first + "#" + last + "# " + (now + DAY) + "#" + (now + 2 * DAY) + "#", main.checkActityQ());
	}

	@Test
	public void packagedResourcesKeepTheirIdsFromR() throws Exception {
		int packaged = 0;
		// Every field of every R inner class is looked up by name. Each one the packaged resources
		// know must keep R's value, and there must be exactly 36 of them.
		for (Class<?> type : R.class.getClasses())
			for (Field f : type.getFields()) {
				int id = app.getResources().getIdentifier(f.getName(), type.getSimpleName(), app.getPackageName());
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					packaged++;
				}
			}
		assertEquals(36, packaged);
	}

	private static int background(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}
}
