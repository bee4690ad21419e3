/*
 * Persists the app's state in two Android SharedPreferences files. The credentials file is opened
 * in the constructor and holds login state, tokens, the server URL, device position and a few
 * global flags. The per-user file is named from the stored username and opened lazily by
 * initUserPreferences, either on first per-user access or when saveUsername runs. Server-delivered
 * AppSetting objects are stored in the per-user file as XML under their own keys, and several
 * getters fall back on them as defaults when the user has saved no choice. Writes use apply, which
 * is asynchronous; forceSave commits both editors synchronously.
 */
package com.obrazo.reception.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.SortType;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.model.response.BeaconsConfig;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Serializer;

/**
 * Many of the public KEY_ constants also appear in the removal list built by the constructor,
 * which marks them as server-delivered app settings kept in the per-user file. The private keys
 * name values that this class writes itself.
 */
public class UserSettings {

    /**
     * Serves both as the name of the credentials file and as the prefix of every per-user file
     * name, so the two kinds of file sit side by side.
     */
    private static final String PREFERENCE_FILE_NAME = "obrazo_reception_preferences";

    public static final String KEY_USER_NAME = "key_user_name";
    private static final String KEY_AUTH_TOKEN = "key_auth_token";
    public static final String KEY_LOWPRIOALARM_VIBRATION = "LOWPRIOALARM_VIBRATION";
    public static final String KEY_LOWPRIOALARM_CAMERAFLASH = "LOWPRIOALARM_CAMERAFLASH";
    public static final String KEY_LOWPRIOALARM_TRYTOPLAYINSILENTMODE = "LOWPRIOALARM_TRYTOPLAYINSILENTMODE";
    public static final String KEY_LOWPRIOALARM_TURNOFFDNDINCASEOFALARM = "LOWPRIOALARM_TURNOFFDNDINCASEOFALARM";
    public static final String KEY_HIGHPRIOALARM_VIBRATION = "HIGHPRIOALARM_VIBRATION";
    public static final String KEY_HIGHPRIOALARM_CAMERAFLASH = "HIGHPRIOALARM_CAMERAFLASH";
    public static final String KEY_HIGHPRIOALARM_TRYTOPLAYINSILENTMODE = "HIGHPRIOALARM_TRYTOPLAYINSILENTMODE";
    public static final String KEY_HIGHPRIOALARM_TURNOFFDNDINCASEOFALARM = "HIGHPRIOALARM_TURNOFFDNDINCASEOFALARM";
    public static final String KEY_ROOM_LOCATION = "ROOM_LOCATION";
    public static final String KEY_MOBILE_TWILIO = "MOBILE_TWILIO";
    public static final String KEY_DOSELL_CONNECTION = "DOSELL_CONNECTION";
    public static final String KEY_TWILIO_TOKEN = "TWILIO_TOKEN";
    private static final String KEY_PUSH_TOKEN = "key_push_token";
    public static final String KEY_PHONE_NUMBER = "key_phonenumber";
    private static final String KEY_IS_LOGGED_ON = "key_is_logged_on";
    private static final String KEY_IS_SELECTED_RESPONDENT_GROUPS = "key_is_selected_respondent_groups";

    public static final String KEY_REPORT_POSITION = "REPORT_POSITION";
    private static final String KEY_LAST_DEVICE_LATITUDE = "key_last_device_latitude";
    private static final String KEY_LAST_DEVICE_LONGITUDE = "key_last_device_longitude";
    private static final String KEY_LAST_DEVICE_POSITION_TIMESTAMP = "key_last_device_position_timestamp";

    private static final String KEY_USER_STATUS = "key_user_status";
    private static final String KEY_USER_STATUS_INDEX = "key_user_status_index";
    private static final String KEY_ALARMS_LAST_UPDATED_DATE = "key_alarms_last_updated_date";

