/*
 * Home screen that shows the facility category tiles, runs a one-time splash screen, and drives
 * database setup and content sync. On the first creation in a process it opens SplashActivity, and
 * its result either copies the bundled database on first launch or starts an automatic update
 * check. CheckUpdatingTask counts the pending items, and a count above
 * AppConstants.NeededCountForSync asks the user to confirm; confirming starts MigrationBackService
 * with those counts. The service reports back through broadcasts, which mSyncServiceReceiver turns
 * into a progress dialog and result toasts while the activity is in the foreground. Menu actions
 * come from either the action bar or a popup overflow button and share one handler.
 */
package sa.gov.brivetra.gis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.libs.common.CommonHelper;
import com.libs.common.DialogHelper;
import com.taig.pmc.PopupMenuCompat;

import sa.gov.brivetra.gis.common.AppConstants;
import sa.gov.brivetra.gis.common.Fonts;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.migration.CheckUpdatingTask;
import sa.gov.brivetra.gis.migration.MigrationBackService;
import sa.gov.brivetra.gis.migration.MigrationItemsCount;
import sa.gov.brivetra.gis.views.FooterMainView;
import sa.gov.brivetra.gis.views.SyncDialogView;

import sure.android.util.AppUtil;

public class MainActivity extends SherlockActivity {

    /*****************
     * Constants, Fields
     */
    public static final String SYNC_UPDATE_PROGRESS = "SYNC_UPDATE_PROGRESS";
    public static final String SYNC_COMPLETE = "SYNC_COMPLETE";
    public static final String SYNC_ERROR = "SYNC_ERROR";
    public static final String SYNC_STOP = "SYNC_STOP";

    /**
     * Static, so it outlives activity re-creation within the process; startSplashScreen sets it
     * false the first time it runs.
     */
    static boolean firstShow = true;
    /**
     * Static and reused, so the sync dialog's cancel can stop the same intent that started the
     * service; a new confirmation overwrites its migrationItemsCount extra.
     */
    static Intent mSyncIntent;

    /**
     * True after the user hides the sync dialog; showSyncDialog then ignores progress broadcasts
     * until a new sync is confirmed or a launching intent brings counts.
     */
    boolean isSynDialogIsHidden;

    ProgressDialog progressDialog;
    CheckUpdatingTask checkUpdatingTask;
    /**
     * Latest counts, from the update check or from the launching intent; sent to the service when
     * the user confirms.
     */
    MigrationItemsCount migrationItemsCount;

    /**
     * Content view of syncDialog, created together with it in getSyncDialog; progress broadcasts
     * write into it.
     */
    SyncDialogView syncDialogView;

    AlertDialog UpdateConfirmDialog;
    AlertDialog syncDialog;

    private ImageButton overflowMenuImageButton;

    /*****************
     * Overrides
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helper gets this context first because the fonts, dialogs and preferences used below
        // read it through Helper.
        Helper.setContext(this);
        Helper.setLocale();
        setTitle(R.string.app_name);
        setContentView(R.layout.activity_main);

        FooterMainView footer = (FooterMainView) findViewById(R.id.footerMainView);
        footer.setTab(FooterMainView.Tab.HomeTab);

        initButtons();
        startSplashScreen();
        // startSplashScreen has already run, so this shows the confirm dialog whenever the
        // launching intent carries counts; the dialog is built once and is not shown twice if
        // startAutomaticUpdate checks again later.
        if (!firstShow)
            checkIfNeedToShowConfirmDialog();
        handleCustomMenuButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the splash screen started in startSplashScreen.
        if (requestCode == 1) {

            // Leaving the splash screen by Back still goes on to DB setup or the update check.
            if ((resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
                boolean isFirstTimeLaunch = true;
                boolean needToCopy = true;

                try {
                    // If the package lookup fails, neither the database copy nor the update check
                    // runs.
                    isFirstTimeLaunch = AppUtil.isAppLaunchForFirstTime(Helper.getContext());
                } catch (PackageManager.NameNotFoundException e) {

                    return;
                }
                // On first launch the bundled database is installed through
                // InitializeDataBaseTask; otherwise the existing data is checked for updates.
                if (isFirstTimeLaunch && needToCopy)
                    copyDBFromAsset();
                else
                    startAutomaticUpdate();
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        Helper.setContext(this);
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // paused are not handled here; the next progress broadcast re-opens the dialog.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SYNC_UPDATE_PROGRESS);
        filter.addAction(SYNC_COMPLETE);
        filter.addAction(SYNC_ERROR);
        filter.addAction(SYNC_STOP);
        registerReceiver(mSyncServiceReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a task that is still running has its context cleared; a finished or never-started
        // task is left as it is.
        if (checkUpdatingTask != null && checkUpdatingTask.getStatus() == AsyncTask.Status.RUNNING)
            checkUpdatingTask.setContext(null);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is swallowed so the pause goes on.
            unregisterReceiver(mSyncServiceReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation errors are logged and the method still returns true, so the menu is shown.
        try {
            MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.menu_main, menu);
        } catch (Exception ex) {
            Helper.logError("MainActivity onCreateOptionsMenu", ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The overflow popup uses the same handler, so both menus behave the same.
        return handleOptionItemSelection(item.getItemId());
    }

    /************************************************************************************************************
     * Private Methods
     */

