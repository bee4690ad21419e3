package com.obrazo.reception.notification.alarmlevel;

import android.content.Context;

import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.storage.UserSettings;

/**
 * Builds the low- and high-priority alarm levels from the server's app settings
 * (LOWPRIOALARM_* and HIGHPRIOALARM_*). An alarm of level 1 is low priority; any other level
 * counts as high priority (level 0 alarms get no notification at all).
 */
public class AlarmLevelFactory {

    private static final int LOW_PRIORITY_LEVEL = 1;

    private final UserSettings userSettings;

    public AlarmLevelFactory(Context context) {
        this.userSettings = ObrazoCore.getInstance().getUserSettings();
    }

    public AlarmLevel getLowPriorityAlarmLevel() {
        return new AlarmLevel(false,
                isOn(UserSettings.KEY_LOWPRIOALARM_VIBRATION),
                isOn(UserSettings.KEY_LOWPRIOALARM_CAMERAFLASH),
                isOn(UserSettings.KEY_LOWPRIOALARM_TRYTOPLAYINSILENTMODE),
                isOn(UserSettings.KEY_LOWPRIOALARM_TURNOFFDNDINCASEOFALARM));
    }

    public AlarmLevel getHighPriorityAlarmLevel() {
        return new AlarmLevel(true,
                isOn(UserSettings.KEY_HIGHPRIOALARM_VIBRATION),
                isOn(UserSettings.KEY_HIGHPRIOALARM_CAMERAFLASH),
                isOn(UserSettings.KEY_HIGHPRIOALARM_TRYTOPLAYINSILENTMODE),
                isOn(UserSettings.KEY_HIGHPRIOALARM_TURNOFFDNDINCASEOFALARM));
    }

    public AlarmLevel getAlarmLevel(Integer level) {
        if (level != null && level == LOW_PRIORITY_LEVEL) {
            return getLowPriorityAlarmLevel();
        }
        return getHighPriorityAlarmLevel();
    }

    public boolean isThereAlarmLevelWithDisableDNDModeOn() {
        return getLowPriorityAlarmLevel().isTurnOffDndInCaseOfAlarm()
                || getHighPriorityAlarmLevel().isTurnOffDndInCaseOfAlarm();
    }

    public boolean isOn(String key) {
        AppSetting appSetting = userSettings.getAppSetting(key);
        return appSetting != null && isTrue(appSetting.getDefaultValue());
    }

    /**
     * "true", "yes" and "1" (any case) count as on.
     */
    public static boolean isTrue(String value) {
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "yes".equalsIgnoreCase(value.trim())
                || "1".equals(value.trim()));
    }
}
