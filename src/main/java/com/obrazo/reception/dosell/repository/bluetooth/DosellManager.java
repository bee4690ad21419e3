package com.obrazo.reception.dosell.repository.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Pair;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.dosell.repository.bluetooth.devices.Dosell;
import com.obrazo.reception.dosell.repository.bluetooth.devices.DosellDevice;
import com.obrazo.reception.dosell.repository.dto.PatientData;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.util.RxSchedulersAbs;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import java.util.List;

import dosellsim.SimulatedDosellScanner;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_BLUETOOTH_OFF;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_CONNECTED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_DISCONNECTED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_LOCATION_PERMISSION_NOT_GRANTED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_LOCATION_SERVICES_NOT_ENABLED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_NOT_AUTHORIZED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_NOT_USED;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_SCAN_NOT_FOUND;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_SCAN_UNEXPECTED_ERROR;
import static com.obrazo.reception.dosell.repository.bluetooth.DosellState.DOSELL_SEARCHING_AND_CONNECTING;

/**
 * The app's one link to the dispenser. It finds, connects and authorises the dispenser when asked,
 * reports the link's state, and runs the reads and writes of the interactors on the IO scheduler.
 * A read or write while no dispenser is connected fails with BleDisconnectedException.
 */
public class DosellManager {

    private static final long SCAN_TIMEOUT_MILLIS = 10000;