    private static final String KEY_DEVICE_TOKEN_IS_SENT = "key_device_token_is_sent";
    public static final String KEY_READONLY = "READONLY";
    public static final String KEY_SINGLE_LIST = "SINGLELIST";
    public static final String KEY_ALARM_LIST_SORT_BY = "ALARMLISTSORTBY";
    public static final String KEY_ALARM_LIST_ALLOW_SORT = "ALARMLISTALLOWSORT";
    public static final String KEY_ALARM_LIST_DEFAULT_SORT_ASCENDING = "ALARMLISTDEFAULTSORTASCENDING";
    public static final String KEY_ALLOW_SHOW_SETTINGS = "ALLOWSHOWSETTINGS";
    public static final String KEY_CONNECTIONTIMEOUT = "CONNECTIONTIMEOUT";
    public static final String KEY_READTIMEOUT = "READTIMEOUT";
    public static final String KEY_NUMRETRIES = "NUMRETRIES";
    public static final String KEY_BACK_TO_LIST_ON_ACCEPT = "BACKTOLISTONACCEPT";
    public static final String KEY_BACK_TO_LIST_ALWAYS = "BACKTOLISTALWAYS";
    public static final String KEY_BACK_TO_LIST_ON_COMMAND = "BACKTOLISTONCOMMAND";
    public static final String KEY_BEACON_UUID = "BEACON_UUID";
    public static final String KEY_AUTOMATIC_DISPLAY = "AUTOMATIC_DISPLAY";
    public static final String KEY_DISPLAY_SLEEP_TIMEOUT = "DISPLAY_SLEEP_TIMEOUT";
    public static final String KEY_BEACON_SETTINGS_URL = "BEACON_SETTINGS_URL";

    public static final String KEY_ALARM_LIST_REFRESH_ONPUSH = "ALARMLISTREFRESH_ONPUSH";
    public static final String KEY_PREVENTLOGOUT_ONACTIVEALARMS = "PREVENTLOGOUT_ONACTIVEALARMS";
    public static final String KEY_ONLYVIBRATE_DURINGCALL = "ONLYVIBRATE_DURINGCALL";

    public static final String KEY_TWILIO_AUTOANSWER_FROM = "TWILIO_AUTOANSWER_FROM";
    public static final String KEY_NETWORK_WARNING_MINUTES = "NETWORKWARNINGMINUTES";
    public static final String KEY_FORCE_CULTURE = "FORCE_CULTURE";
    public static final String KEY_EDITUNLOCK = "EDITUNLOCK";
    public static final String KEY_OPERATINGMODE = "OPERATINGMODE";
    public static final String KEY_PERIODIC_DTMF_TONE = "PERIODIC_DTMF_TONE";
    public static final String KEY_PERIODIC_DTMF_INTERVAL = "PERIODIC_DTMF_INTERVAL";
    private static final String KEY_PHONE_NUMBER_IS_ALREADY_INPUTTED = "key_phone_number_is_already_inputed";

    private static final String KEY_SELECTED_SORT_TYPE = "selected_sort_type";
    private static final String KEY_MY_DETAILS_URL = "KEY_MY_DETAILS_URL";
    private static final String KEY_AD_LOGIN_URL = "key_add_login_url";
    private static final String KEY_SERVER_URL = "key_server_url";

    /**
     * Kept so the per-user file can be opened after construction and so string resources can be
     * read for keys and defaults.
     */
    private Context context;
    /**
     * Opened once in the constructor. Its single editor is reused by every credential setter, and
     * each setter applies straight after its put.
     */
    private final SharedPreferences credentialsPreferences;
    private final SharedPreferences.Editor credentialsEditor;
    /**
     * These two fields are null until a non-empty username exists. Only initUserPreferences
     * assigns them, and it always sets both together, so a null check on either one tells the same
     * thing.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    public static final String KEY_TWILIO_TOKEN_REFRESH = "TWILIO_TOKEN_REFRESH";
    public static final String KEY_ALARMLIST_SCREENLOCK = "ALARMLIST_SCREENLOCK";
    public static final String KEY_ALARMDETAILS_SCREENLOCK = "ALARMDETAILS_SCREENLOCK";

    // App settings that are removed from the user preferences when they are absent from the server response.
    private final ArrayList<String> appSettingsWhichNeedRemoveIfAbsent = new ArrayList<String>();
    private static final String KEY_EXTENDED_LOGS_ENABLED = "key_extended_logs_enabled";
    private static final String KEY_NUMBER_ANNOYING_ABOUT_NETWORK_ERROR = "key_number_annoying_about_network_error";
    private static final String KEY_LAST_NETWORK_ERROR_TIMESTAMP = "key_last_network_error_timestamp";
    /**
     * This name is used twice: as a server app-setting key in the per-user file, and as a plain
     * boolean in the credentials file that saveAppSettings mirrors from that setting.
     */
    public static final String KEY_NFC_BACKGROUND = "NFC_BACKGROUND";
    /**
     * Used both as the getter's default and as the value written when the server leaves the NFC
     * setting out.
     */
    private static final boolean DEFAULT_NFC_BACKGROUND = false;
    private static final String KEY_DEVELOPER_MODE_ENABLED = "key_developer_mode_enabled";
    private static final String KEY_SPEAKER_ON = "key_speaker_on";
    private static final String KEY_TWILIO_TOKEN_GET_TIMESTAMP = "key_twilio_token_get_timestamp";
    private static final String KEY_ORDER_ASC = "KEY_ORDER_ASC";
    private static final String KEY_LOCATION_CANCEL = "KEY_LOCATION_CANCEL";
    private static final String KEY_BEACONS_CONFIG = "key_beacons_config";
    private static final String KEY_LEGACY_LOGIN = "key_legacy_login";
    private ObrazoLogger LOG;

