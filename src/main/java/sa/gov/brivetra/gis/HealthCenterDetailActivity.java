/*
 * Shows the details of one health center, picked by the integer id in the launching intent, with
 * each name in Arabic or English to match the current language. onCreate prepares Helper and the
 * layout, then init loads the record into _healthCenter and fills the rows and buttons in a fixed
 * order. Every display step and click listener reads that same field, so a favorite toggle is seen
 * by later clicks. The rows offer copy on long press, add to contacts and opening the website; the
 * buttons toggle the favorite flag, place a call, ask for directions or show the center on a map.
 */
package sa.gov.brivetra.gis;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.libs.common.CommonHelper;

import java.text.ParseException;

import sa.gov.brivetra.gis.bll.LocationProviderCheck;
import sa.gov.brivetra.gis.bll.Report;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.common.Helper.CurrentLanguage;
import sa.gov.brivetra.gis.dal.HealthCenter;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.HealthCenterInfo;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.views.FooterMainView;

public class HealthCenterDetailActivity extends SherlockActivity
{
	/**
	 * Null until init loads it; click listeners read it at click time rather than capturing a copy
	 * of its values.
	 */
	private HealthCenterInfo _healthCenter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Helper gets this activity as its context before anything else; the call, route and map
		// listeners later take their toast context from Helper.getContext().
		Helper.setContext(this);
		Helper.setLocale();

		setTitle(R.string.activity_health_center_detail_label);

		// The layout must be set before init, because every display and button method looks its
		// views up with findViewById.
		setContentView(R.layout.activity_health_center_detail);

		FooterMainView footer = (FooterMainView) findViewById(R.id.footerMainView);
		footer.setTab(FooterMainView.Tab.HealthCenterTab);

		initActionBar();
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{
			// inflate menu
			getSupportMenuInflater().inflate(R.menu.menu_facility_detail, menu);
		}
		catch (Exception ex)
		{
			Helper.logError("HealthCenterDetailActivity onCreateOptionsMenu", ex);
		}

