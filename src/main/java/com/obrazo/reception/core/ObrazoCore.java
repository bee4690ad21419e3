/*
 * Holds the app-wide state that init() builds once from the Application: the database and DAO
 * session, the repository, user settings, the dependency-injection component, the battery,
 * device-mode and Twilio controllers, and a worker HandlerThread. Activity lifecycle callbacks
 * count resumed activities and keep a weak reference to the current one, which gives foreground
 * state and timing. As the ServiceHelper listener it chains follow-up work: a successful position
 * report can trigger an alarms fetch, beacon settings start a scan on the worker thread, and app
 * settings reapply the NFC and operating-mode choices. Controllers not built in init are created
 * lazily under the instance lock.
 */
package com.obrazo.reception.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaredrummler.android.device.DeviceName;
import com.obrazo.reception.R;
import com.obrazo.reception.beacon.BeaconConsumer;
import com.obrazo.reception.beacon.BeaconProvider;
import com.obrazo.reception.beacon.BeaconsTrackingController;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.business.OperatingMode;
import com.obrazo.reception.business.SleepMode;
import com.obrazo.reception.command.GetAlarmsCommand;
import com.obrazo.reception.command.GetAppSettingsCommand;
import com.obrazo.reception.command.ReportPositionCommand;
import com.obrazo.reception.command.UpdateBeaconSettingsCommand;
import com.obrazo.reception.core.di.ApplicationComponent;
import com.obrazo.reception.core.di.ApplicationModule;
import com.obrazo.reception.core.di.DaggerApplicationComponent;
import com.obrazo.reception.location.LocationHelper;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.notification.ObrazoNotificationManager;
import com.obrazo.reception.phone.BatteryController;
import com.obrazo.reception.phone.DeviceModeController;
import com.obrazo.reception.receiver.SyncLocationAlarmReceiver;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.storage.database.ObrazoDevOpenHelper;
import com.obrazo.reception.storage.database.greeendao.DaoMaster;
import com.obrazo.reception.storage.database.greeendao.DaoSession;
import com.obrazo.reception.twilio.TwilioController;
import com.obrazo.reception.ui.activity.NFCActivity;
import com.obrazo.reception.util.SchedulerUtil;

import commandexecutorservice.CommandExecutorService;
import commandexecutorservice.ServiceHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Singleton whose fields stay null until init() has run, so getters called before that return
 * null.
 */
public class ObrazoCore implements ServiceHelper.OnServiceResultListener {
    public static final String APP_LOG_NAME = "application-log";
    public static final String LOGCAT_NAME = "logcat";
    private DeviceModeController deviceModeController;
    private AtomicBoolean isRunningTest;
    private AtomicBoolean isRunningEspressoTest;
    private TwilioController twilioController;
    private BeaconsTrackingController beaconsTrackingController;
    private volatile WeakReference<Activity> currentActivityRef;
    /**
     * volatile lets the double-checked locking in getInstance() publish a fully constructed object
     * to other threads.
     */
    private static volatile ObrazoCore instance;
    private Context context;
    private static ApplicationComponent applicationComponent;
    private volatile String deviceName;

    public static ObrazoCore getInstance() {
        if (instance == null) {
            synchronized (ObrazoCore.class) {
                if (instance == null) {
                    instance = new ObrazoCore();
                }
            }
        }
        return instance;
    }

    private UserSettings userSettings;
    private Bus bus;
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private Repository repository;
    private BatteryController batteryController;
    private ObrazoLogger LOG;
    private ServiceHelper serviceHelper;
    private SQLiteDatabase db;
    private long countForegroundActivities;
    private Process logCatProcess;
    private ObrazoNotificationManager obrazoNotificationManager;
    /**
     * Both timestamps come from SystemClock.elapsedRealtime(), so they count time since boot
     * including deep sleep and ignore wall-clock changes; until first set they are 0.
     */
    private volatile long lastTimeWhenAppWasOpened;
    private volatile long lastTimeWhenAppBecameInBackground;
    private final Object CURRENT_ACTIVITY_LOCK = new Object();
    /**
     * Request code handed to the Play services error dialog for its resolution activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * The same request code is used to schedule and to unschedule, which lets
     * cancelSyncLocationAlarmManager() target the alarm that was scheduled.
     */
    private static final int REQUEST_CODE_SYNC_LOCATION = 3;
    private Handler workerHandler;
    private HandlerThread workerThread;
    private Looper workerLooper;
    private OperatingMode operatingMode;
    private SleepMode sleepMode;

