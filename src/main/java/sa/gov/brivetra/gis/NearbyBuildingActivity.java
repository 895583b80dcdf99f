/*
 * Waits for a location fix from GPS or the network provider, then runs a background search for the
 * nearest buildings of one type and shows them in a grid. The building type comes from the
 * launching intent and selects the title, the dialog and toast texts, the preference key for the
 * result count, and the detail screen opened on a tap. A non-cancelable progress dialog stays up
 * from onCreate until the search ends. A fix from either listener removes both listeners and
 * starts a ComputeNearbyBuilding task with that LatLng, and its onPostExecute fills the grid.
 * Pausing before any fix sets a flag so that onResume shows the dialog and registers the listeners
 * again.
 */
package sa.gov.brivetra.gis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.List;

import sa.gov.brivetra.gis.adapters.NearbyBuildingAdapter;
import sa.gov.brivetra.gis.bll.ComputeNearbyBuilding;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.BloodBankInfo;
import sa.gov.brivetra.gis.model.BuildingInfo;
import sa.gov.brivetra.gis.model.HealthCenterInfo;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.KidneyCenterInfo;
import sa.gov.brivetra.gis.model.RehabCenterInfo;

public class NearbyBuildingActivity extends SherlockActivity {
	/**
	 * Set by initLocationManager, which onCreate calls and onResume may call again;
	 * stopBackgroundServices checks it for null before removing listeners.
	 */
	private LocationManager mLocationManager;

	private ProgressDialog _findLocationProgressDialog;
	/**
	 * Stays null until the first fix reaches initLocation, so onPause uses null to mean no fix has
	 * arrived yet; the Cancel button cancels it if it has not finished.
	 */
	private AsyncTask<LatLng, Void, List<? extends BuildingInfo>>  _computeNearbyTask;

	/**
	 * Compared against BuildingType values in every branch; a value matching none of them, such as
	 * the NoBuilding default, leaves the title unchanged, the count at 0 and the texts empty.
	 */
	private int _buildingType;
	/** Set when a pause comes before the first fix, so onResume asks for one again. */
	private boolean _waitingForFix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Helper.setContext(this);
		Helper.setLocale();

		setContentView(R.layout.activity_nearby_hospital);

		// Get data from calling activity
		Intent intent = getIntent();
		// A launch without the "BuildingType" extra falls back to NoBuilding.
		_buildingType = intent.getIntExtra("BuildingType", BuildingType.NoBuilding.getValue());

