/*
 * Replaces the app's database file with the copy bundled in assets while keeping the user's
 * favorites. Before the existing file is deleted, its favorite hospitals, rehab centers, health
 * centers, kidney centers and blood banks are collected into building. The asset is then copied
 * into the database directory, and each saved item is marked favorite again by id in the new file.
 * A progress dialog opened in onPreExecute is dismissed by onPostExecute on success, which also
 * records the launch time, or by onCancelled after a failure.
 */
package sa.gov.brivetra.gis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sa.gov.brivetra.gis.bll.HospitalBLL;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.BloodBank;
import sa.gov.brivetra.gis.dal.HealthCenter;
import sa.gov.brivetra.gis.dal.Hospital;
import sa.gov.brivetra.gis.dal.KidneyCenter;
import sa.gov.brivetra.gis.dal.RehabCenter;
import sa.gov.brivetra.gis.model.BloodBankInfo;
import sa.gov.brivetra.gis.model.BuildingInfo;
import sa.gov.brivetra.gis.model.HealthCenterInfo;
import sa.gov.brivetra.gis.model.HospitalInfo;
import sa.gov.brivetra.gis.model.KidneyCenterInfo;
import sa.gov.brivetra.gis.model.RehabCenterInfo;

import sure.android.util.AppUtil;
import sure.android.util.FileSystemUtil;

public class InitializeDataBaseTask extends AsyncTask<Void, Void, Boolean> {

	ProgressDialog _dialog;

	Context context;

	public static final String DBAssetName = "db/sa.gov.brivetra.gis.db";
	public static final String DBPath = "/data/data/sa.gov.brivetra.gis/databases/";
	public static final String DBName = "sa.gov.brivetra.gis.db";

	public InitializeDataBaseTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean isOk = true;

		try {
			String inputDBFile = DBAssetName;
			// The folder comes from getDatabasePath, so the copy lands where the app opens its
			// databases.
			String dbFolder = context.getDatabasePath(DBName).getParent() + "/";
			String outputDBFile = dbFolder + DBName;

			// Order matters: favorites must be read from the old file before it is deleted, and
			// written back only after the new copy exists.
			keepOldData(outputDBFile);
			FileSystemUtil.deleteFile(outputDBFile);

			// Assets to db directory
			FileSystemUtil.copyFileFromAssets(Helper.getContext(), inputDBFile,
					dbFolder, DBName);

			restoreOldData();

		} catch (Exception ex) {
			_dialog.dismiss();
			Helper.logError("InitializeDataBaseTask copyFileFromAssets", ex);
			isOk = false;
			// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the launch
			// time is not updated after a failed copy.
			this.cancel(true);
		}

		return isOk;
	}

	protected void onPreExecute() {
		Log.v("GIS_APK_UPDATE", "Starting replace db");
		_dialog = ProgressDialog.show(Helper.getContext(), "",
				this.context.getApplicationContext().getString(
						R.string.FirstTimeDBInit));

		super.onPreExecute();
	}

	protected void onPostExecute(Boolean result) {
		try {
			if (_dialog != null) {
				_dialog.dismiss();
			}
			// A NameNotFoundException from this call is logged, and the dialog has already been
			// dismissed by then.
			AppUtil.updateAppLaunchTime(Helper.getContext());
			Log.v("GIS_APK_UPDATE", "Finishing replace db");
		} catch (PackageManager.NameNotFoundException e) {
			Helper.logError("onPostExecute updateAppLaunchTime", e);
		}

	}

	@Override
	protected void onCancelled(Boolean result) {
		if (_dialog != null) {
			_dialog.dismiss();
		}
	}

	/**
	 * Stays null when no database file existed before, so restoreOldData then does nothing. If a
	 * lookup fails partway, the exception is swallowed and the favorites gathered so far are still
	 * restored.
	 */
	List<BuildingInfo> building = null;

	private void keepOldData(String outputPath) {
		try {
			File oldDB = new File(outputPath);
			if (oldDB.exists()) {
				if (building == null)
					building = new ArrayList<BuildingInfo>();

				// keep all fav hospitals
				List<HospitalInfo> hospitals = HospitalBLL
						.getFavorites(this.context);
				for (HospitalInfo hospitalInfo : hospitals) {
					building.add(hospitalInfo);
				}

				// keep rehab centers
				List<RehabCenterInfo> rehabs = RehabCenter.getInstance(
						this.context).getFavorites();
				for (RehabCenterInfo rehabCenterInfo : rehabs) {
					building.add(rehabCenterInfo);
				}

				List<HealthCenterInfo> healths = HealthCenter.getInstance(
						this.context).getFavorites();
				for (HealthCenterInfo healthCenterInfo : healths) {
					building.add(healthCenterInfo);
				}

				building.addAll(KidneyCenter.getInstance().getFavorites());
				building.addAll(BloodBank.getInstance(this.context).getFavorites());

			}
		} catch (Exception e) {
		}
	}

	private void restoreOldData() {
		try {
			if (building != null) {
				// Each item is matched by its runtime type and re-marked by id. For example, a
				// saved HospitalInfo with id 12 leads to Hospital.setFavorite(true, 12) on the new
				// file. A failure stops the loop, and the favorites not yet restored are lost
				// silently.
				for (BuildingInfo buildingInfo : building) {

					if (buildingInfo instanceof HospitalInfo)
						Hospital.getInstance(this.context).setFavorite(true,
								((HospitalInfo) buildingInfo).getHospitalId());

					if (buildingInfo instanceof RehabCenterInfo)
						RehabCenter.getInstance(this.context).setFavorite(true,
								((RehabCenterInfo) buildingInfo).getRehabCenterId());

					if (buildingInfo instanceof HealthCenterInfo)
						HealthCenter.getInstance(this.context).setFavorite(true,
								((HealthCenterInfo) buildingInfo).getHealthCenterId());

					if (buildingInfo instanceof KidneyCenterInfo)
						KidneyCenter.getInstance().setFavorite(true,
								((KidneyCenterInfo) buildingInfo).getKidneyCenterId());

					if (buildingInfo instanceof BloodBankInfo)
						BloodBank.getInstance(this.context).setFavorite(true,
								((BloodBankInfo) buildingInfo).getBloodBankId());
				}
			}
		} catch (Exception e) {
		}
	}
}
