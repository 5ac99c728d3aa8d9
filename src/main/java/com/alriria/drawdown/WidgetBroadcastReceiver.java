/*
 * A BroadcastReceiver subclass whose onReceive returns without acting on the delivered context or
 * intent.
 */
package com.alriria.drawdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetBroadcastReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "WidgetBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
