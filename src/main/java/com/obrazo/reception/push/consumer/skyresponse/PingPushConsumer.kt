/*
 * Answers a ping push: the delivery confirmation, carrying push.argument, is sent first, and only
 * then is ReportPositionCommand requested with its no-argument prepareParameters().
 */
package com.obrazo.reception.push.consumer.skyresponse

import com.obrazo.reception.command.ReportPositionCommand
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumerInterface

import commandexecutorservice.ServiceHelper

class PingPushConsumer(val serviceHelper: ServiceHelper, val LOG: ObrazoLogger)
    : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {
        sendPushDeliveryConfirmation(serviceHelper, push, push.argument, LOG)
        // Unlike the other consumers, this getRequest call passes no trailing flags.
        serviceHelper.getRequest(ReportPositionCommand::class.java.name, ReportPositionCommand.prepareParameters())
    }
}
