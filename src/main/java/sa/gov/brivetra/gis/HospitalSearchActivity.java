/*
 * Shows hospitals in a grid, filtered by the text typed in a search bar that can be shown or
 * hidden and by the region ids in the launching intent. Each edit starts a SearchTask and cancels
 * any search still running. The first task opens the Hospital database on the UI thread, and each
 * task queries HospitalBLL in the background and hands its cursor to the adapter, swapping cursors
 * on later results. The latest cursor, kept in _cursor for the title count, is closed with the
 * database in onDestroy. Tapping a cell reads that row and opens the detail screen with its
 * hospital id.
 */
package sa.gov.brivetra.gis;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;

import sa.gov.brivetra.gis.adapters.HospitalSearchAdapter;
import sa.gov.brivetra.gis.bll.HospitalBLL;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.common.ui.SmoothProgressBar;
import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.Region;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.RegionInfo;
import sa.gov.brivetra.gis.views.FooterMainView;

public class HospitalSearchActivity extends SherlockActivity {
	GridView gridview;
	/**
	 * Latest non-null search result. It is assigned before the grid shows it and is read by
	 * updateTitle.
	 */
	private Cursor _cursor;
	SmoothProgressBar progress;
	EditText edSearch;
	LinearLayout llSearch;
	HospitalSearchAdapter _adapter;
	SearchTask searchTask;
	/**
	 * Null until the first SearchTask's onPreExecute opens it. The click handler then reuses this
	 * one instance to turn grid rows into HospitalInfo.
	 */
	private Hospital _db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// Helper keeps a context, and it is set again in onStart.
			Helper.setContext(this);
			Helper.setLocale();

			this.setTitle(R.string.activity_hospital_label);
			this.setContentView(R.layout.activity_hospital_search);

			FooterMainView footer = (FooterMainView) findViewById(R.id.footerMainView);
			footer.setTab(FooterMainView.Tab.HospitalTab);

			initActionBar();

