/*
 * Tests each facility kind's search screen through what it shows. open builds a screen with the
 * RegionId and RegionParentId extras over the copied database. names reads the name text of every
 * grid row from the adapter, and type opens the search bar from the menu and enters a query. Other
 * helpers check that filtering still works after a detail screen has closed shared DAOs. They also
 * check that fast typing closes superseded cursors and that destroying the screen cancels the
 * pending search.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Each kind's search screen: the grid lists the region's facilities (the region alone as the region
 * grid asks, RegionId 11, or with its sub-regions as "all" asks, RegionParentId 11), and text typed
 * in the search bar narrows them. Names show in Arabic, the default language.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * -1 in either extra turns that filter off. For example, RegionId ALL with RegionParentId 11
	 * lists region 11 together with its sub-regions.
	 */
	private static final int ALL = -1;

	/** Opens the screen over the region, checks what it lists, then searches for query as a user does. */
	private static void search(Class<? extends Activity> screen, int nameId, int regionId, int regionParentId,
			List<String> listed, String query, List<String> found) {
		Activity activity = open(screen, regionId, regionParentId);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// The list is compared in grid order, so the screen's sort order is part of the
		// expectation.
		assertEquals(listed, names(grid, nameId));
		type(activity, query);
		assertEquals(found, names(grid, nameId));
	}

	private static Activity open(Class<? extends Activity> screen, int regionId, int regionParentId) {
		TestSupport.copyBundledDatabase();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("RegionId", regionId)
				.putExtra("RegionParentId", regionParentId);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Idling runs the screen's first load, so the grid is filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void type(Activity activity, String query) {
		shadowOf(activity).clickMenuItem(R.id.miSearch);
		((EditText) activity.findViewById(R.id.edSearch)).setText(query);
		// Some screens have a search button and others filter as the text changes. The click
		// happens only where the button exists.
		View searchButton = activity.findViewById(R.id.btnSearch);
		if (searchButton != null)
			searchButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the first row, shows its detail screen and leaves it with Back, then searches. */
	private static List<String> searchAfterDetail(Class<? extends Activity> screen, Class<? extends Activity> detail,
			int nameId, int regionId, int regionParentId, String query) {
		Activity activity = open(screen, regionId, regionParentId);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// Position 0 starts the first row's detail screen. A null view is enough for the item
		// click listener used here.
		grid.performItemClick(null, 0, 0);
		// The detail screen runs from create to destroy, so anything it closes is already closed
		// when the search runs again.
		Robolectric.buildActivity(detail, shadowOf(activity).getNextStartedActivity()).setup().pause().stop()
				.destroy();
		type(activity, query);
		return names(grid, nameId);
	}

	/**
	 * Types two letters faster than the first search answers, then a third, and leaves before that
	 * search has run: the superseded search's cursor is closed, and the last search is cancelled.
	 */
	private static void typeFastAndLeave(Class<? extends Activity> screen) throws Exception {
		TestSupport.copyBundledDatabase();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
				new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("RegionId", 11)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Activity activity = controller.get();
		shadowOf(activity).clickMenuItem(R.id.miSearch);
		EditText edit = (EditText) activity.findViewById(R.id.edSearch);
		// Appending fires the screen's text watcher, which starts searchTask. With the in-place
		// executor set by copyBundledDatabase, the background part has already run, so get()
		// returns the cursor at once.
		edit.append("a");
		Cursor first = (Cursor) searchTask(activity).get();
		edit.append("b");
		// The second letter starts a new search. Once its result is delivered, the first search's
		// cursor must be closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.getSimpleName(), first.isClosed());

		List<Runnable> queued = new ArrayList<Runnable>();
		// From here tasks are queued instead of run, so the search for "c" is still pending when
		// the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		edit.append("c");
		AsyncTask<?, ?, ?> last = searchTask(activity);
		controller.pause().stop().destroy();
		// The queued search runs only after destroy, and the assertion below requires that it is
		// then cancelled.
		queued.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.getSimpleName(), last.isCancelled());
	}

	private static AsyncTask<?, ?, ?> searchTask(Activity activity) throws ReflectiveOperationException {
		// The field is read by name on the concrete class, without setAccessible. This works only
		// while each screen declares searchTask itself and does not make it private.
		return (AsyncTask<?, ?, ?>) activity.getClass().getDeclaredField("searchTask").get(activity);
	}

	private static List<String> names(GridView grid, int nameId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(nameId)).getText().toString());
		return names;
	}

	@Test
	public void hospitals() {
		// Over region 11 alone, two hospitals are listed. The English query "King" still finds one
		// of them, though the rows show Arabic names.
		search(HospitalSearchActivity.class, R.id.tvHospitalName, 11, ALL,
				Arrays.asList("مستشفى النور", "مستشفى طريق الملك"), "King", Arrays.asList("مستشفى طريق الملك"));
	}

	@Test
	public void healthCentres() {
		search(HealthCenterSearchActivity.class, R.id.tvHealthCenterName, ALL, 11,
				Arrays.asList("مركز الأمل الصحي", "مركز الوفاء الصحي"), "الوفاء", Arrays.asList("مركز الوفاء الصحي"));
	}

	@Test
	public void rehabCentres() {
		// A query that matches nothing leaves the grid empty, and names returns an empty list.
		search(RehabCenterSearchActivity.class, R.id.tvRehabCenterName, 11, ALL,
				Arrays.asList("مركز الحياة للتأهيل"), "Bayan", Arrays.<String>asList());
	}

	@Test
	public void kidneyCentres() {
		search(KidneyCenterSearchActivity.class, R.id.tvkidneyCenterName, ALL, 11,
				Arrays.asList("مركز الرحمة للكلى"), "Khaleej", Arrays.<String>asList());
	}

	@Test
	public void bloodBanks() {
		search(BloodBankSearchActivity.class, R.id.tvHealthCenterName, 11, ALL,
				Arrays.asList("بنك الدم المركزي"), "Bahr", Arrays.<String>asList());
	}

	@Test
	public void fastTypingAndLeavingLeaveNoSearchBehind() throws Exception {
		typeFastAndLeave(HospitalSearchActivity.class);
		typeFastAndLeave(HealthCenterSearchActivity.class);
		typeFastAndLeave(RehabCenterSearchActivity.class);
		typeFastAndLeave(BloodBankSearchActivity.class);
	}

	/** The health-centre and blood-bank DAOs are singletons that the detail screen closes after its read. */
	@Test
	public void searchStillFiltersAfterADetailScreen() {
		// After the health-centre detail screen, "Wafa" finds one centre. The blood-bank query
		// must still run after its detail screen and find none.
		assertEquals(Arrays.asList("مركز الوفاء الصحي"), searchAfterDetail(HealthCenterSearchActivity.class,
				HealthCenterDetailActivity.class, R.id.tvHealthCenterName, ALL, 11, "Wafa"));
		assertEquals(Arrays.<String>asList(), searchAfterDetail(BloodBankSearchActivity.class,
				BloodBankDetailActivity.class, R.id.tvHealthCenterName, 11, ALL, "Bahr"));
	}
}
