/*
 * Lists blood banks for one region in a grid, narrows the list as the user types, and opens a
 * detail screen for the tapped bank. Each change to the search text starts a new SearchTask and
 * cancels the previous one if it is still running. The task opens the BloodBank database on the UI
 * thread the first time, runs the query on a background thread, then stores the cursor in _cursor,
 * hands it to the grid's adapter and refreshes the title count. The RegionId and RegionParentId
 * extras are read in onCreate before the first search, because they decide which query runs and
 * which region name becomes the subtitle.
 */
package sa.gov.brivetra.gis;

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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;

import sa.gov.brivetra.gis.adapters.BloodBankCenterSearchAdapter;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.common.ui.SmoothProgressBar;
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.BloodBankInfo;
import sa.gov.brivetra.gis.model.RegionInfo;

public class BloodBankSearchActivity extends SherlockActivity {

    // region Members

    private BloodBank _db;
    /**
     * Cursor delivered by the latest completed search. updateTitle counts its rows and onDestroy
     * closes it.
     */
    private Cursor _cursor;
    /**
     * Created for the first result, then reused; later results reach the grid through
     * changeCursor.
     */
    private BloodBankCenterSearchAdapter _adapter;

    Button btnSearch;
    EditText edSearch;
    GridView gridview;
    /**
     * Most recent task. Each call to search replaces it, since an AsyncTask instance can execute
     * only once.
     */
    SearchTask searchTask;
    LinearLayout llSearch;
    SmoothProgressBar progress;
    /**
     * Both ids are -1 when the extra is absent. A parent id other than -1 selects the
     * parent-region query; otherwise the query filters on _regionId, which may itself be -1.
     */
    private int _regionId;
    private int _regionParentId;

    // endregion