			iniViews();

		} catch (Exception ex) {
			Helper.logError("HospitalSearchActivity onCreate", ex);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A search still running is cancelled, and onCancelled closes its cursor.
		if (this.searchTask != null)
			this.searchTask.cancel(true);
		if (this._cursor != null)
			this._cursor.close();
		this._db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getSupportMenuInflater().inflate(R.menu.menu_hospital_search, menu);
		} catch (Exception ex) {
			Helper.logError("HospitalSearchActivity onCreateOptionsMenu", ex);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			// CLEAR_TOP with SINGLE_TOP brings back an existing parent instance instead of
			// stacking a new one, and finish removes this screen. After the break, control still
			// reaches the super call below.
			case android.R.id.home:
				// app icon in action bar clicked; go home
				Intent parentActivityIntent = NavUtils
						.getParentActivityIntent(this);
				parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(parentActivityIntent);
				finish();
				break;
			// Returning true consumes the click, so the super call is skipped.
			case R.id.miSearch:
				toggleSearch();
				return true;
			}
		} catch (Exception ex) {
			Helper.logError("HospitalSearchActivity onCreateOptionsMenu", ex);
		}
		return super.onOptionsItemSelected(item);
	}

	private void iniViews() throws ParseException {
		this.edSearch = (EditText) findViewById(R.id.edSearch);
		this.llSearch = (LinearLayout) findViewById(R.id.llSearch);
		this.progress = (SmoothProgressBar) this.findViewById(R.id.progress);

		this.edSearch.setTypeface(Fonts.getLightFont());
		this.edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence string, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// This also fires for setText calls made in code, so clearing the field in
				// toggleSearch starts a search too.
				search(editable.toString());
			}

		});

		this.gridview = (GridView) findViewById(R.id.gridview);
		// The initial empty-query search runs before the click listener is set, and its result
		// arrives later on the UI thread.
		search(""); //init view

		this.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// this will be triggered when an item is clicked...
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The row is read from the adapter's own cursor, not _cursor, so the position
					// matches the rows the grid is showing.
					Cursor cursor = ((SimpleCursorAdapter) parent.getAdapter())
							.getCursor();
					cursor.moveToPosition(position);
					HospitalInfo hospital = HospitalSearchActivity.this._db
							.getItemInfo(cursor);

					Intent intent = new Intent(getApplicationContext(),
							HospitalDetailActivity.class);
					intent.putExtra("HospitalId", hospital.getHospitalId());

					startActivity(intent);

				} catch (Exception ex) {
					Helper.logError("HospitalSearchActivity setOnItemClickListener", ex);
				}
			}
		});

		this.gridview.setEmptyView(findViewById(R.id.empty));
	}

	private void initActionBar() {
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// set region in subtitle
		Intent intent = getIntent();
		// -1 marks an absent extra.
		int regionId = intent.getIntExtra("RegionId", -1);
		int RegionParentId = intent.getIntExtra("RegionParentId", -1);

		// RegionId wins, and the parent id is only used when RegionId is absent. For example,
		// RegionId 5 with parent 2 titles the bar from region 5.
		if (regionId != -1) {
			setSubTitle(regionId);
		} else if (regionId == -1 && RegionParentId != -1) {
			setSubTitle(RegionParentId);
		}
	}

	private void setSubTitle(int regionId) {
		try {
			// If the lookup throws, including a null region, the error is logged and the subtitle
			// stays unset.
			RegionInfo region = Region.getInstance().getByRegionID(regionId);

			String title;
			if (Helper.getCurrentLanguage() == Helper.CurrentLanguage.Arabic) {
				title = region.getRegionArabicName();
			} else {
				title = region.getRegionEnglishName();
			}
			getSupportActionBar().setSubtitle(title);
		} catch (Exception ex) {
			Helper.logError("HospitalSearchActivity setSubTitle", ex);
		}
	}

	@Override
	protected void onStart() {
		try {
			Helper.setContext(this);
		} catch (Exception ex) {
			Helper.logError("HospitalSearchActivity onStart", ex);
		}
		super.onStart();
	}

	private void toggleSearch() {
		// Showing the bar focuses the field and asks for the keyboard. Hiding it clears the text
		// and reruns the empty search, so the grid returns to the unfiltered list.
		if (this.llSearch.getVisibility() == View.GONE) {
			Animation in = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_top);
			this.llSearch.startAnimation(in);

			this.llSearch.setVisibility(View.VISIBLE);
			setFocus(HospitalSearchActivity.this.edSearch);
		} else {
			Animation out = AnimationUtils.loadAnimation(this,
					 R.anim.slide_in_top);
			this.llSearch.startAnimation(out);

			this.llSearch.setVisibility(View.GONE);
			edSearch.setText("");
			search("");
		}
	}

	private void updateTitle() {
		// Before the first result arrives, _cursor is null and the title shows (0).
		int recordCount = _cursor == null ? 0 : _cursor.getCount();
		setTitle(getString(R.string.activity_hospital_label) + " ("
				+ recordCount + ")");
	}

	private void search(String query) {
		// Cancel the current task.
		if (searchTask != null
				&& searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Only a RUNNING task is cancelled. A task still PENDING or already FINISHED is left
			// as it is.
			searchTask.cancel(true);
		}

		// AsyncTask takes a single parameter type, so the ids travel as strings. -1 becomes "-1"
		// and is parsed back in doInBackground, so parsing cannot fail on these values.
		String regionId = String
				.valueOf(getIntent().getIntExtra("RegionId", -1));
		String RegionParentId = String.valueOf(getIntent().getIntExtra(
				"RegionParentId", -1));

		searchTask = new SearchTask();
		// From Honeycomb on, execute() runs tasks one at a time. The thread pool lets a new search
		// start while a cancelled one is still unwinding.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					query, regionId, RegionParentId);
		else
			searchTask.execute(query, regionId, RegionParentId);

	}

	private void setFocus(View v) {
		v.requestFocus();
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Expects three params in this order: query, regionId, regionParentId.
	 */
	class SearchTask extends AsyncTask<String, Object, Cursor> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// activate progress bar
			progress.setVisibility(View.VISIBLE);
			// The database is opened only by the first task, on the UI thread. Later tasks reuse
			// it until onDestroy closes it.
			if (_db == null) {
				_db = Hospital.getInstance(HospitalSearchActivity.this);
				_db.OpenDataBase();
			}
		}

		@Override
		protected Cursor doInBackground(String... params) {
			Cursor result = null;
			try {
				if (HospitalSearchActivity.this == null)
					return null;

				String query = params[0];
				String regionId = params[1];
				String regionParentId = params[2];

				// A parent id of -1 searches by regionId, which may itself be -1. Any other parent
				// id searches that parent's region and ignores regionId. For example, RegionId 7
				// with parent 3 calls searchRegionHospitals with 3, even though the subtitle names
				// region 7.
				if (Integer.parseInt(regionParentId) == -1) // building select
															// from region
															// search
				{
					result = HospitalBLL.search(
							HospitalSearchActivity.this, query,
							Integer.parseInt(regionId));
				}else {
					result = HospitalBLL.searchRegionHospitals(
							HospitalSearchActivity.this, query,
							Integer.parseInt(regionParentId));
				}
			} catch (ParseException e) {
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

		@Override
		protected void onPostExecute(final Cursor cursor) {
			super.onPostExecute(cursor);
			if (HospitalSearchActivity.this != null && cursor != null) {
				// _cursor changes at once, but the adapter swap is queued on the grid. updateTitle
				// below therefore counts the new rows before the grid shows them.
				_cursor = cursor;
				gridview.post(new Runnable() {
					public void run() {

						// The first result creates the adapter, mapping ArabicName and RegionID to
						// the two text views. Later results go through changeCursor.
						if (_adapter == null) {
							_adapter = new HospitalSearchAdapter(HospitalSearchActivity.this,
									R.layout.adapter_item_hospital_search,
									cursor,
									new String[] { "ArabicName", "RegionID" },
									new int[] { R.id.tvHospitalName,
											R.id.tvRegion });
							gridview.setAdapter(_adapter);
						} else {
							_adapter.changeCursor(cursor);
						}

						progress.setVisibility(View.INVISIBLE);
					}
				});
				updateTitle();
			}else
				progress.setVisibility(View.INVISIBLE);
		}
	}

}
