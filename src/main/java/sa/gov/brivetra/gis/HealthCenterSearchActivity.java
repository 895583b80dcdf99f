/*
 * Shows a grid of health centers whose rows match the typed text, limited to one region or to
 * every region under a parent region, both read from the intent. Each call to search starts a new
 * SearchTask and cancels the previous one if it is still running. The task opens the database on
 * first use, runs the query in the background, and hands the cursor to onPostExecute, which stores
 * it in _cursor, swaps it into the grid's adapter and puts the row count in the title. Tapping a
 * row opens the detail screen for that center, and onDestroy cancels the task and closes the
 * cursor and database.
 */
package sa.gov.brivetra.gis;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;

import sa.gov.brivetra.gis.adapters.HealthCenterSearchAdapter;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.common.ui.SmoothProgressBar;
import sa.gov.brivetra.gis.dal.HealthCenter;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.HealthCenterInfo;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.views.FooterMainView;

public class HealthCenterSearchActivity extends SherlockActivity {

    EditText edSearch;
    Button btnSearch;
    LinearLayout llSearch;
    GridView gridview;
    SmoothProgressBar progress;
    /**
     * Set only by the first SearchTask's onPreExecute, so it stays null until the first search
     * begins.
     */
    private HealthCenter _db;
    /**
     * Cursor of the latest delivered search; earlier cursors are closed by the adapter's
     * changeCursor.
     */
    private Cursor _cursor;
    private HealthCenterSearchAdapter _adapter;
    private int _regionId;
    private int _regionParentId;
    SearchTask searchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Helper.setContext(this);
            Helper.setLocale();
            // set app title
            setTitle(R.string.activity_health_center_label);
            setContentView(R.layout.activity_health_center_search);
            FooterMainView footer = (FooterMainView) this.findViewById(R.id.footerMainView);
            footer.setTab(FooterMainView.Tab.HealthCenterTab);

            Intent intent = getIntent();
            // -1 means the intent named no single region.
            _regionId = intent.getIntExtra("RegionId", -1);
            // When this is not -1 the searches cover every region under this parent and ignore
            // _regionId.
            _regionParentId = intent.getIntExtra("RegionParentId", -1);

