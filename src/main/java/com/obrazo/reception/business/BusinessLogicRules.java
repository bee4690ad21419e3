package com.obrazo.reception.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.core.util.Pair;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.ObrazoForegroundService;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.model.Push;
import com.obrazo.reception.model.UnlockSetting;
import com.obrazo.reception.model.response.Alarm;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.storage.database.greeendao.Respondent;
import com.obrazo.reception.util.Utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The app's rules, most of them read from the server's app settings (UserSettings KEY_*). A
 * setting that is absent or unreadable gives the default named at each rule. Durations in the
 * settings are whole seconds (minutes for NETWORKWARNINGMINUTES); flags are on only for "true".
 */
public final class BusinessLogicRules {

    private static final long DEFAULT_CONNECTION_TIMEOUT_SECONDS = 30;
    private static final long DEFAULT_READ_TIMEOUT_SECONDS = 30;
    private static final long DEFAULT_DISPLAY_SLEEP_TIMEOUT_SECONDS = 60;

    private BusinessLogicRules() {
    }

    /* ---------------- server and network ---------------- */

    /**
     * The culture sent with every call: FORCE_CULTURE when set, else the device's locale.
     */
    public static String getLocaleForApi(Context context) {
        String forced = setting(UserSettings.KEY_FORCE_CULTURE);
        if (!TextUtils.isEmpty(forced)) {
            return forced.trim();
        }
        return Utils.getCurrentLocale(context);
    }

    /**
     * NUMRETRIES: extra attempts after a failed call; default 0.
     */
    public static int getNumRetries() {
        return (int) Math.max(0, number(UserSettings.KEY_NUMRETRIES, 0));
    }

    /**
     * CONNECTIONTIMEOUT in ms; default 30 s.
     */
    public static long getConnectionTimeout() {
        return TimeUnit.SECONDS.toMillis(number(UserSettings.KEY_CONNECTIONTIMEOUT, DEFAULT_CONNECTION_TIMEOUT_SECONDS));
    }

    /**
     * READTIMEOUT in ms; default 30 s.
     */
    public static long getReadTimeout() {
        return TimeUnit.SECONDS.toMillis(number(UserSettings.KEY_READTIMEOUT, DEFAULT_READ_TIMEOUT_SECONDS));
    }

    /**
     * NETWORKWARNINGMINUTES in ms; 0 (the default) turns the no-connection warning off.
     */
    public static long getNetworkWarningDelay() {
        return TimeUnit.MINUTES.toMillis(number(UserSettings.KEY_NETWORK_WARNING_MINUTES, 0));
    }

    /* ---------------- alarms ---------------- */

    /**
     * The list category of an alarm from the server: deactivated when not active, then my
     * responsibility when it is the user's own, assigned when the user is called to it, responded
     * when another respondent has it, otherwise not responded.
     */
    public static Integer getAlarmCategory(Alarm alarm) {
        boolean hasInfo = alarm.getRespondentInfo() != null;
        return category(Boolean.TRUE.equals(alarm.isActive()),
                hasInfo && Boolean.TRUE.equals(alarm.getRespondentInfo().isOwn()),
                hasInfo && Boolean.TRUE.equals(alarm.getRespondentInfo().isCalled()),
                hasInfo ? alarm.getRespondentInfo().getId() : null).getValue();
    }

    /**
     * The same rule for an alarm push.
     */
    public static Integer getAlarmCategory(Push push) {
        return category(Boolean.TRUE.equals(push.isActive()),
                Boolean.TRUE.equals(push.isRespondentOwn()),
                Boolean.TRUE.equals(push.isRespondentCalled()),
                push.getRespondentId()).getValue();
    }

    private static AlarmCategory category(boolean active, boolean own, boolean called, String respondentId) {
        if (!active) {
            return AlarmCategory.AlarmDeactivated;
        }
        if (own) {
            return AlarmCategory.AlarmMyResponsibility;
        }
        if (called) {
            return AlarmCategory.AlarmAssigned;
        }
        if (!TextUtils.isEmpty(respondentId)) {
            return AlarmCategory.AlarmResponded;
        }
        return AlarmCategory.AlarmNotResponded;
    }

    /**
     * The categories whose alarms no longer need the user's attention, so their notifications go.
     */
    public static AlarmCategory[] getNotNewAlarmsCategories() {
        return new AlarmCategory[]{AlarmCategory.AlarmMyResponsibility, AlarmCategory.AlarmResponded,
                AlarmCategory.AlarmDeactivated};
    }

    /**
     * READONLY for the whole app, or the alarm's own read-only flag.
     */
    public static boolean isAlarmReadonly(Boolean alarmFlag) {
        return flag(UserSettings.KEY_READONLY, false) || Boolean.TRUE.equals(alarmFlag);
    }

    /**
     * ALARMLISTREFRESH_ONPUSH: fetch the whole list after an alarm push; default false.
     */
    public static boolean needUpdateAlarmListOnPush() {
        return flag(UserSettings.KEY_ALARM_LIST_REFRESH_ONPUSH, false);
    }

    /**
     * PREVENTLOGOUT_ONACTIVEALARMS: no logout while alarms are the user's responsibility.
     */
    public static boolean needPreventLogoutOnActiveAlarms() {
        return flag(UserSettings.KEY_PREVENTLOGOUT_ONACTIVEALARMS, false);
    }

    /* ---------------- screens and device ---------------- */

    /**
     * OPERATINGMODE by name (any case); default Normal.
     */
    public static OperatingMode getSupportedOperatingMode() {
        String value = setting(UserSettings.KEY_OPERATINGMODE);
        if (value != null) {
            for (OperatingMode mode : OperatingMode.values()) {
                if (mode.name().equalsIgnoreCase(value.trim())) {
                    return mode;
                }
            }
        }
        return OperatingMode.Normal;
    }