    // region Override Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed, so the activity stays open even if
        // its views were not wired.
        try {
            super.onCreate(savedInstanceState);
            Helper.setContext(this);
            Helper.setLocale();
            setTitle(R.string.activity_blood_bank_label);
            setContentView(R.layout.activity_blood_bank_search);
            Intent intent = getIntent();
            // Missing extras default to -1, the "no region" marker tested in initActionBar and in
            // SearchTask.
            _regionId = intent.getIntExtra("RegionId", -1);
            _regionParentId = intent.getIntExtra("RegionParentId", -1);
            initActionBar();
            // Runs after the region ids are read, because it starts the first search, which
            // depends on them.
            iniViews();
        } catch (Exception e) {
            Helper.logError("BloodBankSearchActivity onCreate", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflator = getSupportMenuInflater();
            inflator.inflate(R.menu.menu_hospital_search, menu);
        } catch (Exception e) {
            Helper.logError("BloodBankSearchActivity onCreateOptionsMenu", e);
        }
        // Returns true even when inflation fails, so the options menu is still shown.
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
                    // Up builds the parent intent declared for this activity and tags it with
                    // BloodBank's code (5). CLEAR_TOP reuses an existing parent instance in the
                    // task rather than stacking a new one.
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    upIntent.putExtra("BuildingType", BuildingType.BloodBank.getValue());
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                    break;
            }
        } catch (Exception e) {
            Helper.logError("BloodBankSearchActivity onCreateOptionsMenu", e);
            // On failure, the item is passed to the default handling instead of being reported as
            // consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A search still running is cancelled, and onCancelled closes its cursor.
        if (searchTask != null)
            searchTask.cancel(true);
        if (_cursor != null)
            _cursor.close();
        _db.close();
    }

    // endregion

    // region Private Methods

    private void iniViews() throws ParseException {
        edSearch = (EditText) findViewById(R.id.edSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        progress = (SmoothProgressBar) findViewById(R.id.progress);

        edSearch.setTypeface(Fonts.getLightFont());

        // region Search Event Handler
        edSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Every edit starts a search, so typing "abc" launches three tasks; each one
                // cancels its predecessor if that task is still running.
                search(s.toString());
            }
        });
        // endregion


        // region GridView
        gridview = (GridView) findViewById(R.id.gridview);
        // An initial empty-query search fills the grid before anything is typed.
        search("");
        // endregion

        // region Click Event
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    SimpleCursorAdapter ca = (SimpleCursorAdapter) parent.getAdapter();
                    Cursor cursor = ca.getCursor();

                    // The clicked position is the row index in the adapter's current cursor, so
                    // moving there lets getItemInfo read that row's columns.
                    cursor.moveToPosition(position);
                    BloodBankInfo bloodBank = _db.getItemInfo(cursor);
                    Intent intent = new Intent(getApplicationContext(), BloodBankDetailActivity.class);
                    intent.putExtra("BloodBankId", bloodBank.getBloodBankId());
                    startActivity(intent);
                } catch (Exception e) {
                    Helper.logError("BloodBankSearchActivity setOnItemClickListener", e);
                }
            }

        });
        // The view with id empty is shown instead of the grid when the adapter has no rows.
        gridview.setEmptyView(findViewById(R.id.empty));
        // endregion

    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The region id takes priority over the parent id. With RegionId 7 and RegionParentId 2,
        // the subtitle names region 7 while SearchTask queries parent region 2. If both are -1, no
        // subtitle is set.
        if (_regionId != -1){
            setSubTitle(_regionId);
        } else if (_regionId == -1 && _regionParentId != -1){
            setSubTitle(_regionParentId);
        }
    }

    private void setSubTitle(int region) {
        try {
            Region r = Region.getInstance();
            RegionInfo ri = r.getByRegionID(region);
            String subTitle;
            // Arabic shows the Arabic name; every other language gets the English name.
            if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
                subTitle = ri.getRegionArabicName();
            } else {
                subTitle = ri.getRegionEnglishName();
            }
            getSupportActionBar().setSubtitle(subTitle);
        } catch (Exception e) {
            Helper.logError("BloodBankSearchActivity setSubTitle", e);
        }
    }

    @Override
    protected void onStart() {
        try {
            // Registers this activity with Helper again on each start, because onCreate does not
            // run again when the user returns from another screen.
            Helper.setContext(this);
        } catch (Exception e) {
            Helper.logError("BloodBankSearchActivity onStart", e);
        }
        super.onStart();
    }

    private void toggleSearch() {
        // Showing the bar focuses the box and raises the keyboard. Hiding it clears the text and
        // reruns the unfiltered search.
        if (llSearch.getVisibility() == View.GONE) {
            Animation slideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
            llSearch.startAnimation(slideOutTop);
            llSearch.setVisibility(View.VISIBLE);
            setFocus(edSearch);
        } else {
            Animation slideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
            llSearch.startAnimation(slideInTop);
            llSearch.setVisibility(View.GONE);
            // Clearing the text fires afterTextChanged, which already starts a search for ""; the
            // call below replaces that task and cancels it if it is still running.
            edSearch.setText("");
            search("");
        }
    }

    private void updateTitle() {
        // A null cursor counts as zero, as before the first search finishes. With 12 rows, the
        // title reads "label (12)".
        int count = _cursor == null ? 0 : _cursor.getCount();
        setTitle(getString(R.string.activity_blood_bank_label) + " (" + count + ")");
    }

    private void search(String query) {
        // Only a RUNNING task is cancelled; a task that is pending or finished is simply dropped
        // and replaced.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }
        searchTask = new SearchTask();
        searchTask.execute(query);
    }

    private void setFocus(View v) {
        v.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT requests the keyboard without forcing it.
        mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

    }

    // endregion

    // region Classes

    class SearchTask extends AsyncTask<String, Object, Cursor> {

        /**
         * Runs on the UI thread before the background query. The database is opened only when _db
         * is still null, so later tasks reuse the same connection.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            if (_db == null) {
                _db = BloodBank.getInstance(BloodBankSearchActivity.this);
                _db.OpenDataBase();
            }
        }

        protected Cursor doInBackground(String... params) {
            Cursor result = null;
            try {
                if (BloodBankSearchActivity.this == null)
                    return null;
                String query = params[0];
                // Cancellation is checked before the query, to skip it, and again after it, so
                // that a cursor from a superseded search is closed instead of being returned.
                if (isCancelled()) {
                    return null;
                }
                // Chooses the query: by parent region when a parent id was passed, otherwise by
                // _regionId.
                if (_regionParentId == -1) {
                    result = _db.search(query, _regionId);
                } else {
                    result = _db.searchRegionBloodBank(query, _regionParentId);
                }
                if (isCancelled()) {
                    result.close();
                    return null;
                }
            } catch (Exception e) {
                // A query exception is printed and the result stays null, which onPostExecute
                // treats as nothing to show.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onCancelled(Cursor result) {
            // A cancelled search never reaches the grid, so its cursor is closed here.
            if (result != null)
                result.close();
        }

        /**
         * Runs on the UI thread only for tasks that were not cancelled. A null result leaves the
         * grid and the title as they were.
         */
        protected void onPostExecute(final Cursor result) {
            super.onPostExecute(result);

            if (BloodBankSearchActivity.this == null || result == null)
                return;

            _cursor = result;
            // The adapter work is posted to the grid's message queue, so it runs after this method
            // returns.
            gridview.post(new Runnable() {
                public void run() {
                    if (_adapter == null) {
                        // The first result creates the adapter, binding the ArabicName and
                        // RegionID columns to the two text views. Later results only swap the
                        // cursor.
                        _adapter = new BloodBankCenterSearchAdapter(
                                BloodBankSearchActivity.this, R.layout.adapter_item_health_center_search,
                                result,
                                new String[]{"ArabicName", "RegionID"},
                                new int[]{R.id.tvHealthCenterName, R.id.tvHealthCenterRegion});

                        gridview.setAdapter(_adapter);
                    } else {
                        _adapter.changeCursor(result);
                    }
                }
            });

            // This runs before the posted runnable. It reads _cursor, set above.
            updateTitle();
            // INVISIBLE hides the bar but keeps its layout space, so the grid does not shift.
            progress.setVisibility(View.INVISIBLE);
        }
    }

    // endregion

}
