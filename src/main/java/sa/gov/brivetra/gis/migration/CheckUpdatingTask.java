/*
 * Counts, on a background thread, how many records of each kind the web service reports as changed
 * since the last successful sync, and when started in automatic mode posts a notification if the
 * total exceeds AppConstants.NeededCountForSync. doInBackground calls getMigrationItemsCount,
 * which builds its query date from getLastUpdateDate; any exception is kept in mError and the task
 * yields null. onPostExecute then decides whether to notify, and tapping the notification opens
 * MainActivity carrying the counts.
 */
package sa.gov.brivetra.gis.migration;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.Date;

import sa.gov.brivetra.gis.MainActivity;
import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.AppConstants;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.MigrationLastDates;
import sa.gov.brivetra.gis.model.MigrationLastInfo;
import sa.gov.brivetra.gis.services.WebService;

public class CheckUpdatingTask extends AsyncTask<Object, Object, MigrationItemsCount> {
    /**
     * Set when doInBackground fails and cleared in onPreExecute; callers read it through getError
     * after the task returns null.
     */
    Exception mError;

    Context context;
    Context AppContext;

    /**
     * With isAuto true the context field is left null, which is what onPostExecute checks before
     * it notifies; the application context is kept either way for building the notification.
     */
    public CheckUpdatingTask(Context context, boolean isAuto) {
        this.context = isAuto ? null : context;
        this.AppContext = context.getApplicationContext();
    }

    @Override
    protected MigrationItemsCount doInBackground(Object... params) {
        try {
            return getMigrationItemsCount();
        } catch (Exception ex) {
            this.mError = ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(MigrationItemsCount res) {
        super.onPostExecute(res);
        // All three must hold: a result (null after a failure), more changes than
        // NeededCountForSync, and automatic mode. Example: a total of 17 against a threshold of 10
        // notifies only while context is null.
        if (res != null && res.getTotalCount() > AppConstants.NeededCountForSync && context == null) {
            showNotification(res);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.mError = null;
    }

    /**
     * Setting a non-null context after construction turns off the notification in onPostExecute.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    private void showNotification(MigrationItemsCount migrationItemsCount) {
        int NOTIFICATION_ID = 1;

        Intent intent = new Intent(AppContext, MainActivity.class);
        // The counts travel as a Serializable extra; FLAG_UPDATE_CURRENT writes this extra into
        // any matching pending intent still outstanding, and FLAG_ONE_SHOT lets it fire only once.
        intent.putExtra("migrationItemsCount", migrationItemsCount);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent =
                PendingIntent.getActivity(AppContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        Notification n = new NotificationCompat.Builder(AppContext)
                .setContentTitle(AppContext.getString(R.string.app_name))
                .setContentText(AppContext.getString(R.string.ApplicationNeedsToBeUpdatedContent))
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_gis)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) AppContext.getSystemService(
                        Context.NOTIFICATION_SERVICE);

        // Id 1 is also used by the sync service's notification, so whichever is posted later
        // replaces the other.
        notificationManager.notify(NOTIFICATION_ID, n);

    }

    public MigrationItemsCount getMigrationItemsCount() throws Exception {
        MigrationItemsCount _MigrationItemsCount = new MigrationItemsCount();

        String lastDateAsString;
        Date lastDate = this.getLastUpdateDate();
        // With no stored sync date, the fixed AppConstants.StartDateTime is sent instead.
        if (lastDate != null) {
            lastDateAsString = CommonHelper.getDateAsString(lastDate, Helper.DateFormat_WebService);
        } else {
            lastDateAsString = AppConstants.StartDateTime;

        }
        // The region figure is the size of the returned list, while the other kinds come back as
        // counts; any failing call throws out of this method, so no partial result is returned.
        _MigrationItemsCount.setRegionItemsCount(WebService.getInstance().GetLastUpdatedDirectorates(lastDateAsString).size());
        _MigrationItemsCount.setHospitalItemsCount(WebService.getInstance().GetLastUpdatedHospitalsCount(lastDateAsString));
        _MigrationItemsCount.setHealthCenterItemsCount(WebService.getInstance().GetLastUpdatedHealthCentersCount(lastDateAsString));
        _MigrationItemsCount.setBloodBankItemsCount(WebService.getInstance().GetLastUpdatedBloodBankCounts(lastDateAsString));
        _MigrationItemsCount.setRehabCenterItemsCount(WebService.getInstance().GetLastUpdatedRehabCentersCount(lastDateAsString));
        _MigrationItemsCount.setKidneyCenterItemsCount(WebService.getInstance().GetLastUpdatedKidneyCentersCount(lastDateAsString));

        return _MigrationItemsCount;
    }

    public Date getLastUpdateDate() throws ParseException {
        MigrationLastInfo last = MigrationLastDates.getInstance().GetByUserName(AppConstants.Anonymous);

        return last == null ? null : last.getLastDate();
    }

    public Exception getError() {
        return this.mError;
    }

}
