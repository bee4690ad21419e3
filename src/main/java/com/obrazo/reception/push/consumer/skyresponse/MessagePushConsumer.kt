/*
 * Delivers a text message push: in the background push.argument is shown as a notification, and in
 * the foreground it travels in a MESSAGE PushEvent posted to the bus on the handler's thread. The
 * delivery confirmation then carries the same argument text.
 */
package com.obrazo.reception.push.consumer.skyresponse

import android.content.Context
import android.os.Handler

import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.notification.AlarmNotificationService
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumerInterface
import com.obrazo.reception.ui.events.PushEvent

import commandexecutorservice.ServiceHelper

class MessagePushConsumer(val context: Context, val serviceHelper: ServiceHelper,
                          val handler: Handler, val LOG: ObrazoLogger) : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {

        if (!ObrazoCore.getInstance().isForeground) {
            AlarmNotificationService.showMessage(context, push.argument)
        } else {
            handler.post(object : Runnable {
                override fun run() {
                    // The event is built inside the runnable, so it is created and posted on the
                    // handler's thread, and consume does not wait for it.
                    val event = PushEvent(PushEvent.Action.MESSAGE)
                    event.message = push.argument
                    ObrazoCore.getInstance().bus.post(event)
                }
            })
        }

        sendPushDeliveryConfirmation(serviceHelper, push, push.argument, LOG)
    }
}
