/*
 * Shows one blood bank's details, loaded from the BloodBank store by the integer id passed in the
 * launching intent under "BloodBankId". onCreate gives Helper its context and locale before
 * inflating the layout, then init fetches the record into _bloodBank, fills each row in the
 * current language and wires the action buttons; every later listener reads that same field. Row
 * backgrounds depend on whether the record's region is a main region (parent id -1), so
 * displaySubDirectorate and displayBloodBankType must run in that order. Exceptions during setup
 * and menu handling are logged through Helper rather than thrown.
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
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.BloodBankInfo;
import sa.gov.brivetra.gis.model.RegionInfo;

public class BloodBankDetailActivity extends SherlockActivity
{
    /**
     * The record shown on this screen, set once in init and read by every display method and click
     * listener; it stays null if the lookup in init throws, and the favorite toggle changes its
     * flag in memory alongside the stored one.
     */
    private BloodBankInfo _bloodBank;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Helper gets this activity as its context first, because later calls such as the toasts
        // in the call, route and map buttons read Helper.getContext(); setLocale runs before
        // setTitle and setContentView, so whatever locale it applies is in place when those
        // resources load.
        Helper.setContext(this);
        Helper.setLocale();

        this.setTitle(R.string.activity_blood_bank_detail_label);

        setContentView(R.layout.activity_blood_bank_detail);

        initActionBar();
        // init must follow setContentView, since every display and button method looks up its
        // views with findViewById on the inflated layout.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            // An inflation failure is logged and the method still returns true, so the menu is
            // shown with whatever items were added.
            getSupportMenuInflater().inflate(R.menu.menu_facility_detail, menu);
        }
        catch (Exception ex)
        {
            Helper.logError("BloodBankDetailActivity onCreateOptionsMenu", ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            // Both handled cases go on to the superclass call, whose result is returned; the home
            // button closes the screen and the report item passes the loaded record to
            // Report.sendReport.
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                case R.id.miReport:
                    Report.sendReport(this, _bloodBank);
                    break;
            }
        }
        catch(Exception ex)
        {
            Helper.logError("BloodBankDetailActivity onCreateOptionsMenu", ex);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init()
    {
        try {
            // A missing extra gives -1, which is passed to getByID as it is.
            int bloodBankId = getIntent().getIntExtra("BloodBankId", -1);

            // If the lookup throws, the catch below logs it and no row or button is filled or
            // wired, leaving the layout's default content.
            _bloodBank = BloodBank.getInstance(this).getByID(bloodBankId);

            // The order matters: displaySubDirectorate may repaint the phone and website rows for
            // a main region, and displayBloodBankType runs after it to lighten the phone row only
            // for sub-regions.
            displayBloodBankName();
            displayDirectorate();
            displaySubDirectorate();
            displayPhone();
            displayWebsite();
            displayBloodBankType();

            initFavoriteButton();
            initCallButton();
            initRouteButton();
            initMapButton();
        }
        catch (Exception e)
        {
            Helper.logError("BloodBankDetailActivity init", e);
        }
    }

    private void displayBloodBankName()
    {
        final TextView tvHealthCenterName = (TextView) findViewById(R.id.tvHealthCenterName);
        tvHealthCenterName.setTypeface(Fonts.getBoldFont());

        // Any language other than Arabic falls back to the English name; the same two-way choice
        // is used for every localized field on this screen.
        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
            tvHealthCenterName.setText(_bloodBank.getArabicName());

        else
            tvHealthCenterName.setText(_bloodBank.getEnglishName());

        // Long-press copies the text as shown, so the clipboard gets whichever language was
        // displayed; returning true consumes the event so no regular click follows.
        tvHealthCenterName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Helper.copyToClipboard("health_center_name", ((TextView) v).getText().toString());
                Toast.makeText(getApplicationContext(), getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();

                return true;
            }
        });
    }

    private void displayDirectorate() throws ParseException
    {
        final TextView tvDirectorate = (TextView) findViewById(R.id.tvDirectorate);
        TextView tvDirectorateLabel = (TextView) findViewById(R.id.tvDirectorateLabel);
        tvDirectorateLabel.setTypeface(Fonts.getBoldFont());
        tvDirectorate.setTypeface(Fonts.getLightFont());

        RegionInfo region;

        // this is main region
        if (_bloodBank.getRegion().getParentRegionId() == -1)
        {
            region =  _bloodBank.getRegion();
        }

        // this is sub region
        else
        {
            // A sub-region's directorate is its parent, looked up by id through the Region
            // singleton; for example, a bank whose region has parent id 3 shows region 3's name
            // here, while its own region name goes to the sub-directorate row.
            region = Region.getInstance().getByRegionID(_bloodBank.getRegion().getParentRegionId());
        }

        String directorateName;

        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
        {
            directorateName = region.getRegionArabicName();
        }
        else
        {
            directorateName = region.getRegionEnglishName();
        }

        tvDirectorate.setText(directorateName);
        tvDirectorate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Helper.copyToClipboard("region_name", ((TextView) v).getText().toString());
                Toast.makeText(getApplicationContext(), getString(R.string.TextIsCopied), Toast.LENGTH_SHORT).show();

                return true;
            }
        });
    }

    private void displaySubDirectorate()
    {
        final TextView tvSubDirectorate = (TextView) findViewById(R.id.tvSubDirectorate);
        TextView tvSubDirectorateLabel = (TextView) findViewById(R.id.tvSubDirectorateLabel);
        tvSubDirectorateLabel.setTypeface(Fonts.getBoldFont());
        tvSubDirectorate.setTypeface(Fonts.getLightFont());

        LinearLayout llSubDirectorate = (LinearLayout) findViewById(R.id.llSubDirectorate);

        // a main region has no sub-region row; otherwise show the sub-region name
        if (_bloodBank.getRegion().getParentRegionId() == -1)
        {
            // Hiding the sub-directorate row changes which rows sit next to each other, so
            // changeOtherRowsBackground then sets the phone row dark and the website row light.
            llSubDirectorate.setVisibility(View.GONE);
            changeOtherRowsBackground();
        }
        else
        {
            // For a sub-region the row shows the bank's own region name, the one whose parent was
            // shown as the directorate.
            if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
            {
                tvSubDirectorate.setText(_bloodBank.getRegion().getRegionArabicName());
            }
            else
            {
                tvSubDirectorate.setText(_bloodBank.getRegion().getRegionEnglishName());
            }

            tvSubDirectorate.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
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

        // With an empty number the not-found text is shown, the add-contact icon is hidden and the
        // phone text gets no click listener.
        if (!_bloodBank.getPhoneNumber().isEmpty())
        {
            tvPhone.setText(_bloodBank.getPhoneNumber());

            // One listener serves both the icon and the number text; it opens the contacts insert
            // screen prefilled with the name in the current language and the number, leaving the
            // user to save it.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME,  Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic ? _bloodBank.getArabicName() : _bloodBank.getEnglishName());
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, _bloodBank.getPhoneNumber());

                    startActivity(intent);
                }
            };

            imgAddToContact.setOnClickListener(onClick);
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
        // An empty website string shows the placeholder text, and the check below then hides the
        // whole website row.
        tvWebsite.setText(_bloodBank.getWebsite().equals("") ? getString(R.string.NoWebsiteAvailableMessage) : _bloodBank.getWebsite());

        LinearLayout llWebsite = (LinearLayout) findViewById(R.id.llWebsite);

        if (_bloodBank.getWebsite().equals(""))
        {
            llWebsite.setVisibility(View.GONE);
        }

        tvWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = _bloodBank.getWebsite();

                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    private void displayBloodBankType()
    {
        TextView tvBloodBankType = (TextView) findViewById(R.id.tvHealthCenterBloodBankType);
        TextView tvBloodBankTypeLabel = (TextView) findViewById(R.id.tvHealthCenterBloodBankTypeLabel);

        tvBloodBankTypeLabel.setTypeface(Fonts.getBoldFont());
        tvBloodBankType.setTypeface(Fonts.getLightFont());

        if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
        {
            tvBloodBankType.setText(_bloodBank.getBloodBankTypeAr());
        }
        else
        {
            tvBloodBankType.setText(_bloodBank.getBloodBankTypeEn());
        }

        // This runs after displaySubDirectorate(), so it leaves the dark phone row of a main
        // region, whose sub-region row is hidden, as it is.
        if (_bloodBank.getRegion().getParentRegionId() != -1)
        {
            LinearLayout llPhoneNumber = (LinearLayout) findViewById(R.id.llPhoneNumber);
            llPhoneNumber.setBackgroundResource(R.drawable.bg_row_light);
        }
    }

    private void initFavoriteButton()
    {
        TextView tvFavoriteButton = (TextView) findViewById(R.id.tvFavoriteButton);
        tvFavoriteButton.setTypeface(Fonts.getLightFont());


        LinearLayout llFavoriteButton = (LinearLayout) findViewById(R.id.llFavoriteButton);

        // Only the off state is set here; when the record is a favorite the icon is whatever the
        // layout declares.
        if (!_bloodBank.getIsFavorite())
        {
            ImageView ivFavoriteButton = (ImageView) findViewById(R.id.ivFavoriteButton);
            ivFavoriteButton.setImageResource(R.drawable.ic_favorite_disable);
        }

        llFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Each tap flips the flag on the record, writes the new value to the store by
                    // bank id and swaps the icon to match, so the next tap reads the flipped value
                    // from _bloodBank.
                    if (_bloodBank.getIsFavorite())
                    {
                        _bloodBank.setIsFavorite(false);
                        BloodBank.getInstance(BloodBankDetailActivity.this).setFavorite(false, _bloodBank.getBloodBankId());

                        ImageView ivFavoriteButton = (ImageView) findViewById(R.id.ivFavoriteButton);
                        ivFavoriteButton.setImageResource(R.drawable.ic_favorite_disable);
                    }
                    else
                    {
                        _bloodBank.setIsFavorite(true);
                        BloodBank.getInstance(BloodBankDetailActivity.this).setFavorite(true, _bloodBank.getBloodBankId());

                        ImageView ivFavoriteButton = (ImageView) findViewById(R.id.ivFavoriteButton);
                        ivFavoriteButton.setImageResource(R.drawable.ic_favorite);
                    }
                }
                catch (Exception e)
                {
                    // A failure in the store call is printed, not logged through Helper, and the
                    // screen stays open.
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
        llCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number shows a toast through Helper's context; otherwise the number is
                // dialled through a tel: URI, e.g. "0112345678" becomes "tel:0112345678", and
                // ACTION_CALL places the call directly rather than opening the dialler.
                if (_bloodBank.getPhoneNumber().isEmpty())
                {
                    Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoPhone), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    String url = "tel:" + _bloodBank.getPhoneNumber();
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
        llRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless checkIsEnabledWithDialog returns true; the latitude goes
                // through the null-or-empty helper while the longitude only has to be non-empty.
                if (LocationProviderCheck.checkIsEnabledWithDialog())
                {
                    if (!CommonHelper.stringIsNullOrEmpty(_bloodBank.getCoordinate().getLatitude()) && !_bloodBank.getCoordinate().getLongitude().isEmpty())
                    {
                        // For latitude "24.7" and longitude "46.6" the URI carries
                        // daddr=24.7,46.6, a directions request to that point; setting the
                        // component sends it straight to the named maps activity instead of
                        // letting the system choose a handler.
                        String loc =_bloodBank.getCoordinate().getLatitude() + "," + _bloodBank.getCoordinate().getLongitude();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + loc));
                        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoCoordinateAvailable), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void initMapButton()
    {
        TextView tvMapButton = (TextView) findViewById(R.id.tvMapButton);
        tvMapButton.setTypeface(Fonts.getLightFont());

        LinearLayout llMapButton = (LinearLayout) findViewById(R.id.llMapButton);
        llMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same location and coordinate checks as the route button, but this one shows the
                // point on a map instead of asking for directions.
                if (LocationProviderCheck.checkIsEnabledWithDialog())
                {
                    if (!CommonHelper.stringIsNullOrEmpty(_bloodBank.getCoordinate().getLatitude()) && !_bloodBank.getCoordinate().getLongitude().isEmpty())
                    {
                        String loc = _bloodBank.getCoordinate().getLatitude() + "," + _bloodBank.getCoordinate().getLongitude();
                        String bloodBankName = Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic ? _bloodBank.getArabicName() : _bloodBank.getEnglishName();

                        // For latitude 24.7, longitude 46.6 and name "Bank" this builds
                        // geo:24.7,46.6?q=24.7%2C46.6(Bank)&z=16; the query labels the pin with
                        // the name, z=16 sets the zoom, and encoding keeps spaces or Arabic
                        // letters in the name from breaking the URI.
                        String uriBegin = "geo:" + loc;
                        String query = loc + "(" + bloodBankName + ")";
                        String encodedQuery = Uri.encode(query);
                        String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                        Uri uri = Uri.parse(uriString);

                        //start the intent
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(Helper.getContext(), Helper.getContext().getString(R.string.NoCoordinateAvailable), Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
    }

    private void changeOtherRowsBackground()
    {
        // Called only from displaySubDirectorate when a main region hides the sub-directorate row;
        // displayBloodBankType leaves the dark phone row as set here.
        LinearLayout llPhoneNumber = (LinearLayout) findViewById(R.id.llPhoneNumber);
        LinearLayout llWebsite = (LinearLayout) findViewById(R.id.llWebsite);

        llPhoneNumber.setBackgroundResource(R.drawable.bg_row_dark);
        llWebsite.setBackgroundResource(R.drawable.bg_row_light);
    }
}
