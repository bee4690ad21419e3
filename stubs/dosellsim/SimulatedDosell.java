// Stand-in for the medication dispenser ("Dosell"), a Bluetooth LE device whose protocol this tree
// doesn't hold. A plain simulated dispenser that keeps its own state in memory and answers
// DosellManager's reads and writes from it; it is no model of the real device's protocol.
package dosellsim;

import com.obrazo.reception.dosell.repository.bluetooth.devices.Dosell;
import com.obrazo.reception.dosell.repository.bluetooth.devices.DosellDevice;
import com.obrazo.reception.dosell.repository.dto.PatientData;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One simulated dispenser, shared by the whole process. It keeps its status, battery level,
 * patient data, dispensing times, last sachet date, clock and hatch. Its public setters stand for
 * what happens at the dispenser itself (a low battery, a fault, the hatch being closed, the link
 * dropping).
 */
public class SimulatedDosell implements DosellDevice {

    /** The password a new dispenser accepts. */
    public static final String FACTORY_PASSWORD = "dosell-sim";

    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long DAY_MILLIS = 24 * 60 * MINUTE_MILLIS;

    private static final SimulatedDosell INSTANCE = new SimulatedDosell();

    public static SimulatedDosell getInstance() {
        return INSTANCE;
    }

    private final String name = "Dosell (simulated)";
    private final String address = "02:00:00:D0:5E:11";

    private boolean advertising;
    private String password;
    private boolean connected;
    private boolean authorized;
    private Listener listener;

    private int systemStatus;
    private Dosell.BatteryLevel batteryLevel;
    private PatientData patientData;
    private List<Integer> dispensingTimes;
    private long lastDispensingDate;
    /** How far the dispenser's clock is ahead of the real time. */
    private long clockOffsetMillis;
    private byte timeZone;
    private boolean hatchOpen;

    SimulatedDosell() {
        reset();
    }

    /**
     * Back to a new, unconfigured dispenser in reach, with the link closed.
     */
    public synchronized void reset() {
        advertising = true;
        password = FACTORY_PASSWORD;
        connected = false;
        authorized = false;
        listener = null;
        systemStatus = 0;
        batteryLevel = Dosell.BatteryLevel.Full;
        patientData = new PatientData("", "");
        dispensingTimes = new ArrayList<>();
        lastDispensingDate = 0;
        clockOffsetMillis = 0;
        timeZone = 0;
        hatchOpen = false;
    }

    // What happens at the dispenser itself.

    public synchronized void setAdvertising(boolean advertising) {
        this.advertising = advertising;
    }

    public synchronized boolean isAdvertising() {
        return advertising;
    }

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void setSystemStatus(int systemStatus) {
        synchronized (this) {
            this.systemStatus = systemStatus;
        }
        notifyStatus();
    }

    public void setBatteryLevel(Dosell.BatteryLevel batteryLevel) {
        synchronized (this) {
            this.batteryLevel = batteryLevel;
        }
        notifyStatus();
    }

    public synchronized void setClockOffsetMillis(long clockOffsetMillis) {
        this.clockOffsetMillis = clockOffsetMillis;
    }

    public synchronized boolean isHatchOpen() {
        return hatchOpen;
    }

    public synchronized void closeHatch() {
        hatchOpen = false;
    }

    /**
     * The link drops from the dispenser's side.
     */
    public void dropLink() {
        Listener lost;
        synchronized (this) {
            lost = connected ? listener : null;
            connected = false;
            authorized = false;
            listener = null;
        }
        if (lost != null) {
            lost.onDisconnected();
        }
    }

    // DosellDevice: what the phone does over the link.

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public synchronized void connect(Listener listener) {
        if (!advertising) {
            throw new BleDisconnectedException(address);
        }
        connected = true;
        authorized = false;
        this.listener = listener;
    }

    @Override
    public synchronized boolean authorize(String password) {
        checkConnected();
        authorized = this.password != null && this.password.equals(password);
        return authorized;
    }

    @Override
    public synchronized void disconnect() {
        connected = false;
        authorized = false;
        listener = null;
    }

    @Override
    public synchronized Dosell.DosellStatus readStatus() {
        checkAuthorized();
        return new Dosell.DosellStatus(systemStatus, batteryLevel);
    }

    @Override
    public synchronized PatientData readPatientData() {
        checkAuthorized();
        return patientData;
    }

    @Override
    public synchronized void writePatientData(PatientData patientData) {
        checkAuthorized();
        this.patientData = new PatientData(patientData.getFirstName(), patientData.getLastName());
    }

    @Override
    public synchronized List<Integer> readDispensingTimes() {
        checkAuthorized();
        return new ArrayList<>(dispensingTimes);
    }

    @Override
    public synchronized void writeDispensingTimes(List<Integer> minutesOfDay) {
        checkAuthorized();
        for (Integer minute : minutesOfDay) {
            if (minute == null || minute < 0 || minute >= 24 * 60) {
                throw new BleException("Dispensing time out of range: " + minute);
            }
        }
        List<Integer> times = new ArrayList<>(minutesOfDay);
        Collections.sort(times);
        dispensingTimes = times;
    }

    @Override
    public synchronized long readNextDispensingTime() {
        checkAuthorized();
        if (dispensingTimes.isEmpty()) {
            return 0;
        }
        long zoneMillis = timeZone * 15 * MINUTE_MILLIS;
        long localNow = System.currentTimeMillis() + clockOffsetMillis + zoneMillis;
        long localMidnight = Math.floorDiv(localNow, DAY_MILLIS) * DAY_MILLIS;
        for (int minute : dispensingTimes) {
            long localTime = localMidnight + minute * MINUTE_MILLIS;
            if (localTime > localNow) {
                return localTime - zoneMillis;
            }
        }
        return localMidnight + DAY_MILLIS + dispensingTimes.get(0) * MINUTE_MILLIS - zoneMillis;
    }

    @Override
    public synchronized long readLastDispensingDate() {
        checkAuthorized();
        return lastDispensingDate;
    }

    @Override
    public synchronized void writeLastDispensingDate(long millis) {
        checkAuthorized();
        lastDispensingDate = millis;
    }

    @Override
    public synchronized long readCurrentTime() {
        checkAuthorized();
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    @Override
    public synchronized byte readTimeZone() {
        checkAuthorized();
        return timeZone;
    }

    @Override
    public synchronized void writeCurrentTime(long millis, byte timeZone) {
        checkAuthorized();
        clockOffsetMillis = millis - System.currentTimeMillis();
        this.timeZone = timeZone;
    }

    @Override
    public void openHatch() {
        synchronized (this) {
            checkAuthorized();
            hatchOpen = true;
        }
    }

    private void notifyStatus() {
        Listener current;
        Dosell.DosellStatus status;
        synchronized (this) {
            current = connected && authorized ? listener : null;
            status = new Dosell.DosellStatus(systemStatus, batteryLevel);
        }
        if (current != null) {
            current.onStatusChanged(status);
        }
    }

    private void checkConnected() {
        if (!connected) {
            throw new BleDisconnectedException(address);
        }
    }

    private void checkAuthorized() {
        checkConnected();
        if (!authorized) {
            throw new BleException("Not authorised");
        }
    }
}
