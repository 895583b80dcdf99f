/*
 * Reports whether the GPS or network location provider is on. If neither is on,
 * checkIsEnabledWithDialog asks the user, through a confirm dialog, whether to open the system
 * location settings. Both the check and the dialog use the shared context from Helper.
 */
package sa.gov.brivetra.gis.bll;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.libs.common.DialogHelper;

import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.Helper;

public class LocationProviderCheck {

	public static boolean isEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Any exception thrown while querying the providers is swallowed, and the method falls
		// through to return false as if location were off.
		try {
			boolean gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (gps_enabled || network_enabled){
				return true;
			}
		} catch (Exception ex) {

		}
		return false;

	}

	/**
	 * Returns the check result at once; the dialog answer arrives later in the handler, so the
	 * returned value never reflects the user's choice.
	 */
	public static boolean checkIsEnabledWithDialog(){
		boolean isOk = isEnabled(Helper.getContext());
		if(!isOk){
			DialogHelper.confirm(Helper.getContext(),
					Helper.getContext().getString(R.string.NoLocationService),
					Helper.getContext().getString( R.string.EnableLocationService),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// Only a YES result opens the settings screen; any other result just
							// closes the dialog.
							if(msg.what == DialogHelper.Result_YES) {
								Intent myIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								Helper.getContext().startActivity(myIntent);
							}
						}
				});

		}
		return isOk;
	}
}
