/*
 * Turns a tap on a region map into navigation to that region's facilities. On finger lift, the
 * touch point is looked up on a separate hotspot image. The pixel colour there is matched, within
 * a tolerance, against the RegionColors palette, and the matching entry is mapped to a region id.
 * A region that has children opens HealthRegionActivity to drill down. Otherwise the search screen
 * for the current building type opens. The building type comes from the launching intent and also
 * sets the action-bar subtitle and the selected footer tab.
 */
package sa.gov.brivetra.gis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import sa.gov.brivetra.gis.bll.Region;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.RegionColorMap;
import sa.gov.brivetra.gis.model.RegionColors;
import sa.gov.brivetra.gis.views.FooterMainView;

public class RegionMapActivity extends SherlockActivity {

    /**
     * Building type taken from the intent's "BuildingType" extra, falling back to NoBuilding; it
     * is compared against BuildingType values to choose the subtitle, the footer tab and the
     * search screen.
     */
    private int _buildingType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setContext(this);
        Helper.setLocale();
        setTitle(R.string.activity_region_label);
        setContentView(R.layout.activity_region_map);

        // Must be read before initActionBar, which picks the subtitle from it.
        _buildingType = getIntent().getIntExtra("BuildingType", BuildingType.NoBuilding.getValue());

        initActionBar();

