/*
 * Lists the child regions of a parent region for one building type, both taken from the intent.
 * Tapping a region opens the search screen matching that building type for that one region, and
 * the "all" menu item opens it for every region under the parent. The footer marks the hospital
 * tab for hospitals and the health-center tab for every other type. Pressing up returns to the
 * parent screen with the same building type.
 */
package sa.gov.brivetra.gis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;

import sa.gov.brivetra.gis.adapters.HealthRegionAdapter;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.views.FooterMainView;

public class HealthRegionActivity extends SherlockActivity {

	GridView gridview;
	HealthRegionAdapter _Adapter;
	private int _buildingType;
	private int _regionParentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			Helper.setContext(this);
			Helper.setLocale();
			// set app title
			setTitle(R.string.activity_region_child_label);
			setContentView(R.layout.activity_health_region);
			Intent intent = getIntent();
			// Defaults to NoBuilding when the extra is missing.
			_buildingType = intent.getIntExtra("BuildingType",
					BuildingType.NoBuilding.getValue());
			_regionParentId = intent.getIntExtra("RegionParentId", -1);
			initActionBar();
			iniViews();
		} catch (Exception ex) {
			Helper.logError("HealthRegionActivity onCreate", ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The extras are read again here before the footer tab is chosen from the building type.
		Intent intent = getIntent();
		_buildingType = intent.getIntExtra("BuildingType",
				BuildingType.NoBuilding.getValue());
		_regionParentId = intent.getIntExtra("RegionParentId", -1);
		FooterMainView footer = (FooterMainView) this
				.findViewById(R.id.footerMainView);
		if (_buildingType == BuildingType.Hospital.getValue()) {
			footer.setTab(FooterMainView.Tab.HospitalTab);
		}
		else {
			footer.setTab(FooterMainView.Tab.HealthCenterTab);
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.menu_health_region, menu);
		} catch (Exception ex) {
			Helper.logError("HealthRegionActivity onCreateOptionsMenu", ex);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.miAllHealthRegion:
				showAll();
				break;
			case android.R.id.home:
				Intent intent = NavUtils.getParentActivityIntent(this);
			    // The parent screen receives the same building type, and FLAG_ACTIVITY_CLEAR_TOP
			    // reuses its existing instance rather than stacking a new one.
			    intent.putExtra("BuildingType",_buildingType);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				break;
			}
			return true;
		} catch (Exception ex) {
			Helper.logError("HealthRegionActivity onCreateOptionsMenu", ex);
			return super.onOptionsItemSelected(item);
		}
	}

	private void iniViews() throws ParseException {
		setTitle(R.string.activity_region_child_label);
		gridview = (GridView) findViewById(R.id.gridview);
		// The adapter receives the parent id and building type, so the grid shows only that
		// parent's regions for this type.
		_Adapter = new HealthRegionAdapter(this, _regionParentId, _buildingType);
		gridview.setAdapter(_Adapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				RegionInfo region = (RegionInfo) parent.getAdapter().getItem(
						position);
				Intent intent = newSearchIntent();
				intent.putExtra("RegionId", region.getRegionId());
				// RegionParentId -1 makes the search screen query the tapped region alone.
				intent.putExtra("RegionParentId", -1);
				startActivity(intent);
			}
		});
	}

	private void initActionBar() {
		try {
			ActionBar actionbar = getSupportActionBar();
			actionbar.setDisplayHomeAsUpEnabled(true);
			// The subtitle is the parent region's name in the current language; any failure is
			// logged and leaves the subtitle unset.
			RegionInfo info = Region.getInstance().getByRegionID(
					_regionParentId);
			String title;
			if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
				title = info.getRegionArabicName();
			else
				title = info.getRegionEnglishName();
			getSupportActionBar().setSubtitle(title);
		} catch (Exception ex) {
			Helper.logError("HealthRegionActivity initActionBar", ex);
		}
	}

	/**
	 * The search screen of this building type. RegionId -1 together with the parent id makes it
	 * search every region under the parent.
	 */
	private void showAll() {

		Intent intent = newSearchIntent();
		intent.putExtra("RegionId", -1);
		intent.putExtra("RegionParentId", _regionParentId);
		startActivity(intent);
	}

	/**
	 * Picks the search screen for the building type; any other value, such as NoBuilding, yields
	 * null.
	 */
	private Intent newSearchIntent() {
		Intent intent = null;
		if (_buildingType == BuildingType.Hospital.getValue()) {
			intent = new Intent(getApplicationContext(),
					HospitalSearchActivity.class);
		} else if (_buildingType == BuildingType.HealthCenter.getValue()) {
			intent = new Intent(getApplicationContext(),
					HealthCenterSearchActivity.class);
		}else if (_buildingType == BuildingType.RehabCenter.getValue()) {
			intent = new Intent(getApplicationContext(),
					RehabCenterSearchActivity.class);
		}
		else if (_buildingType == BuildingType.KidneyCenter.getValue()) {
			intent = new Intent(getApplicationContext(),
					KidneyCenterSearchActivity.class);
		}
		else if (_buildingType == BuildingType.BloodBank.getValue()) {
			intent = new Intent(getApplicationContext(),
					BloodBankSearchActivity.class);
		}
		return intent;
	}

}
