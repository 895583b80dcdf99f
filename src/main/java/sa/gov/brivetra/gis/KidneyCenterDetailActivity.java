/*
 * Shows the details of one kidney center picked by an integer id from the launching intent, and
 * offers actions on it. onCreate prepares Helper and the layout, then init loads the record into
 * the _kidneyCenter field. The display and button setup methods then run in a fixed order, each
 * reading that field to fill a row or attach a click handler. Handlers read the field again when
 * tapped, so the favorite toggle's change to it is seen by later taps. Any exception during init
 * is logged and the remaining steps are skipped, which can leave part of the screen unfilled.
 */
package sa.gov.brivetra.gis;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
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
import sa.gov.brivetra.gis.dal.KidneyCenter;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.KidneyCenterInfo;
import sa.gov.brivetra.gis.model.RegionInfo;

/**
 * Read-only detail screen built on the Sherlock action bar, with a report menu item and favorite,
 * call, route and map buttons.
 */
public class KidneyCenterDetailActivity extends SherlockActivity {
    /**
     * Loaded once in init and shared by every display method and click handler; if init fails
     * before it is set, later taps read null.
     */
    private KidneyCenterInfo _kidneyCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered with Helper first because the toasts in the click handlers
        // fetch their context back through Helper.getContext().
        Helper.setContext(this);
        // Locale is applied before the title and layout are loaded.
        Helper.setLocale();
        setTitle(R.string.activity_kidney_center_detail_label);
        setContentView(R.layout.activity_kidney_center_detail);
        // The action bar must be set up after setContentView and before init so the up arrow is
        // present while rows are filled.
        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation errors are logged rather than thrown, and true is still returned so the menu
        // is shown even if empty.
        try {
            getSupportMenuInflater().inflate(R.menu.menu_facility_detail, menu);
        } catch (Exception ex) {
            Helper.logError("KidneyCenterDetailActivity onCreateOptionsMenu", ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {
                // The up arrow enabled in initActionBar arrives here as android.R.id.home and just
                // closes this screen.
                case android.R.id.home:
                    finish();
                    break;
                case R.id.miReport:
                    // Passes the whole loaded record, not just its id, to the report sender.
                    Report.sendReport(this,
                                      _kidneyCenter);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Helper.logError("KidneyCenterDetailActivity onCreateOptionsMenu", ex);
        }

        // Every item, handled or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        /************************************* Action Bar ***********************************************/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /************************************* /Action Bar ***********************************************/
    }

    private void init() {
        try {
            // A missing extra yields -1, which is passed on to the lookup unchanged.
            int kidneyCenterID = getIntent().getIntExtra("KidneyCenterId",
                                                         -1);
            _kidneyCenter = KidneyCenter.getInstance().getByKidneyCenterID(kidneyCenterID);
            // The display steps depend on _kidneyCenter being set by the previous line;
            // displaySubDirectorate may also restyle the phone and website rows, so it runs before
            // those rows are filled.
            displayKidneyCenterName();
            displayDirectorate();
            displaySubDirectorate();
            displayPhone();
            displayWebsite();
            initFavoriteButton();
            initCallButton();
            initRouteButton();
            initMapButton();
        } catch (Exception e) {
            // One catch covers every step, so an exception in, for example, displayDirectorate
            // stops the phone, website and button setup too.
            Helper.logError("KidneyCenterDetailActivity init",
                            e);
        }
    }

    private void displayKidneyCenterName() {
        TextView tvKidneyCenterName = (TextView) findViewById(R.id.tvKidneyCenterName);
        tvKidneyCenterName.setTypeface(Fonts.getBoldFont());
        // Arabic gets the Arabic name; every other language falls back to the English name.
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            tvKidneyCenterName.setText(_kidneyCenter.getArabicName());
        } else {
            tvKidneyCenterName.setText(_kidneyCenter.getEnglishName());
        }
        // Long-press copies whatever text is shown, with a toast to confirm; returning true
        // consumes the press so no click follows.
        tvKidneyCenterName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Helper.copyToClipboard("kidney_center_name",
                                       ((TextView) v).getText().toString());
                Toast.makeText(KidneyCenterDetailActivity.this.getApplicationContext(),
                               KidneyCenterDetailActivity.this.getString(R.string.TextIsCopied),
                               Toast.LENGTH_SHORT).show();
                return true;
            }
        });

    }

    private void displayDirectorate() throws ParseException {
        TextView tvDirectorate = (TextView) findViewById(R.id.tvDirectorate);
        TextView tvDirectorateLabel = (TextView) findViewById(R.id.tvDirectorateLabel);
        tvDirectorateLabel.setTypeface(Fonts.getBoldFont());
        tvDirectorate.setTypeface(Fonts.getLightFont());
        // A region whose parent id is -1 is itself the directorate; otherwise the center sits in a
        // sub-directorate and the directorate is its parent. For example, a center in a region
        // with parent id 5 shows region 5 here.
        RegionInfo region;
        //check if the parent regionId is -1 then it means that this is a directorate
        if (_kidneyCenter.getRegion().getParentRegionId() == -1) {
            region = _kidneyCenter.getRegion();
        } else {
            // Fetches the parent from the Region store by id instead of relying on the center's
            // own region object.
            region = Region.getInstance().getByRegionID(_kidneyCenter.getRegion().getParentRegionId());
        }

        String directorateName;
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            directorateName = region.getRegionArabicName();
        } else {
            directorateName = region.getRegionEnglishName();
        }
        tvDirectorate.setText(directorateName);
        // Same long-press copy as the name, under the clipboard label "region_name".
        tvDirectorate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Helper.copyToClipboard("region_name",
                                       ((TextView) v).getText().toString());
                Toast.makeText(KidneyCenterDetailActivity.this.getApplicationContext(),
                               KidneyCenterDetailActivity.this.getString(R.string.TextIsCopied),
                               Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    private void displaySubDirectorate() {
        TextView tvSubDirectorate = (TextView) findViewById(R.id.tvSubDirectorate);
        TextView tvSubDirectorateLabel = (TextView) findViewById(R.id.tvSubDirectorateLabel);
        tvSubDirectorateLabel.setTypeface(Fonts.getBoldFont());
        tvSubDirectorate.setTypeface(Fonts.getLightFont());
        // This row is only meaningful when the center's region has a parent; displayDirectorate
        // uses the same -1 test, so exactly one of them treats the center's own region as the
        // directorate.
        LinearLayout llSubDirectorate = (LinearLayout) findViewById(R.id.llSubDirectorate);

        //check if the parent regionId is -1 then it means that this is a directorate and we don't display the sub-directorate row
        if (_kidneyCenter.getRegion().getParentRegionId() == -1) {
            // Hiding the row removes it from the layout, so the phone and website rows are
            // restyled to match their new positions.
            llSubDirectorate.setVisibility(View.GONE);
            changeOtherRowsBackground();
        } else {
            // For a sub-directorate the center's own region name goes here, while
            // displayDirectorate shows its parent.
            if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
                tvSubDirectorate.setText(_kidneyCenter.getRegion().getRegionArabicName());
            } else {
                tvSubDirectorate.setText(_kidneyCenter.getRegion().getRegionEnglishName());
            }
            tvSubDirectorate.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Helper.copyToClipboard("sub_region_name",
                                           ((TextView) v).getText().toString());
                    Toast.makeText(KidneyCenterDetailActivity.this.getApplicationContext(),
                                   KidneyCenterDetailActivity.this.getString(R.string.TextIsCopied),
                                   Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }


    }

    private void displayPhone() {
        TextView tvPhone = (TextView) findViewById(R.id.tvKidneyCenterPhone);
        TextView tvPhoneLabel = (TextView) findViewById(R.id.tvKidneyCenterPhoneLabel);
        final ImageView imgAddToContact = (ImageView) findViewById(R.id.imgAddToContact);
        tvPhoneLabel.setTypeface(Fonts.getBoldFont());
        tvPhone.setTypeface(Fonts.getLightFont());
        // An empty number shows the "not found" text and hides the add-to-contact icon; only a
        // non-empty number makes the row clickable.
        if (!_kidneyCenter.getPhoneNumber().isEmpty()) {
            tvPhone.setText(_kidneyCenter.getPhoneNumber());
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the system contact editor prefilled with the center's name in the
                    // current language and its phone number, leaving saving to the user.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic ? _kidneyCenter.getArabicName() : _kidneyCenter.getEnglishName());
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, _kidneyCenter.getPhoneNumber());
                    startActivity(intent);

                }
            };
            // The same listener serves both the icon and the number text, so tapping either does
            // the same thing.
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
        // The placeholder text is set even though the row is hidden just below when the website is
        // empty.
        tvWebsite.setText(_kidneyCenter.getWebsite().isEmpty() ? getString(R.string.NoWebsiteAvailableMessage) : _kidneyCenter.getWebsite());
        LinearLayout llWebsite = (LinearLayout) findViewById(R.id.llWebsite);
        if (_kidneyCenter.getWebsite().isEmpty()) {
            llWebsite.setVisibility(View.GONE);
        }

        // The listener is attached whether or not the row is visible; when hidden it cannot be
        // tapped.
        tvWebsite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = _kidneyCenter.getWebsite();
                if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }

        });
    }

    private void initFavoriteButton() {
        TextView tvFavoriteButton = (TextView) findViewById(R.id.tvFavoriteButton);
        tvFavoriteButton.setTypeface(Fonts.getLightFont());
        LinearLayout llFavoriteButton = (LinearLayout) findViewById(R.id.llFavoriteButton);
        // The layout's default icon is kept for favorites; only non-favorites are switched to the
        // disabled icon at start.
        if (!_kidneyCenter.getIsFavorite()) {
            final ImageView imgAddToFavorite = (ImageView) findViewById(R.id.ivFavoriteButton);
            imgAddToFavorite.setImageResource(R.drawable.ic_favorite_disable);
        }
        llFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap flips the in-memory flag, saves the new value by center id through
                    // the KidneyCenter store, and swaps the icon to match, so the flag and icon
                    // stay in step across repeated taps.
                    if (_kidneyCenter.getIsFavorite()) {
                        _kidneyCenter.setIsFavorite(false);
                        KidneyCenter.getInstance().setFavorite(false,
                                                               _kidneyCenter.getKidneyCenterId());
                        ImageView imgAddToFavorite = (ImageView) findViewById(R.id.ivFavoriteButton);
                        imgAddToFavorite.setImageResource(R.drawable.ic_favorite_disable);
                    } else {
                        _kidneyCenter.setIsFavorite(true);
                        KidneyCenter.getInstance().setFavorite(true,
                                                               _kidneyCenter.getKidneyCenterId());
                        ImageView imgAddToFavorite = (ImageView) findViewById(R.id.ivFavoriteButton);
                        imgAddToFavorite.setImageResource(R.drawable.ic_favorite);
                    }
                } catch (Exception ex) {
                    // Errors from saving or redrawing are only printed, with no message to the
                    // user.
                    ex.printStackTrace();
                }

            }
        });
    }

    private void initCallButton() {
        TextView tvCallButton = (TextView) findViewById(R.id.tvCallButton);
        tvCallButton.setTypeface(Fonts.getLightFont());
        LinearLayout llCallButton = (LinearLayout) findViewById(R.id.llCallButton);
        llCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked on each tap, not once at setup, and an empty one shows a
                // toast instead of dialing.
                if (_kidneyCenter.getPhoneNumber().isEmpty()) {
                    Toast.makeText(Helper.getContext(),
                                   Helper.getContext().getString(R.string.NoPhone),
                                   Toast.LENGTH_SHORT).show();
                } else {
                    String url = "tel:" + _kidneyCenter.getPhoneNumber();
                    // ACTION_CALL with a "tel:" URI dials the number directly rather than opening
                    // the dialer for confirmation.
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
        llRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the location check passes; the check itself is
                // responsible for any dialog shown.
                if (LocationProviderCheck.checkIsEnabledWithDialog()) {
                    // Both coordinate parts must be present; otherwise a "no coordinate" toast is
                    // shown.
                    if (!CommonHelper.stringIsNullOrEmpty(_kidneyCenter.getCoordinate().getLatitude()) &&
                            !_kidneyCenter.getCoordinate().getLongitude().isEmpty()) {

                        // Coordinates are joined as "latitude,longitude", for example "24.7,46.6",
                        // and passed as the destination of a maps directions URL.
                        String loc = _kidneyCenter.getCoordinate().getLatitude() + "," + _kidneyCenter.getCoordinate().getLongitude();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + loc));
                        // The intent is bound to the component
                        // com.google.android.apps.maps/com.google.android.maps.MapsActivity, so it
                        // does not offer a chooser of other apps.
                        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                        startActivity(intent);

                    } else {
                        Toast.makeText(Helper.getContext(),
                                       Helper.getContext().getString(R.string.NoCoordinateAvailable),
                                       Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * Works like the route button, but opens a map pin at the center instead of directions.
     */
    private void initMapButton() {
        TextView tvMapButton = (TextView) findViewById(R.id.tvMapButton);
        tvMapButton.setTypeface(Fonts.getLightFont());
        LinearLayout llMapButton = (LinearLayout) findViewById(R.id.llMapButton);
        llMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocationProviderCheck.checkIsEnabledWithDialog()) {
                    if (!CommonHelper.stringIsNullOrEmpty(_kidneyCenter.getCoordinate().getLatitude()) &&
                            !_kidneyCenter.getCoordinate().getLongitude().isEmpty()) {


                        String loc = _kidneyCenter.getCoordinate().getLatitude() + "," + _kidneyCenter.getCoordinate().getLongitude();
                        // The label under the pin uses the same language choice as the name row.
                        String loc_name = Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic ? _kidneyCenter.getArabicName() : _kidneyCenter.getEnglishName();
                        String uriBegin = "geo:" + loc;
                        // For latitude "24.7", longitude "46.6" and name "A B", the query is
                        // "24.7,46.6(A B)", which Uri.encode percent-escapes before it is appended
                        // after "?q=".
                        String query = loc + "(" + loc_name + ")";
                        String encodedQuery = Uri.encode(query);
                        // "z=16" asks the map to open at zoom level 16 centered on the "geo:"
                        // coordinates.
                        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                        Uri uri = Uri.parse(uriString);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                        startActivity(intent);

                    } else {
                        Toast.makeText(Helper.getContext(),
                                       Helper.getContext().getString(R.string.NoCoordinateAvailable),
                                       Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * Called only when the sub-directorate row is hidden; it sets the phone row to the dark
     * background and the website row to the light one.
     */
    private void changeOtherRowsBackground() {
        LinearLayout llPhoneNumber = (LinearLayout) findViewById(R.id.llPhoneNumber);
        llPhoneNumber.setBackgroundResource(R.drawable.bg_row_dark);
        LinearLayout llWebsite = (LinearLayout) findViewById(R.id.llWebsite);
        llWebsite.setBackgroundResource(R.drawable.bg_row_light);

    }
}
