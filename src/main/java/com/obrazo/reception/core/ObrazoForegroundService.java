/*
 * Keeps a foreground service with an ongoing notification running while the user is logged in.
 * start() and stop() both deliver an intent, through startForegroundService() on Android O and
 * above, and every onStartCommand first calls startForeground() with a fresh notification. A stop
 * action or the Corridor operating mode then stops the service; otherwise it asks ServiceHelper
 * for app settings and beacon settings, whose results are handled in ObrazoCore.onServiceResult().
 * Injection in onCreate() relies on ObrazoCore.init() having built the application component.
 */
package com.obrazo.reception.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obrazo.reception.R;
import com.obrazo.reception.business.OperatingMode;
import com.obrazo.reception.command.GetAppSettingsCommand;
import com.obrazo.reception.command.UpdateBeaconSettingsCommand;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.twilio.TwilioController;
import com.obrazo.reception.util.Utils;

import commandexecutorservice.ServiceHelper;

import javax.inject.Inject;

public class ObrazoForegroundService extends Service {

    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass().getName());
    private static final String NOTIFICATION_CHANNEL = "channel";
    /**
     * startForeground() and the cancel in onDestroy() share this id.
     */
    private static final int NOTIFICATION_ID = 777;
    private NotificationManager notificationManager;
    /**
     * Only ACTION_STOP is checked in onStartCommand; any other action, ACTION_START included, goes
     * on to the refresh requests.
     */
    private static final String ACTION_STOP = ObrazoForegroundService.class.getCanonicalName() + ".extra.ACTION_STOP";
    private static final String ACTION_START = ObrazoForegroundService.class.getCanonicalName() + ".extra.ACTION_START";
    private LocationManager locationManager;

    @Inject
    MainActivityRouter mainActivityRouter;

    public static void start(final Context context) {
        ObrazoLogger.getLogger("ObrazoForegroundService").trace("ObrazoForegroundService start call");
        final Intent intent = new Intent(context, ObrazoForegroundService.class);
        intent.setAction(ACTION_START);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService( intent );
        } else {
            context.startService( intent );
        }
    }

    /**
     * Stopping is sent as a start intent so the running instance receives ACTION_STOP in
     * onStartCommand; on O and above that intent also requires startForeground(), which
     * onStartCommand calls first.
     */
    public static void stop(final Context context) {
        ObrazoLogger.getLogger("ObrazoForegroundService").trace("ObrazoForegroundService stop call");
        final Intent intent = new Intent(context, ObrazoForegroundService.class);
        intent.setAction(ACTION_STOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService( intent );
        } else {
            context.startService( intent );
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.trace("ObrazoForegroundService onCreate");
        // Inject me
        ObrazoCore.getInstance().getApplicationComponent().inject(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startForeground(NOTIFICATION_ID, getNotification());
    }

    /**
     * The notification opens the main activity in a fresh task. When a provider is enabled and
     * permission is granted, it shows the location hint as content text and the username string as
     * title. Otherwise, it puts the username string in the content text and sets no title.
     */
    private Notification getNotification() {
        createNotificationChannel();

        Intent notifyIntent = mainActivityRouter.prepareStartIntent(getApplicationContext());
        // NEW_TASK is needed to launch an activity from a service context, and CLEAR_TASK replaces
        // any task already running.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent is reused and its
        // extras are updated.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL)
                .setOngoing(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .setSound(null)
                .setVibrate(null);

        int finePermsCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermsCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

        if (locationManager == null) {
            locationManager = (LocationManager) this
                    .getSystemService(LOCATION_SERVICE);
        }

        // A provider query that throws is treated as disabled; the network check below does the
        // same.
        boolean isGPSEnabled = false;
        try {
            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            isGPSEnabled = false;
        }

        boolean isNetworkEnabled = false;
        try {
            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            isNetworkEnabled = false;
        }

        // True only when both coarse and fine location permissions are denied.
        boolean noPermission = coarsePermsCheck != PackageManager.PERMISSION_GRANTED &&
                finePermsCheck != PackageManager.PERMISSION_GRANTED;

        // The location hint is shown only when a provider is enabled and location permission is granted
        if (isGPSEnabled || isNetworkEnabled) {
            if (noPermission) {
                return mBuilder.
                        setContentText(getString(R.string.persistent_notification_title,
                                ObrazoCore.getInstance().getUserSettings().getUsername()))
                        .build();
            } else {

                return mBuilder
                        .setContentText(getString(R.string.foreground_service_location_hint))
                        .setContentTitle(getString(R.string.persistent_notification_title,
                                ObrazoCore.getInstance().getUserSettings().getUsername()))
                        .build();
            }

        } else {
            return mBuilder.
                    setContentText(getString(R.string.persistent_notification_title,
                            ObrazoCore.getInstance().getUserSettings().getUsername()))
                    .build();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs first on every start, stop requests included, because a service started with
        // startForegroundService() on O and above must call startForeground() promptly.
        startForeground(NOTIFICATION_ID, getNotification());

        if(intent != null) {
            LOG.trace("ObrazoForegroundService onStartCommand, flags:" + flags + ", startId:" + startId + ",intent:" + Utils.bundle2string(intent.getExtras()));
        } else {
            LOG.trace("ObrazoForegroundService onStartCommand, flags:" + flags + ", startId:" + startId + ",intent:null");
            // A null intent returns without requesting anything and asks the system not to restart
            // the service.
            return START_NOT_STICKY;
        }

        if (intent != null) {
            // Corridor mode stops the service just like an explicit stop.
            if (TextUtils.equals(ACTION_STOP, intent.getAction())
                    ||  ObrazoCore.getInstance().getOperatingMode() == OperatingMode.Corridor) {
                    stopForeground(true);
                    stopSelf(startId);
                    return START_NOT_STICKY;
            }
        }
        // Refresh app settings only when Twilio has a token and is not busy
        UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();
        ServiceHelper serviceHelper = ObrazoCore.getInstance().getServiceHelper();
        TwilioController twilioController = ObrazoCore.getInstance().getTwilioController();
        // Login must also be on and respondent groups selected.
        if (userSettings.isLoginOn() && userSettings.isSelectedRespondentGroups() && !TextUtils.isEmpty(twilioController.getTwilioToken()) && !twilioController.isBusy()) {
            serviceHelper.getRequest(GetAppSettingsCommand.class.getName());
        }

        AppSetting appSetting = userSettings.getAppSetting("BEACON_SETTINGS_URL");
        if (appSetting != null) {
            if (!TextUtils.isEmpty(appSetting.getDefaultValue())) {
                serviceHelper.getRequest(UpdateBeaconSettingsCommand.class.getName());
            }
        }

        // START_REDELIVER_INTENT has the system restart the service with its last intent if the
        // process is killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        LOG.trace("ObrazoForegroundService onDestroy");
        notificationManager.cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LOG.trace("ObrazoForegroundService onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    /**
     * On O and above the builder's channel id must name an existing channel, so the channel is
     * created here with low importance, no badge and private lock-screen visibility.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL,
                    getString(R.string.notification_channel_persistent_notification),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(getColor(R.color.primary));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
