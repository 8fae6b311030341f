/*
 * Turns any uncaught throwable into a crash report and then kills the process. The stack trace
 * plus LAST_URL is printed, logged and put into a send intent so the user can mail it. LAST_URL is
 * shared static text, so whatever was assigned to it last is what goes into the report.
 */
package com.fenlalin.utils;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context myContext;
    private final Class<?> myActivityClass;
    
    /**
     * Mutable static text that starts empty and is appended after the stack trace in both the log
     * line and the report body.
     */
    public static String LAST_URL="";

    public AppExceptionHandler(Context context, Class<?> c) {
        myContext = context;
        myActivityClass = c;
    }
 
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // The trace is rendered into one string so the same text feeds stderr, the log and the
        // intent.
        final Writer result = new StringWriter();        
        final PrintWriter printWriter = new PrintWriter(result);
        exception.printStackTrace(printWriter);
        final String stacktrace = result.toString();        
        System.err.println(result);
        Utilities.logV("needs.do uncaught exception: LAST_URL: "+stacktrace+"\n\n"+LAST_URL);
       // Keep using extra catch(Exception) so if something goes wrong
        // doing this, we don't override the underlying cause
        try {
        	final Intent intent = new Intent(Intent.ACTION_SEND);
        	intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"crash-reports@mail.example"});
			intent.putExtra(Intent.EXTRA_TEXT, stacktrace+"\n\n"+LAST_URL);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_SUBJECT, "crash report");
			// Starting the send activity can throw, for example when no app handles the intent, so
			// the catch shows an alert instead.
			myContext.startActivity(intent);
        }
		catch (Exception e) {
			e.printStackTrace();
			Utilities.showAlert(myContext, "email not found");
		}   
        
        
         //kill the application
        android.os.Process.killProcess(android.os.Process.myPid());
        // The process kill and the exit both come after the report attempt, so the app does not
        // keep running in a broken state.
        System.exit(0);
    }
 
}
