/*
 * Static toolkit shared across the app. It holds the context and preferences that App.onCreate
 * stores, and the other methods reach them through getContext, so setContext must run first.
 * logError tells the user about a failure and can email a stack trace. setLocale applies the
 * language chosen in preferences, pullDataBase copies the local database to external storage, and
 * execute starts an AsyncTask on the thread pool where the platform allows.
 */
package sa.gov.brivetra.gis.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.libs.common.CommonHelper;
import com.libs.common.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.Locale;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.exceptions.BaseException;
import sa.gov.brivetra.gis.exceptions.ErrorNetworkConnectionException;
import sa.gov.brivetra.gis.exceptions.SOAPException;

public class Helper {

	/**
	 * Set by setContext. logError, copyToClipboard, setLocale() and getCurrentLanguage all read it
	 * through getContext, so they need it set first.
	 */
	public static Context _Context;
	public static SharedPreferences _Settings;
	public static String DateFormat_WebService = "yyyy-MM-dd'T'HH:mm:ss";
	public static String DateFormat = "yyyy-MM-dd HH:mm:ss";
	public static String DateFormatLabelWithoutTime = "yyyy-MM-dd";

	public enum CurrentLanguage {
		Arabic, English
	}

	public static void setContext(Context context) {

		_Context = context;
	}

	/**
	 * Logs at once on the calling thread, then moves to the UI thread to give feedback, since
	 * dialogs and toasts must be shown there.
	 */
	public static void logError(final String message, final Exception ex) {

		Log.e(AppConstants.LogTAG, message, ex);

		((Activity) _Context).runOnUiThread(new Runnable() {

			public void run() {

				// Built on the UI thread and passed to the confirm dialog. Only a Result_YES
				// answer sends the report; any other answer just falls through.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == DialogHelper.Result_YES) {
							// Get Exception detail and send email to developer
							// team
							StringWriter sw = new StringWriter();
							Exception ex1;
							String ErrorMessage;

							// For a wrapping BaseException, the report carries the inner
							// exception's stack trace, not the wrapper's.
							if (ex instanceof BaseException) {
								ex1 = ((BaseException) ex).getInnerException();
								ex1.printStackTrace(new PrintWriter(sw));
								ErrorMessage = sw.toString();

							} else {
								ex.printStackTrace(new PrintWriter(sw));
								ErrorMessage = sw.toString();
							}
							String title = String.format(
									"Portal>>Android>>%s>>Error",
									AppConstants.AppName);
							// The mail body is the caller's message, a dashed separator, then the
							// stack trace. The same title serves as the subject and the last
							// argument.
							ErrorMessage = message
									+ "  ---------------------------------------  "
									+ ErrorMessage;
							CommonHelper.sendEmail(Helper.getContext(),
									new String[] { AppConstants.DeveloperEmail },
									title, ErrorMessage, title);

						}
						super.handleMessage(msg);
					}
				};

				// A network failure only gets a short toast with no offer to report. SOAP and all
				// other exceptions get the same confirm dialog.
				if (ex instanceof SOAPException) {
					DialogHelper.confirm(Helper.getContext(), Helper
							.getContext().getString(R.string.Error), Helper
							.getContext().getString(
									R.string.UnexpectedErrorAndSendError),
							handler);
				} else if (ex instanceof ErrorNetworkConnectionException) {
					CommonHelper.showToast(Helper.getContext(), Helper
							.getContext().getString(R.string.ErrorConnection));
				} else {
					DialogHelper.confirm(
							Helper.getContext(),
							Helper.getContext().getString(R.string.Error),
							Helper.getContext().getString(
									R.string.UnexpectedErrorAndSendError),
							handler);
				}

			}
		});
	}

	public static SharedPreferences getSettings() {
		return _Settings;
	}

	public static void setSettings(SharedPreferences _settings) {
		_Settings = _settings;
	}

	public static Context getContext() {
		return _Context;
	}

	public static void copyToClipboard(String label, String text) {
		final ClipboardManager clipboard = (ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		final ClipData clip = ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clip);
	}

	public static void setLocale() {
		setLocale(getContext());
	}

	/**
	 * Preference pref_app_language holds an index as a string: 1 follows the device locale, 2 (the
	 * default when unset) means Arabic and 3 means English. Any other number changes nothing. For
	 * example, a stored "3" builds Locale("en") and updates the resources' configuration with it.
	 * A non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	public static void setLocale(Context context) {

		int selectedIndex = Integer.valueOf(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"pref_app_language", "2"));
		Locale locale;
		Configuration conf;
		switch (selectedIndex) {
		case 1:
			Locale sysLocale = Locale.getDefault();
			Configuration sysConfig = new Configuration();
			sysConfig.locale = sysLocale;
			context.getResources().updateConfiguration(sysConfig, null);
			break;
		case 2:
			locale = new Locale("ar");
			conf = new Configuration();
			conf.locale = locale;
			context.getResources().updateConfiguration(conf, null);
			break;
		case 3:
			locale = new Locale("en");
			conf = new Configuration();
			conf.locale = locale;
			context.getResources().updateConfiguration(conf, null);
			break;
		default:

			break;
		}

	}

	/**
	 * Reads the locale currently set on the resources, so it reflects the last setLocale call. A
	 * language code containing "ar" gives Arabic; every other code gives English.
	 */
	public static CurrentLanguage getCurrentLanguage() {

		return (getContext().getResources().getConfiguration().locale
				.getLanguage().contains("ar") ? CurrentLanguage.Arabic
				: CurrentLanguage.English);
	}

	/**
	 * Copies the database file from the app's data folder to the root of external storage under
	 * the same file name. It does so only when that storage is writable and the file exists, and
	 * any exception ends it without a report.
	 */
	public static void pullDataBase() {

		try {

			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				String currentDBPath = String.format(
						"//data//%s//databases//%s", "sa.gov.brivetra.gis",
						"sa.gov.brivetra.gis.db");
				String backupDBPath = "sa.gov.brivetra.gis.db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB)
							.getChannel();
					// Closing a channel closes its stream too; both are closed even if the copy fails.
					try {
						FileChannel dst = new FileOutputStream(backupDB)
								.getChannel();
						try {
							dst.transferFrom(src, 0, src.size());
						} finally {
							dst.close();
						}
					} finally {
						src.close();
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Runs the task with params. From Honeycomb on, the thread pool lets several tasks run at once
	 * rather than one after another on the default serial executor; older versions use plain
	 * execute.
	 */
	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task,
			@SuppressWarnings("unchecked") P... params) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}

	}

}
