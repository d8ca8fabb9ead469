/*
 * Starts the app as the launcher would, runs the alarm service it asks for, and prints the main
 * screen's title, each row as type|phone|time|status and both button labels; it asserts nothing.
 */
package com.fennovel;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start, with Robolectric as the phone: opens MainActivity as the launcher does, runs
 * the alarm service it starts, and prints what the main screen shows. Run with: mvn -q test -Dtest=Launch
 */
public class Launch extends AppTestSupport {
	@Test
	public void start() throws InterruptedException {
		MainActivity main = startMain();
		runAlarmService(null, 1);
		System.out.println("== " + main.getTitle());
		ListView list = main.findViewById(R.id.listview);
		System.out.println(list.getAdapter().getCount() + " row(s)");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println(row(list, i));
		System.out.println("[" + ((TextView) main.findViewById(R.id.btMsn)).getText() + "] ["
				+ ((TextView) main.findViewById(R.id.btPhone)).getText() + "]");
	}
}