		initActionBar();
		initView();
		// Runs after initView because a fix can arrive at once, and onPreExecute in initLocation
		// writes to the progress dialog, which must already exist.
		initLocationManager();
	}

	@Override
	public void onResume() {
		super.onResume();
		Helper.setContext(this);
		// True only when the last pause came before any fix, so a resume after results are shown
		// does not restart the search.
		if (_waitingForFix) {
			_waitingForFix = false;
			// onPause dismissed the dialog, so it is shown again for the renewed wait.
			_findLocationProgressDialog.show();
			initLocationManager();
		}
	}

	// This is where you handle menu button clicks.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				// activity has already been started, don't create a new
				// instance
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				// CLEAR_TOP with SINGLE_TOP brings back the parent instance already in the stack
				// instead of creating a new one, and finish removes this screen.
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(upIntent);
				finish();
				break;
			}
		} catch (Exception ex) {
			Helper.logError("NearbyBuildingActivity onCreateOptionsMenu", ex);
		}

		// Reached on every path, including after the up navigation above.
		return super.onOptionsItemSelected(item);
	}

	// GPS Listener
	private LocationListener mGPSLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();

			// Both listeners end here, so whichever provider reports first starts the search.
			initLocation(lat, lng);
		}
	};

	// Network Listener
	private LocationListener mNetworkLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();

			initLocation(lat, lng);
		}
	};

	private void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Any value not listed keeps the title the activity already has.
		if (_buildingType == BuildingType.Hospital.getValue()) {
			setTitle(getString(R.string.activity_nearby_hospital_label));
		} else if (_buildingType == BuildingType.HealthCenter.getValue()) {
			setTitle(getString(R.string.activity_nearby_health_center_label));
		} else if (_buildingType == BuildingType.RehabCenter.getValue()) {
			setTitle(getString(R.string.activity_nearby_rehab_center_label));
		} else if (_buildingType == BuildingType.KidneyCenter.getValue()) {
			setTitle(getString(R.string.activity_nearby_kidney_center_label));
		} else if (_buildingType == BuildingType.BloodBank.getValue()) {
			setTitle(getString(R.string.activity_nearby_blood_bank_label));
		}
	}

	private void initView() {
		// Initialize the progress dialog
		_findLocationProgressDialog = new ProgressDialog(this);
		_findLocationProgressDialog
				.setTitle(getString(R.string.activity_nearby_hospital_getting_loc_dialog_title));
		_findLocationProgressDialog
				.setMessage(getString(R.string.activity_nearby_hospital_getting_loc_dialog_content));
		// Back and outside taps cannot close the dialog, so only the Cancel button below ends the
		// wait.
		_findLocationProgressDialog.setCancelable(false);
		_findLocationProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// We should stop the background services
						dialog.dismiss();

						// Removing the listeners keeps a late fix from starting a search after the
						// user cancelled.
						stopBackgroundServices();

						if (_computeNearbyTask != null) {
							if (_computeNearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
								// When cancelled, the task runs onCancelled instead of
								// onPostExecute, so the grid is never filled.
								_computeNearbyTask.cancel(true);
							}
						}
					}
				});

		_findLocationProgressDialog.show();
	}

	// Display nearby buildings
	private void displayNearbyBuildings(double lat, double lng,
			List<? extends BuildingInfo> buildings) {
		try {
			GridView listView = (GridView) findViewById(R.id.gridview);

			// The old adapter is cleared first, so a null list leaves the grid empty and the empty
			// view showing.
			listView.setAdapter(null);
			listView.setEmptyView(findViewById(R.id.empty));

			// With a null list no adapter or click listener is set.
			if (buildings != null) {
				// Initialize the adapter
				NearbyBuildingAdapter adapter = new NearbyBuildingAdapter(this,
						buildings);

				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Each cast must match the element type the task returned for this
						// building type, e.g. Hospital rows are HospitalInfo and their id goes out
						// as "HospitalId" to HospitalDetailActivity.
						if (_buildingType == BuildingType.Hospital.getValue()) {
							HospitalInfo rowData = (HospitalInfo) parent
									.getAdapter().getItem(position);
							Intent intent = new Intent(
									getApplicationContext(),
									HospitalDetailActivity.class);
							intent.putExtra("HospitalId",
									rowData.getHospitalId());
							startActivity(intent);
						} else if (_buildingType == BuildingType.HealthCenter
								.getValue()) {
							HealthCenterInfo rowData = (HealthCenterInfo) parent
									.getAdapter().getItem(position);
							Intent intent = new Intent(
									getApplicationContext(),
									HealthCenterDetailActivity.class);
							intent.putExtra("HealthCenterId",
									rowData.getHealthCenterId());
							startActivity(intent);
						} else if (_buildingType == BuildingType.RehabCenter
								.getValue()) {
							RehabCenterInfo rowData = (RehabCenterInfo) parent
									.getAdapter().getItem(position);
							Intent intent = new Intent(
									getApplicationContext(),
									RehabCenterDetailActivity.class);
							intent.putExtra("RehabCenterId",
									rowData.getRehabCenterId());
							startActivity(intent);
						} else if (_buildingType == BuildingType.KidneyCenter
								.getValue()) {
							KidneyCenterInfo rowData = (KidneyCenterInfo) parent
									.getAdapter().getItem(position);
							Intent intent = new Intent(
									getApplicationContext(),
									KidneyCenterDetailActivity.class);
							intent.putExtra("KidneyCenterId",
									rowData.getKidneyCenterId());
							startActivity(intent);
						} else if (_buildingType == BuildingType.BloodBank
								.getValue()) {
							BloodBankInfo rowData = (BloodBankInfo) parent
									.getAdapter().getItem(position);
							Intent intent = new Intent(
									getApplicationContext(),
									BloodBankDetailActivity.class);
							intent.putExtra("BloodBankId",
									rowData.getBloodBankId());
							startActivity(intent);
						}
					}
				});
			}
		} catch (ParseException e) {
			// Within the try, only the adapter constructor can throw this checked exception; the
			// grid then keeps no adapter and shows the empty view.
			Helper.logError("NearbyBuildingActivity displayNearbyBuildings", e);
		}
	}

	// Initialize Location Manager
	private void initLocationManager() {
		// Acquire a reference to the system Location Manager
		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// Register GPS listener
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, mGPSLocationListener);

		// Register Network listener
		mLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 0, 0, mNetworkLocationListener);
	}

	// After getting the location
	private void initLocation(final double lat, final double lng) {
		// We should stop the background services
		stopBackgroundServices();

		// The listeners were removed just above, so the providers, which are asked for updates
		// with zero time and distance, do not keep starting new searches.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(Helper.getContext());

		// Stays 0 for a building type not handled below.
		int count = 0;

		if (_buildingType == BuildingType.Hospital.getValue()) {
			// Counts are stored as strings and parsed; with no stored value the default "3" gives
			// 3, and a stored "5" gives 5.
			count = Integer.valueOf(sharedPreferences.getString(
					"pref_nearest_hospital_count", String.valueOf(3)));
		} else if (_buildingType == BuildingType.HealthCenter.getValue()) {
			count = Integer.valueOf(sharedPreferences.getString(
					"pref_nearest_health_center_count", String.valueOf(3)));
		} else if (_buildingType == BuildingType.RehabCenter.getValue()) {
			count = Integer.valueOf(sharedPreferences.getString(
					"pref_nearest_rehab_center_count", String.valueOf(3)));
		} else if (_buildingType == BuildingType.KidneyCenter.getValue()) {
			count = Integer.valueOf(sharedPreferences.getString(
					"pref_nearest_kidney_center_count", String.valueOf(3)));
		} else if (_buildingType == BuildingType.BloodBank.getValue()) {
			count = Integer.valueOf(sharedPreferences.getString(
					"pref_nearest_blood_bank_count", String.valueOf(3)));
		}

		final int nearby_size = count;

		// One radius in km serves every building type, with 100 when unset.
		final int max_radius_km = Integer.valueOf(sharedPreferences.getString(
				"pref_search_distance", String.valueOf(100)));

		// The task gets the activity, the building type and one LatLng; count and radius are used
		// here only in the dialog and toast texts.
		_computeNearbyTask = new ComputeNearbyBuilding(this, _buildingType) {
			@Override
			protected void onPreExecute() {
				final String title;
				final String body;

				// The dialog is already showing, so this only retitles it for the search phase.
				if (_buildingType == BuildingType.Hospital.getValue()) {
					title = getString(R.string.activity_nearby_hospital_getting_nearbysearch_dialog_title);
					body = String
							.format(getString(R.string.activity_nearby_hospital_getting_nearbysearch_dialog_content),
									nearby_size, max_radius_km);
				} else if (_buildingType == BuildingType.HealthCenter.getValue()) {
					title = getString(R.string.activity_nearby_health_center_getting_nearbysearch_dialog_title);
					body = String
							.format(getString(R.string.activity_nearby_health_center_getting_nearbysearch_dialog_content),
									nearby_size, max_radius_km);
				} else if (_buildingType == BuildingType.RehabCenter.getValue()) {
					title = getString(R.string.activity_nearby_rehab_center_getting_nearbysearch_dialog_title);
					body = String
							.format(getString(R.string.activity_nearby_rehab_center_getting_nearbysearch_dialog_content),
									nearby_size, max_radius_km);
				} else if (_buildingType == BuildingType.KidneyCenter.getValue()) {
					title = getString(R.string.activity_nearby_kidney_center_getting_nearbysearch_dialog_title);
					body = String
							.format(getString(R.string.activity_nearby_kidney_center_getting_nearbysearch_dialog_content),
									nearby_size, max_radius_km);
				} else if (_buildingType == BuildingType.BloodBank.getValue()) {
					title = getString(R.string.activity_nearby_blood_bank_getting_nearbysearch_dialog_title);
					body = String
							.format(getString(R.string.activity_nearby_blood_bank_getting_nearbysearch_dialog_content),
									nearby_size, max_radius_km);
				} else {
					// An unhandled type gets an empty title and message.
					title = "";
					body = "";
				}

				_findLocationProgressDialog.setTitle(title);
				_findLocationProgressDialog.setMessage(body);
			}

			@Override
			protected void onPostExecute(List<? extends BuildingInfo> buildings) {
				// The grid is filled before the dialog is dismissed, so the list is in place when
				// the dialog closes.
				displayNearbyBuildings(lat, lng, buildings);

				// Dismiss the progress dialog
				_findLocationProgressDialog.dismiss();

				// Show toast to the user
				String toast = "";

				if (_buildingType == BuildingType.Hospital.getValue()) {
					toast = String
							.format(getString(R.string.activity_nearby_hospital_result_toast),
									nearby_size, max_radius_km);

				} else if (_buildingType == BuildingType.HealthCenter
						.getValue()) {
					toast = String
							.format(getString(R.string.activity_nearby_health_center_result_toast),
									nearby_size, max_radius_km);

				} else if (_buildingType == BuildingType.RehabCenter
						.getValue()) {
					toast = String
							.format(getString(R.string.activity_nearby_rehab_center_result_toast),
									nearby_size, max_radius_km);
				} else if (_buildingType == BuildingType.KidneyCenter
						.getValue()) {
					toast = String
							.format(getString(R.string.activity_nearby_kidney_center_result_toast),
									nearby_size, max_radius_km);
				} else if (_buildingType == BuildingType.BloodBank
						.getValue()) {
					toast = String
							.format(getString(R.string.activity_nearby_blood_bank_result_toast),
									nearby_size, max_radius_km);
				}

				// The toast shows the configured count and radius, e.g. 3 and 100 with the
				// defaults, not the size of the returned list.
				Toast.makeText(getApplicationContext(), toast,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onProgressUpdate(Void... values) {
			}

			@Override
			protected void onCancelled(List<? extends BuildingInfo> result) {
				// The Cancel button has usually dismissed the dialog already, hence the check.
				if (_findLocationProgressDialog.isShowing())
					_findLocationProgressDialog.dismiss();
			}
		}.execute(new LatLng(lat, lng));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// After a pause a search still running will finish and show its list. Before the first
		// fix, while the dialog shows, onResume reopens it and registers the listeners again.
		_waitingForFix = _computeNearbyTask == null && _findLocationProgressDialog.isShowing();
		if (_findLocationProgressDialog.isShowing()) {
			_findLocationProgressDialog.dismiss();
		}

		// Listeners are removed on every pause; after a fix has been taken onResume does not
		// register them again.
		stopBackgroundServices();
	}

	private void stopBackgroundServices() {
		// Guards a call made before initLocationManager has set the manager.
		if (mLocationManager != null) {
			// Unregister the GPS listener
			mLocationManager.removeUpdates(mGPSLocationListener);

			// Unregister the Network listener
			mLocationManager.removeUpdates(mNetworkLocationListener);
		}
	}
}
