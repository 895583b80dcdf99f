/*
 * Lists rehab centres in a grid, filtered by a region taken from the launching intent and by text
 * typed into a search bar, with each query run on a background AsyncTask. onCreate reads the
 * region ids, sets the action bar subtitle, wires the views and starts a first search with empty
 * text. Each text change starts a new SearchTask and cancels one that is still running. SearchTask
 * opens the RehabCenter database the first time it is needed, queries it, and hands the cursor to
 * the grid's adapter. The newest cursor is kept in _cursor for the title count, and onDestroy
 * closes it together with the database.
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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;

import sa.gov.brivetra.gis.adapters.RehabCenterSearchAdapter;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.common.ui.SmoothProgressBar;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.dal.RehabCenter;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.model.RehabCenterInfo;

public class RehabCenterSearchActivity extends SherlockActivity {

    EditText edSearch;
    Button btnSearch;
    LinearLayout llSearch;
    GridView gridview;
    SmoothProgressBar progress;

    private SimpleCursorAdapter _adapter;
    private Cursor _cursor;
    private RehabCenter _db;
    /**
     * Both region ids use -1 to mean the intent carried no value.
     */
    private int _regionId;
    private int _regionParentId;
    /**
     * The most recently started search; search() and onDestroy use it to cancel a query that is
     * still running.
     */
    SearchTask searchTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try {
            super.onCreate(savedInstanceState);
            Helper.setContext(this);
            Helper.setLocale();
            setTitle(R.string.activity_rehab_center_label);
            setContentView(R.layout.activity_rehab_center_search);

            Intent intent = getIntent();
            // With RegionId 5 and no RegionParentId, the subtitle comes from region 5 and
            // SearchTask calls _db.search(text, 5).
            _regionId = intent.getIntExtra("RegionId", -1);
            _regionParentId = intent.getIntExtra("RegionParentId", -1);

            initActionBar();
            iniViews();
        } catch (Exception ex) {
            Helper.logError("RehabCenterSearchActivity onCreate", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try {
            getSupportMenuInflater().inflate(R.menu.menu_hospital_search, menu);
        } catch (Exception ex) {
            Helper.logError("RehabCenterSearchActivity onCreateOptionsMenu", ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Intent intent = NavUtils.getParentActivityIntent(this);
                    // Tells the parent activity which building type this screen was listing;
                    // CLEAR_TOP returns to an existing parent instance in the task instead of
                    // stacking a new one on top.
                    intent.putExtra("BuildingType", BuildingType.RehabCenter.getValue());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;

                case R.id.miSearch:
                    toggleSearch();
                    break;

                default:
                    break;
            }
            // Every item counts as handled, including unknown ids; super is reached only when the
            // code above throws.
            return true;
        } catch (Exception ex) {
            Helper.logError("RehabCenterSearchActivity onCreateOptionsMenu", ex);
        }
        return super.onOptionsItemSelected(item);

    }

    /*
      * (non-Javadoc)
      *
      * @see android.app.Activity#onDestroy()
      */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A search still running is cancelled, and onCancelled closes its cursor.
        if (searchTask != null)
            searchTask.cancel(true);
        if (_cursor != null)
            _cursor.close();

        // The database is opened lazily by the first SearchTask, so it is closed here once, after
        // the cursors that read from it.
        _db.close();
    }

    /**
     * inits the view members
     */
    private void iniViews() throws ParseException
    {
        edSearch = (EditText) findViewById(R.id.edSearch);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        progress = (SmoothProgressBar) findViewById(R.id.progress);
        edSearch.setTypeface(Fonts.getLightFont());

        edSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Search
                search(s.toString());
            }
        });
        // Adapter
        gridview = (GridView) findViewById(R.id.gridview);

        // The first load uses empty text and runs before the click listener is attached; the
        // listener is only needed once rows can be tapped.
        search("");

        // GridView Click
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id)
            {
                try {
                    SimpleCursorAdapter adapter = (SimpleCursorAdapter) parent
                            .getAdapter();
                    // The adapter's current cursor is moved to the tapped row so getItemInfo reads
                    // that row's columns into a RehabCenterInfo.
                    Cursor cur = adapter.getCursor();
                    cur.moveToPosition(position);
                    RehabCenterInfo rehabCenter = _db.getItemInfo(cur);
                    Intent intent = new Intent(getApplicationContext(),
                            RehabCenterDetailActivity.class);

                    intent.putExtra("RehabCenterId", rehabCenter.getRehabCenterId());
                    startActivity(intent);
                } catch (Exception ex) {
                    Helper.logError("RehabCenterSearchActivity setOnItemClickListener", ex);
                }
            }
        });
        gridview.setEmptyView(findViewById(R.id.empty));

    }

    /**
     * init action bar
     */
    private void initActionBar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The subtitle prefers the region id and falls back to the parent id; with RegionId -1 and
        // RegionParentId 2 it shows region 2's name, and with both -1 no subtitle is set.
        if (_regionId != -1) {
            setSubTitle(_regionId);
        } else if (_regionId == -1 && _regionParentId != -1) {
            setSubTitle(_regionParentId);
        }

    }

    /**
     * sets action bar sub title based on region id
     *
     * @param regionId =>Region id to get the title from
     */
    private void setSubTitle(int regionId)
    {
        try {
            // The name follows the current language. Any failure, such as an unknown id, is logged
            // and leaves the subtitle unchanged.
            RegionInfo regionInfo = Region.getInstance().getByRegionID(regionId);
            String subTitle;
            if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
                subTitle = regionInfo.getRegionArabicName();
            } else {
                subTitle = regionInfo.getRegionEnglishName();
            }
            getSupportActionBar().setSubtitle(subTitle);
        } catch (Exception ex) {
            Helper.logError("RehabCenterSearchActivity setSubTitle", ex);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */

    @Override
    protected void onStart()
    {
        try {
            // The shared Helper context is set again on every start, so it points at this activity
            // whenever it becomes visible again.
            Helper.setContext(this);
        } catch (Exception ex) {
            Helper.logError("RehabCenterSearchActivity onStart", ex);
        }
        super.onStart();
    }

    /**
     * toggle search edit text
     */
    private void toggleSearch()
    {
        if (llSearch.getVisibility() == View.GONE) {
            Animation slideIn = AnimationUtils.loadAnimation(
                    RehabCenterSearchActivity.this, R.anim.slide_out_top);
            llSearch.startAnimation(slideIn);
            llSearch.setVisibility(View.VISIBLE);
            setFocus(edSearch);
        } else {
            Animation slideOut = AnimationUtils.loadAnimation(
                    RehabCenterSearchActivity.this, R.anim.slide_in_top);
            llSearch.startAnimation(slideOut);
            llSearch.setVisibility(View.GONE);
            // Clearing the text fires afterTextChanged, which already starts a search; the
            // explicit search("") that follows cancels it if it is still running, so the grid ends
            // up unfiltered once the bar is hidden.
            edSearch.setText("");
            search("");

        }
    }

    /**
     * update number on total result on action bar title
     */
    private void updateTitle()
    {
        int count = 0;
        if (_cursor != null) {
            // With no result yet the count stays 0; a cursor of 12 rows gives the title "label
            // (12)".
            count = _cursor.getCount();
        }
        setTitle(getString(R.string.activity_rehab_center_label) + " ("
                + count + ")");
    }

    /**
     * Search
     */
    private void search(String text)
    {
        // Only a RUNNING task is cancelled; a finished task is simply replaced, and its cursor
        // lives on as _cursor until the adapter swaps it out.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }

        searchTask = new SearchTask();
        searchTask.execute(text);
    }

    private void setFocus(View editText)
    {
        // Focus comes first because the soft keyboard attaches to the focused view; SHOW_IMPLICIT
        // only asks for the keyboard and lets the system decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    class SearchTask extends AsyncTask<String, Object, Cursor> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            // onPreExecute runs on the UI thread before doInBackground, so _db is open before the
            // first query touches it.
            if (_db == null) {
                _db = RehabCenter.getInstance(RehabCenterSearchActivity.this);
                _db.OpenDataBase();
            }
        }

        @Override
        protected Cursor doInBackground(String... params)
        {
            Cursor result = null;
            try {

                if (RehabCenterSearchActivity.this == null) {
                    return null;
                }

                String text = params[0];
                // A parent region id takes precedence: with RegionParentId 2 the query covers that
                // parent's rehab centres whatever RegionId holds; otherwise it filters by
                // RegionId, which may itself be -1.
                if (_regionParentId == -1) {
                    result = _db.search(text, _regionId);
                } else {
                    result = _db.searchRegionRehabCenters(text, _regionParentId);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onCancelled(Cursor result)
        {
            // A cancelled search never reaches the grid, so its cursor is closed here.
            if (result != null)
                result.close();
        }

        @Override
        protected void onPostExecute(final Cursor result)
        {
            super.onPostExecute(result);

            if (RehabCenterSearchActivity.this == null || result == null) {
                return;
            }

            // _cursor is set and the title is counted now, while the grid takes the cursor later
            // in the posted runnable.
            _cursor = result;
            gridview.post(new Runnable() {
                public void run()
                {
                    if (_adapter == null) {
                        // The adapter is created once with the first result. Later results go
                        // through changeCursor, which closes the cursor it replaces, so only the
                        // current cursor is left for onDestroy.
                        _adapter = new RehabCenterSearchAdapter(
                                RehabCenterSearchActivity.this,
                                R.layout.adapter_item_rehab_center_search,
                                result, new String[]{
                                "ArabicName", "RegionID"
                        }, new int[]{
                                R.id.tvRehabCenterName,
                                R.id.tvRehabCenterRegion
                        });
                        gridview.setAdapter(_adapter);
                    } else {
                        _adapter.changeCursor(result);
                    }
                }
            });


            updateTitle();
            progress.setVisibility(View.INVISIBLE);
        }
    }
}
