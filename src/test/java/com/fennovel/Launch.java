package com.fennovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as the phone: opens MainActivity as the launcher does, runs
 * the alarm service it starts, and prints what the main screen shows. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AlarmService_Service.class, service).create().startCommand(0, 1);
		System.out.println("== " + main.getTitle());
		ListView list = main.findViewById(R.id.listview);
		ListAdapter rows = list.getAdapter();
		System.out.println(rows.getCount() + " row(s)");
		for (int i = 0; i < rows.getCount(); i++) {
			ViewItem row = new ViewItem(rows.getView(i, null, list));
			System.out.println(row.getItemType().getText() + " | " + row.getItemPhone().getText() + " | "
					+ row.getItemTime().getText() + " | " + row.getItemStatus().getText());
		}
		System.out.println("[" + ((Button) main.findViewById(R.id.btMsn)).getText() + "] ["
				+ ((TextView) main.findViewById(R.id.btPhone)).getText() + "]");
	}
}
