/*
 * Helpers the tests share. copyBundledDatabase resets two DAO singletons and runs the app's
 * InitializeDataBaseTask inside a plain host activity. useEnglish writes the language preference.
 * startServer launches the server from stubs/ as a child JVM and routes the app's HTTP to it as a
 * proxy. AsyncTasks keep running in place after copyBundledDatabase, and tests rely on that.
 */
package sa.gov.brivetra.gis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.dal.HealthCenter;

/** What the tests share: the first launch's database copy, and the stand-in server of stubs/. */
final class TestSupport {

	/** Runs the app's AsyncTasks in place and copies the bundled database in as the first launch does. */
	static void copyBundledDatabase() {
		// The singleton DAOs keep the first application context they see: another test's data folder.
		try {
			for (Class<?> dao : new Class<?>[] { BloodBank.class, HealthCenter.class }) {
				// Setting the static "Instance" field to null makes the next getInstance build a
				// new DAO with the current test's context.
				Field instance = dao.getDeclaredField("Instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of leaving a stale singleton in place.
			throw new AssertionError(e);
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Helper.setContext(host);
		new InitializeDataBaseTask(host).execute();
		// Idling runs what the task posted. With the in-place executor, the copy is complete when
		// this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the language preference to English, which each screen applies as it opens. */
	static void useEnglish() {
		// "3" is the value the language list stores for English, as SettingsTest checks.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_app_language", "3").commit();
	}

	/** The last https:// request the app made. */
	static URL secureRequest;

	/**
	 * Starts stubs/server/GisServer.java on a free port and points the app's HTTP at it as a proxy.
	 * The directions URL is https://, so its requests are handed to the stand-in as plain http.
	 */
	static Process startServer() throws Exception {
		try {
			// The factory returns null for every other protocol, so http and the rest keep the
			// JVM's default handlers.
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					secureRequest = url;
					// The host, port and file are kept, so a URL with no port (-1) stays without
					// one, and the proxy receives the plain http request.
					return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
				}
			} : null);
		} catch (Error alreadySet) {
			// A JVM takes the factory once: an earlier test has set it.
		}
		// The server's source file is run with the current JVM's java launcher, from a path
		// relative to the working directory.
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "stubs/server/GisServer.java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		String port = line.replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1");
		System.setProperty("http.proxyHost", "127.0.0.1");
		// These are JVM-wide properties, so every HttpURLConnection afterwards, including the
		// rewritten https requests, goes through the server.
		System.setProperty("http.proxyPort", port);
		return server;
	}
}
