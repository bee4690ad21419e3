/*
 * Sends to the server, for one scanned NFC tag, each stored command tied to that tag on the alarms
 * found for it, one call per command. The tag id goes from prepareParameters through an intent
 * extra to the constructor. doAndHandleHttpRequest then reads the auth token, walks the alarms and
 * their NFC commands, and stops with an exception at the first call that fails or does not answer
 * "ok".
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.SendCommand;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.Command;

import retrofit.RetrofitError;

/**
 * Handles a scanned NFC tag: every stored alarm command whose trigger is this tag (trigger type
 * "NFC", trigger identifier = tag id) is sent to the server, as a button command is.
 */
public class HandleNFCTagCommand extends HttpCommand {

    private static final String METHOD = "command";

    private static final String OK = "ok";

    private static final String TRIGGER_TYPE_NFC = "NFC";

    public static final String EXTRA_VALUE_TAG_ID = HandleNFCTagCommand.class.getPackage().getName() + ".TAG_ID";

    /**
     * Static, so requests from different instances of this command never run at the same time.
     */
    private static final Object LOCK = new Object();

    private final String tagId;

    public HandleNFCTagCommand(Context context, Intent intent) {
        super(context, intent);
        // Null when the intent carries no such extra.
        tagId = intent.getStringExtra(EXTRA_VALUE_TAG_ID);
    }

    public static Bundle prepareParameters(String tagId) {
        // Starts from the executor's base parameters and adds the tag id under the key the
        // constructor reads.
        Bundle params = commandexecutorservice.Command.prepareParameters();
        params.putString(EXTRA_VALUE_TAG_ID, tagId);
        return params;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {
            final String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            if (TextUtils.isEmpty(authToken)) {
                throw new EmptyAuthTokenException();
            }
            final ObrazoApiService client = ObrazoApiClient.getRestApiClient(getContext());

            for (Alarm alarm : repository.findAlarmsWithTrigger(tagId, TRIGGER_TYPE_NFC)) {
                for (Command command : repository.getCommandsForAlarm(alarm, TRIGGER_TYPE_NFC)) {
                    // The alarm query already selects by tag and type, but each of the alarm's NFC
                    // commands is still matched against the tag id, so commands for other tags on
                    // the same alarm are skipped.
                    if (!TextUtils.equals(tagId, command.getTriggerIdentifier())) {
                        continue;
                    }
                    SendCommand response;
                    try {
                        response = client.sendCommand(METHOD, authToken, alarm.getServerId(), command.getCommandId(),
                                command.getTriggerArgs(), null, BusinessLogicRules.getLocaleForApi(getContext()));
                    } catch (RetrofitError e) {
                        // Network and HTTP errors pass through unchanged. Any other failure, such
                        // as a reply that cannot be read, prints its stack trace and becomes
                        // ParseErrorOfResponseException.
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new ParseErrorOfResponseException();
                    }
                    // The result must be "ok", in any case. The first command that fails ends the
                    // loop, so the commands after it are not sent.
                    if (response.getResult() == null || !response.getResult().equalsIgnoreCase(OK)) {
                        throw new ParseErrorOfResponseException();
                    }
                }
            }
        }
    }
}