    /*****************
     * Database Initialization Methods
     */

    private void copyDBFromAsset() {
        try {
            // Only an exception while building or starting the task is caught here; the task's own
            // failures stay inside it.
            InitializeDataBaseTask initDbTask = new InitializeDataBaseTask(this);
            initDbTask.execute();
        } catch (Exception e) {
            Helper.logError("MainActivity copyDBFromAsset", e);
        }
    }

    /*****************
     * Updating Methods
     */
    private void startAutomaticUpdate() {
        SharedPreferences sharedPrefrences = PreferenceManager.getDefaultSharedPreferences(this);
        // Auto sync counts as on when the preference has never been set.
        boolean isAutoSyncEnabled = sharedPrefrences.getBoolean("pref_auto_sync", true);
        // Counts carried by the launching intent come first: the confirm dialog is shown and no
        // check runs; otherwise, with auto sync on, a silent check runs with no progress dialog
        // and no toasts.
        if (!checkIfNeedToShowConfirmDialog())
            if (isAutoSyncEnabled) {
                runCheckUpdatingTask(true);
            }
    }

    /*****************
     * UI Events Methods
     */
    private void startSplashScreen() {
        if (firstShow) {
            firstShow = false;
            // The result comes back to onActivityResult with request code 1, even when the user
            // leaves the splash screen with Back.
            startActivityForResult(new Intent(this, SplashActivity.class), 1);
        }
    }

    private void initButtons() {
        // Each init method sets bold and light fonts on a tile's title and description and wires
        // the tile's click.
        initHospitalButton();
        initHealthCenterButton();
        initFavButton();
        initPortalButton();
        initNearestFacilityButton();
        initRehabCenterButton();
        initKidneyCenterButton();
        initBloodBankButton();
    }

