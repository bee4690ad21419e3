/*
 * Runs a small question sequence. A button calls start with a markingAsDone flag and the tags to
 * ask; start keeps only the tags that canAsk accepts in the steps queue, and next shows one dialog
 * per tag. Each answer from onInput or onSelectionOption is stored in answers under its tag and
 * moves on to next. When the queue is empty, send builds one chained server request, while a
 * cancelled input clears the queue so nothing is sent. steps, answers and markingAsDone are shared
 * by these methods and are reset by every start.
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
import android.widget.TableLayout;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.ClearAlarmCommand;
import com.obrazo.reception.command.GetAlarmFormattedCommand;
import com.obrazo.reception.command.RegisterActionCommand;
import com.obrazo.reception.command.RegisterReasonCommand;
import com.obrazo.reception.command.TransferAlarmCommand;
import com.obrazo.reception.model.response.LabelStringElement;
import com.obrazo.reception.storage.database.greeendao.Action;
import com.obrazo.reception.storage.database.greeendao.Reason;
import com.obrazo.reception.storage.database.greeendao.Transfer;
import com.obrazo.reception.ui.activity.AlarmActivity;
import com.obrazo.reception.ui.dialog.InputDialogFragment;
import com.obrazo.reception.ui.dialog.OptionsDialogFragment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Controls of an alarm the user is responsible for: mark as done, the alarm's command buttons, and
 * registering a reason or an action or transferring the alarm, each chosen from the alarm's
 * alternatives (or typed when the alarm allows free text). A reason or action the alarm requires is
 * asked before it is marked as done, and the registrations are sent chained before the clear.
 */
public class AlarmMyChildFragment extends BaseAlarmChildFragment implements OptionsDialogFragment.OnOptionsDialogListener<String> {
    private static final String TAG_REASON = "AlarmMyChildFragment.REASON";
    private static final String TAG_ACTION = "AlarmMyChildFragment.ACTION";
    private static final String TAG_TRANSFER = "AlarmMyChildFragment.TRANSFER";
    private static final String TAG_TRANSFER_COMMENT = "AlarmMyChildFragment.TRANSFER_COMMENT";

    /**
     * Tags still to be asked, in the order passed to start; next polls them from the front.
     */
    private final ArrayDeque<String> steps = new ArrayDeque<>();
    /**
     * Answer text per step tag. A tag missing here is left out of the chain in send.
     */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * Decides whether send ends the chain with ClearAlarmCommand or with GetAlarmFormattedCommand.
     */
    private boolean markingAsDone;

    public static AlarmMyChildFragment newInstance(long alarmInnerId) {
        AlarmMyChildFragment fragment = new AlarmMyChildFragment();
        Bundle args = new Bundle();
        args.putLong("key_alarm_inner_id", alarmInnerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_controls, container, false);
        // Without an alarm onActivityCreated closes the screen, so no buttons are built.
        if (alarm != null) {
            TableLayout table = view.findViewById(R.id.tableLayoutControls);
            initCommandButtons(table);
            if (!BusinessLogicRules.isAlarmReadonly(alarm.getReadonly())) {
                LinearLayout row = new LinearLayout(table.getContext());
                // The reason button needs permission (allowed or required) and something to ask;
                // the action and transfer buttons need only the latter.
                if ((isTrue(alarm.getReasonAllowed()) || isTrue(alarm.getRequireReason())) && canAsk(TAG_REASON)) {
                    addButton(row, R.string.register_reason, v -> start(false, TAG_REASON));
                }
                if (canAsk(TAG_ACTION)) {
                    addButton(row, R.string.register_action, v -> start(false, TAG_ACTION));
                }
                if (canAsk(TAG_TRANSFER)) {
                    // The transfer comment is queued only when the alarm requires it. canAsk
                    // always accepts that tag, so the comment is then always asked as free text.
                    addButton(row, R.string.transfer_alarm, v -> start(false, TAG_TRANSFER,
                            isTrue(alarm.getRequireTransferComment()) ? TAG_TRANSFER_COMMENT : null));
                }
                // The extra row is inserted at index 1, as the table's second child, whether or
                // not it received any buttons.
                table.addView(row, 1);
                // Only when a reason or action is required does this replace the mark-as-done
                // button's listener. Otherwise the button keeps the listener it already had, and
                // no questions are asked first.
                if (isTrue(alarm.getRequireReason()) || isTrue(alarm.getRequireAction())) {
                    table.findViewById(R.id.buttonMarkAsDone).setOnClickListener(v -> start(true,
                            isTrue(alarm.getRequireReason()) ? TAG_REASON : null, isTrue(alarm.getRequireAction()) ? TAG_ACTION : null));
                }
            }
        }
        return view;
    }

    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    private void addButton(LinearLayout row, @StringRes int text, View.OnClickListener listener) {
        Button button = new Button(row.getContext());
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(row.getContext(), R.color.button_text_color));
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Returns the values of the alarm's alternatives for a step tag, and an empty list for the
     * transfer comment or any other tag.
     */
    private ArrayList<String> options(String tag) {
        ArrayList<String> values = new ArrayList<>();
        if (TAG_REASON.equals(tag)) {
            for (Reason reason : repository.getAlarmReasons(alarm)) values.add(reason.getValue());
        } else if (TAG_ACTION.equals(tag)) {
            for (Action action : repository.getAlarmActions(alarm)) values.add(action.getValue());
        } else if (TAG_TRANSFER.equals(tag)) {
            for (Transfer transfer : repository.getAlarmTransferOptions(alarm)) values.add(transfer.getValue());
        }
        return values;
    }

