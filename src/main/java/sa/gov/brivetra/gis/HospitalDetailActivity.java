/*
 * Shows the details of one hospital and offers actions on it. onCreate sets the shared context and
 * locale, loads the layout, marks the footer tab and enables the up arrow, then init reads the
 * "HospitalId" extra, loads the hospital and its city, and fills each row. Every display and
 * button method reads the _hospital and cityInfo fields set in init, so they must run after that
 * lookup. Text uses Arabic or English fields according to Helper.getCurrentLanguage(). Buttons
 * start intents for the contact editor, the dialer, a browser and a maps activity, and the
 * favorite button updates both the in-memory flag and the Hospital store.
 */
package sa.gov.brivetra.gis;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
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

import sa.gov.brivetra.gis.bll.HospitalBLL;
import sa.gov.brivetra.gis.bll.LocationProviderCheck;
import sa.gov.brivetra.gis.bll.Report;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.common.Helper.CurrentLanguage;
import sa.gov.brivetra.gis.dal.City;
import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.CityInfo;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.views.FooterMainView;
import sa.gov.brivetra.gis.views.FooterMainView.Tab;

/**
 * Detail screen for a single hospital, opened with an int "HospitalId" extra and built entirely
 * during onCreate.
 */
public class HospitalDetailActivity extends SherlockActivity {

	/**
	 * Loaded once in init; the click listeners read it when tapped, so they see any favorite
	 * change made on this screen.
	 */
	private HospitalInfo _hospital;
	/**
	 * City looked up through the City singleton by the hospital's city id; when it is null the
	 * city row shows "-".
	 */
	private CityInfo cityInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Helper.setContext must come before any other step, because the call, route and map
		// toasts later read Helper.getContext().
		super.onCreate(savedInstanceState);

		// set the context on all the application
		Helper.setContext(this);
		// Runs before setTitle and setContentView, so any locale it applies is already in place
		// when those resources are loaded.
		Helper.setLocale();

		// set the title bar
		setTitle(R.string.activity_hospital_detail_label);
		setContentView(R.layout.activity_hospital_detail);

		// init bottom menu
		FooterMainView footer = (FooterMainView) findViewById(R.id.footerMainView);
		// Highlights the hospital tab in the shared footer view.
		footer.setTab(Tab.HospitalTab);

		// init action bar
		initActionBar();

		// others
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A failure while inflating is only logged; returning true still lets the menu show,
		// possibly empty.
		try {
			// Display option menu
			getSupportMenuInflater().inflate(R.menu.menu_facility_detail, menu);
		} catch (Exception ex) {
			Helper.logError("HospitalDetailActivity onCreateOptionsMenu", ex);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Home is the up arrow enabled in initActionBar and closes the screen; miReport passes
			// the loaded hospital to Report.sendReport.
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.miReport:
				Report.sendReport(this, _hospital);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Helper.logError("HospitalDetailActivity onCreateOptionsMenu", ex);
		}
		// The result always comes from the superclass, whether or not an item was handled above.
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar() {

		// Enable back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void init() {
		try {
			// When the extra is missing, -1 is passed to getByHospitalID unchanged.
			int hospitalId = getIntent().getIntExtra("HospitalId", -1);
			_hospital = HospitalBLL.getByHospitalID(this, hospitalId);
			// Any exception from here on skips every later display and init call and is caught
			// below, so the remaining rows keep their layout defaults.
			cityInfo = City.getInstance().getByID(_hospital.getCity().getCityId());
			// The order matters: displaySubDirectorate may call changeOtherRowsBackground, which
			// restyles rows that later display methods fill in.
			displayHospitalName();
			displayDirectorate();
			displaySubDirectorate();
			displayHospitalCity();
			displayNumberOfBeds();
			displayPhone();
			displayWebsite();
			displayType();
			initFavoriteButton();
			initCallButton();
			initRouteButton();
			initMapButton();
		} catch (Exception e) {
			Helper.logError("HospitalDetailActivity init", e);
		}
	}

	private void displayHospitalCity() {
		TextView cityLabelTextView = (TextView) findViewById(R.id.city_label_textview);
		cityLabelTextView.setTypeface(Fonts.getBoldFont());

		TextView cityTextView = (TextView) findViewById(R.id.city_body_textview);
		cityTextView.setTypeface(Fonts.getLightFont());

		// Falls back to "-" when the city lookup found nothing.
		if (cityInfo != null) {
			if (Helper.getCurrentLanguage() == CurrentLanguage.Arabic) {
				cityTextView.setText(cityInfo.getCityName());
			} else {
				cityTextView.setText(cityInfo.getCityNameEn());
			}
		} else {
			cityTextView.setText("-");
		}
	}

