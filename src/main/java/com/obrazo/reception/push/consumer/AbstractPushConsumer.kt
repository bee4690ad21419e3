/*
 * Chains push consumers: consume returns true if this consumer's doConsume handles the message,
 * otherwise only the immediate next consumer's doConsume is tried, and false if there is none.
 */
package com.obrazo.reception.push.consumer

import com.google.firebase.messaging.RemoteMessage

abstract class AbstractPushConsumer(val next: AbstractPushConsumer?) : PushConsumer {

    final override fun consume(remoteMessage: RemoteMessage): Boolean {
        return if (doConsume(remoteMessage)) {
            true
        } else {
            next?.doConsume(remoteMessage) ?: false
        }
    }

    abstract fun doConsume(remoteMessage: RemoteMessage): Boolean
}
