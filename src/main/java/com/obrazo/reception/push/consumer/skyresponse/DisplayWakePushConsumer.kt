/*
 * Handles a display-wake push: when the automatic display rule is on, it clears the sleep mode at
 * once, then posts to the handler the work of rescheduling the display sleep alarm, broadcasting
 * the close action for the black screen and starting WakeUpUnlockActivity. The delivery
 * confirmation is sent for every push, after the post, and consume does not wait for the posted
 * work.
 */
package com.obrazo.reception.push.consumer.skyresponse

import android.content.Context
import android.content.Intent
import android.os.Handler

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.obrazo.reception.business.BusinessLogicRules
import com.obrazo.reception.business.SleepMode
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumerInterface
import com.obrazo.reception.receiver.SleepDisplayReceiver
import com.obrazo.reception.ui.activity.WakeUpUnlockActivity
import com.obrazo.reception.util.SchedulerUtil

import commandexecutorservice.ServiceHelper

class DisplayWakePushConsumer(val context: Context, val handler: Handler, val serviceHelper: ServiceHelper, val LOG: ObrazoLogger)
    : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {

        LOG.trace("DisplayWakePushConsumer sleepMode:${ObrazoCore.getInstance().sleepMode}, automaticDisplay:" +
                "${BusinessLogicRules.isAutomaticDisplay()}")

        if (BusinessLogicRules.isAutomaticDisplay()) {
            // Set directly rather than inside the runnable, so the core's sleep mode already reads
            // None when consume returns.
            ObrazoCore.getInstance().sleepMode = SleepMode.None
            handler.post(object : Runnable {
                override fun run() {
                    // Reschedule the display sleep, close the black screen and wake the device
                    SchedulerUtil.schedule(context, BusinessLogicRules.getDisplaySleepTimeout(),
                        134097, null, LOG,
                        SleepDisplayReceiver::class.java)
                    // The broadcast stays inside the process, and only receivers registered for
                    // this exact action string receive it.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                        Intent("black_screen_activity_action_close"))
                    WakeUpUnlockActivity.startSelf(context)
                }
            })
        }

        sendPushDeliveryConfirmation(serviceHelper, push, null, LOG)
    }
}
