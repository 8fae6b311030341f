/*
 * Reacts to a broadcast by searching the running services for DelayedPauseService and starting it
 * through the wakeful path only when it is not found, so repeated broadcasts do not start it
 * again. Failures are logged instead of thrown.
 */
package com.fenlalin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class DelayedPauseReceiverCall extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Utilities.logI("DelayedPauseReceiver Broadcast received after device restart/power on/killed ");
		try {
			boolean isServiceStarted = isMyServiceRunning(DelayedPauseService.class, context);
			Utilities.logI("DelayedPauseReceiver isServiceRunning : "+isServiceStarted);
			if(!isServiceStarted){
				Intent mServiceIntent = new Intent(context, DelayedPauseService.class);
				// startWakefulService holds a wake lock for the started service, so the device
				// stays awake while that service starts.
				startWakefulService(context, mServiceIntent);
			}
			
		} catch (Exception e) {
			Log.e("DelayedPauseReceiver", "DelayedPauseReceiver failed to start DelayedPauseService", e);
		}
	}
	
	
	
	/**
	 * Compares class names against every running service, and any exception during the lookup
	 * yields false.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass, Context mContext) {
	    boolean isMyServiceRunning = false;
		try {
			ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (serviceClass.getName().equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		} catch (Exception e) {
		}
		return isMyServiceRunning;
	}

}
