/*
 * Shows one rehabilitation center's details and the actions the user can take on it. init reads
 * "RehabCenterId" from the intent and loads the record into _rehabCenter, which every display
 * method and click handler then reads. Because of this, the load must come before the display
 * calls, and any exception there stops the remaining setup and is only logged. The screen fills
 * the name, directorate, sub-directorate, phone, website and type rows in the current language,
 * and most of these copy their text on long press. It also wires the favourite toggle, which
 * writes through RehabCenter, and the call, route and map buttons. The action-bar menu offers up
 * navigation and a report on the shown record.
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
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.dal.RehabCenter;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.model.RehabCenterInfo;

public class RehabCenterDetailActivity extends SherlockActivity {

    /**
     * Record loaded once in init; the favourite handler changes its flag in place so later taps
     * toggle from the current state.
     */
    private RehabCenterInfo _rehabCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setContext(this);
        Helper.setLocale();
        setTitle(R.string.activity_rehab_center_detail_label);
        setContentView(R.layout.activity_rehab_center_detail);

        initActionBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getSupportMenuInflater().inflate(R.menu.menu_facility_detail, menu);
        } catch (Exception ex) {
            Helper.logError("RehabCenterDetailActivity onCreateOptionsMenu", ex);
        }
        // Returns true even if inflation threw, so the menu is still shown, possibly empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up closes this screen and returns to whatever opened it, rather than
                    // building a parent intent.
                    finish();
                    break;

                case R.id.miReport:
                    // The report is built from the record currently held, including any favourite
                    // change made on this screen.
                    Report.sendReport(this, _rehabCenter);
                    break;
            }

        } catch (Exception ex) {
            Helper.logError("RehabCenterDetailActivity onCreateOptionsMenu", ex);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        try {
            // -1 is passed to the lookup when the extra is absent.
            int rehabCenterID = getIntent().getIntExtra("RehabCenterId", -1);

            _rehabCenter = RehabCenter.getInstance(this).getByRehabCenterID(rehabCenterID);

            // Each display step dereferences _rehabCenter, so a failed lookup surfaces here as an
            // exception caught below, leaving the later rows and buttons unset.
            displayRehabCenterName();
            displayDirectorate();
            displaySubDirectorate();
            displayPhone();
            displayWebsite();
            displayType();
            initFavoriteButton();
            initCallButton();
            initRouteButton();
            initMapButton();
        } catch (Exception e) {
            Helper.logError("RehabCenterDetailActivity init", e);
        }
    }

    private void displayRehabCenterName() {
        TextView tvRehabCenterName = (TextView) findViewById(R.id.tvRehabCenterName);
        tvRehabCenterName.setTypeface(Fonts.getBoldFont());

        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            tvRehabCenterName.setText(_rehabCenter.getArabicName());
        } else {
            tvRehabCenterName.setText(_rehabCenter.getEnglishName());
        }

        // Long press copies the shown name to the clipboard and confirms with a toast.
        tvRehabCenterName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Helper.copyToClipboard("rehab_center_name", ((TextView) v).getText().toString());
                Toast.makeText(getApplicationContext(), RehabCenterDetailActivity.this.getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();

                return true;
            }
        });
    }

    private void displayType() {
        TextView tvType = (TextView) findViewById(R.id.tvType);
        TextView tvTypeLabel = (TextView) findViewById(R.id.tvTypeLabel);
        tvTypeLabel.setTypeface(Fonts.getBoldFont());
        tvType.setTypeface(Fonts.getLightFont());

        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            tvType.setText(_rehabCenter.getTypeArabicName());
        } else {
            tvType.setText(_rehabCenter.getTypeEnglishName());
        }
    }

    /**
     * Shows the top-level region as the directorate: the center's own region when its parent id is
     * -1, otherwise the parent looked up by id. For example, a center in region 12 whose parent is
     * 3 shows region 3 here and region 12 as the sub-directorate.
     */
    private void displayDirectorate() throws ParseException {
        TextView tvDirectorate = (TextView) findViewById(R.id.tvDirectorate);
        TextView tvDirectorateLabel = (TextView) findViewById(R.id.tvDirectorateLabel);
        tvDirectorateLabel.setTypeface(Fonts.getBoldFont());
        tvDirectorate.setTypeface(Fonts.getLightFont());

        RegionInfo region;

        if (_rehabCenter.getRegion().getParentRegionId() == -1) {
            region = _rehabCenter.getRegion();
        } else {
            // Any ParseException from this lookup propagates to init, which logs it and skips the
            // remaining setup.
            region = Region.getInstance().getByRegionID(_rehabCenter.getRegion().getParentRegionId());
        }

        String directorateName;
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
            directorateName = region.getRegionArabicName();
        } else {
            directorateName = region.getRegionEnglishName();
        }

        tvDirectorate.setText(directorateName);

        tvDirectorate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Helper.copyToClipboard("region_name", ((TextView) v).getText().toString());
                Toast.makeText(getApplicationContext(), RehabCenterDetailActivity.this.getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();

                return true;
            }
        });
    }

    /**
     * Shows the center's own region only when it has a parent; otherwise there is no separate
     * sub-directorate and the row is removed.
     */
    private void displaySubDirectorate() {
        TextView tvSubDirectorate = (TextView) findViewById(R.id.tvSubDirectorate);
        TextView tvSubDirectorateLabel = (TextView) findViewById(R.id.tvSubDirectorateLabel);
        tvSubDirectorateLabel.setTypeface(Fonts.getBoldFont());
        tvSubDirectorate.setTypeface(Fonts.getLightFont());

        LinearLayout llSubDirectorate = (LinearLayout) findViewById(R.id.llSubDirectorate);

        if (_rehabCenter.getRegion().getParentRegionId() == -1) {
            llSubDirectorate.setVisibility(View.GONE);
            // Once the row is hidden, the phone row is given the dark background and the website
            // row the light one.
            changeOtherRowsBackground();
        } else {
            if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
                tvSubDirectorate.setText(_rehabCenter.getRegion().getRegionArabicName());
            } else {
                tvSubDirectorate.setText(_rehabCenter.getRegion().getRegionEnglishName());
            }

            tvSubDirectorate.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Helper.copyToClipboard("sub_region_name", ((TextView) v).getText().toString());
                    Toast.makeText(getApplicationContext(), RehabCenterDetailActivity.this.getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();

                    return true;
                }
            });
        }
    }

    /**
     * With a number, tapping either the number or the contact icon opens the contacts insert
     * screen prefilled with the name in the current language and the number. With an empty number,
     * the row shows the not-found text, the icon is hidden and no tap handler is set.
     */
    private void displayPhone() {
        TextView tvPhone = (TextView) findViewById(R.id.tvRehabCenterPhone);
        TextView tvPhoneLabel = (TextView) findViewById(R.id.tvRehabCenterPhoneLabel);
        ImageView imgAddToContact = (ImageView) findViewById(R.id.imgAddToContact);
        tvPhoneLabel.setTypeface(Fonts.getBoldFont());
        tvPhone.setTypeface(Fonts.getLightFont());

        if (!_rehabCenter.getPhoneNumber().isEmpty()) {
            tvPhone.setText(_rehabCenter.getPhoneNumber());

            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                    intent.putExtra(ContactsContract.Intents.Insert.NAME,
                            Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic ?
                                    _rehabCenter.getArabicName()
                                    : _rehabCenter.getEnglishName());

                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, _rehabCenter.getPhoneNumber());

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

    /**
     * The placeholder text is set for an empty website, but the whole row is then hidden, so only
     * non-empty values are ever visible.
     */
    private void displayWebsite() {
        TextView tvWebsiteLabel = (TextView) findViewById(R.id.tvWebsiteLabel);
        TextView tvWebsite = (TextView) findViewById(R.id.tvWebsite);
        tvWebsiteLabel.setTypeface(Fonts.getBoldFont());
        tvWebsite.setTypeface(Fonts.getLightFont());

        tvWebsite.setText(_rehabCenter.getWebsite().isEmpty() ? getString(R.string.NoWebsiteAvailableMessage) : _rehabCenter.getWebsite());

        LinearLayout llWebsite = (LinearLayout) findViewById(R.id.llWebsite);

        if (_rehabCenter.getWebsite().isEmpty()) {
            llWebsite.setVisibility(View.GONE);
        }

        tvWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = _rehabCenter.getWebsite();

                //check if there are no http or https at the beginning
                if (!(url.startsWith("http://") || (url.startsWith("https://")))) {
                    url = "http://" + url;
                }

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Only the not-favourite case changes the star at load time; a favourite keeps the icon the
     * layout declares.
     */
    private void initFavoriteButton() {
        TextView tvFavoriteButton = (TextView) findViewById(R.id.tvFavoriteButton);
        tvFavoriteButton.setTypeface(Fonts.getLightFont());

        LinearLayout llFavoriteButton = (LinearLayout) findViewById(R.id.llFavoriteButton);

        // The click handler below flips the in-memory flag and the stored flag, by rehab center
        // id, together and swaps the icon to match. An exception is only printed, so the flag and
        // the icon may then disagree.
        if (_rehabCenter.getIsFavorite() == false) {
            ((ImageView) findViewById(R.id.ivFavoriteButton)).setImageResource(R.drawable.ic_favorite_disable);
        }

        llFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (_rehabCenter.getIsFavorite() == true) {
                        _rehabCenter.setIsFavorite(false);
                        RehabCenter.getInstance(RehabCenterDetailActivity.this).setFavorite(false, _rehabCenter.getRehabCenterId());
                        ((ImageView) findViewById(R.id.ivFavoriteButton)).setImageResource(R.drawable.ic_favorite_disable);
                    } else {
                        _rehabCenter.setIsFavorite(true);
                        RehabCenter.getInstance(RehabCenterDetailActivity.this).setFavorite(true, _rehabCenter.getRehabCenterId());
                        ((ImageView) findViewById(R.id.ivFavoriteButton)).setImageResource(R.drawable.ic_favorite);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tapping with an empty number shows a toast; otherwise ACTION_CALL with a tel: URI places the
     * call directly rather than opening the dialer.
     */
    private void initCallButton() {
        TextView tvCallButton = (TextView) findViewById(R.id.tvCallButton);
        tvCallButton.setTypeface(Fonts.getLightFont());

        LinearLayout llCallButton = (LinearLayout) findViewById(R.id.llCallButton);
        llCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_rehabCenter.getPhoneNumber().isEmpty()) {
                    Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoPhone), Toast.LENGTH_SHORT).show();
                } else {
                    String url = "tel:" + _rehabCenter.getPhoneNumber();
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs only when the location check returns true, which it does after showing its dialog if
     * needed.
     */
    private void initRouteButton() {
        TextView tvRouteButton = (TextView) findViewById(R.id.tvRouteButton);
        tvRouteButton.setTypeface(Fonts.getLightFont());

        LinearLayout llRouteButton = (LinearLayout) findViewById(R.id.llRouteButton);
        llRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocationProviderCheck.checkIsEnabledWithDialog()) {
                    // The latitude is checked with the null-safe helper, while the longitude is
                    // checked with isEmpty directly.
                    if (CommonHelper.stringIsNullOrEmpty(_rehabCenter.getCoordinate().getLatitude()) || _rehabCenter.getCoordinate().getLongitude().isEmpty()) {
                        Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoCoordinateAvailable), Toast.LENGTH_SHORT).show();
                    } else {

                        // Joins the coordinates as "lat,lng", for example 24.7 and 46.7 give
                        // "24.7,46.7", and passes them as the daddr destination of a directions
                        // URL.
                        String loc = _rehabCenter.getCoordinate().getLatitude() + "," + _rehabCenter.getCoordinate().getLongitude();

                        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?f=d&daddr=" + loc));
                        // The explicit component sends the intent straight to the Google Maps
                        // activity instead of letting the user choose an app.
                        intent.setComponent(new ComponentName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity"));

                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Same location and coordinate checks as the route button, but it opens a labelled pin instead
     * of directions.
     */
    private void initMapButton() {
        TextView tvMapButton = (TextView) findViewById(R.id.tvMapButton);
        tvMapButton.setTypeface(Fonts.getLightFont());

        LinearLayout llMapButton = (LinearLayout) findViewById(R.id.llMapButton);
        llMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocationProviderCheck.checkIsEnabledWithDialog()) {
                    if (CommonHelper.stringIsNullOrEmpty(_rehabCenter.getCoordinate().getLatitude()) || _rehabCenter.getCoordinate().getLongitude().isEmpty()) {
                        Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoCoordinateAvailable), Toast.LENGTH_SHORT).show();
                    } else {

                        String loc = _rehabCenter.getCoordinate().getLatitude() + "," + _rehabCenter.getCoordinate().getLongitude();

                        String label = Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic ? _rehabCenter.getArabicName() : _rehabCenter.getEnglishName();
                        // The query is "lat,lng(label)", encoded so spaces and commas in it
                        // survive. For example, 24.7, 46.7 and the label "North Center" give
                        // geo:24.7,46.7?q=24.7%2C46.7(North%20Center)&z=16, with 16 as the initial
                        // zoom level.
                        String uriString = "geo:" + loc + "?q=" + Uri.encode(loc + "(" + label + ")") + "&z=16";
                        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
                        intent.setComponent(new ComponentName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity"));

                        startActivity(intent);

                    }
                }
            }
        });
    }

    /**
     * Called only when the sub-directorate row is hidden.
     */
    private void changeOtherRowsBackground() {
        ((LinearLayout) findViewById(R.id.llPhoneNumber)).setBackgroundResource(R.drawable.bg_row_dark);
        ((LinearLayout) findViewById(R.id.llWebsite)).setBackgroundResource(R.drawable.bg_row_light);
    }
}
