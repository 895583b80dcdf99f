/*
 * Robolectric tests of the favourites grid, which lists starred buildings of every kind from the
 * database. The first test stars a hospital from its detail screen, finds it listed, opens it, and
 * removes it through the confirm dialog of the row's star. The second stars a hospital and a
 * kidney centre directly, then checks the mixed rows and the kidney centre's own detail intent.
 */
package sa.gov.brivetra.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.KidneyCenter;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.copyBundledDatabase();
		TestSupport.useEnglish();
	}

	@Test
	public void starredHospitalIsListedOpensItsDetailAndItsStarRemovesIt() throws Exception {
		HospitalDetailActivity detail = Robolectric.buildActivity(HospitalDetailActivity.class,
				new Intent().putExtra("HospitalId", 1001)).setup().get();
		// Starring through the detail screen stores the flag before the favourites screen is
		// built.
		detail.findViewById(R.id.llFavoriteButton).performClick();

		FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
		GridView list = (GridView) fav.findViewById(R.id.favList);
		assertEquals(1, list.getAdapter().getCount());
		// The row is made by the adapter itself, so its star button can be reached without laying
		// out the grid.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Al Noor Hospital", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(fav).getNextStartedActivity();
		assertEquals(HospitalDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1001, open.getIntExtra("HospitalId", -1));

		row.findViewById(R.id.btnIsFavorite).performClick();
		// Cancelling the confirm dialog keeps the favourite, and idling lets any posted reload run
		// before the count is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		row.findViewById(R.id.btnIsFavorite).performClick();
		// Confirming the dialog removes the hospital from both the grid and the database.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(Hospital.getInstance(fav).getFavorites().isEmpty());
	}

	@Test
	public void kidneyCentreNextToAHospitalShowsNoHospitalTypeAndOpensItsOwnDetail() throws Exception {
		// The favourites are set through the data layer, skipping the detail screens.
		Hospital.getInstance(RuntimeEnvironment.getApplication()).setFavorite(true, 1001);
		KidneyCenter.getInstance().setFavorite(true, 4001);
		FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
		GridView list = (GridView) fav.findViewById(R.id.favList);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());

		// The grid hands the hospital's row back for reuse by the kidney centre's.
		View row = adapter.getView(0, null, list);
		assertEquals("Governmental", ((TextView) row.findViewById(R.id.tvHospitalType)).getText().toString());
		row = adapter.getView(1, row, list);
		assertEquals("Al Rahma Kidney Center", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		// A reused hospital row must have its type text cleared, so the kidney centre shows an
		// empty type instead of Governmental.
		assertEquals("", ((TextView) row.findViewById(R.id.tvHospitalType)).getText().toString());

		list.performItemClick(row, 1, 0);
		Intent open = shadowOf(fav).getNextStartedActivity();
		assertEquals(KidneyCenterDetailActivity.class.getName(), open.getComponent().getClassName());
		// Kidney centres are opened with the KidneyCenterId extra, not HospitalId.
		assertEquals(4001, open.getIntExtra("KidneyCenterId", -1));
	}
}