	private void displayHospitalName() {
		TextView tvHospitalName = (TextView) findViewById(R.id.tvHospitalName);
		tvHospitalName.setTypeface(Fonts.getBoldFont());

		if (Helper.getCurrentLanguage() == CurrentLanguage.Arabic)
			tvHospitalName.setText(_hospital.getArabicName());
		else
			tvHospitalName.setText(_hospital.getEnglishName());
		// A long press copies the shown name under the label "hospital_name" and shows a toast;
		// returning true consumes the event.
		tvHospitalName.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				Helper.copyToClipboard("hospital_name", ((TextView) v).getText().toString());

				Toast.makeText(getApplicationContext(), getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();

				return true;
			}
		});
	}

	/**
	 * Declared to throw ParseException, which init's catch handles along with every other
	 * exception.
	 */
	private void displayDirectorate() throws ParseException {
		TextView tvDirectorate = (TextView) findViewById(R.id.tvDirectorate);
		TextView tvDirectorateLabel = (TextView) findViewById(R.id.tvDirectorateLabel);

		tvDirectorateLabel.setTypeface(Fonts.getBoldFont());
		tvDirectorate.setTypeface(Fonts.getLightFont());

		RegionInfo region;
		// A parent id of -1 marks the hospital's region as a top-level directorate. Otherwise the
		// directorate is the parent region from the Region singleton: for a region whose parent id
		// is 5, this row shows region 5's name and the sub-directorate row shows the hospital's
		// own region.
		if (_hospital.getRegion().getParentRegionId() == -1)
			region = _hospital.getRegion();
		else
			region = Region.getInstance().getByRegionID(_hospital.getRegion().getParentRegionId());

		String directorateName;
		if (Helper.getCurrentLanguage() == CurrentLanguage.Arabic)
			directorateName = region.getRegionArabicName();
		else
			directorateName = region.getRegionEnglishName();
		tvDirectorate.setText(directorateName);

		tvDirectorate.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Helper.copyToClipboard("region_name", ((TextView) v).getText().toString());
				Toast.makeText(getApplicationContext(), getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	private void displaySubDirectorate() {
		TextView tvSubDirectorate = (TextView) findViewById(R.id.tvSubDirectorate);
		TextView tvSubDirectorateLabel = (TextView) findViewById(R.id.tvSubDirectorateLabel);

		tvSubDirectorateLabel.setTypeface(Fonts.getBoldFont());
		tvSubDirectorate.setTypeface(Fonts.getLightFont());

		LinearLayout llSubDirectorate = (LinearLayout) findViewById(R.id.llSubDirectorate);
		// Uses the same -1 test as displayDirectorate, so the two rows always agree; a top-level
		// region hides this row and re-alternates the remaining row backgrounds.
		if (_hospital.getRegion().getParentRegionId() == -1) {
			// make invisible the sub directorate row.
			llSubDirectorate.setVisibility(View.GONE);
			changeOtherRowsBackground();
		} else {
			if (Helper.getCurrentLanguage() == CurrentLanguage.Arabic)
				tvSubDirectorate.setText(_hospital.getRegion().getRegionArabicName());
			else
				tvSubDirectorate.setText(_hospital.getRegion().getRegionEnglishName());
			tvSubDirectorate.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Helper.copyToClipboard("sub_region_name", ((TextView) v).getText().toString());
					Toast.makeText(getApplicationContext(), getString(R.string.TextIsCopied), Toast.LENGTH_SHORT)
							.show();
					return true;
				}
			});
		}
	}

	private void displayNumberOfBeds() {
		TextView tvNumberOfBeds = (TextView) findViewById(R.id.tvNumberOfBeds);
		TextView tvNumberOfBedsLabel = (TextView) findViewById(R.id.tvNumberOfBedsLabel);

		tvNumberOfBedsLabel.setTypeface(Fonts.getBoldFont());
		tvNumberOfBeds.setTypeface(Fonts.getLightFont());
		// Zero or a negative count shows the NotAvailable string; 120 beds shows "120".
		// String.valueOf turns either branch of the conditional into text.
		tvNumberOfBeds.setText(String.valueOf((_hospital.getNumberOfBeds() <= 0 ? getString(R.string.NotAvailable)
				: _hospital.getNumberOfBeds())));
	}

	private void displayPhone() {
		final TextView tvPhone = (TextView) findViewById(R.id.tvHospitalPhone);
		TextView tvPhoneLabel = (TextView) findViewById(R.id.tvHospitalPhoneLabel);
		ImageView imgAddToContact = (ImageView) findViewById(R.id.imgAddToContact);

		tvPhoneLabel.setTypeface(Fonts.getBoldFont());
		tvPhone.setTypeface(Fonts.getLightFont());

		// With a phone number, both the number and the add-to-contact icon open the contact
		// editor. Without one, the text reads NoFound, the icon is hidden and the number has no
		// click listener.
		if (CommonHelper.stringIsNullOrEmpty(_hospital.getPhoneNumber()) == false) {
			tvPhone.setText(_hospital.getPhoneNumber());

			OnClickListener onClick = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_INSERT with the Contacts content type opens a new-contact form
					// prefilled with the name in the current language and the phone number.
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					intent.putExtra(Intents.Insert.NAME,
							Helper.getCurrentLanguage() == CurrentLanguage.Arabic ? _hospital.getArabicName() : _hospital.getEnglishName());
					intent.putExtra(Intents.Insert.PHONE, _hospital.getPhoneNumber());
					startActivity(intent);
				}
			};

			imgAddToContact.setOnClickListener(onClick);
			tvPhone.setOnClickListener(onClick);
		} else {
			tvPhone.setText(getString(R.string.NoFound));
			imgAddToContact.setVisibility(View.GONE);
		}
	}

	private void displayWebsite() {

		TextView tvWebsiteLabel = (TextView) findViewById(R.id.tvWebsiteLabel);
		TextView tvWebsite = (TextView) findViewById(R.id.tvWebsite);

		tvWebsiteLabel.setTypeface(Fonts.getBoldFont());
		tvWebsite.setTypeface(Fonts.getLightFont());
		// The text is filled even when the row is hidden a few lines below.
		tvWebsite.setText(CommonHelper.stringIsNullOrEmpty(_hospital.getWebsite()) ? getString(R.string.NoWebsiteAvailableMessage)
				: _hospital.getWebsite());

		LinearLayout llWebsite = (LinearLayout) findViewById(R.id.llWebsite);

		if (CommonHelper.stringIsNullOrEmpty(_hospital.getWebsite())) {
			llWebsite.setVisibility(View.GONE);
		}

		// The listener is attached in every case; when the site is empty the whole row is already
		// gone, so it cannot be tapped.
		tvWebsite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = _hospital.getWebsite();
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		});

	}

	private void displayType() {
		TextView tvType = (TextView) findViewById(R.id.tvType);
		TextView tvTypeLabel = (TextView) findViewById(R.id.tvTypeLabel);

		tvTypeLabel.setTypeface(Fonts.getBoldFont());
		tvType.setTypeface(Fonts.getLightFont());

		if (Helper.getCurrentLanguage() == CurrentLanguage.Arabic)
			tvType.setText(_hospital.getHospitalType().getTypeAr());
		else
			tvType.setText(_hospital.getHospitalType().getTypeEn());
	}

	private void initFavoriteButton() {
		TextView tvFavoriteButton = (TextView) findViewById(R.id.tvFavoriteButton);
		tvFavoriteButton.setTypeface(Fonts.getLightFont());

		LinearLayout llFavoriteButton = (LinearLayout) findViewById(R.id.llFavoriteButton);
		llFavoriteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Flips the in-memory flag, stores the new state through Hospital.getInstance
					// with the hospital id, then swaps the icon to match.
					if (_hospital.getIsFavorite()) {
						_hospital.setIsFavorite(false);

						// Remove from favorite list
						Hospital.getInstance(HospitalDetailActivity.this).setFavorite(false, _hospital.getHospitalId());

						ImageView ivFavoriteButton = (ImageView) findViewById(R.id.ivFavoriteButton);
						ivFavoriteButton.setImageResource(R.drawable.ic_favorite_disable);
					} else {
						_hospital.setIsFavorite(true);

						// Add to favorite list
						Hospital.getInstance(HospitalDetailActivity.this).setFavorite(true, _hospital.getHospitalId());
						ImageView ivFavoriteButton = (ImageView) findViewById(R.id.ivFavoriteButton);
						ivFavoriteButton.setImageResource(R.drawable.ic_favorite);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Only the not-favorite case sets the icon here; for a favorite, the image defined in the
		// layout stays.
		if (_hospital.getIsFavorite() == false) {
			ImageView ivFavoriteButton = (ImageView) findViewById(R.id.ivFavoriteButton);
			ivFavoriteButton.setImageResource(R.drawable.ic_favorite_disable);
		}
	}

	private void initCallButton() {
		TextView tvCallButton = (TextView) findViewById(R.id.tvCallButton);
		tvCallButton.setTypeface(Fonts.getLightFont());

		LinearLayout llCallButton = (LinearLayout) findViewById(R.id.llCallButton);
		llCallButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty number shows the NoPhone toast. Otherwise a "tel:" URI with ACTION_CALL
				// places the call directly, which needs the CALL_PHONE permission.
				if (CommonHelper.stringIsNullOrEmpty(_hospital.getPhoneNumber())) {
					Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoPhone),
							Toast.LENGTH_SHORT).show();
				} else {
					String url = "tel:" + _hospital.getPhoneNumber();
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					startActivity(intent);
				}

			}
		});
	}

	private void initRouteButton() {
		TextView tvRouteButton = (TextView) findViewById(R.id.tvRouteButton);
		tvRouteButton.setTypeface(Fonts.getLightFont());

		LinearLayout llRouteButton = (LinearLayout) findViewById(R.id.llRouteButton);
		llRouteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens unless checkIsEnabledWithDialog returns true.
				if (LocationProviderCheck.checkIsEnabledWithDialog()) {

					if (!CommonHelper.stringIsNullOrEmpty(_hospital.getCoordinate().getLatitude())
							&& !_hospital.getCoordinate().getLongitude().isEmpty()) {
						// Builds "lat,lng" and passes it as the daddr destination of a directions
						// URL. setComponent sends the intent to the named maps activity and not to
						// a chooser.
						String loc = _hospital.getCoordinate().getLatitude() + ","
								+ _hospital.getCoordinate().getLongitude();

						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
								.parse("http://maps.google.com/maps?f=d&daddr=" + loc));
						intent.setComponent(new ComponentName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity"));
						startActivity(intent);
					} else {
						Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoCoordinateAvailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void initMapButton() {
		TextView tvMapButton = (TextView) findViewById(R.id.tvMapButton);
		tvMapButton.setTypeface(Fonts.getLightFont());

		LinearLayout llMapButton = (LinearLayout) findViewById(R.id.llMapButton);
		llMapButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LocationProviderCheck.checkIsEnabledWithDialog()) {
					if (!CommonHelper.stringIsNullOrEmpty(_hospital.getCoordinate().getLatitude())
							&& !_hospital.getCoordinate().getLongitude().isEmpty()) {

						String loc = _hospital.getCoordinate().getLatitude() + ","
								+ _hospital.getCoordinate().getLongitude();
						String label;

						if (Helper.getCurrentLanguage() == CurrentLanguage.Arabic)
							label = _hospital.getArabicName();
						else
							label = _hospital.getEnglishName();

						// Builds a geo URI with a labelled pin and zoom level 16. For latitude
						// 24.7, longitude 46.7 and label "A B", the query "24.7,46.7(A B)" is
						// encoded to "24.7%2C46.7(A%20B)", giving
						// "geo:24.7,46.7?q=24.7%2C46.7(A%20B)&z=16"; Uri.encode leaves parentheses
						// as they are.
						String uriBegin = "geo:" + loc;
						String query = loc + "(" + label + ")";
						String encodedQuery = Uri.encode(query);
						String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
						Uri uri = Uri.parse(uriString);

						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
						intent.setComponent(new ComponentName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity"));
						startActivity(intent);
					} else {
						Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoCoordinateAvailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Called only when the sub-directorate row is hidden; sets city, beds, phone and website to
	 * dark, light, dark and light so the visible rows keep alternating shades.
	 */
	private void changeOtherRowsBackground() {

		LinearLayout llCity = (LinearLayout) findViewById(R.id.city_layout);
		llCity.setBackgroundResource(R.drawable.bg_row_dark);

		LinearLayout llNumberOfBeds = (LinearLayout) findViewById(R.id.llNumberOfBeds);
		llNumberOfBeds.setBackgroundResource(R.drawable.bg_row_light);

		LinearLayout llPhoneNumber = (LinearLayout) findViewById(R.id.llPhoneNumber);
		llPhoneNumber.setBackgroundResource(R.drawable.bg_row_dark);

		LinearLayout llWebsite = (LinearLayout) findViewById(R.id.llWebsite);
		llWebsite.setBackgroundResource(R.drawable.bg_row_light);

	}
}
