/*
 * Handles a push saying the account is logged in on another device. With the app in the background
 * it logs out and shows an auth error notification. In the foreground it instead posts a
 * LOGGED_IN_ON_OTHER_DEVICE event to the bus on the handler's thread. The delivery confirmation
 * follows either way.
 */
package com.obrazo.reception.push.consumer.skyresponse

import android.content.Context
import android.os.Handler

import com.obrazo.reception.R
import com.obrazo.reception.business.BusinessLogicRules
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.notification.AlarmNotificationService
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumerInterface
import com.obrazo.reception.ui.events.PushEvent

import commandexecutorservice.ServiceHelper

class LogInOODPushConsumer(val context: Context, val serviceHelper: ServiceHelper,
    val handler: Handler, val LOG: ObrazoLogger) : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {

        if (!ObrazoCore.getInstance().isForeground) {
            // Logout runs before the message is shown, and only on this background path.
            BusinessLogicRules.logout(context)
            AlarmNotificationService.showAuthErrorMessage(context,
                context.getString(R.string.message_logged_in_on_other_device))
        } else {
            handler.post(object : Runnable {
                override fun run() {
                    ObrazoCore.getInstance().bus.post(
                        PushEvent(PushEvent.Action.LOGGED_IN_ON_OTHER_DEVICE))
                }
            })
        }

        sendPushDeliveryConfirmation(serviceHelper, push, null, LOG)
    }
}
