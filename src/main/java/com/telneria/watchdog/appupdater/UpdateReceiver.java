/*
 * Routes two custom broadcast actions to updaters built on the receiving context: UPDATE runs
 * AppUpdater and UPDATE_SERVICE runs AppServiceUpdater, while other actions are ignored.
 */
package com.telneria.watchdog.appupdater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telneria.watchdog.appupdater.service.AppServiceUpdater;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant is on the left, so an intent with no action simply matches neither branch.
		if ("com.telneria.watchdog.UPDATE".equals(intent.getAction())) {
			new AppUpdater(context).update();
		}
		else if ("com.telneria.watchdog.UPDATE_SERVICE".equals(intent.getAction())) {
			new AppServiceUpdater(context).update();
		}
	}
}
