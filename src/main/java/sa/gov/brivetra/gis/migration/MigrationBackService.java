/*
 * Runs the data sync as an IntentService: each delivered intent carrying a MigrationItemsCount is
 * processed on the worker thread, which syncs seven kinds of element in a fixed order and, when
 * all finish, stores the start time as the new last sync date. Progress, stop, completion and
 * error are reported through one notification managed by NotificationHelper and through the
 * broadcasts SYNC_UPDATE_PROGRESS, SYNC_STOP, SYNC_COMPLETE and SYNC_ERROR. A static partial wake
 * lock is acquired in startService or onStartCommand and released when onHandleIntent ends.
 * onDestroy sets isStopping and passes it to the element being synced, and the loop checks it
 * before each element.
 */
package sa.gov.brivetra.gis.migration;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.libs.common.CommonHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sa.gov.brivetra.gis.MainActivity;
import sa.gov.brivetra.gis.R;
import sa.gov.brivetra.gis.common.AppConstants;
import sa.gov.brivetra.gis.common.Helper;
import sa.gov.brivetra.gis.dal.MigrationLastDates;
import sa.gov.brivetra.gis.migration.elements.BloodBankElement;
import sa.gov.brivetra.gis.migration.elements.CityElement;
import sa.gov.brivetra.gis.migration.elements.HealthCenterElement;
import sa.gov.brivetra.gis.migration.elements.HospitalElement;
import sa.gov.brivetra.gis.migration.elements.KidneyCenterElement;
import sa.gov.brivetra.gis.migration.elements.MigrationElement;
import sa.gov.brivetra.gis.migration.elements.RegionElement;
import sa.gov.brivetra.gis.migration.elements.RehabCenterElement;
import sa.gov.brivetra.gis.model.MigrationLastInfo;

public class MigrationBackService extends IntentService {
    /**
     * Shared by every instance and created lazily under the class lock in getLock; reference
     * counted, so each acquire needs its own release before the CPU may sleep.
     */
    private static volatile PowerManager.WakeLock _lock = null;
    /**
     * Static so other components can ask isRunning() without a handle to the service; set in
     * doServiceTask and cleared in onDestroy and onTaskRemoved.
     */
    private static boolean isRunning;

    /**
     * Written by onDestroy on the main thread and read by the sync loop and the progress listener
     * on the worker thread.
     */
    private boolean isStopping;
    NotificationHelper notification;
    MigrationItemsCount migrationItemsCount;
    /**
     * The element whose sync is in progress, so onDestroy can signal it; null after the loop ends.
     */
    MigrationElement CurrentElement;
    /**
     * totalProgress is the sum of all counts and currentProgress the number of updates reported
     * with isIncrease; together they drive the notification's progress bar.
     */
    int totalProgress;
    int currentProgress;

    private synchronized static PowerManager.WakeLock getLock(Context context) {
        if (_lock == null) {
            // get wake lock to not disturb/hold the processing if the screen goes off.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            _lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    MigrationBackService.class.getName());

            _lock.setReferenceCounted(true);
        }
        return _lock;
    }

    public MigrationBackService() {
        super("MigrationBackService");

        // Together with START_REDELIVER_INTENT from onStartCommand, a killed service is restarted
        // with the same intent.
        setIntentRedelivery(true); // make sure that the system will restart the service in the case when background service is killed while on low memory

        // initialize the notification object
        notification = new NotificationHelper(this);
    }

    public static void startService(Context context, Intent i) {
        // Taking the lock before startService keeps the CPU awake during the gap before
        // onStartCommand runs.
        getLock(context.getApplicationContext()).acquire(); // make sure the wake lock is held before the service is started or during the initialization at least
        context.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager.WakeLock lock = getLock(this.getApplicationContext());
        // When startService already took the lock it is held and not taken again; on a redelivered
        // intent, or when the service was started without startService, a new acquire is made.
        if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
            lock.acquire();
        }

