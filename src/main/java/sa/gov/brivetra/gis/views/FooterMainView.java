/*
 * Inflates a footer bar of six tabs and wires each one so that pressing it swaps its icon to a
 * hover drawable, and clicking it starts a screen or opens a web page. The touch listeners return
 * false, so the click listener on the same tab still runs after a press. The hosting screen then
 * calls setTab to mark its own tab. Marking strips that tab's listeners and leaves its hover icon
 * showing, so the tab looks selected and does nothing when tapped. setTab must run after the
 * constructor, because the constructor is what attaches the listeners that marking removes.
 */
package sa.gov.brivetra.gis.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.libs.common.CommonHelper;

import sa.gov.brivetra.gis.BuildingType;
import sa.gov.brivetra.gis.FavActivity;
import sa.gov.brivetra.gis.MainActivity;
import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.RegionMapActivity;
import sa.gov.brivetra.gis.SettingsActivity;
import sa.gov.brivetra.gis.common.Helper;

public class FooterMainView extends LinearLayout {
	/**
	 * Values passed to setTab. Only HomeTab, HospitalTab, HealthCenterTab and FavTab change the
	 * footer. PortalTab and SettingTab reach the default branch and leave every tab as it is.
	 */
	public enum Tab {
		HomeTab, HospitalTab, HealthCenterTab, PortalTab, SettingTab, FavTab
	};