    private void initHospitalButton() {
        TextView tvHospital = (TextView) findViewById(R.id.tvHospitals);
        TextView tvHospitalDesc = (TextView) findViewById(R.id.tvHospitalsDesc);
        tvHospital.setTypeface(Fonts.getBoldFont());
        tvHospitalDesc.setTypeface(Fonts.getLightFont());

        RelativeLayout rlHospital = (RelativeLayout) findViewById(R.id.rlHospital);
        rlHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The facility kind is passed as the enum's getValue() under the "BuildingType"
                // key; the other map tiles differ only in the enum constant.
                Intent intent = new Intent(getApplicationContext(), RegionMapActivity.class);
                intent.putExtra("BuildingType", BuildingType.Hospital.getValue());
                startActivity(intent);

            }
        });
    }

    private void initHealthCenterButton() {
        TextView tvHealthCenter = (TextView) findViewById(R.id.tvHealthCenter);
        TextView tvHealthCenterDesc = (TextView) findViewById(R.id.tvHealthCenterDesc);
        tvHealthCenter.setTypeface(Fonts.getBoldFont());
        tvHealthCenterDesc.setTypeface(Fonts.getLightFont());

        RelativeLayout rlHealthCenter = (RelativeLayout) findViewById(R.id.rlHealthCenter);
        rlHealthCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionMapActivity.class);
                intent.putExtra("BuildingType", BuildingType.HealthCenter.getValue());
                startActivity(intent);

            }
        });
    }

    private void initBloodBankButton() {
        TextView tvBloodBank = (TextView) findViewById(R.id.tvBloodBank);
        TextView tvBloodBankDesc = (TextView) findViewById(R.id.tvBloodBankDesc);
        tvBloodBank.setTypeface(Fonts.getBoldFont());
        tvBloodBankDesc.setTypeface(Fonts.getLightFont());

        RelativeLayout rlBloodBank = (RelativeLayout) findViewById(R.id.rlBloodBank);
        rlBloodBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionMapActivity.class);
                intent.putExtra("BuildingType", BuildingType.BloodBank.getValue());
                startActivity(intent);

            }
        });
    }

    private void initFavButton() {
        TextView tvFav = (TextView) findViewById(R.id.tvFav);
        TextView tvFavDesc = (TextView) findViewById(R.id.tvFavDesc);
        tvFav.setTypeface(Fonts.getBoldFont());
        tvFavDesc.setTypeface(Fonts.getLightFont());

        RelativeLayout rlFavHospital = (RelativeLayout) findViewById(R.id.rlFav);
        rlFavHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favourites open with no extras.
                startActivity(new Intent(getApplicationContext(), FavActivity.class));
            }
        });
    }

    private void initPortalButton() {
        TextView tvMOHPortal = (TextView) findViewById(R.id.tvMOHPortal);
        TextView tvMOHPortalDesc = (TextView) findViewById(R.id.tvMOHPortalDesc);
        tvMOHPortal.setTypeface(Fonts.getBoldFont());
        tvMOHPortalDesc.setTypeface(Fonts.getLightFont());

        RelativeLayout rlMOHPortal = (RelativeLayout) findViewById(R.id.rlMOHPortal);
        rlMOHPortal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.health-portal.example";
                // The portal address is handed to whatever app handles ACTION_VIEW for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    private void initNearestFacilityButton() {
        TextView tvNearestFacility = (TextView) findViewById(R.id.tvNearestFacility);
        TextView tvNearestFacilityDesc = (TextView) findViewById(R.id.tvNearestFacilityDesc);
        tvNearestFacility.setTypeface(Fonts.getBoldFont());
        tvNearestFacilityDesc.setTypeface(Fonts.getLightFont());

        RelativeLayout rlNearestFacility = (RelativeLayout) findViewById(R.id.rlNearestFacility);
        rlNearestFacility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts through CommonHelper with the activity as context, unlike the map tiles,
                // which use the application context.
                CommonHelper.startActivity(MainActivity.this, NearbyFacilityActivity.class);
            }
        });
    }

    private void initRehabCenterButton() {
        TextView tvRehabCenter = (TextView) findViewById(R.id.tvRehabCenter);
        TextView tvRehabCenterDesc = (TextView) findViewById(R.id.tvRehabCenterDesc);
        tvRehabCenter.setTypeface(Fonts.getBoldFont());
        tvRehabCenterDesc.setTypeface(Fonts.getLightFont());

        RelativeLayout rlRehabCenter = (RelativeLayout) findViewById(R.id.rlRehabCenter);
        rlRehabCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionMapActivity.class);
                intent.putExtra("BuildingType", BuildingType.RehabCenter.getValue());
                startActivity(intent);

            }
        });
    }

    private void initKidneyCenterButton() {
        TextView tvKidneyCenter = (TextView) findViewById(R.id.tvKidneyCenter);
        TextView tvKidneyCenterDesc = (TextView) findViewById(R.id.tvKidneyCenterDesc);
        tvKidneyCenter.setTypeface(Fonts.getBoldFont());
        tvKidneyCenterDesc.setTypeface(Fonts.getLightFont());

        RelativeLayout rlKidneyCenter = (RelativeLayout) findViewById(R.id.rlKidneyCenter);
        rlKidneyCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionMapActivity.class);
                intent.putExtra("BuildingType", BuildingType.KidneyCenter.getValue());
                startActivity(intent);

            }
        });
    }

    /*****************
     * Update DB methods
     */
    private void runCheckUpdatingTask(boolean isAuto) {
        // A new task is built for every run because an AsyncTask instance can be executed only
        // once; while one still runs, a manual check only shows the wait message.
        if (checkUpdatingTask == null || checkUpdatingTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The field is replaced before execution, so onPause and the progress dialog's Cancel
            // button act on the newest task.
            initCheckUpdatingTask(isAuto);
            checkUpdatingTask.execute();

        } else if (!isAuto && this != null)
            CommonHelper.showToast(this, R.string.PleaseWati);
    }

    private void initCheckUpdatingTask(final boolean isAuto) {

        // Anonymous subclass that adds this screen's UI around the base check; isAuto chooses
        // between silent and interactive behaviour.
        checkUpdatingTask = new CheckUpdatingTask(this, isAuto) {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                // Only manual checks block the screen with the progress dialog.
                if (!isAuto)
                    showProgressDialog();
            }

            @Override
            protected void onPostExecute(MigrationItemsCount res) {
                super.onPostExecute(res);
                // Called for automatic checks too; it does nothing when the dialog is not showing.
                hideProgressDialog();
                // Sync is offered only when the count is strictly above the threshold; a count
                // equal to it counts as up to date.
                if (res != null && res.getTotalCount() > AppConstants.NeededCountForSync) {
                    migrationItemsCount = res;
                    showUpdateConfirmDialog();
                } else if (!isAuto) {
                    // A null getError() means the check succeeded with nothing to update;
                    // otherwise the communication-error toast is shown. Automatic checks report
                    // neither.
                    if (getError() == null)
                        CommonHelper.showToast(MainActivity.this, R.string.NoNeedForUpdated);
                    else
                        CommonHelper.showToast(MainActivity.this, R.string.ThereErrorInCommunicationPleaseTryAgainLater);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog
                // has to be closed here too.
                hideProgressDialog();
            }
        };

    }

    private void showProgressDialog() {
        if (getProgressDialog() != null && !getProgressDialog().isShowing())
            getProgressDialog().show();
    }

    private void hideProgressDialog() {
        if (getProgressDialog() != null && getProgressDialog().isShowing())
            getProgressDialog().dismiss();
    }

    /**
     * Built on first use and reused afterwards, so every manual check shares one dialog and one
     * Cancel handler.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog != null)
            return progressDialog;
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.Update));
        progressDialog.setMessage(getString(R.string.PleaseWaite));
        // Back and outside touches do not close it; the Cancel button is the only way out, and it
        // cancels the running check with interruption.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkUpdatingTask != null && checkUpdatingTask.getStatus() == AsyncTask.Status.RUNNING)
                    checkUpdatingTask.cancel(true);
                hideProgressDialog();
            }
        });
        return progressDialog;
    }

    private void showUpdateConfirmDialog() {

        // Built once; the handler reads migrationItemsCount when Yes is pressed, so a reused
        // dialog still sends the latest counts.
        if (UpdateConfirmDialog == null)

            UpdateConfirmDialog = DialogHelper.confirm(Helper.getContext(), Helper.getContext().getString(
                    R.string.Update), Helper.getContext().getString(R.string.ApplicationNeedsToBeUpdatedContent), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == DialogHelper.Result_YES) {
                        super.handleMessage(msg);
                        // If a sync is already running, Yes does nothing more.
                        if (!MigrationBackService.isRunning()) {
                            // A new sync shows its progress even if the last one's was hidden.
                            isSynDialogIsHidden = false;
                            if (mSyncIntent == null)
                                mSyncIntent = new Intent("sa.gov.brivetra.gis.START_MigrationBackService").setPackage(getPackageName());
                            mSyncIntent.putExtra("migrationItemsCount", migrationItemsCount);
                            startService(mSyncIntent);
                        }
                    }
                }
            });
        if (UpdateConfirmDialog != null && !UpdateConfirmDialog.isShowing())
            UpdateConfirmDialog.show();
    }

    private void hideUpdateConfirmDialog() {
        if (UpdateConfirmDialog != null && UpdateConfirmDialog.isShowing())
            UpdateConfirmDialog.dismiss();

    }

    /**
     * Returns true when the launching intent carries counts under migrationItemsCount; in that
     * case they replace the field, the hidden flag is cleared and the confirm dialog is shown.
     */
    private boolean checkIfNeedToShowConfirmDialog() {
        boolean shown = false;
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("migrationItemsCount") != null) {
            isSynDialogIsHidden = false;
            migrationItemsCount = (MigrationItemsCount) intent.getSerializableExtra("migrationItemsCount");
            showUpdateConfirmDialog();
            shown = true;
        }
        return shown;
    }

    private AlertDialog getSyncDialog() {

        // Built once with a SyncDialogView as its content; later calls return the same dialog.
        if (syncDialog == null) {
            syncDialogView = new SyncDialogView(this, null);
            syncDialog = DialogHelper.confirm(this, R.string.Updating, syncDialogView, R.string.CancelUpdate, R.string.Hiding,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Result_NO only hides the dialog and keeps it hidden while the sync
                            // goes on in the service.
                            if (msg.what == DialogHelper.Result_NO) {
                                isSynDialogIsHidden = true;
                                hideSyncDialog();
                            }
                            if (msg.what == DialogHelper.Result_YES) {
                                // Result_YES stops the service through the stored intent; if no
                                // intent was built in this process, the dialog stays open.
                                if (mSyncIntent != null) {
                                    stopService(mSyncIntent);
                                    hideSyncDialog();
                                }
                            }
                        }
                    });

        }
        return syncDialog;
    }

    private void showSyncDialog() {
        // Progress broadcasts call this repeatedly; it shows the dialog only when it is closed and
        // the user has not hidden it.
        if (getSyncDialog() != null && !getSyncDialog().isShowing() && !isSynDialogIsHidden) {
            getSyncDialog().show();
        }
    }

    private void hideSyncDialog() {
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }

    }

    public BroadcastReceiver mSyncServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SYNC_UPDATE_PROGRESS)) {
                // Missing extras fall back to 0 and elementName to null, and they are passed on as
                // they are.
                int totalCount = intent.getIntExtra("totalCount", 0);
                int currentIndex = intent.getIntExtra("currentIndex", 0);
                int elementCount = intent.getIntExtra("elementCount", 0);
                int elementCurrentIndex = intent.getIntExtra("elementCurrentIndex", 0);
                String elementName = intent.getStringExtra("elementName");

                // getSyncDialog builds the dialog and its view even when the user has hidden it,
                // so the view below keeps getting progress.
                showSyncDialog();

                if (syncDialogView != null) {
                    syncDialogView.Update(totalCount, currentIndex, elementCount, elementCurrentIndex, elementName);
                }
            } else if (intent.getAction().equals(SYNC_COMPLETE)) {
                // Complete, error and stop each show a toast and close the dialog; the hidden flag
                // keeps its value.
                CommonHelper.showToast(MainActivity.this, R.string.HasBeenSuccess);

                hideSyncDialog();
            } else if (intent.getAction().equals(SYNC_ERROR)) {
                CommonHelper.showToast(MainActivity.this, R.string.ThereErrorInCommunicationPleaseTryAgainLater);

                hideSyncDialog();
            } else if (intent.getAction().equals(SYNC_STOP)) {
                CommonHelper.showToast(MainActivity.this, R.string.SyncWasCancelled);

                hideSyncDialog();
            }
        }
    };

    private boolean hasHardMenu() {
        boolean hasHardMenu = false;
        try {
            // hasPermanentMenuKey exists only from Ice Cream Sandwich on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (ViewConfiguration.get(this).hasPermanentMenuKey())
                    hasHardMenu = true;
            } else
                // devices before ICS are treated as having a hardware menu key
                hasHardMenu = true;

        } catch (Exception e) {

        }
        // If the check throws, the result stays false and the on-screen overflow button is used.
        return hasHardMenu;
    }

    private void handleCustomMenuButton() {
        overflowMenuImageButton = (ImageButton) findViewById(R.id.overlow_menu_button);
        // With a hardware key the action bar menu from onCreateOptionsMenu is reached; without one
        // the button opens a popup built from the same menu resource.
        if (hasHardMenu())
            overflowMenuImageButton.setVisibility(View.GONE);
        else
        // no hard menu button, use the overflow button instead
            overflowMenuImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenuCompat menu = PopupMenuCompat.newInstance(MainActivity.this, view);
                    menu.inflate(R.menu.menu_main);
                    menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(android.view.MenuItem item) {
                            return handleOptionItemSelection(item.getItemId());
                        }
                    });
                    menu.show();
                }

            });
    }

    private boolean handleOptionItemSelection(int item_id) {
        try {
            switch (item_id) {
                case R.id.miUpdateContent:

                    // While the sync service runs, a new check is not started; only the Updating
                    // toast is shown.
                    if (MigrationBackService.isRunning()) {
                        CommonHelper.showToast(this, R.string.Updating);

                        return true;
                    }

                    // Manual check: shows the progress dialog and always ends with a result toast
                    // or the confirm dialog.
                    runCheckUpdatingTask(false);
                    return true;
                case R.id.miSettings:
                    CommonHelper.startActivity(Helper.getContext(), SettingsActivity.class);
                    return true;
                case R.id.miExit:
                    CommonHelper.killApp(true);
                    return true;

                default:
                    // Unknown ids return false so the caller can handle them in its own way.
                    return false;
            }
        } catch (Exception ex) {
            // Any exception is logged under the onCreateOptionsMenu tag and the item is reported
            // as not handled.
            Helper.logError("MainActivity onCreateOptionsMenu", ex);
            return false;
        }
    }

}
