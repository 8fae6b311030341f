/*
 * Relays each received broadcast as two app broadcasts, NetworkChange and then NetworkChangeMain.
 */
package com.fenlalin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Intent in = new Intent("NetworkChange");
		    context.sendBroadcast(in);
		} catch (Exception e) {
			Utilities.logErrors("in NetworkChangeReceiver : "+e.getLocalizedMessage());
		}
		
		// Separate try blocks mean that a failure sending the first broadcast still lets the
		// second one go out.
		try {
			Intent in = new Intent("NetworkChangeMain");
		    context.sendBroadcast(in);
		} catch (Exception e) {
			Utilities.logErrors("in NetworkChangeReceiver Main : "+e.getLocalizedMessage());
		}
		
	}

}