    private final ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());

    private final Context context;
    private final RxSchedulersAbs rxSchedulers;
    private final DosellScanner scanner;

    /**
     * Replays the current state to each subscriber.
     */
    private final Subject<DosellState> stateSubject = BehaviorSubject.createDefault(DOSELL_NOT_USED).toSerialized();
    private final Subject<Dosell.DosellStatus> statusSubject = PublishSubject.<Dosell.DosellStatus>create().toSerialized();

    // Guarded by this.
    private DosellState state = DOSELL_NOT_USED;
    // The connected and authorised dispenser, or null. Guarded by this.
    private DosellDevice device;
    // Counts connect attempts; a stop or disconnect moves it on, so a running attempt that finishes
    // later leaves the state alone. Guarded by this.
    private int attempt;

    public DosellManager(Context context, RxSchedulersAbs rxSchedulers) {
        this(context, rxSchedulers, new SimulatedDosellScanner());
    }

    public DosellManager(Context context, RxSchedulersAbs rxSchedulers, DosellScanner scanner) {
        this.context = context;
        this.rxSchedulers = rxSchedulers;
        this.scanner = scanner;
    }

    /**
     * Starts with DOSELL_NOT_USED and gives each subscriber the current state first.
     */
    public Observable<DosellState> getStateObservable() {
        return stateSubject.hide();
    }

    public synchronized DosellState getState() {
        return state;
    }

    /**
     * Each true from the trigger scans for the dispenser, connects and authorises, unless a
     * dispenser is connected already or an attempt runs. Emits true once connected; a failure only
     * shows in the state.
     */
    public Observable<Boolean> connect(Observable<Boolean> trigger) {
        return trigger
                .filter(start -> start)
                .flatMap(start -> Observable.fromCallable(this::connectNow)
                        .subscribeOn(rxSchedulers.getIOScheduler()))
                .filter(connected -> connected);
    }

    /**
     * Drops an attempt that is still running; a connected dispenser stays connected.
     */
    public synchronized void stopConnecting() {
        if (device == null && state == DOSELL_SEARCHING_AND_CONNECTING) {
            attempt++;
            setState(DOSELL_NOT_USED);
        }
    }

    /**
     * Drops the link and any attempt; the state is DOSELL_NOT_USED when this returns.
     */
    public void disconnect() {
        DosellDevice connected;
        synchronized (this) {
            attempt++;
            connected = device;
            device = null;
            setState(DOSELL_NOT_USED);
        }
        if (connected != null) {
            connected.disconnect();
        }
    }

    public Observable<Dosell.DosellStatus> readStatus() {
        return read(DosellDevice::readStatus);
    }

    /**
     * The status each time the connected dispenser reports a change.
     */
    public Observable<Dosell.DosellStatus> observeStatus() {
        return Observable.defer(() -> {
            requireDevice();
            return statusSubject;
        });
    }

    public Observable<PatientData> readPatientData() {
        return read(DosellDevice::readPatientData);
    }

    public Completable writePatientData(PatientData patientData) {
        return write(connected -> connected.writePatientData(patientData));
    }

    public Observable<List<Integer>> readDispensingTimes() {
        return read(DosellDevice::readDispensingTimes);
    }

    public Completable writeDispensingTimes(List<Integer> minutesOfDay) {
        return write(connected -> connected.writeDispensingTimes(minutesOfDay));
    }

    public Observable<Long> readNextDispensingTime() {
        return read(DosellDevice::readNextDispensingTime);
    }

    public Observable<Long> readLastDispensingDate() {
        return read(DosellDevice::readLastDispensingDate);
    }

    public Completable writeLastDispensingDate(long millis) {
        return write(connected -> connected.writeLastDispensingDate(millis));
    }

    /**
     * The dispenser's clock: epoch millis and its zone as quarter hours from UTC.
     */
    public Observable<Pair<Long, Byte>> readCurrentTime() {
        return read(connected -> new Pair<>(connected.readCurrentTime(), connected.readTimeZone()));
    }

    public Completable writeCurrentTime(long millis, byte timeZone) {
        return write(connected -> connected.writeCurrentTime(millis, timeZone));
    }

    public Completable openHatch() {
        return write(DosellDevice::openHatch);
    }

    private <T> Observable<T> read(Function<DosellDevice, T> call) {
        return Observable.fromCallable(() -> call.apply(requireDevice()))
                .subscribeOn(rxSchedulers.getIOScheduler());
    }

    private Completable write(Consumer<DosellDevice> call) {
        return Completable.fromAction(() -> call.accept(requireDevice()))
                .subscribeOn(rxSchedulers.getIOScheduler());
    }

    private synchronized DosellDevice requireDevice() {
        if (device == null) {
            throw new BleDisconnectedException("");
        }
        return device;
    }

    private boolean connectNow() {
        int thisAttempt;
        synchronized (this) {
            if (device != null) {
                return true;
            }
            if (state == DOSELL_SEARCHING_AND_CONNECTING) {
                return false;
            }
            thisAttempt = ++attempt;
            setState(DOSELL_SEARCHING_AND_CONNECTING);
        }

        DosellState phoneProblem = checkPhone();
        if (phoneProblem != null) {
            return fail(thisAttempt, phoneProblem, null);
        }

        List<DosellDevice> found;
        try {
            found = scanner.scan(SCAN_TIMEOUT_MILLIS);
        } catch (RuntimeException e) {
            LOG.trace("scan failed", e);
            return fail(thisAttempt, DOSELL_SCAN_UNEXPECTED_ERROR, null);
        }
        if (found.isEmpty()) {
            return fail(thisAttempt, DOSELL_SCAN_NOT_FOUND, null);
        }

        DosellDevice candidate = found.get(0);
        try {
            candidate.connect(new DeviceListener(candidate));
        } catch (RuntimeException e) {
            LOG.trace("connect failed", e);
            return fail(thisAttempt, DOSELL_DISCONNECTED, null);
        }
        boolean authorized;
        try {
            // The dispenser's password is the server's DOSELL_CONNECTION app setting.
            AppSetting connection = ObrazoCore.getInstance().getUserSettings().getAppSetting(UserSettings.KEY_DOSELL_CONNECTION);
            authorized = candidate.authorize(connection == null ? null : connection.getDefaultValue());
        } catch (RuntimeException e) {
            LOG.trace("authorisation failed", e);
            return fail(thisAttempt, DOSELL_DISCONNECTED, candidate);
        }
        if (!authorized) {
            return fail(thisAttempt, DOSELL_NOT_AUTHORIZED, candidate);
        }

        synchronized (this) {
            if (thisAttempt == attempt) {
                device = candidate;
                setState(DOSELL_CONNECTED);
                return true;
            }
        }
        candidate.disconnect();
        return false;
    }

    private boolean fail(int thisAttempt, DosellState failure, DosellDevice opened) {
        if (opened != null) {
            opened.disconnect();
        }
        synchronized (this) {
            if (thisAttempt == attempt) {
                setState(failure);
            }
        }
        return false;
    }

    /**
     * What the phone must offer for a Bluetooth LE scan: Bluetooth on, the location permission and
     * location services on. Returns the state for the first that is missing, else null.
     */
    private DosellState checkPhone() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return DOSELL_BLUETOOTH_OFF;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return DOSELL_LOCATION_PERMISSION_NOT_GRANTED;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !LocationManagerCompat.isLocationEnabled(locationManager)) {
            return DOSELL_LOCATION_SERVICES_NOT_ENABLED;
        }
        return null;
    }

    private synchronized void setState(DosellState newState) {
        if (state != newState) {
            LOG.trace("dosell state " + state + " -> " + newState);
            state = newState;
            stateSubject.onNext(newState);
        }
    }

    /**
     * Hands on what one dispenser sends, as long as it is the connected one.
     */
    private class DeviceListener implements DosellDevice.Listener {
        private final DosellDevice source;

        DeviceListener(DosellDevice source) {
            this.source = source;
        }

        @Override
        public void onStatusChanged(Dosell.DosellStatus status) {
            synchronized (DosellManager.this) {
                if (device != source) {
                    return;
                }
            }
            statusSubject.onNext(status);
        }

        @Override
        public void onDisconnected() {
            synchronized (DosellManager.this) {
                if (device == source) {
                    device = null;
                    attempt++;
                    setState(DOSELL_DISCONNECTED);
                }
            }
        }
    }
}
