/*
 * Inflates the assigned-alarm controls for the inherited alarm. When the alarm is not read-only it
 * adds one equal-width button per reply option from the repository, and it always builds the
 * alarm's command buttons. A reply button sends CallRespondentAnswerCommand through server
 * controller 0, carrying the reply and a nested GetAlarmFormattedCommand for the same alarm.
 * onServiceResult ends that request and reports failures.
 */
package com.obrazo.reception.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.CallRespondentAnswerCommand;
import com.obrazo.reception.command.GetAlarmFormattedCommand;
import com.obrazo.reception.storage.database.greeendao.Reply;

/**
 * Controls of an alarm the user has been called to: one button per reply the alarm offers, plus
 * the alarm's command buttons. A reply reloads the alarm; a positive one makes it the user's own.
 */
public class AlarmAssignedChildFragment extends BaseAlarmChildFragment {

    public static AlarmAssignedChildFragment newInstance(long alarmInnerId) {
        AlarmAssignedChildFragment fragment = new AlarmAssignedChildFragment();
        Bundle args = new Bundle();
        args.putLong("key_alarm_inner_id", alarmInnerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_controls_assigned, container, false);
        // With no alarm loaded, the view is returned with no buttons at all.
        if (alarm != null) {
            LinearLayout layoutReplies = view.findViewById(R.id.layoutReplies);
            if (!BusinessLogicRules.isAlarmReadonly(alarm.getReadonly())) {
                for (Reply reply : repository.getAlarmReplyOptions(alarm)) {
                    Button button = new Button(layoutReplies.getContext());
                    // An empty or null reply text falls back to the reply's value as the label.
                    button.setText(TextUtils.isEmpty(reply.getText()) ? reply.getValue() : reply.getText());
                    button.setTextColor(ContextCompat.getColor(layoutReplies.getContext(), R.color.button_text_color));
                    button.setOnClickListener(v -> sendReply(reply));
                    // Zero width with weight 1 gives every reply button an equal share of the row,
                    // for example a third each for three replies.
                    layoutReplies.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
            }
            initCommandButtons(view.findViewById(R.id.tableLayoutControls));
        }
        return view;
    }

    private void sendReply(Reply reply) {
        LOG.trace("reply click:" + reply.getValue());
        // Taps while another request on controller 0 is executing are dropped, so two replies are
        // never in flight together.
        if (!getServerController(0).isRequestExecuting()) {
            String alarmId = alarm.getServerId();
            // A null positive flag counts as false.
            boolean positive = reply.getPositive() != null && reply.getPositive();
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(CallRespondentAnswerCommand.class.getName(),
                            CallRespondentAnswerCommand.prepareParameters(alarmId, positive, reply.getValue(),
                                    GetAlarmFormattedCommand.class.getName(), GetAlarmFormattedCommand.prepareParameters(alarmId))));
        }
    }

    @Override
    public void onServiceResult(long id, Intent request, int resultCode, Bundle resultData, long nestedRequestId) {
        super.onServiceResult(id, request, resultCode, resultData, nestedRequestId);
        if (TextUtils.equals(CallRespondentAnswerCommand.class.getName(), request.getAction())) {
            // No request id is compared here, so any result for this action ends the controller's
            // request.
            getServerController(0).endRequest();
            // Only -1 shows an error; the fourth string is the storage failure message passed to
            // handleServerError.
            if (resultCode == -1) {
                getServerController(0).handleServerError(resultData, getString(R.string.failure_send_reply_error_code),
                        getString(R.string.failure_send_reply), getString(R.string.failure_parse_send_reply),
                        getString(R.string.failure_storage_send_reply));
            }
        }
    }
}
