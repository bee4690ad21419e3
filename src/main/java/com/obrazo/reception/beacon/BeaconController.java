/*
 * Finds the nearest beacon whose first identifier matches a UUID from BusinessLogicRules and
 * reports changes to weakly held listeners. startScan tears down any earlier scan, binds this
 * consumer to the shared BeaconManager, and ranging starts only once onBeaconServiceConnect runs.
 * Each range result is filtered by UUID and reduced to the nearest beacon; only a change of that
 * beacon updates closestBeaconInfo and notifies listeners. stopScan removes the notifier, stops
 * ranging, unbinds, clears the beacon and sends onStopBeaconScanning. The needStopScan and
 * isBeaconScanningNow flags are shared between the synchronized start and stop methods and the
 * unsynchronized connect callback.
 */
package com.obrazo.reception.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.log.ObrazoLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Класс-контроллер по распознаванию ближайшего маяка <p/>
 *
 * ВАЖНО! Контроллирует время сканирования
 *
 */
public class BeaconController implements BeaconConsumer {

    public final static long TIME_SCAN_INTERVAL_AGRESSIVE = 500    ;//quickDetection
    /**
     * Both constants are in milliseconds, the same unit startScan takes for its interval and
     * duration.
     */
    public final static long TIME_SCAN_AGRESSIVE = TimeUnit.SECONDS.toMillis(10);//quickDetection

    /**
     * Listeners are held weakly, so registering here does not keep them alive; cleared references
     * are pruned during notification. The copy-on-write list lets notify loops remove entries
     * while iterating over a snapshot.
     */
    private final CopyOnWriteArrayList<WeakReference<OnBeaconChange>> listeners = new CopyOnWriteArrayList<WeakReference<OnBeaconChange>>();
    private Context context;
    private BeaconManager beaconManager;
    /**
     * Set only after startRangingBeaconsInRegion succeeds and cleared in prepareToStop; it stops
     * ranging from being started twice, or stopped when it was never started.
     */
    private volatile boolean isBeaconScanningNow;
    /**
     * Raised by prepareToStop so that a service connection arriving after a stop request does not
     * start ranging.
     */
    private volatile boolean needStopScan;

