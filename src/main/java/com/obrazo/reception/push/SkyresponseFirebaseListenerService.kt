/*
 * Receives Firebase Cloud Messaging callbacks for the app. Incoming data messages are logged, then
 * passed to a consumer chain only while the user is logged in and has respondent groups selected.
 * In that chain a Skyresponse consumer is given a Twilio consumer. The chain is built lazily on
 * the first message. A refreshed token is flagged for sending, and registration starts at once
 * only when logged in.
 */
package com.obrazo.reception.push

import android.os.Handler
import android.os.Looper

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.push.consumer.PushConsumer
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumer
import com.obrazo.reception.push.consumer.voip.TwilioPushConsumer
import com.obrazo.reception.storage.UserSettings

import commandexecutorservice.ServiceHelper

class SkyresponseFirebaseListenerService : FirebaseMessagingService() {

    /**
     * Consumers get this main-looper handler so they can post UI work, because FCM calls
     * onMessageReceived off the main thread.
     */
    private val handlerMainThread: Handler = Handler(Looper.getMainLooper())
    private val LOG = ObrazoLogger.getLogger(this.javaClass)
    private val userSettings: UserSettings = ObrazoCore.getInstance().userSettings
    /**
     * Lazy because applicationContext is not usable during field initialization, and because
     * serviceHelper is declared below and would still be null here if read eagerly.
     */
    private val pushConsumer: PushConsumer by lazy {
        val twilioPushConsumer = TwilioPushConsumer(null, userSettings, LOG, handlerMainThread, applicationContext)
        SkyresponsePushConsumer(twilioPushConsumer, applicationContext, serviceHelper, handlerMainThread, LOG)
    }
    private val serviceHelper: ServiceHelper = ObrazoCore.getInstance().serviceHelper

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        LOG.trace("push data message id:" + remoteMessage.messageId + ",sent time:"
                + remoteMessage.sentTime + ",ttl:" + remoteMessage.ttl + ",current time:" + System.currentTimeMillis()
                + ",isLoginOn:" + userSettings.isLoginOn + "isSelectedRespondentGroups:" + userSettings.isSelectedRespondentGroups())

        // Messages that arrive while logged out or without selected respondent groups are logged
        // and then dropped.
        if (userSettings.isLoginOn && userSettings.isSelectedRespondentGroups()) {
            val consume = pushConsumer.consume(remoteMessage)
            LOG.trace("pushConsumer.consume : $consume")
        }
    }

    override fun onSendError(msgId: String, e: Exception) {
        super.onSendError(msgId, e)
        LOG.trace("send error string:$msgId", e)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LOG.trace("onNewToken:" + token + ", isLoggedIn:" + ObrazoCore.getInstance().userSettings.isLoginOn)
        // The token is flagged before the login check, so a token that arrives while logged out is
        // still marked as needing to be sent.
        ObrazoCore.getInstance().userSettings.setDeviceTokenNeedSend()
        if(ObrazoCore.getInstance().userSettings.isLoginOn)
            RegistrationIntentService.start(this)
    }
}