    /**
     * EDITUNLOCK: empty or "None" unlocks freely, "NotAllowed" never, any other value is the
     * shared PIN.
     */
    public static UnlockSetting getUnlockSetting() {
        String value = setting(UserSettings.KEY_EDITUNLOCK);
        if (TextUtils.isEmpty(value) || value.trim().equalsIgnoreCase(UnlockSetting.UnlockMode.None.name())) {
            return new UnlockSetting(UnlockSetting.UnlockMode.None, null);
        }
        if (value.trim().equalsIgnoreCase(UnlockSetting.UnlockMode.NotAllowed.name())) {
            return new UnlockSetting(UnlockSetting.UnlockMode.NotAllowed, null);
        }
        return new UnlockSetting(UnlockSetting.UnlockMode.SharedKey, value.trim());
    }

    /**
     * ALLOWSHOWSETTINGS; default false.
     */
    public static boolean isShowSettings() {
        return flag(UserSettings.KEY_ALLOW_SHOW_SETTINGS, false);
    }

    /**
     * SINGLELIST: one alarm list instead of tabs; default false. The user's choice in the
     * settings screen wins once made.
     */
    public static boolean isSingleList(Context context) {
        UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();
        if (userSettings != null && userSettings.getAlarmListTypeChanged()) {
            return TextUtils.equals(userSettings.getAlarmListType(), context.getString(R.string.alarm_list_value_single));
        }
        return flag(UserSettings.KEY_SINGLE_LIST, false);
    }

    /**
     * AUTOMATIC_DISPLAY: the server wakes and sleeps the screen; default false.
     */
    public static boolean isAutomaticDisplay() {
        return flag(UserSettings.KEY_AUTOMATIC_DISPLAY, false);
    }

    /**
     * DISPLAY_SLEEP_TIMEOUT in ms; default 60 s.
     */
    public static long getDisplaySleepTimeout() {
        return TimeUnit.SECONDS.toMillis(number(UserSettings.KEY_DISPLAY_SLEEP_TIMEOUT, DEFAULT_DISPLAY_SLEEP_TIMEOUT_SECONDS));
    }

    /**
     * ALARMLIST_SCREENLOCK in seconds; 0 (the default) means no lock.
     */
    public static long getAlarmListScreenLock() {
        return number(UserSettings.KEY_ALARMLIST_SCREENLOCK, 0);
    }

    /**
     * BEACON_UUID, or null.
     */
    public static String getBeaconUUID() {
        return setting(UserSettings.KEY_BEACON_UUID);
    }

    /* ---------------- user ---------------- */

    /**
     * The server id of the logged-in user's own respondent, or null before it is stored.
     */
    public static String getCurrentUserRespondentId() {
        ObrazoCore core = ObrazoCore.getInstance();
        if (core.getUserSettings() == null || core.getRepository() == null) {
            return null;
        }
        String username = core.getUserSettings().getUsername();
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        Respondent respondent = core.getRepository().getRespondentByUsername(username);
        return respondent == null ? null : respondent.getServerId();
    }

    /**
     * The name, else the username, else the initials.
     */
    public static String getRespondentDisplayName(Respondent respondent) {
        if (respondent == null) {
            return null;
        }
        if (!TextUtils.isEmpty(respondent.getName())) {
            return respondent.getName();
        }
        if (!TextUtils.isEmpty(respondent.getUsername())) {
            return respondent.getUsername();
        }
        return respondent.getInitials();
    }

    /**
     * Ends the session on this device: the login and group flags and the token are cleared, and
     * the foreground service and the location reports stop. The username stays for the next login.
     */
    public static void logout(Context context) {
        ObrazoCore core = ObrazoCore.getInstance();
        UserSettings userSettings = core.getUserSettings();
        userSettings.setIsLoginOn(false);
        userSettings.setIsSelectRespondentGroups(false);
        userSettings.saveAuthToken(null);
        core.stopServices();
        ObrazoForegroundService.stop(context);
    }

    /**
     * The user and password on a login tag: the tag's URI (the intent's data, else the first URI
     * record of its NDEF messages) with query parameters "user" and "password". Null when the tag
     * holds no user.
     */
    public static Pair<String, String> getCredentialsFromNFCIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (messages != null) {
                for (Parcelable message : messages) {
                    if (uri == null && message instanceof NdefMessage) {
                        for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                            uri = record.toUri();
                            if (uri != null) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        String user = uri.getQueryParameter("user");
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        return new Pair<>(user, uri.getQueryParameter("password"));
    }

    /* ---------------- dates ---------------- */

    public static String getDateTimeStringByDate(Date date) {
        if (date == null) {
            return "";
        }
        return getDateStringByDate(date) + " " + getTimeStringByDate(date);
    }

    /**
     * The date in the device's short date format.
     */
    public static String getDateStringByDate(Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateFormat(ObrazoCore.getInstance().getContext()).format(date);
    }

    /**
     * The time in the device's 12/24-hour format.
     */
    public static String getTimeStringByDate(Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getTimeFormat(ObrazoCore.getInstance().getContext()).format(date);
    }

    /* ---------------- settings ---------------- */

    private static String setting(String key) {
        UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();
        if (userSettings == null) {
            return null;
        }
        AppSetting appSetting = userSettings.getAppSetting(key);
        return appSetting == null ? null : appSetting.getDefaultValue();
    }

    private static boolean flag(String key, boolean defaultValue) {
        String value = setting(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value.trim().equalsIgnoreCase("true");
    }

    private static long number(String key, long defaultValue) {
        String value = setting(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
