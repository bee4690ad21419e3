/*
 * Handles an error-report push: it asks serviceHelper for ReportProblemCommand, with parameters
 * built from a localized comment and the push itself, and then sends the delivery confirmation.
 */
package com.obrazo.reception.push.consumer.skyresponse

import android.content.Context

import com.obrazo.reception.R
import com.obrazo.reception.command.ReportProblemCommand
import com.obrazo.reception.log.ObrazoLogger
import com.obrazo.reception.model.Push
import com.obrazo.reception.push.consumer.skyresponse.base.SkyresponsePushConsumerInterface

import commandexecutorservice.ServiceHelper

class ErrorReportPushConsumer(val context: Context, val serviceHelper: ServiceHelper, val LOG: ObrazoLogger)
    : SkyresponsePushConsumerInterface {

    override fun consume(push: Push) {
        serviceHelper.getRequest(ReportProblemCommand::class.java.name, ReportProblemCommand.prepareParameters(
            context.getString(R.string.comment_report_problem_via_push), push), false, false)
        // The confirmation comes after the command request and carries no argument text.
        sendPushDeliveryConfirmation(serviceHelper, push, null, LOG)
    }
}
