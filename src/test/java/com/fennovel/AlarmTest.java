/*
 * Follows a timed entry from the database through AlarmService_Service, which sets an alarm for
 * each valid entry, to CallService, which sends the text or places the call and then marks the
 * entry done. fireAlarm drives the whole chain: the main screen starts the service, the test fires
 * its PendingIntent, the looper delivers it to the receiver, and the test runs by hand the
 * CallService that the receiver asked for.
 */
package com.fennovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.List;

public class AlarmTest extends AppTestSupport {
	@Test
	public void serviceSetsAlarmsForValidEntriesAndMovesAnEditedOne() throws Exception {
		long when = System.currentTimeMillis() + DAY;
		int id = insert("10086", when, "hi", 0, 1);
		// A done entry (status 0) must get no alarm, which is why assertAlarm below expects
		// exactly one.
		insert("10010", when + 1, "", 1, 0);
		startMain();
		ServiceController<AlarmService_Service> service = runAlarmService(null, 1);
		assertEquals("定时服务已启动", shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0).tickerText);
		assertAlarm(when, AlarmBroadcastReceiver.CHECK_UP);

		// An edit with a new time replaces the alarm instead of adding one, and the alarm's action
		// changes from CHECK_UP to TIME_UP.
		app.startService(new Intent(app, AlarmService_Service.class).putExtra("id", id).putExtra("edit", 1)
				.putExtra("time", when + DAY));
		runAlarmService(service, 2);
		assertAlarm(when + DAY, AlarmBroadcastReceiver.TIME_UP);

		// A time of -1 removes the entry's alarm and sets none.
		app.startService(new Intent(app, AlarmService_Service.class).putExtra("id", id).putExtra("edit", 1)
				.putExtra("time", -1L));
		runAlarmService(service, 3);
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void alarmSendsTheTextMessageInPartsAndMarksItDone() throws Exception {
		// the phone's SMS service, which divideMessage asks for
		final Binder binder = new Binder();
		// The proxy answers asBinder with the binder and every other call with false, 0 or null by
		// return type, which is enough for the SMS manager to work in the test.
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getReturnType() == boolean.class ? false
						: method.getReturnType() == int.class ? 0 : null);
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
		// 200 characters is more than one text holds, so divideMessage gives two parts. The last
		// single text sent must be the second part, so the parts go out one by one.
		String message = "0123456789".repeat(20);
		int id = insert("10086", System.currentTimeMillis() + DAY, message, 0, 1);
		fireAlarm();
		List<String> parts = SmsManager.getDefault().divideMessage(message);
		assertEquals(2, parts.size());
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(parts.get(1), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(0, status(id));
		assertFalse(AlarmService_Service.map.containsKey(id));
	}

	@Test
	public void alarmCallsTheNumberWhileThePhoneIsIdleAndMarksItDone() throws Exception {
		int id = insert("10010", System.currentTimeMillis() + DAY, "", 1, 1);
		fireAlarm();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10010", call.getDataString());
		assertEquals(0, status(id));
	}

	/** From the start: the service sets the entry's alarm, the alarm goes off, the receiver starts CallService. */
	private void fireAlarm() throws Exception {
		startMain();
		runAlarmService(null, 1);
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		Robolectric.buildService(CallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	private void assertAlarm(long when, String action) {
		List<ScheduledAlarm> set = alarms().getScheduledAlarms();
		assertEquals(1, set.size());
		assertEquals(when, set.get(0).triggerAtTime);
		assertEquals(action, shadowOf(set.get(0).operation).getSavedIntent().getAction());
	}
}
