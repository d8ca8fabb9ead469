/*
 * Stand-in for the ad SDK (com.uucun.adsdk), which no registry serves; the ad service is not
 * rebuilt. Banner, offers, init and exit do nothing. The points balance starts at nothing and
 * nothing in the app adds to it, so spendPoints answers unpaid (onError); only a test's own call
 * to givePoints adds points. The answer is posted to the main thread, after spendPoints returns.
 */
package com.uucun.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class UUAppConnect {
	private static UUAppConnect instance;
	private int points = 0;

	public static synchronized UUAppConnect getInstance(Context context) {
		if (instance == null)
			instance = new UUAppConnect();
		return instance;
	}

	public void initSdk() {
	}

	public void showBanner(LinearLayout layout, int seconds) {
	}

	public void showOffers() {
	}

	public void exitSdk() {
	}

	/** For tests only: the app never calls it. */
	public synchronized void givePoints(int amount) {
		points += amount;
	}

	public void spendPoints(final int amount, final UpdatePointListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				synchronized (UUAppConnect.this) {
					if (points < amount) {
						listener.onError("not enough points");
						return;
					}
					points -= amount;
				}
				listener.onSuccess("金币", points);
			}
		});
	}
}