    /**
     * Something can be asked when the alarm offers alternatives or allows free text.
     */
    private boolean canAsk(String tag) {
        // Example: a reason with no alternatives can still be asked when reason free text is on,
        // but an action with no alternatives and no free text cannot.
        return !options(tag).isEmpty() || TAG_TRANSFER_COMMENT.equals(tag)
                || (TAG_REASON.equals(tag) && isTrue(alarm.getReasonFreeText()))
                || (TAG_ACTION.equals(tag) && isTrue(alarm.getActionFreeText()));
    }

    private void start(boolean markingAsDone, String... tags) {
        // Ignored while a request is running, so the state of the sequence in progress is not
        // wiped mid-request.
        if (getServerController(0).isRequestExecuting()) return;
        this.markingAsDone = markingAsDone;
        steps.clear();
        answers.clear();
        for (String tag : tags) {
            // Null tags and tags with nothing to ask are dropped. If none remain, next sends at
            // once: marking as done with a required reason but no alternatives and no free text
            // goes straight to the clear.
            if (tag != null && canAsk(tag)) steps.add(tag);
        }
        next();
    }

    /**
     * Asks the next step: a list of alternatives, or a text input when there are none.
     */
    private void next() {
        String tag = steps.poll();
        if (tag == null) {
            send();
            return;
        }
        // A tag not matched earlier, in practice the transfer comment, gets the transfer comment
        // title.
        int title = TAG_REASON.equals(tag) ? R.string.register_reason : TAG_ACTION.equals(tag) ? R.string.register_action
                : TAG_TRANSFER.equals(tag) ? R.string.transfer_alarm : R.string.transfer_comment;
        ArrayList<String> options = options(tag);
        // With no alternatives, a multi-line text dialog limited to 1000 characters is shown. The
        // dialog tag equals the step tag, so the answer can be routed back to its step.
        if (options.isEmpty()) {
            InputDialogFragment dialog = InputDialogFragment.newInstance(getString(title), null, getString(android.R.string.ok),
                    getString(android.R.string.cancel), null, tag, AlarmActivity.getAlertDialogTheme(alarm), 1000, true);
            dialog.setInputDialogListener(this);
            dialog.show(getParentFragmentManager(), tag);
        } else {
            OptionsDialogFragment<String> dialog = OptionsDialogFragment.newInstance(getString(title), options, null,
                    AlarmActivity.getAlertDialogTheme(alarm), tag);
            dialog.setOptionsDialogListener(this);
            dialog.show(getParentFragmentManager(), tag);
        }
    }

