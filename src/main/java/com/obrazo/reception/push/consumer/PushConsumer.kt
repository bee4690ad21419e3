package com.obrazo.reception.push.consumer

import com.google.firebase.messaging.RemoteMessage

/**
 * One link of the push chain. Returns true when the message was handled.
 */
interface PushConsumer {
    fun consume(remoteMessage: RemoteMessage): Boolean
}