            initActionBar();
            iniViews();
        } catch (Exception e) {
            Helper.logError("HealthCenterSearchActivity onCreate", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.menu_hospital_search, menu);
        } catch (Exception ex) {
            Helper.logError("HealthCenterSearchActivity onCreateOptionsMenu", ex);
        }
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.miSearch:
                    toggleSearch();
                    break;
                case android.R.id.home:
                    Intent intent = NavUtils.getParentActivityIntent(this);
                    // The parent screen gets the health-center building type, and
                    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing instance of it instead of
                    // stacking a new one.
                    intent.putExtra("BuildingType", BuildingType.HealthCenter.getValue());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            return true;
        } catch (Exception ex) {
            Helper.logError("HealthCenterSearchActivity onCreateOptionsMenu", ex);
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still running is cancelled, and onCancelled closes its cursor.
        if (searchTask != null)
            searchTask.cancel(true);
        if (_cursor != null) {
            _cursor.close();
        }
        // Relies on iniViews having started a search, which opened _db.
        _db.close();
    }

    private void iniViews() throws ParseException {
        edSearch = (EditText) findViewById(R.id.edSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        progress = (SmoothProgressBar) findViewById(R.id.progress);

        edSearch.setTypeface(Fonts.getLightFont());
        edSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit starts a new search, including the setText("") done when the search
                // bar is hidden.
                search(editable.toString());
            }
        });

        gridview = (GridView) findViewById(R.id.gridview);
        // Loads the first result set before the user types anything.
        search("");

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try {
                    SimpleCursorAdapter adapter = (SimpleCursorAdapter) parent.getAdapter();
                    Cursor cursor = adapter.getCursor();
                    // The adapter's current cursor is moved to the tapped row so getItemInfo reads
                    // that row's values.
                    cursor.moveToPosition(position);
                    HealthCenterInfo item = _db.getItemInfo(cursor);

                    Intent intent = new Intent(getApplicationContext(), HealthCenterDetailActivity.class);
                    intent.putExtra("HealthCenterId", item.getHealthCenterId());
                    startActivity(intent);
                } catch (Exception ex) {
                    Helper.logError("HealthCenterSearchActivity setOnItemClickListener", ex);
                }
            }
        });
        // The empty view is shown while the adapter has no rows.
        gridview.setEmptyView(findViewById(R.id.empty));
    }

    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        // The subtitle names the single region when one was given, otherwise the parent region.
        if (_regionId != -1) {
            setSubTitle(_regionId);
        } else if (_regionId == -1 && _regionParentId != -1) {
            setSubTitle(_regionParentId);
        }
    }

    private void setSubTitle(int regionId) {
        try {
            RegionInfo info = Region.getInstance().getByRegionID(regionId);
            String title;
            // The region name follows the app's current language.
            if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic)
                title = info.getRegionArabicName();
            else
                title = info.getRegionEnglishName();
            getSupportActionBar().setSubtitle(title);
        } catch (Exception ex) {
            Helper.logError("HealthCenterSearchActivity setSubTitle", ex);
        }
    }

    @Override
    protected void onStart() {
        try {
            // Sets the helper's context to this screen again when it returns to the foreground.
            Helper.setContext(this);
        } catch (Exception ex) {
            Helper.logError("HealthCenterSearchActivity onStart", ex);
        }
        super.onStart();
    }

    private void toggleSearch() {
        // Showing the bar focuses the field and raises the keyboard; hiding it clears the text so
        // the grid goes back to the empty-text results.
        if (llSearch.getVisibility() == View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
            llSearch.startAnimation(anim);
            llSearch.setVisibility(View.VISIBLE);
            setFocus(edSearch);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
            llSearch.startAnimation(anim);
            llSearch.setVisibility(View.GONE);
            edSearch.setText("");
            search("");
        }
    }

    private void updateTitle() {
        // With 12 rows the title reads the label followed by " (12)"; before any delivered search
        // the count is 0.
        int count = _cursor == null ? 0 : _cursor.getCount();

        setTitle(getString(R.string.activity_health_center_label) + " (" + count + ")");
    }

    private void search(String searchFor) {
        // Only a task still running is cancelled; if it had already produced a cursor, onCancelled
        // closes it.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }
        searchTask = new SearchTask();
        searchTask.execute(searchFor);
    }

    /**
     * Runs the query off the UI thread and returns its cursor. onPostExecute stores it in _cursor
     * on the UI thread, so the adapter and the title read this task's result.
     */
    class SearchTask extends AsyncTask<String, Object, Cursor> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.setVisibility(View.VISIBLE);

            // The database is opened on the UI thread, once, by whichever task runs first.
            if (_db == null) {
                _db = HealthCenter.getInstance(HealthCenterSearchActivity.this);
                _db.OpenDataBase();
            }
        }


        @Override
        protected Cursor doInBackground(String... key) {
            Cursor result = null;
            try {
                if (HealthCenterSearchActivity.this == null) {
                    return null;
                }
                String text = key[0];


                // Checked before the query and again after it, so a task cancelled by newer typing
                // skips the work or discards the rows.
                if (isCancelled()) {
                    return null;
                }
                // With no parent id the query uses _regionId, which may itself be -1; otherwise it
                // covers all regions under the parent.
                if (_regionParentId == -1) {
                    result = _db.search(text, _regionId);
                } else {
                    result = _db.searchRegionHealthCenters(text, _regionParentId);
                }

                if (isCancelled()) {
                    result.close();
                    return null;
                }

            } catch (Exception ex) {
                // On failure null is returned, and the grid keeps the previous search's rows.
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onCancelled(Cursor result) {
            // A cancelled search never reaches the grid, so its cursor is closed here.
            if (result != null)
                result.close();
        }

        @Override
        protected void onPostExecute(final Cursor cursor) {
            super.onPostExecute(cursor);
            // A null cursor, from a failure or a cancelled task, leaves the grid and title as they
            // were.
            if (HealthCenterSearchActivity.this != null && cursor != null) {
                _cursor = cursor;

                gridview.post(new Runnable() {

                    @Override
                    public void run() {
                        // The first result creates the adapter, binding the ArabicName and
                        // RegionID columns to the two text views; later results go through
                        // changeCursor, which closes the cursor being replaced.
                        if (_adapter == null) {
                            _adapter = new HealthCenterSearchAdapter(
                                    HealthCenterSearchActivity.this,
                                    R.layout.adapter_item_health_center_search, cursor,
                                    new String[]{"ArabicName", "RegionID"},
                                    new int[]{R.id.tvHealthCenterName, R.id.tvHealthCenterRegion});
                            gridview.setAdapter(_adapter);
                        } else {
                            _adapter.changeCursor(cursor);
                        }
                    }
                });

                // This runs before the posted adapter update, but it reads _cursor, set above, so
                // the count matches the rows about to be shown.
                updateTitle();
                progress.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Focus is requested first so the implicit keyboard request has a focused field to attach to.
     */
    private void setFocus(View v) {
        v.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }


}
