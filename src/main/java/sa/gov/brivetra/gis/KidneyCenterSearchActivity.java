/*
 * Lists kidney centers for a region, filters them by typed text and opens a detail screen for a
 * tapped item. onCreate reads region ids from the launching intent, opens the shared KidneyCenter
 * data object and queries it into a cursor that backs the grid's adapter. Each search closes the
 * current cursor, runs a new query with the typed text and swaps the result into the adapter, and
 * the title then shows the row count. The cursor and the database stay open for the activity's
 * life and are closed in onDestroy.
 */
package sa.gov.brivetra.gis;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;

import sa.gov.brivetra.gis.adapters.KidneyCenterSearchAdapter;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.KidneyCenter;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.KidneyCenterInfo;
import sa.gov.brivetra.gis.model.RegionInfo;

public class KidneyCenterSearchActivity extends SherlockActivity {

    private SimpleCursorAdapter _adapter;
    private KidneyCenter _db;
    /**
     * The cursor currently shown by the adapter; each search replaces it, so it must be closed
     * before it is reassigned.
     */
    private Cursor _cursor;

    /**
     * Both ids default to -1 when the intent lacks them; a parent id other than -1 selects the
     * region-wide query in place of the single-region one.
     */
    private int _regionId;
    private int _regionParentId;

    Button btnSearch;
    EditText edSearch;
    LinearLayout llSearch;