    /**
     * A transfer reloads the alarm after it; a reason and an action are chained reason, action,
     * then the clear when marking as done, or the reload otherwise.
     */
    private void send() {
        String alarmId = alarm.getServerId();
        // The chain is built inside out, starting from its last command; each wrapper takes the
        // command and parameters built so far as the ones to run next.
        String command = markingAsDone ? ClearAlarmCommand.class.getName() : GetAlarmFormattedCommand.class.getName();
        Bundle parameters = markingAsDone ? ClearAlarmCommand.prepareParameters(alarmId) : GetAlarmFormattedCommand.prepareParameters(alarmId);
        if (answers.containsKey(TAG_TRANSFER)) {
            // A transfer comment that was not asked is passed as null.
            parameters = TransferAlarmCommand.prepareParameters(alarmId, answers.get(TAG_TRANSFER), answers.get(TAG_TRANSFER_COMMENT), command, parameters);
            command = TransferAlarmCommand.class.getName();
        }
        if (answers.containsKey(TAG_ACTION)) {
            parameters = RegisterActionCommand.prepareParameters(alarmId, answers.get(TAG_ACTION), command, parameters);
            command = RegisterActionCommand.class.getName();
        }
        if (answers.containsKey(TAG_REASON)) {
            // Example: marking as done with a reason and an action gives Reason(next: Action(next:
            // Clear)), so reason, action and clear run in that order. A transfer alone gives
            // Transfer(next: GetAlarmFormatted).
            parameters = RegisterReasonCommand.prepareParameters(alarmId, answers.get(TAG_REASON), command, parameters);
            command = RegisterReasonCommand.class.getName();
        }
        // Copied into effectively final locals so that the lambda can capture them.
        String action = command;
        Bundle extras = parameters;
        getServerController(0).startRequest(() -> getServerController(0).getServiceHelper().getRequest(action, extras));
    }

    private boolean isStep(String tag) {
        // Separates the dialog tags used by this sequence from the tags of other dialogs, which go
        // to the inherited handlers.
        return Arrays.asList(TAG_REASON, TAG_ACTION, TAG_TRANSFER, TAG_TRANSFER_COMMENT).contains(tag);
    }

    @Override
    public void onInput(String input, String tag) {
        if (isStep(tag)) {
            answers.put(tag, input);
            next();
        } else {
            super.onInput(input, tag);
        }
    }

    @Override
    public void onCancelInput(String tag) {
        // Cancelling a step drops the remaining steps, so send is never reached and nothing is
        // registered. Answers already given stay until the next start clears them.
        if (isStep(tag)) steps.clear();
        else super.onCancelInput(tag);
    }

    @Override
    public void onSelectionOption(int position, String option, String optionsData, String tag) {
        if (isStep(tag)) {
            // The option text, not its position, becomes the answer.
            answers.put(tag, option);
            next();
        }
    }

    @Override
    public void onSelectionOption(int position, LabelStringElement labelValue, String tag) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onStart() {
        super.onStart();
        // Step option dialogs recreated by the fragment manager come back without a listener, so
        // this fragment attaches itself again. The cast is unchecked because the element type is
        // erased.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof OptionsDialogFragment && isStep(fragment.getTag())) {
                ((OptionsDialogFragment<String>) fragment).setOptionsDialogListener(this);
            }
        }
    }

    @Override
    public void onServiceResult(long id, Intent request, int resultCode, Bundle resultData, long nestedRequestId) {
        super.onServiceResult(id, request, resultCode, resultData, nestedRequestId);
        // Matches only chains whose first command is a registration or a transfer; a chain with
        // neither starts with the clear or the reload and is not matched here.
        if (TextUtils.equals(RegisterReasonCommand.class.getName(), request.getAction())
                || TextUtils.equals(RegisterActionCommand.class.getName(), request.getAction())
                || TextUtils.equals(TransferAlarmCommand.class.getName(), request.getAction())) {
            getServerController(0).endRequest();
            // A -1 result is reported with the register messages; any other code only ends the
            // request.
            if (resultCode == -1) {
                getServerController(0).handleServerError(resultData, getString(R.string.failure_register_error_code),
                        getString(R.string.failure_register), getString(R.string.failure_parse_register), null);
            }
        }
    }
}