    /**
     * Opens only the credentials store. The per-user file waits until a username is known.
     */
    public UserSettings(Context context) {
        this.context=context;
        credentialsPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        credentialsEditor = credentialsPreferences.edit();
        LOG = ObrazoLogger.getLogger(getClass());
        // The two bare string literals in this list are removed in the same way as the named
        // constants.
        final String[] need_remove = {
                KEY_REPORT_POSITION,
                KEY_READONLY,
                KEY_SINGLE_LIST,
                KEY_ALARM_LIST_SORT_BY,
                KEY_ALARM_LIST_ALLOW_SORT,
                KEY_ALARM_LIST_DEFAULT_SORT_ASCENDING,
                KEY_ALLOW_SHOW_SETTINGS,
                KEY_BACK_TO_LIST_ON_ACCEPT,
                KEY_BACK_TO_LIST_ALWAYS,
                KEY_CONNECTIONTIMEOUT,
                KEY_READTIMEOUT,
                KEY_NUMRETRIES,
                KEY_BACK_TO_LIST_ON_COMMAND,
                KEY_BEACON_UUID,
                KEY_ALARM_LIST_REFRESH_ONPUSH,
                KEY_PREVENTLOGOUT_ONACTIVEALARMS,
                KEY_TWILIO_TOKEN,
                KEY_TWILIO_TOKEN_REFRESH,
                KEY_TWILIO_AUTOANSWER_FROM,
                KEY_NETWORK_WARNING_MINUTES,
                KEY_MOBILE_TWILIO,
                KEY_FORCE_CULTURE,
                KEY_EDITUNLOCK,
                KEY_OPERATINGMODE,
                KEY_PERIODIC_DTMF_TONE,
                KEY_PERIODIC_DTMF_INTERVAL,
                KEY_ALARMLIST_SCREENLOCK,
                KEY_ALARMDETAILS_SCREENLOCK,
                KEY_ROOM_LOCATION,
                KEY_DOSELL_CONNECTION,
                KEY_AUTOMATIC_DISPLAY,
                KEY_DISPLAY_SLEEP_TIMEOUT,
                "ECTOKEN",
                "DOSELL_TYPE",
                KEY_BEACON_SETTINGS_URL,
                KEY_ONLYVIBRATE_DURINGCALL,
                KEY_LOWPRIOALARM_VIBRATION,
                KEY_LOWPRIOALARM_CAMERAFLASH,
                KEY_LOWPRIOALARM_TRYTOPLAYINSILENTMODE,
                KEY_LOWPRIOALARM_TURNOFFDNDINCASEOFALARM,
                KEY_HIGHPRIOALARM_VIBRATION,
                KEY_HIGHPRIOALARM_CAMERAFLASH,
                KEY_HIGHPRIOALARM_TRYTOPLAYINSILENTMODE,
                KEY_HIGHPRIOALARM_TURNOFFDNDINCASEOFALARM,
                KEY_NFC_BACKGROUND
        };
        // Kept as a template. saveAppSettings copies it on each call instead of changing it.
        appSettingsWhichNeedRemoveIfAbsent.addAll(Arrays.asList(need_remove));
    }