    private String beaconUUID;
    private Region beaconRegion;
    private BeaconInfo closestBeaconInfo;
    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());

    private long scanTime;
    private long scanInterval;


    /**
     * Without BLE support beaconManager and closestBeaconInfo stay null, and every public method
     * that guards on isBleSupported does nothing; getClosestBeaconInfo then returns null.
     */
    public BeaconController(Context context) {
        this.context = context;

        // Создаем контроллер BeaconService самой библиотеки
        if (BluetoothHelper.isBleSupported(context)) {
            beaconManager = BeaconManager.getInstanceForApplication(context);
            isBeaconScanningNow = false;
            needStopScan = false;
            closestBeaconInfo = new BeaconInfo(null, null);
        }

    }

    /**
     * Запускаем сканирование, в фоновом потоке выполняем процесс работы,
     * по чтению bluetooth устройств
     *
     *
     * @param scanInterval период сканирования в миллисекундах
     * @param scanTime     длительность сканирования в миллисекундах
     */
    public synchronized void startScan(long scanInterval, long scanTime) {
        if (BluetoothHelper.isBleSupported(context)) {
            // Any earlier scan is stopped and unbound first, so settings and region from a
            // previous call never stay active; the flag is lowered afterwards because
            // prepareToStop raises it.
            prepareToStop();
            needStopScan = false;
            this.scanInterval = scanInterval;
            this.scanTime = scanTime;
            beaconUUID = BusinessLogicRules.getBeaconUUID();

            LOG.trace("startScan,beaconUUID:" + beaconUUID + ",scanTime(ms):" + scanTime + ",scanInterval(ms):" + scanInterval);

            // With an empty UUID nothing is bound, so no ranging happens and listeners receive
            // nothing until a later start.
            if (!TextUtils.isEmpty(beaconUUID)) {
                // Lowercased here, while the notifier still compares ignoring case.
                beaconUUID = beaconUUID.toLowerCase();

                beaconRegion = new Region(beaconUUID, null, null, null);
                beaconManager
                        .getBeaconParsers()
                        .add(new BeaconParser()
                                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

                // Binding is asynchronous; ranging begins in onBeaconServiceConnect, which reads
                // scanInterval, scanTime and beaconRegion stored above.
                beaconManager.bind(BeaconController.this);
            }
        }
    }

    public synchronized void stopScan() {
        if (BluetoothHelper.isBleSupported(context)) {
            prepareToStop();
            // Clearing the beacon means the next detected beacon always counts as a change,
            // because equals against null is false, so listeners hear about it again after a
            // restart.
            closestBeaconInfo.setBeacon(null);
            notifyListenersAboutStopScanning();
        }
    }

    /**
     * Returns the same mutable object the notifier updates in place, not a copy, so callers see
     * later changes.
     */
    public BeaconInfo getClosestBeaconInfo() {
        return closestBeaconInfo;
    }

    /**
     * Обработчик события,
     * после того как соедиение установлено, включаем стрелялку по сканированию
     */
    @Override
    public void onBeaconServiceConnect() {
        LOG.trace("onBeaconServiceConnect,needStopScan:" + needStopScan + ",isBeaconScanningNow:" + isBeaconScanningNow);
        if (!needStopScan) {
            // Removing it first keeps exactly one registration of rangeNotifier, even when the
            // service reconnects; the tracking's notifier on the shared manager stays.
            beaconManager.removeRangeNotifier(rangeNotifier);
            beaconManager.addRangeNotifier(rangeNotifier);
            // Periods are set before ranging starts so the first cycle already uses the requested
            // timing. On RemoteException the flag stays false, so a later reconnect will try
            // again.
            if (!isBeaconScanningNow) {
                beaconManager.setForegroundBetweenScanPeriod(scanInterval);
                beaconManager.setForegroundScanPeriod(scanTime);
                try {
                    beaconManager.startRangingBeaconsInRegion(beaconRegion);
                    isBeaconScanningNow = true;
                } catch (RemoteException e) {
                    LOG.trace("onBeaconServiceConnect RemoteException", e);
                    e.printStackTrace();
                }
            }
        }
    }

    private void prepareToStop() {
        needStopScan = true;
        // The notifier is removed before ranging stops, so a late range result cannot change
        // closestBeaconInfo or notify listeners.
        beaconManager.removeRangeNotifier(rangeNotifier);
        LOG.trace("stopScan,beaconUUID:" + beaconUUID + ",isBeaconScanningNow:" + isBeaconScanningNow);
        if (isBeaconScanningNow) {
            try {
                beaconManager.stopRangingBeaconsInRegion(beaconRegion);
            } catch (RemoteException e) {
                e.printStackTrace();
                LOG.trace("exception in stop ranging", e);
            }
            // Reset even if stopping threw, so a following start is not blocked by a stale flag.
            isBeaconScanningNow = false;
        }
        // Unbind only when bound, since prepareToStop also runs at the start of every startScan,
        // when nothing may be bound.
        if (beaconManager.isBound(this)) {
            beaconManager.unbind(this);
        }
    }

    /**
     * @return Вернет маяк с наименьшим расстоянием
     */
    private Beacon getClosestBeacon(ArrayList<Beacon> beacons) {
        // An empty list yields null. Ties keep the earlier beacon: distances 2.5, 1.0, 1.0 select
        // the second entry, because only a strictly smaller distance replaces the current pick.
        Beacon closestBeacon = null;
        for (int i = 0; i < beacons.size(); i++) {
            Beacon currentBeacon = beacons.get(i);
            if (closestBeacon == null) {
                closestBeacon = currentBeacon;
            } else {
                double closestBeaconDist = closestBeacon.getDistance();
                double thisBeaconDist = currentBeacon.getDistance();
                if (thisBeaconDist < closestBeaconDist) {
                    closestBeacon = currentBeacon;
                }
            }
        }
        return closestBeacon;
    }

    //Events////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Создаем обработчик события,
     * Возникает когда найден один или множество маяков возле текущей позиции
     * Мы опеределяем ближайший из них
     */
    private RangeNotifier rangeNotifier = new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
            LOG.trace("beacons.size(): " + beacons.size());
            // An empty result changes nothing, so the last known closest beacon stays reported
            // until a different one is seen or the scan stops.
            if (!beacons.isEmpty()) {
                ArrayList<Beacon> beaconsAfterFiltration = new ArrayList<Beacon>();
                for (Beacon beacon : beacons) {
                    // Only beacons whose first identifier matches the configured UUID take part;
                    // others are just logged.
                    if (beaconUUID.equalsIgnoreCase(beacon.getId1().toString())) {
                        LOG.trace("Found an beacon:" + beacon.getId1() + ", Major: " + beacon.getId2() + ", Minor: " + beacon.getId3() + ", " + beacon.getDistance() + " meters away.");
                        beaconsAfterFiltration.add(beacon);
                    } else {
                        LOG.trace("Found an beacon that is NOT one of ours:" + beacon.getId1() + ", Major: " + beacon.getId2() + ", Minor: " + beacon.getId3() + ", " + beacon.getDistance() + " meters away.");
                    }
                }
                Beacon closestBeacon = getClosestBeacon(beaconsAfterFiltration);


                if (closestBeacon != null) {
                    LOG.trace("this beacon is closest: " + closestBeacon.getId1() + ", Major: " + closestBeacon.getId2() + ", Minor: " + closestBeacon.getId3() + ", " + closestBeacon.getDistance() + " meters away.");

                    //смена маяка
                    if (!closestBeacon.equals(closestBeaconInfo.getBeacon())) {
                        closestBeaconInfo.setBeacon(closestBeacon);
                        // Time of the change is recorded in UTC.
                        closestBeaconInfo.setDateTime(new DateTime(DateTimeZone.UTC));
                        LOG.trace("closestBeacon: " + closestBeaconInfo);
                        notifyListenersAboutClosestBeaconChange(closestBeaconInfo);
                    }
                }
            }
        }
    };

    /**
     * The callbacks below satisfy BeaconConsumer by delegating to the stored context, which lets
     * BeaconManager bind and unbind its service through this object.
     */
    @Override
    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        return context.bindService(intent, serviceConnection, flags);
    }

    //Events////////////////////////////////////////////////////////////////////////////////////////
    public static interface OnBeaconChange {
        void onStopBeaconScanning();

        void onClosestBeaconChange(BeaconInfo closestBeaconInfo);
    }

    /**
     * Listeners whose reference was cleared are removed; live ones are called on the calling
     * thread in registration order.
     */
    public final void notifyListenersAboutStopScanning() {
        LOG.trace("notifyListenersAboutStopScanning");
        for (WeakReference<OnBeaconChange> listener : listeners) {
            OnBeaconChange onBeaconChange = listener.get();
            if (onBeaconChange == null) {
                listeners.remove(listener);
            } else {
                onBeaconChange.onStopBeaconScanning();
            }
        }
    }

    /**
     * Every live listener receives the same closestBeaconInfo instance the controller keeps
     * mutating.
     */
    public final void notifyListenersAboutClosestBeaconChange(BeaconInfo beaconInfo) {
        LOG.trace("notifyListenersAboutClosestBeaconChange,beaconInfo:" + beaconInfo);
        for (WeakReference<OnBeaconChange> listener : listeners) {
            OnBeaconChange onBeaconChange = listener.get();
            if (onBeaconChange == null) {
                listeners.remove(listener);
            } else {
                onBeaconChange.onClosestBeaconChange(beaconInfo);
            }
        }
    }

    /**
     * Duplicates are detected by identity, so one listener object is registered once even if added
     * repeatedly; null is ignored.
     */
    public void addListener(OnBeaconChange listener) {
        if (listener != null) {
            boolean notExist = true;
            for (WeakReference<OnBeaconChange> listenerRef : listeners) {
                if (listenerRef.get() != null) {
                    if (listenerRef.get() == listener) {
                        notExist = false;
                        break;
                    }
                }
            }
            if (notExist) {
                listeners.add(new WeakReference<OnBeaconChange>(listener));
            }
        }
    }

    /**
     * Removes every reference to this exact object; cleared references are left for the notify
     * loops to prune.
     */
    public void removeListener(OnBeaconChange listener) {
        if (listener != null) {
            for (WeakReference<OnBeaconChange> listenerRef : listeners) {
                if (listenerRef.get() != null) {
                    if (listenerRef.get() == listener) {
                        listeners.remove(listenerRef);
                    }
                }
            }
        }
    }
}