    private ObrazoCore() {

    }

    /**
     * Order matters here. userSettings must exist before initApplicationComponent(), which reads
     * its credentials preferences. The test flag must be set before this call so the test database
     * is chosen. workerHandler must exist before ObrazoForegroundService.start(), because service
     * results posted back to onServiceResult use it.
     */
    void init(final Application context) {
        this.context = context;
        operatingMode = OperatingMode.Normal;
        sleepMode = SleepMode.None;
        countForegroundActivities = 0;
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the 0-to-1 transition marks the app coming to the foreground; a resume
                // while another activity is already counted leaves the timestamp alone.
                if (countForegroundActivities == 0) {
                    lastTimeWhenAppWasOpened = SystemClock.elapsedRealtime();
                }
                ++countForegroundActivities;

                setCurrentActivityRef(new WeakReference<Activity>(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Each pause pairs with a resume, so the count returns to 0 only when no activity
                // is resumed, and that moment is recorded as going to background.
                --countForegroundActivities;

                if (countForegroundActivities == 0) {
                    lastTimeWhenAppBecameInBackground = SystemClock.elapsedRealtime();
                }

                resetCurrentActivityRefIfNeeded(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        LOG = ObrazoLogger.getLogger(getClass());
        JodaTimeAndroid.init(this.context);
        // new Handler() binds to the looper of the thread that calls init.
        serviceHelper = new ServiceHelper(this.context, new Handler());
        userSettings = new UserSettings(this.context);
        initApplicationComponent();
        // The extended-log preference is copied once here; later changes to the setting do not
        // reach this flag until init runs again.
        CommandExecutorService.LOG_ENABLED = userSettings.isExtendedLogsEnabled();
        bus = new Bus();


        // Instrumentation runs get their own "test-db" file, so test data stays out of the
        // database named by the resource string.
        if (isRunningInstrumentationTest()) {
            db = new ObrazoDevOpenHelper(this.context, "test-db", null).getWritableDatabase();
        } else {
            db = new ObrazoDevOpenHelper(this.context, this.context.getString(R.string.database_name), null).getWritableDatabase();
        }

        // Write-ahead logging lets reads proceed alongside a write; the result is only logged, and
        // init continues either way.
        boolean result = db.enableWriteAheadLogging();
        LOG.trace("db enableWriteAheadLogging:" + result);

        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        LOG.trace("init db:" + db.getPath());
        repository = new Repository(daoSession);
        obrazoNotificationManager = new ObrazoNotificationManager(this.context);

        // Registered before the foreground service is started below, so results of the commands it
        // issues reach onServiceResult.
        serviceHelper.addListener(this);

        getBatteryController().start();

        // DeviceModeController is started only on API 23 (M) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getDeviceModeController().start();
        }

        twilioController = new TwilioController(this.context);
        // The worker thread lives as long as the process; its looper backs workerHandler, which
        // runs the beacon scan start and the device-name lookup.
        workerThread = new HandlerThread(getClass().getCanonicalName());
        workerThread.start();

        workerLooper = workerThread.getLooper();
        workerHandler = new Handler(workerLooper);

        LOG.trace("userSettings.isLoginOn:" + userSettings.isLoginOn());
        // Replaces the Normal default set at the top with the mode the business rules allow.
        operatingMode = BusinessLogicRules.getSupportedOperatingMode();

        if (userSettings.isLoginOn()) {
            ObrazoForegroundService.start(this.context);
        }

        // Applied on every init so the NFCActivity component matches the stored setting before app
        // settings are fetched again.
        nfcBackgroundSettingUpdate();

    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    /**
     * Rebuilds the static component from the current credentials preferences; because the field is
     * static, the last init() wins.
     */
    private void initApplicationComponent() {
        applicationComponent = DaggerApplicationComponent
                .builder()
                .applicationModule(new ApplicationModule(context, getUserSettings().getCredentialsPreferences()))
                .build();
    }

    /**
     * True while at least one activity is between onResume and onPause.
     */
    public boolean isForeground() {
        return countForegroundActivities > 0;
    }

    /**
     * Starts an external logcat process writing to files/logs/logcat.txt; -r 1024 rotates after
     * 1024 KB and -n 7 keeps up to seven rotated files. The process handle is kept so stopLog()
     * can kill it; an IOException is printed and leaves logCatProcess unchanged.
     */
    public void startLog() {
        try {

            File dirs = new File(getContext().getFilesDir() + "/logs");
            if (!dirs.exists()) {
                dirs.mkdirs();
            }

            File outputFile = new File(dirs, LOGCAT_NAME + ".txt");
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            String command = "logcat -f" + outputFile.getAbsolutePath() + " -v threadtime -r 1024 -n 7 -D";
            logCatProcess = Runtime.getRuntime().exec(command);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no process is held; clearing the field turns a second call into a no-op.
     */
    public void stopLog() {
        if (logCatProcess != null) {
            logCatProcess.destroy();
            logCatProcess = null;
        }
    }


    public UserSettings getUserSettings() {
        return userSettings;
    }


    public Repository getRepository() {
        return repository;
    }


    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * platform dialog and finishes the activity once it is dismissed; any other error shows a
     * toast and finishes at once. Both finish paths skip emulator builds detected by
     * Build.HARDWARE, and the dialog path also by Build.FINGERPRINT. If no dialog can be created,
     * it returns false without finishing.
     */
    public boolean checkPlayServices(final Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(result)) {
                Dialog dialog = api.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (dialog != null) {
                    dialog.show();
                    dialog.setOnDismissListener(dialogInterface -> {
                        // Avoid finishing app if the emulator is used
                        if (!Build.HARDWARE.contains("vbox86") && !Build.FINGERPRINT.startsWith("generic")) {
                            activity.finish();
                        }
                    });
                    return false;
                }
            } else {
                Toast.makeText(activity, R.string.app_requires_google_play_services, Toast.LENGTH_LONG).show();
                // Avoid finishing app if the emulator is used
                if (!Build.HARDWARE.contains("vbox86")) {
                    activity.finish();
                }
            }
            return false;
        }
        return true;
    }


    public ServiceHelper getServiceHelper() {
        return serviceHelper;
    }

    public Context getContext() {
        return context;
    }

    public Bus getBus() {
        return bus;
    }

    public SQLiteDatabase getDb() {
        return db;
    }


    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public ObrazoNotificationManager getObrazoNotificationManager() {
        return obrazoNotificationManager;
    }

    /**
     * Reads the REPORT_POSITION setting as seconds and falls back to 5 minutes (300000 ms) when
     * the setting, its value or a parsable number is missing. For example, a value of "600" gives
     * 600000 ms before the location update interval is subtracted.
     */
    public void startSyncLocationAlarmManager() {
        AppSetting appSetting = userSettings.getAppSetting("REPORT_POSITION");
        long timeInterval = TimeUnit.MINUTES.toMillis(5);

        if (appSetting != null) {
            String tmpTimeInterval = appSetting.getDefaultValue();
            if (!TextUtils.isEmpty(tmpTimeInterval)) {
                try {
                    timeInterval = TimeUnit.SECONDS.toMillis(Long.valueOf(tmpTimeInterval));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Subtract the location update interval so the alarm repeats a bit sooner
        timeInterval = timeInterval - LocationHelper.UPDATE_INTERVAL_IN_MILLISECONDS;
        startSyncLocationAlarmManager(timeInterval);
    }


    private void startSyncLocationAlarmManager(long timeInterval) {
        LOG.trace("startSyncLocationAlarmManager,timeInterval:" + timeInterval);
        SchedulerUtil.schedule(context, timeInterval, REQUEST_CODE_SYNC_LOCATION, null, LOG, SyncLocationAlarmReceiver.class);
    }


    private void cancelSyncLocationAlarmManager() {
        LOG.trace("cancelSyncLocationAlarmManager");
        SchedulerUtil.unSchedule(context, null, REQUEST_CODE_SYNC_LOCATION, LOG, SyncLocationAlarmReceiver.class);
    }

    /**
     * Schedules the location-sync alarm with an interval of 0 rather than the setting-derived one,
     * and asks for beacon settings only when a BEACON_SETTINGS_URL value is configured.
     */
    public void startServices() {
        LOG.trace("startServices");
        startSyncLocationAlarmManager(0);

        AppSetting appSetting = userSettings.getAppSetting("BEACON_SETTINGS_URL");
        if (appSetting != null) {
            if (!TextUtils.isEmpty(appSetting.getDefaultValue())) {
                serviceHelper.getRequest(UpdateBeaconSettingsCommand.class.getName());
            }
        }
    }

    /**
     * Only the location alarm is cancelled; beacon scanning and the foreground service are left
     * running.
     */
    public void stopServices() {
        LOG.trace("stopServices");

        cancelSyncLocationAlarmManager();
    }

    @Override
    public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle resultData, long nestedRequestId) {
        LOG.trace("onServiceResult,requestId:" + requestId +
                "requestIntent.action:" + requestIntent.getAction() +
                ",resultCode:" + resultCode +
                ",nestedRequestId:" + nestedRequestId);

        // Results are routed by request action, which is the command's class name.
        if (TextUtils.equals(ReportPositionCommand.class.getName(), requestIntent.getAction())) {
            if (resultCode == 0) {
                if (resultData != null) {
                    // The app's class loader is set so the serialized values in the Bundle are
                    // resolved with it before they are read.
                    resultData.setClassLoader(getContext().getClassLoader());
                    if (resultData.containsKey(ReportPositionCommand.EXTRA_VALUE_LAST_PUSH_DATE)) {
                        Date lastPushDate = (Date) resultData.getSerializable(ReportPositionCommand.EXTRA_VALUE_LAST_PUSH_DATE);
                        Date alarmsLastUpdatedDate = userSettings.getAlarmsLastUpdatedDate();
                        if (alarmsLastUpdatedDate != null) {
                            LOG.trace("onServiceResult ReportPositionCommand alarmsLastUpdatedDate:" + (alarmsLastUpdatedDate.getTime()));
                        } else {
                            LOG.trace("onServiceResult ReportPositionCommand alarmsLastUpdatedDate:" + (alarmsLastUpdatedDate));
                        }

                        // An alarms fetch is requested when a push date came back and either no
                        // alarms update date is stored or the push is strictly newer. Example:
                        // stored 10:00 and push 10:05 give compareTo > 0 and a fetch; equal dates
                        // or a null push date give none.
                        if ((alarmsLastUpdatedDate == null && lastPushDate != null) ||
                                (alarmsLastUpdatedDate != null && (lastPushDate != null && lastPushDate.compareTo(alarmsLastUpdatedDate) > 0))) {
                            serviceHelper.getRequest(GetAlarmsCommand.class.getName(), false, true);
                        }


                    }
                }
            }
        } else if (TextUtils.equals(UpdateBeaconSettingsCommand.class.getName(), requestIntent.getAction())) {
            if (resultCode == 0) {
                // The scan starts on the worker thread, and the beacons config is read from
                // settings when the task runs, not when it is posted.
                workerHandler.post(() -> getBeaconsTrackingController().startScan(userSettings.getBeaconsConfig()));
            }
        } else if (TextUtils.equals(GetAppSettingsCommand.class.getName(), requestIntent.getAction())) {
            // App settings may have changed the NFC background flag and the operating mode, so
            // both are applied again.
            nfcBackgroundSettingUpdate();
            setOperatingMode(BusinessLogicRules.getSupportedOperatingMode());
            twilioController.registerForCallInvites();
        }

    }

    /**
     * Turns the NFCActivity manifest component on or off at runtime; DONT_KILL_APP keeps the
     * process alive while its component state changes.
     */
    private void nfcBackgroundSettingUpdate() {
        PackageManager packageManager = context.getPackageManager();
        LOG.trace("isNFCBackgroundSupport:" + userSettings.isNFCBackgroundSupport());
        if (userSettings.isNFCBackgroundSupport()) {
            packageManager.setComponentEnabledSetting(new ComponentName(context, NFCActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            packageManager.setComponentEnabledSetting(new ComponentName(context, NFCActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Created lazily under the instance lock, so concurrent callers share one controller.
     */
    public synchronized BatteryController getBatteryController() {
        if (batteryController == null) {
            batteryController = new BatteryController(context);
        }
        return batteryController;
    }


    /**
     * The controller gets its own single-thread executor; the extended-log flag is read only when
     * it is built.
     */
    public synchronized BeaconsTrackingController getBeaconsTrackingController() {
        if (beaconsTrackingController == null) {
            beaconsTrackingController = new BeaconsTrackingController(new BeaconProvider(getContext()),
                    new BeaconConsumer(getContext()),
                    Executors.newSingleThreadExecutor(),
                    ObrazoLogger.getLogger("BeaconsTrackingController"),
                    getInstance().userSettings.isExtendedLogsEnabled()
            );
        }

        return beaconsTrackingController;
    }


    public synchronized DeviceModeController getDeviceModeController() {
        if (deviceModeController == null) {
            deviceModeController = new DeviceModeController(context);
        }
        return deviceModeController;
    }


    /**
     * The first call returns DeviceName.getDeviceName() at once and posts a lookup to the worker
     * thread. When the lookup finishes it caches the looked-up name, or the same fallback on
     * error, and later calls return the cached value. workerHandler must already exist, so init()
     * has to run first.
     */
    public synchronized String getDeviceName() {
        if (deviceName == null) {

            workerHandler.post(() -> {
                if (deviceName == null) {
                    DeviceName.with(getContext()).request((info, error) -> {
                        if (error == null) {
                            deviceName = info.getName();
                        } else {
                            deviceName = DeviceName.getDeviceName();
                        }
                    });
                }
            });
            return DeviceName.getDeviceName();
        } else {
            return deviceName;
        }
    }

    public Activity getCurrentActivity() {
        synchronized (CURRENT_ACTIVITY_LOCK) {
            if (currentActivityRef != null) {
                return currentActivityRef.get();
            }

            return null;
        }
    }

    private void setCurrentActivityRef(WeakReference<Activity> activityRef) {
        synchronized (CURRENT_ACTIVITY_LOCK) {
            currentActivityRef = activityRef;
        }
    }

    /**
     * Clears the reference only if it still points to the paused activity, so a reference already
     * replaced by another resumed activity is kept.
     */
    private void resetCurrentActivityRefIfNeeded(Activity activity) {
        synchronized (CURRENT_ACTIVITY_LOCK) {
            if (currentActivityRef != null && currentActivityRef.get() != null) {
                if (currentActivityRef.get() == activity) {
                    currentActivityRef = null;
                }
            }
        }
    }

    /**
     * If the app was never opened the timestamp is 0, so the result is the time since boot; the
     * same holds for the background variant below.
     */
    public long elapsedTimeFromLastOpeningApp() {
        return SystemClock.elapsedRealtime() - lastTimeWhenAppWasOpened;
    }

    public long elapsedTimeFromLastAppWasInBackground() {
        return SystemClock.elapsedRealtime() - lastTimeWhenAppBecameInBackground;
    }

    public TwilioController getTwilioController() {
        return twilioController;
    }

    /**
     * Returns false until setIsRunningTest() is called.
     */
    public synchronized boolean isRunningInstrumentationTest() {
        if (isRunningTest == null) {
            return false;
        } else {
            return isRunningTest.get();
        }
    }

    public synchronized boolean isRunningEspressoTest() {
        if (isRunningEspressoTest == null) {
            return false;
        } else {
            return isRunningEspressoTest.get();
        }
    }

    /**
     * Each call replaces the AtomicBoolean instead of updating it; reads go through the
     * synchronized getters.
     */
    public synchronized void setIsRunningTest(boolean isRunningTest) {
        this.isRunningTest = new AtomicBoolean(isRunningTest);
    }

    public synchronized void setIsRunningEspressoTest(boolean isRunningEspressoTest) {
        this.isRunningEspressoTest = new AtomicBoolean(isRunningEspressoTest);
    }

    public Looper getWorkerLooper() {
        return workerLooper;
    }

    /**
     * Operating and sleep modes are read and written under the instance lock; the foreground
     * service reads the operating mode in onStartCommand.
     */
    public synchronized OperatingMode getOperatingMode() {
        return operatingMode;
    }

    public synchronized void setOperatingMode(OperatingMode operatingMode) {
        this.operatingMode = operatingMode;
    }

    public synchronized SleepMode getSleepMode() {
        return sleepMode;
    }

    public synchronized void setSleepMode(SleepMode sleepMode) {
        this.sleepMode = sleepMode;
    }
}
