/*
 * Puts the display to sleep in response to a push, but only when automatic display is enabled and
 * the app is not already in SleepMode.Sleep. It switches the mode right away. On the handler's
 * thread it then cancels the scheduled sleep-display alarm and opens the black sleep screen. A
 * delivery confirmation is sent whether or not sleep was entered.
 */
package com.obrazo.reception.push.consumer.skyresponse

import android.content.Context
import android.os.Handler

import com.obrazo.reception.business.BusinessLogicRules
import com.obrazo.reception.business.SleepMode
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumerInterface
import com.obrazo.reception.receiver.SleepDisplayReceiver
import com.obrazo.reception.ui.activity.BlackSleepActivity
import com.obrazo.reception.util.SchedulerUtil

import commandexecutorservice.ServiceHelper

class DisplaySleepPushConsumer(val context: Context, val handler: Handler, val serviceHelper: ServiceHelper, val LOG: ObrazoLogger) : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {
        LOG.trace("DisplaySleepPushConsumer sleepMode:" + ObrazoCore.getInstance().sleepMode + ", automaticDisplay:" + BusinessLogicRules.isAutomaticDisplay())

        // A repeated push while already sleeping does nothing apart from the confirmation, so the
        // sleep screen is not started twice.
        if (ObrazoCore.getInstance().sleepMode != SleepMode.Sleep && BusinessLogicRules.isAutomaticDisplay()) {
            // The mode is set before the posted work runs, so a second push handled in the
            // meantime already sees Sleep.
            ObrazoCore.getInstance().sleepMode = SleepMode.Sleep

            handler.post {
                // 134097 is the request code of the scheduled sleep display alarm
                SchedulerUtil.unSchedule(context, null, 134097, LOG, SleepDisplayReceiver::class.java)
                BlackSleepActivity.start(context)
            }
        }

        sendPushDeliveryConfirmation(serviceHelper, push, null, LOG)
    }
}
