/*
 * Stand-in for the ad SDK's points listener (com.uucun.adsdk), which no registry serves.
 * It has only the members that the app calls.
 */
package com.uucun.adsdk;

public interface UpdatePointListener {
	void onSuccess(String currencyName, int pointTotal);

	void onError(String msg);
}