		// Returns true even when inflation throws, so the menu is still shown, possibly without
		// the report item.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			// Home closes the screen and miReport hands the loaded center to Report.sendReport; in
			// every case the result then comes from super.
			switch (item.getItemId())
			{
				case android.R.id.home:
					finish();
					break;

				case R.id.miReport:
					Report.sendReport(this, _healthCenter);
					break;

				default:
					break;
			}
		}
		catch (Exception ex)
		{
			Helper.logError("HealthCenterDetailActivity onCreateOptionsMenu", ex);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Init ActionBar
	 */
	private void initActionBar()
	{
		// display a button on actionbar
		// and change it's icon to a back icon
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Get ID and get all details about last selected health center
	 */
	private void init()
	{
		// Any exception from the lookup or a display step is logged here and skips all the steps
		// after it, leaving later rows and buttons without their setup.
		try
		{
			// A missing extra gives -1, which is passed to the lookup unchanged.
			int healthCenterID = getIntent().getIntExtra("HealthCenterId", -1);

			// get last selected health center by ID
			_healthCenter = HealthCenter.getInstance(this).getByHealthCenterID(healthCenterID);

			// display name
			this.displayHealthCenterName();

			// display core region
			this.displayDirectorate();

			// display sub region
			this.displaySubDirectorate();

			// display phone if exist
			this.displayPhone();

			// display website if exist
			this.displayWebsite();

			// init favorite button
			initFavoriteButton();

			// init call button
			initCallButton();

			// init route button
			initRouteButton();

			// init map button
			initMapButton();
		}
		catch (Exception e)
		{
			Helper.logError("HealthCenterDetailActivity init", e);
		}
	}

	/**
	 * Display health center name in custom font
	 */
	private void displayHealthCenterName()
	{
		TextView tvHealthCenterName = (TextView) findViewById(R.id.tvHealthCenterName);
		tvHealthCenterName.setTypeface(Fonts.getBoldFont());

		// get specific name (Arabic or English) depend on selected language
		if (Helper.getCurrentLanguage() == CurrentLanguage.Arabic)
			// arabic
			tvHealthCenterName.setText(_healthCenter.getArabicName());
		else
			// english
			tvHealthCenterName.setText(_healthCenter.getEnglishName());

		// Long press copies the shown text under the clip label "health_center_name" and toasts;
		// returning true consumes the event so no normal click follows.
		tvHealthCenterName.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				Helper.copyToClipboard("health_center_name", ((TextView) v).getText().toString());
				Toast.makeText(getApplicationContext(), getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	/**
	 * Get core region of selected health center
	 * 
	 * @throws ParseException
	 */
	private void displayDirectorate() throws ParseException
	{
		TextView tvDirectorate = (TextView) findViewById(R.id.tvDirectorate);
		TextView tvDirectorateLabel = (TextView) findViewById(R.id.tvDirectorateLabel);

		tvDirectorateLabel.setTypeface(Fonts.getBoldFont());
		tvDirectorate.setTypeface(Fonts.getLightFont());

		// check if it's a core region (-1 => not a sub region => there is no parent for this region)
		RegionInfo region;
		// Example: if the center's region has parent 5, this row shows region 5's name and
		// displaySubDirectorate shows the center's own region; with parent -1 the center's region
		// is shown here and the sub row is hidden.
		if (_healthCenter.getRegion().getParentRegionId() == -1)
			// core
			region = _healthCenter.getRegion();
		else
		{
			// Unlike HealthCenter, the Region store is obtained without passing a context.
			region = Region.getInstance().getByRegionID(_healthCenter.getRegion().getParentRegionId());
		}

		String directorateName;
		if (Helper.getCurrentLanguage() == CurrentLanguage.Arabic)
			// arabic
			directorateName = region.getRegionArabicName();
		else
			// english
			directorateName = region.getRegionEnglishName();

		tvDirectorate.setText(directorateName);

		tvDirectorate.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				Helper.copyToClipboard("region_name", ((TextView) v).getText().toString());
				Toast.makeText(getApplicationContext(), getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	/**
	 * Get sub region of selected health center (if available)
	 */
	private void displaySubDirectorate()
	{
		TextView tvSubDirectorate = (TextView) findViewById(R.id.tvSubDirectorate);
		TextView tvSubDirectorateLabel = (TextView) findViewById(R.id.tvSubDirectorateLabel);

		tvSubDirectorateLabel.setTypeface(Fonts.getBoldFont());
		tvSubDirectorate.setTypeface(Fonts.getLightFont());

		// This uses the same parent-id test as displayDirectorate, so the two rows always agree on
		// whether the region is core.
		LinearLayout llSubDirectorate = (LinearLayout) findViewById(R.id.llSubDirectorate);
		// check if it's a core region (-1 => not a sub region => there is no parent for this region)
		if (_healthCenter.getRegion().getParentRegionId() == -1)
		{
			// this is a core region, so we don't have a sub region. hide sub region row
			llSubDirectorate.setVisibility(View.GONE);

			// Only called when the sub row is hidden, so the phone and website rows get new
			// backgrounds just in that case.
			changeOtherRowsBackground();
		}
		else
		{
			if (Helper.getCurrentLanguage() == CurrentLanguage.Arabic)
				// arabic
				tvSubDirectorate.setText(_healthCenter.getRegion().getRegionArabicName());
			else
				// english
				tvSubDirectorate.setText(_healthCenter.getRegion().getRegionEnglishName());

			tvSubDirectorate.setOnLongClickListener(new OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					Helper.copyToClipboard("sub_region_name", ((TextView) v).getText().toString());
					Toast.makeText(getApplicationContext(), getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}
	}

	private void displayPhone()
	{
		TextView tvPhone = (TextView) findViewById(R.id.tvHealthCenterPhone);
		TextView tvPhoneLabel = (TextView) findViewById(R.id.tvHealthCenterPhoneLabel);
		ImageView imgAddToContact = (ImageView) findViewById(R.id.imgAddToContact);

		tvPhoneLabel.setTypeface(Fonts.getBoldFont());
		tvPhone.setTypeface(Fonts.getLightFont());

		// With an empty number the text becomes NoFound, the add-to-contact icon is hidden and no
		// click listener is attached to the phone text.
		if (!_healthCenter.getPhoneNumber().isEmpty())
		{
			tvPhone.setText(_healthCenter.getPhoneNumber());

			// One listener is shared by the icon and the phone text; it opens the system contact
			// insert screen prefilled with the name in the current language and the phone number.
			View.OnClickListener onClick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
					intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					intent.putExtra(ContactsContract.Intents.Insert.NAME, (Helper.getCurrentLanguage() == CurrentLanguage.Arabic ? _healthCenter
							.getArabicName() : _healthCenter.getEnglishName()));
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, _healthCenter.getPhoneNumber());
					startActivity(intent);
				}
			};

			// set onclick event on image button
			imgAddToContact.setOnClickListener(onClick);

			// set onclick event on phone
			tvPhone.setOnClickListener(onClick);
		}
		else
		{
			tvPhone.setText(getString(R.string.NoFound));
			imgAddToContact.setVisibility(View.GONE);
		}
	}

	private void displayWebsite()
	{
		TextView tvWebsiteLabel = (TextView) findViewById(R.id.tvWebsiteLabel);
		TextView tvWebsite = (TextView) findViewById(R.id.tvWebsite);

		tvWebsiteLabel.setTypeface(Fonts.getBoldFont());
		tvWebsite.setTypeface(Fonts.getLightFont());

		// With an empty website the fallback message is set, but the check below then hides the
		// whole row anyway.
		if (!_healthCenter.getWebsite().isEmpty())
			tvWebsite.setText(_healthCenter.getWebsite());
		else
			tvWebsite.setText(getString(R.string.NoWebsiteAvailableMessage));

		LinearLayout llWebsite = (LinearLayout) findViewById(R.id.llWebsite);
		if (_healthCenter.getWebsite().isEmpty())
			llWebsite.setVisibility(View.GONE);

		// The listener is attached in both cases, but with an empty website it sits on a hidden
		// row.
		tvWebsite.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String url = _healthCenter.getWebsite();

				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = "http://" + url;

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
				startActivity(browserIntent);
			}
		});
	}

	private void initFavoriteButton()
	{
		TextView tvFavoriteButton = (TextView) findViewById(R.id.tvFavoriteButton);
		tvFavoriteButton.setTypeface(Fonts.getLightFont());

		LinearLayout llFavoriteButton = (LinearLayout) findViewById(R.id.llFavoriteButton);

		// check if selected facility is favorite then if it's true show favored icon else show disabled
		// for favorite icon
		if (!_healthCenter.getIsFavorite())
		{
			ImageView ivFavoriteButton = (ImageView) findViewById(R.id.ivFavoriteButton);
			ivFavoriteButton.setImageResource(R.drawable.ic_favorite_disable);
		}

		llFavoriteButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// Toggles in three steps: the in-memory flag, then the stored flag via
					// setFavorite with the center id, then the icon; an exception stops the steps
					// that follow it and is only printed.
					if (_healthCenter.getIsFavorite())
					{
						_healthCenter.setIsFavorite(false);

						HealthCenter.getInstance(HealthCenterDetailActivity.this).setFavorite(false, _healthCenter.getHealthCenterId());

						ImageView ivFavoriteButton = (ImageView) findViewById(R.id.ivFavoriteButton);
						ivFavoriteButton.setImageResource(R.drawable.ic_favorite_disable);
					}
					else
					{
						_healthCenter.setIsFavorite(true);

						HealthCenter.getInstance(HealthCenterDetailActivity.this).setFavorite(true, _healthCenter.getHealthCenterId());

						ImageView ivFavoriteButton = (ImageView) findViewById(R.id.ivFavoriteButton);
						ivFavoriteButton.setImageResource(R.drawable.ic_favorite);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private void initCallButton()
	{
		TextView tvCallButton = (TextView) findViewById(R.id.tvCallButton);
		tvCallButton.setTypeface(Fonts.getLightFont());

		LinearLayout llCallButton = (LinearLayout) findViewById(R.id.llCallButton);
		llCallButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty number only shows the NoPhone toast; otherwise, for example,
				// "0112345678" becomes "tel:0112345678".
				if (_healthCenter.getPhoneNumber().isEmpty())
					Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoPhone), Toast.LENGTH_SHORT).show();
				else
				{
					String url = "tel:" + _healthCenter.getPhoneNumber();

					// ACTION_CALL places the call directly rather than opening the dialer, which
					// Android allows only with the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					startActivity(intent);
				}
			}
		});
	}

	private void initRouteButton()
	{
		TextView tvRouteButton = (TextView) findViewById(R.id.tvRouteButton);
		tvRouteButton.setTypeface(Fonts.getLightFont());

		LinearLayout llRouteButton = (LinearLayout) findViewById(R.id.llRouteButton);
		llRouteButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When the location check returns false nothing else happens here; latitude is
				// checked for null or empty, longitude only for empty.
				if (LocationProviderCheck.checkIsEnabledWithDialog())
					if (!CommonHelper.stringIsNullOrEmpty(_healthCenter.getCoordinate().getLatitude()) && !_healthCenter.getCoordinate().getLongitude().isEmpty())
					{
						// Example: latitude "24.7" and longitude "46.7" give "24.7,46.7", sent as
						// the daddr (destination) of a directions URL.
						String loc = _healthCenter.getCoordinate().getLatitude() + "," + _healthCenter.getCoordinate().getLongitude();

						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?f=d&daddr=" + loc));
						// Naming the Maps activity explicitly sends the intent straight to that
						// app instead of offering a chooser.
						intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
						startActivity(intent);
					}
					else
					{
						Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoCoordinateAvailable), Toast.LENGTH_SHORT)
								.show();
					}
			}
		});
	}

	private void initMapButton()
	{
		TextView tvMapButton = (TextView) findViewById(R.id.tvMapButton);
		tvMapButton.setTypeface(Fonts.getLightFont());

		LinearLayout llMapButton = (LinearLayout) findViewById(R.id.llMapButton);
		llMapButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Same gate as the route button: the location check must pass and both coordinates
				// must be present, else a NoCoordinateAvailable toast.
				if (LocationProviderCheck.checkIsEnabledWithDialog())
					if (!CommonHelper.stringIsNullOrEmpty(_healthCenter.getCoordinate().getLatitude()) && !_healthCenter.getCoordinate().getLongitude().isEmpty())
					{
						String loc = _healthCenter.getCoordinate().getLatitude() + "," + _healthCenter.getCoordinate().getLongitude();

						String healthCenterName = (Helper.getCurrentLanguage() == CurrentLanguage.Arabic ? _healthCenter.getArabicName() : _healthCenter
								.getEnglishName());

						// Example: loc "24.7,46.7" and name "Center A" give query
						// "24.7,46.7(Center A)", which Uri.encode turns into
						// "24.7%2C46.7(Center%20A)", so the final URI is
						// "geo:24.7,46.7?q=24.7%2C46.7(Center%20A)&z=16"; the parenthesised text
						// labels the pin and z sets the zoom level.
						String uriBegin = "geo:" + loc;
						String query = loc + "(" + healthCenterName + ")";
						String encodedQuery = Uri.encode(query);
						String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
						Uri uri = Uri.parse(uriString);

						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
						intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
						startActivity(intent);
					}
					else
					{
						Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoCoordinateAvailable), Toast.LENGTH_SHORT)
								.show();
					}
			}
		});
	}

	/**
	 * Change background of all rows if sub-region is not available
	 */
	private void changeOtherRowsBackground()
	{
		// The phone row gets the dark row background and the website row the light one; both are
		// set unconditionally, even when the website row is already hidden.
		LinearLayout llPhoneNumber = (LinearLayout) findViewById(R.id.llPhoneNumber);
		llPhoneNumber.setBackgroundResource(R.drawable.bg_row_dark);

		LinearLayout llWebsite = (LinearLayout) findViewById(R.id.llWebsite);
		llWebsite.setBackgroundResource(R.drawable.bg_row_light);
	}
}
