/*
 * Menu screen with five rows, one per building type, each opening NearbyBuildingActivity for that
 * type. initButtons sets up every row the same way: a bold font on the title, a light font on the
 * description, and a click listener. A tap first calls
 * LocationProviderCheck.checkIsEnabledWithDialog and starts the search screen only when it returns
 * true, passing the type as the "BuildingType" extra. The action bar's home button leads to the
 * parent activity.
 */
package sa.gov.brivetra.gis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import sa.gov.brivetra.gis.bll.LocationProviderCheck;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;

/**
 * Entry screen with one button per building type, each opening NearbyBuildingActivity.
 */
public class NearbyFacilityActivity extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Helper.setContext is called again in onResume, so it runs on every return to this screen
		// as well as at creation.
		Helper.setContext(this);
		Helper.setLocale();

		// Set activity label
		setTitle(R.string.activity_nearby_facility_label);

		// Set the content view
		setContentView(R.layout.activity_nearby_facility);

		// Must follow setContentView, because each row looks up its views by id in that layout.
		initButtons();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Helper.setContext(this);
	}

	// This is where you handle menu button clicks.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false only if the catch below also yields false.
		boolean result = false;

		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				// Only CLEAR_TOP is set and this screen is not finished, unlike the up handling in
				// NearbyBuildingActivity, which adds SINGLE_TOP and calls finish.
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(upIntent);
				break;
			}

			// Any item, home or not, is reported as handled when no exception occurs, so the
			// superclass is consulted only from the catch.
			result = true;
		} catch (Exception ex) {
			Helper.logError("MainActivity onCreateOptionsMenu", ex);
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void initButtons() {
		// Each row is independent of the others, so the call order only follows the layout.
		initNearestHospitalButton();
		initNearestHealthCenterButton();
		initNearestRehabCenterButton();
		initNearestKidneyCenterButton();
		initNearestBloodBankButton();
	}

	private void initNearestHospitalButton() {
		TextView tvNearestHospitals = (TextView) findViewById(R.id.tvNearestHospitals);
		TextView tvNearestHospitalsDesc = (TextView) findViewById(R.id.tvNearestHospitalsDesc);

		// Title and description of every row use the same pair of fonts from Fonts.
		tvNearestHospitals.setTypeface(Fonts.getBoldFont());
		tvNearestHospitalsDesc.setTypeface(Fonts.getLightFont());

		RelativeLayout rlNearestHospitals = (RelativeLayout) findViewById(R.id.rlNearestHospitals);
		rlNearestHospitals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check if location provider enabled
				// If the answer is yes then start the nearby building activity
				boolean isOn = LocationProviderCheck.checkIsEnabledWithDialog();

				// On a false result the user stays on this screen and no location listeners are
				// registered.
				if (!isOn)
					return;

				Intent intent = new Intent(getApplicationContext(),
						NearbyBuildingActivity.class);
				// The key must match the one NearbyBuildingActivity reads in onCreate; the value
				// picks its title, count preference and detail screen.
				intent.putExtra("BuildingType", BuildingType.Hospital.getValue());
				startActivity(intent);
			}
		});
	}

	private void initNearestHealthCenterButton() {
		TextView tvNearestHealthCenter = (TextView) findViewById(R.id.tvNearestHealthCenter);
		TextView tvNearestHealthCenterDesc = (TextView) findViewById(R.id.tvNearestHealthCenterDesc);

		tvNearestHealthCenter.setTypeface(Fonts.getBoldFont());
		tvNearestHealthCenterDesc.setTypeface(Fonts.getLightFont());

		RelativeLayout rlNearestHealthCenter = (RelativeLayout) findViewById(R.id.rlNearestHealthCenter);
		rlNearestHealthCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check if location provider enabled
				// If the answer is yes then start the nearby building activity
				boolean isOn = LocationProviderCheck.checkIsEnabledWithDialog();

				if (!isOn)
					return;

				Intent intent = new Intent(getApplicationContext(),
						NearbyBuildingActivity.class);
				// Same flow as the hospital row, with the HealthCenter type.
				intent.putExtra("BuildingType", BuildingType.HealthCenter.getValue());
				startActivity(intent);
			}
		});
	}

	private void initNearestRehabCenterButton() {
		TextView tvNearestRehabCenter = (TextView) findViewById(R.id.tvNearestRehabCenter);
		TextView tvNearestRehabCenterDesc = (TextView) findViewById(R.id.tvNearestRehabCenterDesc);

		tvNearestRehabCenter.setTypeface(Fonts.getBoldFont());
		tvNearestRehabCenterDesc.setTypeface(Fonts.getLightFont());

		RelativeLayout rlNearestRehabCenter = (RelativeLayout) findViewById(R.id.rlNearestRehabCenter);
		rlNearestRehabCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check if location provider enabled
				// If the answer is yes then start the nearby building activity
				boolean isOn = LocationProviderCheck.checkIsEnabledWithDialog();

				if (!isOn)
					return;

				Intent intent = new Intent(getApplicationContext(),
						NearbyBuildingActivity.class);
				// Same flow as the hospital row, with the RehabCenter type.
				intent.putExtra("BuildingType", BuildingType.RehabCenter.getValue());
				startActivity(intent);
			}
		});
	}

	private void initNearestKidneyCenterButton() {
		TextView tvNearestKidneyCenter = (TextView) findViewById(R.id.tvNearestKidneyCenter);
		TextView tvNearestKidneyCenterDesc = (TextView) findViewById(R.id.tvNearestKidneyCenterDesc);

		tvNearestKidneyCenter.setTypeface(Fonts.getBoldFont());
		tvNearestKidneyCenterDesc.setTypeface(Fonts.getLightFont());

		RelativeLayout rlNearestKidneyCenter = (RelativeLayout) findViewById(R.id.rlNearestKidneyCenter);
		rlNearestKidneyCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check if location provider enabled
				// If the answer is yes then start the nearby building activity
				boolean isOn = LocationProviderCheck.checkIsEnabledWithDialog();

				if (!isOn)
					return;

				Intent intent = new Intent(getApplicationContext(),
						NearbyBuildingActivity.class);
				// Same flow as the hospital row, with the KidneyCenter type.
				intent.putExtra("BuildingType", BuildingType.KidneyCenter.getValue());
				startActivity(intent);
			}
		});
	}

	private void initNearestBloodBankButton() {
		TextView tvNearestBloodBank = (TextView) findViewById(R.id.tvNearestBloodBank);
		TextView tvNearestBloodBankDesc = (TextView) findViewById(R.id.tvNearestBloodBankDesc);

		tvNearestBloodBank.setTypeface(Fonts.getBoldFont());
		tvNearestBloodBankDesc.setTypeface(Fonts.getLightFont());

		RelativeLayout rlNearestBloodBank = (RelativeLayout) findViewById(R.id.rlNearestBloodBank);
		rlNearestBloodBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check if location provider enabled
				// If the answer is yes then start the nearby building activity
				boolean isOn = LocationProviderCheck.checkIsEnabledWithDialog();

				if (!isOn)
					return;

				Intent intent = new Intent(getApplicationContext(),
						NearbyBuildingActivity.class);
				// Same flow as the hospital row, with the BloodBank type.
				intent.putExtra("BuildingType", BuildingType.BloodBank.getValue());
				startActivity(intent);
			}
		});
	}
}
