/*
 * Builds the controls for an alarm nobody has taken yet: an accept button, hidden when the alarm
 * is read-only, and the command buttons that the base class builds into the table layout. Pressing
 * accept sends one request through server controller 0. It is an AcceptAlarmCommand that carries a
 * GetAlarmFormattedCommand for the same alarm as its nested request. The result comes back in
 * onServiceResult, which releases the controller and reports any failure.
 */
package com.obrazo.reception.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.AcceptAlarmCommand;
import com.obrazo.reception.command.GetAlarmFormattedCommand;

/**
 * Controls of an alarm nobody has taken yet: accept, plus the alarm's command buttons. Accepting
 * reloads the alarm, so the details screen switches to the controls of the user's own alarm.
 */
public class AlarmNotRespondedChildFragment extends BaseAlarmChildFragment {

    /**
     * The id goes into the fragment arguments, which Android keeps when it recreates the fragment.
     */
    public static AlarmNotRespondedChildFragment newInstance(long alarmInnerId) {
        AlarmNotRespondedChildFragment fragment = new AlarmNotRespondedChildFragment();
        Bundle args = new Bundle();
        args.putLong("key_alarm_inner_id", alarmInnerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_controls_not_responded, container, false);
        // When no alarm is loaded, the layout is returned with no listener and no command buttons.
        if (alarm != null) {
            Button buttonAccept = view.findViewById(R.id.buttonAccept);
            // A read-only alarm loses only the accept button; its command buttons are still built
            // below.
            if (BusinessLogicRules.isAlarmReadonly(alarm.getReadonly())) {
                buttonAccept.setVisibility(View.GONE);
            } else {
                buttonAccept.setOnClickListener(v -> acceptAlarm());
            }
            initCommandButtons(view.findViewById(R.id.tableLayoutControls));
        }
        return view;
    }

    private void acceptAlarm() {
        LOG.trace("buttonAccept click");
        // Controller 0 runs one request at a time, so a tap while an accept is in flight does
        // nothing.
        if (!getServerController(0).isRequestExecuting()) {
            String alarmId = alarm.getServerId();
            // The nested command's class name and parameters travel inside the accept parameters,
            // so one request covers both steps.
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(AcceptAlarmCommand.class.getName(),
                            AcceptAlarmCommand.prepareParameters(alarmId, GetAlarmFormattedCommand.class.getName(),
                                    GetAlarmFormattedCommand.prepareParameters(alarmId), false)));
        }
    }

    @Override
    public void onServiceResult(long id, Intent request, int resultCode, Bundle resultData, long nestedRequestId) {
        // The base class sees every result first, before the accept-specific handling here.
        super.onServiceResult(id, request, resultCode, resultData, nestedRequestId);
        if (TextUtils.equals(AcceptAlarmCommand.class.getName(), request.getAction())) {
            // The request is ended for any result code, so accept can be pressed again after
            // either success or failure.
            getServerController(0).endRequest();
            // Only a failure needs handling here; handleServerError picks one of the four messages
            // from the contents of resultData.
            if (resultCode == -1) {
                getServerController(0).handleServerError(resultData, getString(R.string.failure_accept_alarm_error_code),
                        getString(R.string.failure_accept_alarm), getString(R.string.failure_parse_accept_alarm),
                        getString(R.string.failure_storage_accept_alarm));
            }
        }
    }
}
