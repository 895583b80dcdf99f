/*
 * Stand-in for the in-house com.libs.common utility library: the static helpers the app calls for
 * strings, dates, toasts, starting activities, mailing and exiting.
 */
package com.libs.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonHelper {
	public static boolean stringIsNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** Locale.US keeps the digits ASCII whatever the app's language. */
	public static Date getDate(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.US).parse(text);
	}

	public static String getDateAsString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void startActivity(Context context, Class<?> activity) {
		start(context, new Intent(context, activity));
	}

	/** Offers the mail apps in a chooser titled chooserTitle. */
	public static void sendEmail(Context context, String[] to, String subject, String body, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		start(context, Intent.createChooser(intent, chooserTitle));
	}

	/** Ends the app: true kills this process, false exits the virtual machine. */
	public static void killApp(boolean killProcess) {
		if (killProcess)
			android.os.Process.killProcess(android.os.Process.myPid());
		else
			System.exit(0);
	}

	private static void start(Context context, Intent intent) {
		// Outside an activity there is no task to start into.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