        super.onStartCommand(intent, flags, startId); // start the service on background thread by calling the onHandleIntent method
        return START_REDELIVER_INTENT; // restart and redeliver the intent if the service is killed
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            this.doServiceTask(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the sync ends the run: the notification switches to the error
            // text and SYNC_ERROR is broadcast.
            notification.errorOccurred();

            Intent newIntent = new Intent("SYNC_ERROR");
            sendBroadcast(newIntent);
        } finally {
            // Released once per handled intent to match the acquire made for it; the isHeld check
            // avoids the exception a reference-counted lock throws when released with nothing
            // held.
            PowerManager.WakeLock lock = getLock(this.getApplicationContext());
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }

    public Date getLastUpdateDate() throws ParseException {
        MigrationLastInfo last = MigrationLastDates.getInstance().GetByUserName(AppConstants.Anonymous);

        return last == null ? null : last.getLastDate();
    }

    @Override
    public void onDestroy() {
        Log.d(AppConstants.LogTAG, "Destroy Sync Service");

        isRunning = false;
        isStopping = true;
        // The running element gets the flag so it can end its own sync early; the loop in
        // doServiceTask then skips the remaining elements.
        if (CurrentElement != null) {
            CurrentElement.setSyncIsStopping(isStopping);
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(AppConstants.LogTAG, "TaskRemoved Service");
        // Removes the notification when the app's task is removed; isStopping is not set here, so
        // the sync loop keeps running.
        notification.cancel();
        isRunning = false;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    protected void doServiceTask(Intent intent) throws Exception {
        isStopping = false;
        isRunning = true;
        // A null intent or one without the counts extra does nothing beyond setting isRunning.
        if (intent != null && intent.getSerializableExtra("migrationItemsCount") != null) {
            migrationItemsCount = (MigrationItemsCount) intent.getSerializableExtra("migrationItemsCount");

            // The returned Notification is not posted; the builder kept inside NotificationHelper
            // is first shown by the first progressUpdate.
            this.notification.createNotification();

            String LastUpdateString = AppConstants.StartDateTime;
            Date date = this.getLastUpdateDate();
            // Taken before any element syncs; on success this, not the finish time, becomes the
            // stored last date, so the next run queries again from when this one began.
            Date startDate = Calendar.getInstance().getTime();
            if (date != null) {
                LastUpdateString = CommonHelper.getDateAsString(date, Helper.DateFormat_WebService);
            }

            totalProgress = migrationItemsCount.getTotalCount();
            currentProgress = 0;
            MigrationElement.UpdateProgressStateListener UpdateProgressState = new MigrationElement.UpdateProgressStateListener() {
                @Override
                public void onUpdate(String elementName, int total, int current, boolean isIncrease) {
                    if (!isStopping) {
                        // Only calls with isIncrease advance the overall bar; others just refresh
                        // the element's own text and broadcast.
                        if (isIncrease)
                            currentProgress++;
                        String StateFormat = "%s   %d %s   %d/%d  ";
                        // Float division keeps the fraction: current 3 of total 12 gives 0.25 *
                        // 100 = 25, and the text reads name, 25 %, 3/12. With 0 of 0 the result is
                        // NaN, which the int cast turns into 0.
                        int totalPercent = (int) (((float)current / (float)total) * 100f);
                        notification.progressUpdate(totalProgress, currentProgress, String.format(Locale.getDefault(), StateFormat, elementName, totalPercent, "%", current, total));

                        Intent newIntent = new Intent("SYNC_UPDATE_PROGRESS");
                        newIntent.putExtra("totalCount", migrationItemsCount.getTotalCount());
                        newIntent.putExtra("currentIndex", currentProgress);
                        newIntent.putExtra("elementCount", total);
                        newIntent.putExtra("elementCurrentIndex", current);
                        newIntent.putExtra("elementName", elementName);
                        sendBroadcast(newIntent);
                    }
                }
            };


            // Elements run in this list's order, each given its own expected count, the shared
            // since-date string and the same progress listener.
            List<MigrationElement> _elements = new ArrayList<>();
            _elements.add(new RegionElement(this, migrationItemsCount.getRegionItemsCount(), LastUpdateString, UpdateProgressState));
            _elements.add(new CityElement(this, migrationItemsCount.getCityItemsCount(), LastUpdateString, UpdateProgressState));
            _elements.add(new HospitalElement(this, migrationItemsCount.getHospitalItemsCount(), LastUpdateString, UpdateProgressState));
            _elements.add(new HealthCenterElement(this, migrationItemsCount.getHealthCenterItemsCount(), LastUpdateString, UpdateProgressState));
            _elements.add(new RehabCenterElement(this, migrationItemsCount.getRehabCenterItemsCount(), LastUpdateString, UpdateProgressState));
            _elements.add(new KidneyCenterElement(this, migrationItemsCount.getKidneyCenterItemsCount(), LastUpdateString, UpdateProgressState));
            _elements.add(new BloodBankElement(this, migrationItemsCount.getBloodBankItemsCount(), LastUpdateString, UpdateProgressState));

            // isStopping is checked only between elements; stopping inside an element relies on
            // setSyncIsStopping from onDestroy.
            for (MigrationElement element : _elements) {
                if (isStopping)
                    break;
                CurrentElement = element;
                element.sync();
            }
            CurrentElement = null;

            // A stopped run cancels the notification, broadcasts SYNC_STOP and leaves the stored
            // last date untouched, so the next run starts from the same point.
            if (isStopping) {
                this.notification.cancel();
                Intent newIntent = new Intent("SYNC_STOP");
                sendBroadcast(newIntent);
                return;
            }

            // getLastUpdateDate, here and in CheckUpdatingTask, reads back this record saved under
            // AppConstants.Anonymous.
            MigrationLastInfo _last = new MigrationLastInfo();
            _last.setUserName(AppConstants.Anonymous);
            _last.setLastDate(startDate);
            MigrationLastDates.getInstance().insert(_last);
            this.notification.completed();

            Intent newIntent = new Intent("SYNC_COMPLETE");
            sendBroadcast(newIntent);

        }


    }


    /**
     * Inner class, so getSystemService and getString come from the enclosing service; one
     * notification under id 1 is reused through every state. createNotification must run first,
     * because it sets the mBuilder and mNotifyManager that progressUpdate, completed and
     * errorOccurred use.
     */
    public class NotificationHelper {
        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotifyManager;
        private Context mContext;
        private int NOTIFICATION_ID = 1;

        public NotificationHelper(Context context) {
            this.mContext = context;
        }

        public Notification createNotification() {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder = new NotificationCompat.Builder(mContext);

            mBuilder.setContentTitle(getString(R.string.Update))
                    .setContentIntent(pIntent)
                    .setContentText(getString(R.string.Updating))
                    .setSmallIcon(R.drawable.ic_gis)
                    .setAutoCancel(false);

            return mBuilder.build();
        }

        public void progressUpdate(int total, int current, String content) {
            mBuilder.setProgress(total, current, false);
            mBuilder.setContentInfo(content);
            // update the notification
            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

        /**
         * setProgress(0, 0, false) removes the progress bar, and the entry is then dismissed on
         * tap and alerts with sound, vibration and lights.
         */
        public void completed() {
            mBuilder.setContentText(mContext.getString(R.string.HasBeenSuccess))
                    .setProgress(0, 0, false);


            mBuilder.setContentInfo("");
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

        /**
         * Same final state as completed, with the error text in place of the success text.
         */
        public void errorOccurred()  {
            mBuilder.setContentText(mContext.getString(R.string.ThereErrorInCommunicationPleaseTryAgainLater))
                    .setProgress(0, 0, false);

            mBuilder.setContentInfo("");
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

        public void cancel() {
            // Does nothing if createNotification never ran.
            if (mNotifyManager != null) mNotifyManager.cancel(NOTIFICATION_ID);
        }
    }

}
