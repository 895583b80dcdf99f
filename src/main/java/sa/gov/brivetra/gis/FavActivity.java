/*
 * Shows the user's favourite buildings in a grid backed by FavAdapter and opens the matching
 * detail screen when one is tapped. initView creates and attaches the adapter once during
 * onCreate. onResume asks that same adapter to update, so changes made on a detail screen appear
 * on return. A tap dispatches on the building's type to one of five detail activities, each with
 * its own id extra key.
 */
package sa.gov.brivetra.gis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.text.ParseException;

import sa.gov.brivetra.gis.adapters.FavAdapter;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.model.BuildingInfo;
import sa.gov.brivetra.gis.views.FooterMainView;

public class FavActivity extends SherlockActivity {

    // region Override Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setContext(this);
        Helper.setLocale();
        setTitle(R.string.activity_fav_label);
        setContentView(R.layout.activity_fav);
        initActionBar();
        // Must run in onCreate, because onResume casts the grid's adapter to FavAdapter and calls
        // update on it.
        initView();

        // region Bottom
        FooterMainView view = (FooterMainView) findViewById(R.id.footerMainView);
        // Marks the favourites tab as the current one in the shared footer.
        view.setTab(FooterMainView.Tab.FavTab);
        // endregion
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // Respond to the action bar's Up/Home button
                case android.R.id.home:
                    // Unlike the blood bank search screen, Up here adds no BuildingType extra to
                    // the parent intent.
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                    break;
            }
        } catch (Exception e) {
            Helper.logError("FavActivity onCreateOptionsMenu", e);
            // On failure, the item is passed to the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume()  {
        try {
            super.onResume();
            Helper.setContext(this);
            GridView listView = (GridView) findViewById(R.id.favList);
            // Reuses the adapter attached in initView. onResume also runs on the first show, so
            // update runs right after construction too.
            FavAdapter adapter = (FavAdapter) listView.getAdapter();
            // A ParseException from update is only logged, and the grid keeps its previous
            // contents.
            adapter.update();
        } catch (ParseException e) {
            Helper.logError("FavActivity onResume", e);
        }
    }

    // endregion

    // region Private methods

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        try {
            GridView listView = (GridView) findViewById(R.id.favList);
            FavAdapter adapter = new FavAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The item's type picks the target screen and extra key. For example, a
                    // KidneyCenter with id 12 opens KidneyCenterDetailActivity with KidneyCenterId
                    // set to 12.
                    BuildingInfo building =
                            (BuildingInfo) parent.getAdapter().getItem(position);
                    // No branch matches NoBuilding, so tapping such an item does nothing.
                    if (building.getBuildingType() == BuildingType.Hospital) {
                        Intent intent = new Intent(getApplicationContext(), HospitalDetailActivity.class);
                        intent.putExtra("HospitalId", building.getBuildingId());
                        startActivity(intent);
                    } else if (building.getBuildingType() == BuildingType.HealthCenter) {
                        Intent intent = new Intent(getApplicationContext(), HealthCenterDetailActivity.class);
                        intent.putExtra("HealthCenterId", building.getBuildingId());
                        startActivity(intent);
                    } else if (building.getBuildingType() == BuildingType.RehabCenter) {
                        Intent intent = new Intent(getApplicationContext(), RehabCenterDetailActivity.class);
                        intent.putExtra("RehabCenterId", building.getBuildingId());
                        startActivity(intent);
                    } else if (building.getBuildingType() == BuildingType.KidneyCenter) {
                        Intent intent = new Intent(getApplicationContext(), KidneyCenterDetailActivity.class);
                        intent.putExtra("KidneyCenterId", building.getBuildingId());
                        startActivity(intent);
                    }else if (building.getBuildingType() == BuildingType.BloodBank) {
                        Intent intent = new Intent(getApplicationContext(), BloodBankDetailActivity.class);
                        intent.putExtra("BloodBankId", building.getBuildingId());
                        startActivity(intent);
                    }
                }
            });
            // The view with id empty is shown in place of the grid while there are no favourites.
            listView.setEmptyView(findViewById(R.id.empty));
        } catch (ParseException e) {
            // If FavAdapter's constructor throws, no adapter or click listener is attached.
            Helper.logError("FavActivity initView", e);
        }
    }

    // endregion

}
