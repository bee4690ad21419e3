/*
 * Puts the app into sleep mode and opens the black sleep screen when a broadcast arrives, but only
 * when the user is logged in with respondent groups selected and automatic display applies.
 */
package com.obrazo.reception.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obrazo.reception.business.BusinessLogicRules
import com.obrazo.reception.business.SleepMode
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.ui.activity.BlackSleepActivity
import com.obrazo.reception.util.Utils

class SleepDisplayReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        ObrazoLogger.getLogger("SleepDisplayReceiver").trace("onReceive, deviceInfo:${Utils.getDeviceInfo(context)}")

        val settings = ObrazoCore.getInstance().userSettings
        if (settings.isLoginOn && settings.isSelectedRespondentGroups) {
            if (BusinessLogicRules.isAutomaticDisplay() && ObrazoCore.getInstance().sleepMode == SleepMode.None) {
                // The mode is set before the activity starts because BlackSleepActivity.onCreate
                // finishes at once while the mode is still SleepMode.None.
                ObrazoCore.getInstance().sleepMode = SleepMode.Sleep
                BlackSleepActivity.start(context)
            }
        }
    }
}
