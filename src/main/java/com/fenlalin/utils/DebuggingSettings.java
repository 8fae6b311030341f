/*
 * Reads a file and parses it as a JSON object, with a fixed settings.json location under external
 * storage. A missing file or bad JSON reaches the caller as an exception, and the last parsed
 * object stays in a static field.
 */
package com.fenlalin.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;

public class DebuggingSettings {
	static JSONObject object;
	public static JSONObject getData(Context thisActivity,String path) throws Exception{
		String string=Utilities.getStringFromFile(path);
		object=new JSONObject(string);
		return object;
		

	}
	public static JSONObject getSettings(Activity thisActivity) throws Exception{
		String settingsStorage = Environment.getExternalStorageDirectory().toString()+"/assas/settings.json";
		return getData(thisActivity,settingsStorage);
	}
}
