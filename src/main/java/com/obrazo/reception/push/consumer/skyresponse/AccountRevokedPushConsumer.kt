/*
 * Handles an account-revoked push. When the app is not in the foreground, it logs out and shows an
 * auth error notification directly. When it is in the foreground, it posts an ACCOUNT_REVOKED
 * event to the bus on the handler's thread so the UI can react. In both cases it then sends a
 * delivery confirmation without an argument.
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

class AccountRevokedPushConsumer(val context: Context, val serviceHelper: ServiceHelper, val handler: Handler, val LOG: ObrazoLogger) : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {
        if (!ObrazoCore.getInstance().isForeground) {
            BusinessLogicRules.logout(context)
            AlarmNotificationService.showAuthErrorMessage(context, context.getString(R.string.message_account_revoked))
        } else {
            // The listener service builds this handler on the main looper, so bus subscribers get
            // the event on the UI thread.
            handler.post {
                ObrazoCore.getInstance().bus.post(PushEvent(PushEvent.Action.ACCOUNT_REVOKED))
            }
        }

        sendPushDeliveryConfirmation(serviceHelper, push, null, LOG)
    }
}
