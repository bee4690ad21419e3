/*
 * Defines the contract for command-specific push consumers, plus a default method they can share
 * that queues a delivery confirmation for a Push through ServiceHelper.
 */
package com.obrazo.reception.push.consumer.skyresponse.base

import com.obrazo.reception.command.SendPushDeliveryConfirmationCommand
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import commandexecutorservice.ServiceHelper

interface SkyresponsePushConsumerInterface {
    fun consume(push: Push)

    /**
     * Every pending SendPushDeliveryConfirmationCommand request is cancelled before the new one is
     * requested. alarmId may be null and is passed on as it is, together with the push's pushId
     * and externalId.
     */
    fun sendPushDeliveryConfirmation(serviceHelper: ServiceHelper, push: Push, alarmId: String?, LOG: ObrazoLogger){
        val pendingRequestsWithTheSameAction = serviceHelper.getPendingRequestsWithTheSameAction(SendPushDeliveryConfirmationCommand::class.java.name)
        LOG.trace("SendPushDeliveryConfirmationCommand pending requests, number:" + pendingRequestsWithTheSameAction.size)
        for (requestId in pendingRequestsWithTheSameAction) {
            serviceHelper.cancelRequest(requestId)
        }
        try {
            // An IllegalStateException from the request is traced and swallowed, so a failed
            // confirmation never propagates to the consumer that called this.
            serviceHelper.getRequest(SendPushDeliveryConfirmationCommand::class.java.name, SendPushDeliveryConfirmationCommand.prepareParameters(push.pushId, alarmId, push.externalId))
        } catch (e: IllegalStateException) {
            LOG.trace("IllegalStateException in during of attempt send push delivery confirmation", e)
        }

    }
}