    GridView gridview;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Any exception during setup is logged, not rethrown, so the screen stays open with
        // whichever steps had finished.
        try {
            super.onCreate(savedInstanceState);
            Helper.setContext(this);
            Helper.setLocale();

            setTitle(R.string.activity_kidney_center_label);

            setContentView(R.layout.activity_kidney_center_search);

            // initDb must run first: initActionBar reads the region ids it sets, and iniViews
            // attaches the adapter it builds.
            initDb();
            initActionBar();
            iniViews();
        } catch (Exception ex) {
            Helper.logError("kidneyCenterSearchActivity onCreate", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            getSupportMenuInflater().inflate(R.menu.menu_hospital_search, menu);
        } catch (Exception ex) {
            Helper.logError("kidneyCenterSearchActivity onCreateOptionsMenu", ex);
        }
        // Returns true even when inflation fails, so the menu is still treated as created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up navigation passes the building type so the parent screen shows kidney
                    // centers, and CLEAR_TOP returns to an existing parent rather than stacking a
                    // new one.
                    Intent intent = NavUtils.getParentActivityIntent(this);
                    intent.putExtra("BuildingType", BuildingType.KidneyCenter.getValue());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.miSearch:
                    toggleSearch();
                    break;
            }
            return true;
        } catch (Exception ex) {
            Helper.logError("kidneyCenterSearchActivity onCreateOptionsMenu", ex);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cursor is null if initDb failed before its query, so it is checked; _db is not.
        if (_cursor != null) {
            _cursor.close();
        }
        _db.close();
    }

    private void initDb() throws Exception {

        Intent intent = getIntent();
        _regionId = intent.getIntExtra("RegionId", -1);
        _regionParentId = intent.getIntExtra("RegionParentId", -1);

        _db = KidneyCenter.getInstance();
        _db.OpenDataBase();
        // For example, RegionId 5 with no parent id runs search("", 5); RegionParentId 2 runs
        // searchRegionKidneyCenters("", 2), and the region id is then ignored.
        if (_regionParentId == -1) {
            _cursor = _db.search("", _regionId);
        } else {
            _cursor = _db.searchRegionKidneyCenters("", _regionParentId);
        }

        // Column names and view ids pair by position: ArabicName fills the name view and RegionID
        // fills the region view.
        _adapter = new KidneyCenterSearchAdapter(this,
                R.layout.adapter_item_kidney_center_search,
                _cursor,
                new String[]{"ArabicName", "RegionID"},
                new int[]{R.id.tvkidneyCenterName, R.id.tvkidneyCenterRegion});

        updateTitle();
    }

    private void iniViews() throws ParseException {

        edSearch = (EditText) findViewById(R.id.edSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This handler and the editor listener below run the same query choice as
                    // initDb, with the typed text in place of the initial empty one.
                    _cursor.close();

                    if (_regionParentId == -1) {
                        _cursor = _db.search(edSearch.getText().toString(), _regionId);
                    } else {
                        _cursor = _db.searchRegionKidneyCenters(edSearch.getText().toString(), _regionParentId);
                    }
                    _adapter.changeCursor(_cursor);

                    updateTitle();
                } catch (Exception e) {
                    Helper.logError("kidneyCenterSearchActivity SetAdapter", e);
                }
            }
        });

        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                try {
                    // Any editor action, such as the keyboard's search or enter key, reruns the
                    // query; returning true marks the action handled, while false after an error
                    // lets default handling run.
                    _cursor.close();

                    if (_regionParentId == -1) {
                        _cursor = _db.search(edSearch.getText().toString(), _regionId);
                    } else {
                        _cursor = _db.searchRegionKidneyCenters(edSearch.getText().toString(), _regionParentId);
                    }
                    _adapter.changeCursor(_cursor);

                    updateTitle();

                    return true;
                } catch (Exception e) {
                    Helper.logError("kidneyCenterSearchActivity SetAdapter", e);
                }
                return false;
            }
        });

        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(_adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The cursor comes from the adapter, so it is the latest search result, and it
                    // is moved to the tapped row before the row is read.
                    Cursor cursor = ((SimpleCursorAdapter) parent.getAdapter()).getCursor();
                    cursor.moveToPosition(position);

                    KidneyCenterInfo kidneyCenter = _db.getItemInfo(cursor);
                    Intent intent = new Intent(getApplicationContext(), KidneyCenterDetailActivity.class);
                    intent.putExtra("KidneyCenterId", kidneyCenter.getKidneyCenterId());
                    startActivity(intent);
                } catch (Exception ex) {
                    Helper.logError("kidneyCenterSearchActivity setOnItemClickListener", ex);
                }
            }
        });

        // The grid shows this view in place of the items whenever the current cursor has no rows.
        gridview.setEmptyView(findViewById(R.id.empty));
    }

    private void initActionBar() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The subtitle uses the region id when present, otherwise the parent id; when both are -1
        // no subtitle is set.
        if (_regionId != -1) {
            setSubTitle(_regionId);
        } else if (_regionId == -1 && _regionParentId != -1) {
            setSubTitle(_regionParentId);
        }
    }

    private void setSubTitle(int regionId) {

        try {
            // The name follows the current app language; a failed lookup is logged and leaves the
            // subtitle unchanged.
            RegionInfo region = Region.getInstance().getByRegionID(regionId);
            String title;
            if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
                title = region.getRegionArabicName();
            } else {
                title = region.getRegionEnglishName();
            }
            getSupportActionBar().setSubtitle(title);
        } catch (Exception ex) {
            Helper.logError("kidneyCenterSearchActivity setSubTitle", ex);
        }
    }

    @Override
    protected void onStart() {
        try {
            // Resets the helper's context each time the activity becomes visible again, since
            // other screens also set it.
            Helper.setContext(this);
        } catch (Exception ex) {
            Helper.logError("kidneyCenterSearchActivity onStart", ex);
        }
        super.onStart();
    }

    private void toggleSearch() {
        // The search bar's animation starts before its visibility changes, so it plays on the bar
        // as it appears or hides.
        if (llSearch.getVisibility() == View.GONE) {
            Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
            llSearch.startAnimation(slideIn);
            llSearch.setVisibility(View.VISIBLE);
        } else {
            Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
            llSearch.startAnimation(slideOut);
            llSearch.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        // A null cursor counts as zero rows; a cursor with 7 rows gives the label followed by "
        // (7)".
        int count = (_cursor == null ? 0 : _cursor.getCount());
        setTitle(getString(R.string.activity_kidney_center_label) + " (" + count + ")");
    }
}
