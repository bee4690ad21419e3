package com.obrazo.reception.dosell.mappers;

import com.obrazo.reception.dosell.dto.PatientViewData;
import com.obrazo.reception.dosell.exception.IllegalTimeZoneException;
import com.obrazo.reception.dosell.repository.bluetooth.devices.Dosell;
import com.obrazo.reception.dosell.repository.dto.PatientData;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Turns what the dispenser reports into what the screens show. The dispenser's time zone is its
 * offset from UTC in quarter hours, from -48 (-12:00) to 56 (+14:00).
 */
public class DosellInfoMapper {

    private static final long QUARTER_HOUR_MILLIS = 15 * 60 * 1000L;
    private static final int MIN_TIME_ZONE = -48;
    private static final int MAX_TIME_ZONE = 56;

    public PatientViewData getPatientViewData(PatientData patientData) {
        return new PatientViewData(patientData.getFirstName(), patientData.getLastName());
    }

    /**
     * The level as a percentage text, e.g. "67%".
     */
    public String getBatteryLevelLabel(Dosell.BatteryLevel batteryLevel) {
        return NumberFormat.getPercentInstance().format(getBatteryLevel(batteryLevel) / 100.0);
    }

    /**
     * The level in percent: Full 100, Medium 67, Low 33, Depleted 0.
     */
    public int getBatteryLevel(Dosell.BatteryLevel batteryLevel) {
        int steps = Dosell.BatteryLevel.values().length - 1;
        return Math.round(100f * (steps - batteryLevel.ordinal()) / steps);
    }

    /**
     * Date and time in the phone's zone; empty when none is set (0).
     */
    public String getNextDispensingTime(Long millis) {
        if (millis == null || millis <= 0) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    /**
     * The date in the phone's zone; empty when unknown (0).
     */
    public String getLastDispensingDate(Long millis) {
        if (millis == null || millis <= 0) {
            return "";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    /**
     * The time in the given zone, with the zone's offset, e.g. "2024-03-01 14:05:00 +01:00".
     */
    public String getCurrentTimeString(long millis, byte timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss XXX", Locale.getDefault());
        format.setTimeZone(new SimpleTimeZone((int) (timeZone * QUARTER_HOUR_MILLIS), "dosell"));
        return format.format(new Date(millis));
    }

    /**
     * The phone's current offset from UTC in quarter hours.
     *
     * @throws IllegalTimeZoneException when the offset isn't a whole number of quarter hours in the
     *                                  dispenser's range
     */
    public byte getCurrentTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        long offset = timeZone.getOffset(System.currentTimeMillis());
        long quarters = offset / QUARTER_HOUR_MILLIS;
        if (offset % QUARTER_HOUR_MILLIS != 0 || quarters < MIN_TIME_ZONE || quarters > MAX_TIME_ZONE) {
            throw new IllegalTimeZoneException(timeZone.getID());
        }
        return (byte) quarters;
    }

    public String getCurrentTimeZoneId() {
        return TimeZone.getDefault().getID();
    }
}
