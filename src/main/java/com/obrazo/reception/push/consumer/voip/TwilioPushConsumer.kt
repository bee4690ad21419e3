/*
 * Hands non-empty push data to the Twilio Voice SDK, which reports back through a listener with
 * either a call invite or a cancelled invite. Each callback posts its work to the main-thread
 * handler. There, an invite is rejected while the Twilio controller reports busy; otherwise an
 * incoming call is started through TwilioNotificationService. The extra true argument is passed
 * only when the caller matches the default value of the TWILIO_AUTOANSWER_FROM app setting. A
 * cancellation stops the ringing and then stops the incoming call.
 */
package com.obrazo.reception.push.consumer.voip

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.google.firebase.messaging.RemoteMessage
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.push.consumer.AbstractPushConsumer
import com.obrazo.reception.storage.UserSettings
import com.obrazo.reception.twilio.SoundPoolManager
import com.obrazo.reception.twilio.TwilioNotificationService
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import com.twilio.voice.Voice

class TwilioPushConsumer(next: AbstractPushConsumer? = null,
                         val userSettings: UserSettings,
                         val LOG: ObrazoLogger,
                         val handlerMainThread: Handler,
                         val context: Context) : AbstractPushConsumer(next) {

    /**
     * Returns whatever Voice.handleMessage returns for non-empty data, so the result comes from
     * the SDK rather than from the listener callbacks.
     */
    override fun doConsume(remoteMessage: RemoteMessage): Boolean {
        val data = remoteMessage.data
        return if (data.isNotEmpty()) {
            // The SDK gets ObrazoCore's context here, while the posted callbacks use the context
            // given to the constructor.
            Voice.handleMessage(ObrazoCore.getInstance().context, data, object: MessageListener {
                override fun onCallInvite(callInvite: CallInvite) {
                    // The busy state logged here is read when the callback arrives; the decision
                    // is taken from a second read inside the posted Runnable, so the two can
                    // differ.
                    LOG.trace("onCallInvite from: ${callInvite.from}, callInvite to:${callInvite.to}, sid:${callInvite.callSid}, isBusy:${ObrazoCore.getInstance().twilioController.isBusy()}" )
                    val autoAnswerFrom = userSettings.getAppSetting("TWILIO_AUTOANSWER_FROM")
                    // TextUtils.equals counts two nulls as equal, so a setting whose defaultValue
                    // is null matches an invite whose from is also null. A missing setting always
                    // takes the else branch.
                    if(autoAnswerFrom != null && TextUtils.equals(autoAnswerFrom.defaultValue, callInvite.from)){
                        handlerMainThread.post(object: Runnable{
                            override fun run() {
                                // The busy check runs on the main thread when the Runnable
                                // executes, not when the invite arrived.
                                if(ObrazoCore.getInstance().twilioController.isBusy()) {
                                    LOG.trace("client is busy now")
                                    callInvite.reject(context)
                                } else {
                                    LOG.trace("start twilio overlay service")
                                    // The only difference from the else branch is this true flag,
                                    // passed for invites from the auto-answer caller.
                                    TwilioNotificationService.startIncomingCall(context, callInvite, true)
                                }
                            }
                        })
                    } else {
                        handlerMainThread.post(object: Runnable{
                            override fun run() {
                                if(ObrazoCore.getInstance().twilioController.isBusy()) {
                                    LOG.trace("client is busy now")
                                    callInvite.reject(context)
                                } else {
                                    LOG.trace("start twilio overlay service")
                                    TwilioNotificationService.startIncomingCall(context, callInvite)
                                }
                            }
                        })
                    }
                }

                // callException may be null, and the safe call logs it as "null" in that case.
                override fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, callException: CallException?) {
                    LOG.trace("onCancelledCallInvite from:${cancelledCallInvite.from}, to:${cancelledCallInvite.to}, sid:${cancelledCallInvite.callSid}, callException: ${callException?.toString()}")
                    handlerMainThread.post(object: Runnable{
                        override fun run() {
                            LOG.trace("stop twilio overlay service")
                            // Ringing is stopped on the main thread before the incoming call for
                            // this cancelled invite is stopped.
                            SoundPoolManager.getInstance(context).stopRinging()
                            TwilioNotificationService.stopIncomingCall(context, cancelledCallInvite)
                        }
                    })
                }

            })
        } else {
            // Empty data is never passed to the SDK and reports the message as not consumed.
            false
        }
    }

}