	/**
	 * This is the XML-inflation constructor. The layout is inflated with this view as its root, so
	 * the findViewById calls in the init methods resolve against the freshly added children.
	 * Because of that, the layout must be inflated before initEventListener runs.
	 */
	public FooterMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_footer_main, this);

		initEventListener();
	}

	/**
	 * Each init method looks up its own views and closures, so their order has no effect.
	 */
	private void initEventListener() {
		initMOHTab();
		initHospitalTab();
		initHealthCenterTab();
		initPortalTab();
		initSettingTab();
		initFavTab();
	}

	private void initHealthCenterTab() {
		final LinearLayout llHealthCenterTab = (LinearLayout) findViewById(R.id.llHealthCenterTab);
		final ImageView imgHealthCenterTab = (ImageView) findViewById(R.id.imgHealthCenterTab);

		llHealthCenterTab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					imgHealthCenterTab
							.setImageResource(R.drawable.ic_tab_health_center_hover);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					imgHealthCenterTab
							.setImageResource(R.drawable.ic_tab_health_center);
				// Returning false leaves the gesture unconsumed, so the click listener set below
				// still receives the tap. Returning true would swallow it.
				return false;
			}
		});
		llHealthCenterTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the screen through the context returned by Helper.getContext, not through
				// this view's own context.
				Intent intent = new Intent(Helper.getContext(), RegionMapActivity.class);
				// The hospital tab opens the same activity; this value is what tells the
				// two tabs apart.
				intent.putExtra("BuildingType", BuildingType.HealthCenter.getValue());
				Helper.getContext().startActivity(intent);
			}
		});
	}

	private void initHospitalTab() {
		final LinearLayout llHospitalTab = (LinearLayout) findViewById(R.id.llHospitalTab);
		final ImageView imgHospitalTab = (ImageView) findViewById(R.id.imgHospitalTab);

		llHospitalTab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					imgHospitalTab
							.setImageResource(R.drawable.ic_tab_hospital_hover);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					imgHospitalTab
							.setImageResource(R.drawable.ic_tab_hospital);
				return false;
			}
		});
		llHospitalTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Helper.getContext(), RegionMapActivity.class);
				// Same target activity as the health-center tab. Only the BuildingType extra
				// differs.
				intent.putExtra("BuildingType", BuildingType.Hospital.getValue());
				Helper.getContext().startActivity(intent);
			}
		});
	}

	private void initPortalTab() {
		final LinearLayout llPortalTab = (LinearLayout) findViewById(R.id.llPortalTab);
		final ImageView imgPortalTab = (ImageView) findViewById(R.id.imgPortalTab);

		llPortalTab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					imgPortalTab
							.setImageResource(R.drawable.ic_tab_region_hover);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					imgPortalTab.setImageResource(R.drawable.ic_tab_region);
				return false;
			}
		});
		llPortalTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://www.health-portal.example";
				// An ACTION_VIEW intent on an http URI is handled by whichever installed app
				// claims web links, usually a browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				Helper.getContext().startActivity(browserIntent);
			}
		});

	}

	private void initMOHTab() {
		final LinearLayout llMOHTab = (LinearLayout) findViewById(R.id.llMOHTab);
		final ImageView imgMOHTab = (ImageView) findViewById(R.id.imgMOHTab);

		llMOHTab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					imgMOHTab
							.setImageResource(R.drawable.ic_tab_kingdom_hover);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					imgMOHTab.setImageResource(R.drawable.ic_tab_kingdom);
				return false;
			}
		});
		llMOHTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Helper.getContext(), MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				// are finished and it is brought forward instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Helper.getContext().startActivity(intent);
			}
		});
	}

	private void initSettingTab() {
		final LinearLayout llSettingTab = (LinearLayout) findViewById(R.id.llSettingTab);
		final ImageView imgSettingTab = (ImageView) findViewById(R.id.imgSettingTab);

		llSettingTab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					imgSettingTab
							.setImageResource(R.drawable.ic_tab_setting_hover);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					imgSettingTab.setImageResource(R.drawable.ic_tab_setting);
				return false;
			}
		});

		llSettingTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonHelper.startActivity(Helper.getContext(),
						SettingsActivity.class);
			}
		});
	}

	private void initFavTab() {
		final LinearLayout llFavTab = (LinearLayout) findViewById(R.id.llFavTab);
		final ImageView imgFavTab = (ImageView) findViewById(R.id.imgFavTab);

		llFavTab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					imgFavTab.setImageResource(R.drawable.ic_tab_fav_hover);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					imgFavTab.setImageResource(R.drawable.ic_tab_fav);
				return false;
			}
		});

		llFavTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonHelper.startActivity(Helper.getContext(),
						FavActivity.class);
			}
		});
	}

	/**
	 * Call once the hosting screen knows which tab it represents. Nothing re-attaches the removed
	 * listeners, so marking lasts for the life of this view. For example, setTab(Tab.HospitalTab)
	 * leaves the hospital icon in its hover state, and tapping it no longer opens
	 * RegionMapActivity.
	 */
	public void setTab(Tab tab) {
		switch (tab) {
		case HomeTab:
			markMOHTab();
			break;
		case HospitalTab:
			markHospitalTab();
			break;
		case HealthCenterTab:
			markHealthCenterTab();
			break;
		case FavTab:
			markFavTab();
			break;
		default:
			break;

		}
	}

	private void markMOHTab() {
		final LinearLayout llMOHTab = (LinearLayout) findViewById(R.id.llMOHTab);
		final ImageView imgMOHTab = (ImageView) findViewById(R.id.imgMOHTab);
		llMOHTab.setOnClickListener(null);
		// The touch listener is removed as well. Otherwise a press would end with ACTION_UP and
		// swap the hover icon back to the normal one.
		llMOHTab.setOnTouchListener(null);
		imgMOHTab.setImageResource(R.drawable.ic_tab_kingdom_hover);
	}

	private void markHospitalTab() {
		final LinearLayout llHospitalTab = (LinearLayout) findViewById(R.id.llHospitalTab);
		final ImageView imgHospitalTab = (ImageView) findViewById(R.id.imgHospitalTab);
		// Both listeners are cleared for the same reason as in markMOHTab, so the hover icon set
		// below stays put.
		llHospitalTab.setOnClickListener(null);
		llHospitalTab.setOnTouchListener(null);
		imgHospitalTab.setImageResource(R.drawable.ic_tab_hospital_hover);
	}

	private void markHealthCenterTab() {
		final LinearLayout llHealthCenterTab = (LinearLayout) findViewById(R.id.llHealthCenterTab);
		final ImageView imgHealthCenterTab = (ImageView) findViewById(R.id.imgHealthCenterTab);
		// Clearing the touch listener keeps ACTION_UP from restoring the normal icon.
		llHealthCenterTab.setOnClickListener(null);
		llHealthCenterTab.setOnTouchListener(null);

		imgHealthCenterTab
				.setImageResource(R.drawable.ic_tab_health_center_hover);

	}

	private void markFavTab() {
		final LinearLayout llFavTab = (LinearLayout) findViewById(R.id.llFavTab);
		final ImageView imgFavTab = (ImageView) findViewById(R.id.imgFavTab);
		// The touch listener goes too, or releasing the tab would replace the hover icon.
		llFavTab.setOnClickListener(null);
		llFavTab.setOnTouchListener(null);
		imgFavTab.setImageResource(R.drawable.ic_tab_fav_hover);

	}

}