    /**
     * When the username is null or empty the fields are left as they were: null on first use, or
     * the previous user's file if one was already open.
     */
    private void initUserPreferences() {
        final String preferenceUserFileName = getPreferenceUserFileName();
        if (!TextUtils.isEmpty(preferenceUserFileName)) {
            preferences = context.getSharedPreferences(preferenceUserFileName, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    /* credentialsEditor */

    public void saveAuthToken(String token) {
        credentialsEditor.putString(UserSettings.KEY_AUTH_TOKEN, token);
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // straight after a save sees the new value.
        credentialsEditor.apply();
    }

    public String getAuthToken() {
        // Returns null when no token has ever been saved.
        return credentialsPreferences.getString(UserSettings.KEY_AUTH_TOKEN, null);
    }

    /**
     * Returns null for a missing or empty username, which initUserPreferences treats as "no
     * per-user file".
     */
    public String getPreferenceUserFileName() {
        if (TextUtils.isEmpty(getUsername())) {
            return null;
        }
        try {
            // URL-encoding makes any username usable as a file-name suffix. For example, "a b/c"
            // gives "obrazo_reception_preferencesa+b%2Fc", so a slash cannot reach the file path.
            return PREFERENCE_FILE_NAME + URLEncoder.encode(getUsername(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected to run. It turns
            // the checked exception into an unchecked one.
            throw new RuntimeException("UTF-8 is an unknown encoding!?");
        }
    }

    /**
     * The name must be applied before initUserPreferences runs, because that method reads the
     * username back from the credentials store to build the file name. Afterwards every per-user
     * call goes to this user's file.
     */
    public void saveUsername(String userName) {
        credentialsEditor.putString(UserSettings.KEY_USER_NAME, userName);
        credentialsEditor.apply();
        initUserPreferences();
    }

    public String getUsername() {
        return credentialsPreferences.getString(UserSettings.KEY_USER_NAME, null);
    }

    /**
     * Example: if the server sends only READONLY and NFC_BACKGROUND with default "TRUE", both are
     * stored as XML and the credentials NFC flag becomes true. Every other key in the removal list
     * is then deleted from the per-user file. A null or empty list deletes every listed key and
     * resets the NFC flag to false.
     */
    public void saveAppSettings(ArrayList<AppSetting> appSettings) throws Exception {
        // With no username there is no per-user file, so the call returns without storing anything
        // and without an error.
        if (editor == null) {
            initUserPreferences();
        }
        if (preferences == null) {
            return;
        }

        // A fresh copy per call, so the template list keeps every key for the next sync.
        ArrayList<String> removekeys = new ArrayList<>(appSettingsWhichNeedRemoveIfAbsent);
        if (appSettings != null && appSettings.size() > 0) {
            Serializer serializer = ObrazoApiClient.getSerializer();

            for (AppSetting appSetting : appSettings) {
                // Matched without regard to case. Only a default value equal to "true", in any
                // case, enables the flag; a null default gives false.
                if (appSetting.getKey().equalsIgnoreCase(UserSettings.KEY_NFC_BACKGROUND)) {
                    saveNFCBackgroundSupport(appSetting.getDefaultValue() != null && appSetting.getDefaultValue().equalsIgnoreCase("true"));
                }
                // Takes the delivered key out of the removal list so the cleanup loop below does
                // not delete it again.
                removekeys.remove(appSetting.getKey());
                StringWriter writer = new StringWriter();
                // The whole AppSetting object is written, not only its value, so getAppSetting can
                // rebuild it with the same serializer.
                serializer.write(appSetting, writer);
                editor.putString(appSetting.getKey(), writer.getBuffer().toString());
                // Records in milliseconds when a Twilio token arrived. Because that method shares
                // this editor, its apply also flushes the puts made so far in this loop.
                if (TextUtils.equals(appSetting.getKey(), KEY_TWILIO_TOKEN)) {
                    saveTwilioTokenGetTimestamp(new Date().getTime());
                }
            }
        }

        // Deletes each listed setting the server did not send this time, and resets the NFC flag
        // to its default when that setting is missing.
        for (String key : removekeys) {
            editor.remove(key);
            if (key.equalsIgnoreCase(UserSettings.KEY_NFC_BACKGROUND)) {
                saveNFCBackgroundSupport(DEFAULT_NFC_BACKGROUND);
            }
        }
        // One apply for the whole batch of puts and removes.
        editor.apply();

    }

    /**
     * Returns null when there is no user, when the key is absent, or when the stored XML cannot be
     * read; read failures are logged rather than thrown.
     */
    public AppSetting getAppSetting(String key) {
        if (preferences == null) {
            initUserPreferences();
        }
        if (preferences == null) {
            return null;
        }
        Serializer serializer = ObrazoApiClient.getSerializer();
        String ret = preferences.getString(key, null);
        if (ret != null)
            try {
                return serializer.read(AppSetting.class, ret);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.trace("getAppSetting exception", e);
            }
        return null;
    }

    /**
     * Kept in the credentials store, so switching the per-user file does not change it.
     */
    public void setIsLoginOn(boolean isLogin) {
        credentialsEditor.putBoolean(KEY_IS_LOGGED_ON, isLogin);
        credentialsEditor.apply();
    }

    public boolean isLoginOn() {
        return credentialsPreferences.getBoolean(KEY_IS_LOGGED_ON, false);
    }

    public void setIsLegacyLogin(boolean isLegacy) {
        credentialsEditor.putBoolean(KEY_LEGACY_LOGIN, isLegacy);
        credentialsEditor.apply();
    }

    public boolean isLegacyLogin() {
        return credentialsPreferences.getBoolean(KEY_LEGACY_LOGIN, false);
    }

    public void setIsPhoneNumberAlreadyInputted(boolean isPhoneNumberInputted) {
        credentialsEditor.putBoolean(KEY_PHONE_NUMBER_IS_ALREADY_INPUTTED, isPhoneNumberInputted);
        credentialsEditor.apply();
    }

    public boolean isPhoneNumberAlreadyInputted() {
        return credentialsPreferences.getBoolean(KEY_PHONE_NUMBER_IS_ALREADY_INPUTTED, false);
    }

    public void setIsSelectRespondentGroups(boolean isSelectedGroups){
        credentialsEditor.putBoolean(KEY_IS_SELECTED_RESPONDENT_GROUPS, isSelectedGroups);
        credentialsEditor.apply();
    }

    public boolean isSelectedRespondentGroups(){
        return credentialsPreferences.getBoolean(KEY_IS_SELECTED_RESPONDENT_GROUPS, false);
    }

    /**
     * messageId acts as an ordering token: a fix is saved only when its id is strictly greater
     * than the stored one, which starts at 0. Coordinates are stored as fixed-point longs in 1e-7
     * degrees, so 12.5 becomes 125000000, and the cast truncates toward zero. The method is
     * synchronized so the compare and the write are not interleaved with the other synchronized
     * position methods.
     */
    public synchronized void saveLastDevicePosition(Location location, long messageId) {
        if (location != null && messageId > credentialsPreferences.getLong(
                KEY_LAST_DEVICE_POSITION_TIMESTAMP, 0)) {
            credentialsEditor.putLong(
                    KEY_LAST_DEVICE_LATITUDE, (long) (location.getLatitude() * 1E7));
            credentialsEditor.putLong(
                    KEY_LAST_DEVICE_LONGITUDE, (long) (location.getLongitude() * 1E7));
            credentialsEditor.putLong(KEY_LAST_DEVICE_POSITION_TIMESTAMP, messageId);
            credentialsEditor.apply();
        }
    }

    /**
     * With removeAnyway false, the position is cleared only when the stored id equals messageId. A
     * newer fix saved in between therefore survives.
     */
    public synchronized void clearLastDevicePosition(long messageId, boolean removeAnyway) {
        if (removeAnyway) {
            credentialsEditor.remove(KEY_LAST_DEVICE_LATITUDE);
            credentialsEditor.remove(KEY_LAST_DEVICE_LONGITUDE);
            credentialsEditor.remove(KEY_LAST_DEVICE_POSITION_TIMESTAMP);
            credentialsEditor.apply();
        } else {
            if (credentialsPreferences.getLong(
                    KEY_LAST_DEVICE_POSITION_TIMESTAMP, 0) == messageId) {
                credentialsEditor.remove(KEY_LAST_DEVICE_LATITUDE);
                credentialsEditor.remove(KEY_LAST_DEVICE_LONGITUDE);
                credentialsEditor.remove(KEY_LAST_DEVICE_POSITION_TIMESTAMP);
                credentialsEditor.apply();
            }
        }
    }

    /**
     * Read from the credentials store, where saveAppSettings keeps it in step with the server
     * setting.
     */
    public boolean isNFCBackgroundSupport() {
        return credentialsPreferences.getBoolean(KEY_NFC_BACKGROUND, DEFAULT_NFC_BACKGROUND);
    }

    public void saveNFCBackgroundSupport(boolean enabled) {
        credentialsEditor.putBoolean(KEY_NFC_BACKGROUND, enabled);
        credentialsEditor.apply();
    }

    /**
     * Reverses the fixed-point encoding: 125000000 / 1E7 gives 12.5. Both coordinates must be
     * present, otherwise the method returns null. A missing id reads as 0.
     */
    public synchronized Pair<LatLng, Long> getLastDevicePosition() {
        if (credentialsPreferences.contains(KEY_LAST_DEVICE_LATITUDE)
                && credentialsPreferences.contains(KEY_LAST_DEVICE_LONGITUDE)) {
            long latitude = credentialsPreferences.getLong(KEY_LAST_DEVICE_LATITUDE, 0);
            long longitude = credentialsPreferences.getLong(KEY_LAST_DEVICE_LONGITUDE, 0);
            LatLng latLng = new LatLng(latitude / 1E7, longitude / 1E7);
            Long messageId = credentialsPreferences.getLong(KEY_LAST_DEVICE_POSITION_TIMESTAMP, 0);
            return new Pair<LatLng, Long>(latLng, messageId);
        } else {
            return null;
        }
    }

    /**
     * Status and index are written in one apply, so a reader does not see one updated without the
     * other.
     */
    public void saveUserStatusAndIndex(String userStatus, int userStatusIndex) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putString(UserSettings.KEY_USER_STATUS, userStatus);
        editor.putInt(UserSettings.KEY_USER_STATUS_INDEX, userStatusIndex);
        editor.apply();
    }

    public String getUserStatus() {
        if (preferences == null) {
            initUserPreferences();
        }
        return preferences.getString(UserSettings.KEY_USER_STATUS, null);
    }

    public int getUserStatusIndex() {
        if (preferences == null) {
            initUserPreferences();
        }
        return preferences.getInt(UserSettings.KEY_USER_STATUS_INDEX, 0);
    }

    public void saveAlarmsLastUpdatedDate(Date alarmsLastUpdatedDate) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putLong(UserSettings.KEY_ALARMS_LAST_UPDATED_DATE, alarmsLastUpdatedDate.getTime());
        editor.apply();
    }

    /**
     * A stored 0 means "never saved" and is returned as null, so a Date at epoch 0 would also read
     * back as null.
     */
    public Date getAlarmsLastUpdatedDate() {
        if (preferences == null) {
            initUserPreferences();
        }
        long alarmsLastUpdatedDate = preferences.getLong(UserSettings.KEY_ALARMS_LAST_UPDATED_DATE, 0);
        if (alarmsLastUpdatedDate == 0) {
            return null;
        }
        return new Date(alarmsLastUpdatedDate);
    }

    /**
     * Together with the next method, this flag tells whether the push token still has to be sent.
     * Its default of false means a fresh install counts as unsent.
     */
    public void setDeviceTokenIsSent() {
        credentialsEditor.putBoolean(KEY_DEVICE_TOKEN_IS_SENT, true);
        credentialsEditor.apply();
    }

    public void setDeviceTokenNeedSend() {
        credentialsEditor.putBoolean(KEY_DEVICE_TOKEN_IS_SENT, false);
        credentialsEditor.apply();
    }

    public boolean isDeviceTokenIsSent() {
        return credentialsPreferences.getBoolean(KEY_DEVICE_TOKEN_IS_SENT, false);
    }

    public void savePhoneNumber(String phoneNumber) {
        credentialsEditor.putString(KEY_PHONE_NUMBER, phoneNumber);
        credentialsEditor.apply();
    }

    public String getPhoneNumber() {
        return credentialsPreferences.getString(KEY_PHONE_NUMBER, null);
    }

    public void savePushToken(String pushToken) {
        credentialsEditor.putString(KEY_PUSH_TOKEN, pushToken);
        credentialsEditor.apply();
    }

    public String getPushToken() {
        return credentialsPreferences.getString(KEY_PUSH_TOKEN, null);
    }

    /* User settings */

    public void saveSelectedSortType(int sortType) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putInt(KEY_SELECTED_SORT_TYPE, sortType);
        editor.apply();
    }

    /**
     * The default comes from the ALARMLISTSORTBY setting, compared in lower case with the root
     * locale. "Time" gives alarm-time order, "alphabetically" gives alphabetical order, and
     * anything else, or no setting, gives priority order.
     */
    public int getSelectedSortType() {
        if (preferences == null) {
            initUserPreferences();
        }
        String sortBy = null;
        AppSetting appSetting = getAppSetting(KEY_ALARM_LIST_SORT_BY);
        SortType defaultSortType = SortType.SortTypePriority;
        if (appSetting != null && appSetting.getDefaultValue() != null) {
            sortBy = appSetting.getDefaultValue();
            if (sortBy.toLowerCase(Locale.ROOT).equals("time")) {
                defaultSortType = SortType.SortTypeAlarmTime;
            } else if (sortBy.toLowerCase(Locale.ROOT).equals("alphabetically")) {
                defaultSortType = SortType.SortTypeAlphabetically;
            }
        }
        return preferences.getInt(KEY_SELECTED_SORT_TYPE, defaultSortType.getValue());
    }

    public void saveSortOrderAsc(boolean sortOrderAsc) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putBoolean(KEY_ORDER_ASC, sortOrderAsc);
        editor.apply();
    }

    /**
     * Uses the user's saved choice first. Otherwise it is ascending only when the
     * ALARMLISTDEFAULTSORTASCENDING setting's default value equals "true", in any case; the
     * default is false.
     */
    public boolean getSortOrderAsc() {
        if (preferences == null) {
            initUserPreferences();
        }
        AppSetting appSetting = getAppSetting(KEY_ALARM_LIST_DEFAULT_SORT_ASCENDING);
        boolean defaultOrderAsc = false;
        if (appSetting != null && appSetting.getDefaultValue() != null) {
            String orderAsc = appSetting.getDefaultValue();
            if (orderAsc.toLowerCase().equals("true")) {
                defaultOrderAsc = true;
            }
        }
        return preferences.getBoolean(KEY_ORDER_ASC, defaultOrderAsc);
    }

    public String getAlarmListType() {
        if (preferences == null) {
            initUserPreferences();
        }
        // The key name is read from a string resource through the context, not from a constant in
        // this class.
        return preferences.getString(context.getString(R.string.key_alarm_list), null);
    }

    public void setAlarmListType(String alarmListType) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putString(context.getString(R.string.key_alarm_list), alarmListType);
        editor.apply();
    }

