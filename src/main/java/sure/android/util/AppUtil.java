/*
 * Tracks first launch per installed version in the default shared preferences:
 * isAppLaunchForFirstTime reads two keys and updateAppLaunchTime writes them. Until the update
 * runs, the check keeps returning true, so the check comes first and the update follows once
 * first-launch work is done.
 */
package sure.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class AppUtil {

	/**
	 * Return true if the application is just launched for the first time after installation or upgrade
	 * from previous version, else return false
	 * 
	 * @throws PackageManager.NameNotFoundException
	 * 
	 * */
	public static Boolean isAppLaunchForFirstTime(Context context) throws PackageManager.NameNotFoundException{

		boolean res = false;
		PackageManager packageManager = context.getPackageManager();
		// Lookup of this app's own package; a NameNotFoundException is passed on to the caller.
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

		int versionNumber = packageInfo.versionCode;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// True when the flag was never written (default true) or the stored version differs from
		// the current versionCode; stored 3 with installed 4 gives true even after an earlier
		// update.
		if(sharedPreferences.getBoolean("checkLunchForFirstTimeAndSet", true) || sharedPreferences.getInt("CurrentVersionNumber", 0) != versionNumber) {
			res = true;
		}

		return res;
	}
	
	
	public static void updateAppLaunchTime(Context context) throws PackageManager.NameNotFoundException{
		
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

		int versionNumber = packageInfo.versionCode;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("checkLunchForFirstTimeAndSet", false);
		editor.putInt("CurrentVersionNumber",versionNumber);
		// commit writes both keys before returning, so a check made right after returns false for
		// this version.
		editor.commit();
	}
	
}