        ImageView iv = (ImageView) findViewById(R.id.mapImg);

        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final float x = event.getX();
                final float y = event.getY();
                switch (event.getAction()) {
                    // Only the lift of the finger acts, so a region opens once per tap.
                    case MotionEvent.ACTION_UP:
                        // The coordinates come from the touched map image and are used unchanged
                        // on the hotspot image.
                        int touchColor = getHotspotColor(R.id.mapHotspot, x, y);

                        int regionId = getRegionId(touchColor);
                        // A 0 result covers both a touch near or past the edges and a colour that
                        // matches no region.
                        if (regionId != 0) {
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                            startNextActivity(regionId);
                        }

                        break;
                }
                // Returning true for every event, including ACTION_DOWN, keeps the gesture's later
                // events coming to this listener; without it ACTION_UP would not be delivered.
                return true;
            }
        });
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Intent parentActivityIntent = NavUtils.getParentActivityIntent(this);
                    // CLEAR_TOP with SINGLE_TOP brings an existing parent instance forward instead
                    // of stacking a new one, and finish then drops this screen.
                    parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(parentActivityIntent);
                    finish();
                    break;
            }

        } catch (Exception ex) {
            Helper.logError("RegionMapActivity onCreateOptionsMenu", ex);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Re-read on every resume so the footer follows the intent's building type.
        _buildingType = intent.getIntExtra("BuildingType", BuildingType.NoBuilding.getValue());

        FooterMainView footer = (FooterMainView) findViewById(R.id.footerMainView);

        // Hospital selects the hospital tab; every other value, NoBuilding included, selects the
        // health-center tab.
        if (_buildingType == BuildingType.Hospital.getValue()) {
            footer.setTab(FooterMainView.Tab.HospitalTab);
        } else {
            footer.setTab(FooterMainView.Tab.HealthCenterTab);
        }
    }

    private void init() {
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A type matching none of these branches, such as NoBuilding, leaves the subtitle unset.
        if (_buildingType == BuildingType.Hospital.getValue()) {
            getSupportActionBar().setSubtitle(getString(R.string.activity_hospital_label));
        } else if (_buildingType == BuildingType.HealthCenter.getValue()) {
            getSupportActionBar().setSubtitle(getString(R.string.activity_health_center_label));
        } else if (_buildingType == BuildingType.RehabCenter.getValue()) {
            getSupportActionBar().setSubtitle(getString(R.string.activity_rehab_center_label));
        } else if (_buildingType == BuildingType.KidneyCenter.getValue()) {
            getSupportActionBar().setSubtitle(getString(R.string.activity_kidney_center_label));
        } else if (_buildingType == BuildingType.BloodBank.getValue()) {
            getSupportActionBar().setSubtitle(getString(R.string.activity_blood_bank_label));
        }
    }

    /**
     * Returns the ARGB pixel of the given image at (x, y), or 0 when the point is at or below 0 or
     * within 2 pixels of the right or bottom edge.
     */
    public int getHotspotColor(int hotspotId, float x, float y) {
        int color = 0;
        ImageView img = (ImageView) findViewById(hotspotId);

        // out of bound
        if ((int) x >= img.getWidth() - 2 || (int) x <= 0 || (int) y >= img.getHeight() - 2 || (int) y <= 0) {
            return color;
        }

        // The image is rendered through its drawing cache, and the pixel is read from a bitmap
        // created from that cache.
        img.setDrawingCacheEnabled(true);
        Bitmap hotspots = Bitmap.createBitmap(img.getDrawingCache());
        img.setDrawingCacheEnabled(false);
        color = hotspots.getPixel((int) x, (int) y);

        return color;
    }

    /**
     * Alpha is ignored, and each of red, green and blue must differ by at most toleranceValue; for
     * example, 0xFF0000 against 0xF00A05 differs by 15, 10 and 5, so it matches with tolerance 15.
     */
    public boolean isColorMatch(int regionColor, int touchColor, int toleranceValue) {
        if (Math.abs(Color.red(regionColor) - Color.red(touchColor)) <= toleranceValue &&
                Math.abs(Color.green(regionColor) - Color.green(touchColor)) <= toleranceValue &&
                Math.abs(Color.blue(regionColor) - Color.blue(touchColor)) <= toleranceValue) {
            return true;
        }
        return false;
    }

    /**
     * Scans RegionColors in declaration order and returns the mapped region id of the first colour
     * within tolerance, so overlapping palette entries resolve to the earlier one; 0 when none
     * match.
     */
    private int getRegionId(int touchColor) {

        int value = 0;
        RegionColorMap regionColorMap = new RegionColorMap();

        for (RegionColors item : RegionColors.values()) {
            if (isColorMatch(Color.parseColor(item.getValue()), touchColor, 15)) {

                value = regionColorMap.getValue(item).getValue();
                return value;
            }
        }
        return value;
    }

    /**
     * Opens the drill-down list when the region has children, or otherwise the search screen for
     * the current building type; failures are logged and no screen opens.
     */
    private void startNextActivity(int regionId) {
        try {
            if (Region.haveChild(regionId)) {
                Intent intent = new Intent(this, HealthRegionActivity.class);
                // The tapped region is passed as the parent whose children the next screen lists.
                intent.putExtra("RegionParentId", regionId);
                intent.putExtra("BuildingType", _buildingType);

                startActivity(intent);
            } else {
                Intent intent = null;

                if (_buildingType == BuildingType.Hospital.getValue()) {
                    intent = new Intent(this, HospitalSearchActivity.class);
                } else if (_buildingType == BuildingType.HealthCenter.getValue()) {
                    intent = new Intent(this, HealthCenterSearchActivity.class);
                } else if (_buildingType == BuildingType.RehabCenter.getValue()) {
                    intent = new Intent(this, RehabCenterSearchActivity.class);
                } else if (_buildingType == BuildingType.KidneyCenter.getValue()) {
                    intent = new Intent(this, KidneyCenterSearchActivity.class);
                } else if (_buildingType == BuildingType.BloodBank.getValue()) {
                    intent = new Intent(this, BloodBankSearchActivity.class);
                }

                // A building type outside the five handled values starts nothing.
                if (intent != null) {
                    intent.putExtra("RegionId", regionId);
                    // -1 is sent as the parent id on this path.
                    intent.putExtra("RegionParentId", -1);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Helper.logError("RegionMapActivity startNextActivity", e);
        }
    }
}