    /**
     * Defaults to false when nothing has been stored for this user.
     */
    public boolean getAlarmListTypeChanged() {
        if (preferences == null) {
            initUserPreferences();
        }
        return preferences.getBoolean(context.getString(R.string.key_alarm_list_changed), false);
    }

    public void setAlarmListTypeByChanged(boolean value) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putBoolean(context.getString(R.string.key_alarm_list_changed), value);
        editor.apply();
    }

    /**
     * Stored per user, so each user answers the location prompt separately.
     */
    public void rememberLocationCancel(boolean value) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putBoolean(KEY_LOCATION_CANCEL, value);
        editor.apply();
    }

    public boolean isLocationCancelRemembered() {
        if (editor == null) {
            initUserPreferences();
        }
        return preferences.getBoolean(KEY_LOCATION_CANCEL, false);
    }

    public void saveMyDetailsUrl(String myDetailsUrl) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putString(KEY_MY_DETAILS_URL, myDetailsUrl);
        editor.apply();
    }

    public String getMyDetailsUrl() {
        if (editor == null) {
            initUserPreferences();
        }
        return preferences.getString(KEY_MY_DETAILS_URL, null);
    }

    /**
     * Called from saveAppSettings each time a Twilio token setting arrives.
     */
    private synchronized void saveTwilioTokenGetTimestamp(long twilioTokenGetTimestamp) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putLong(KEY_TWILIO_TOKEN_GET_TIMESTAMP, twilioTokenGetTimestamp);
        editor.apply();
    }

    /**
     * Returns 0 when no token has been received for this user.
     */
    public synchronized long getTwilioTokenTimestamp() {
        if (editor == null) {
            initUserPreferences();
        }
        return preferences.getLong(KEY_TWILIO_TOKEN_GET_TIMESTAMP, 0);
    }

    public synchronized void saveSpeakerOn(boolean speakerOn) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putBoolean(KEY_SPEAKER_ON, speakerOn);
        editor.apply();
    }

    public synchronized boolean isSpeakerOn() {
        if (editor == null) {
            initUserPreferences();
        }
        return preferences.getBoolean(KEY_SPEAKER_ON, false);
    }

    public boolean isDeveloperModeEnabled(){
        return credentialsPreferences.getBoolean(KEY_DEVELOPER_MODE_ENABLED, false);
    }
    public void saveDeveloperModeState (boolean state){
        credentialsEditor.putBoolean(KEY_DEVELOPER_MODE_ENABLED, state);
        credentialsEditor.apply();
    }

    public String getADLoginUrl() {
        return credentialsPreferences.getString(KEY_AD_LOGIN_URL, null);
    }

    public void saveADLoginURL(String adLoginURL) {
        credentialsEditor.putString(KEY_AD_LOGIN_URL, adLoginURL);
        credentialsEditor.apply();
    }

    /**
     * Falls back to the server address in the string resources until setServerUrl stores another
     * one.
     */
    public String getServerUrl() {
        return credentialsPreferences.getString(KEY_SERVER_URL, context.getString(R.string.server_uri));
    }

    public void  setServerUrl (String url){
        credentialsEditor.putString(KEY_SERVER_URL, url);
        credentialsEditor.apply();
    }

    public boolean isExtendedLogsEnabled(){
        return credentialsPreferences.getBoolean(KEY_EXTENDED_LOGS_ENABLED, false);
    }
    public void saveExtendedLogsState (boolean state){
        credentialsEditor.putBoolean(KEY_EXTENDED_LOGS_ENABLED, state);
        credentialsEditor.apply();
    }

    /**
     * This timestamp and the counter below are kept per user and both default to 0.
     */
    public void saveLastNetworkErrorTimestamp(long lastNetworkErrorTimestamp) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putLong(KEY_LAST_NETWORK_ERROR_TIMESTAMP, lastNetworkErrorTimestamp);
        editor.apply();
    }

    public long getLastNetworkErrorTimestamp() {
        if (preferences == null) {
            initUserPreferences();
        }
        return preferences.getLong(KEY_LAST_NETWORK_ERROR_TIMESTAMP, 0);
    }

    public void saveNumberAnnoyingAboutNetworkError(int numberAnnoyingAboutNetworkError) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putInt(KEY_NUMBER_ANNOYING_ABOUT_NETWORK_ERROR, numberAnnoyingAboutNetworkError);
        editor.apply();
    }

    public int getNumberAnnoyingAboutNetworkError() {
        if (preferences == null) {
            initUserPreferences();
        }
        return preferences.getInt(KEY_NUMBER_ANNOYING_ABOUT_NETWORK_ERROR, 0);
    }

    /**
     * Returns null when no username has been saved.
     */
    public SharedPreferences getUserPreferences() {
        if (preferences==null) {
            initUserPreferences();
        }
        return preferences;
    }

    public SharedPreferences getCredentialsPreferences() {
        return credentialsPreferences;
    }

    /**
     * commit writes synchronously and returns only after the disk write. It also persists anything
     * still pending from earlier apply calls on the same preferences.
     */
    public void forceSave() {
        if (credentialsEditor != null) {
            credentialsEditor.commit();
        }
        if (editor != null) {
            editor.commit();
        }
    }

    /**
     * Stores the raw JSON string as given. It is parsed only when read.
     */
    public void saveBeaconsConfig(String beaconsConfig) {
        if (editor == null) {
            initUserPreferences();
        }
        editor.putString(KEY_BEACONS_CONFIG, beaconsConfig);
        editor.apply();
    }

    /**
     * A null or empty stored value gives null. Otherwise Gson parses the JSON into a
     * BeaconsConfig, and malformed JSON makes Gson throw.
     */
    public BeaconsConfig getBeaconsConfig() {
        if (preferences == null) {
            initUserPreferences();
        }
        String beaconsConfigStr = preferences.getString(KEY_BEACONS_CONFIG, null);
        if (!TextUtils.isEmpty(beaconsConfigStr)) {
            return new Gson().fromJson(beaconsConfigStr, BeaconsConfig.class);
        }

        return null;
    }
}
