/*
 * Downloads the respondent groups, saves them and then reports to the caller how many groups need
 * changing. doAndHandleHttpRequest handles the token check, the call under a private lock and the
 * save. postSuccess then asks the repository for a Message: its what value is always posted, and
 * when that value is 1 the single group's server id is posted as well. The save must happen first,
 * because postSuccess checks the repository's stored groups.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.RespondentGroups;
import com.obrazo.reception.storage.database.greeendao.RespondentGroup;

import retrofit.RetrofitError;

public class GetRespondentGroupsCommand extends HttpCommand {

    private static final String METHOD = "getrespondentgroups";

    /**
     * The result keys are built from the package name, e.g.
     * "com.obrazo.reception.command.RESPONDENT_GROUPS_TO_CHANGE".
     */
    public static final String EXTRA_VALUE_RESPONDENT_GROUPS_TO_CHANGE =
            GetRespondentGroupsCommand.class.getPackage().getName() + ".RESPONDENT_GROUPS_TO_CHANGE";
    public static final String EXTRA_VALUE_ONE_RESPONDENT_GROUPS_ID_TO_CHANGE =
            GetRespondentGroupsCommand.class.getPackage().getName() + ".ONE_RESPONDENT_GROUPS_ID_TO_CHANGE";


    private static final Object LOCK = new Object();

    public GetRespondentGroupsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * Adds a nested command's class name and extras to the base parameters under the
     * command-executor keys.
     */
    public static Bundle prepareParameters(String nestedCommandClassName, Bundle nestedCommandExtras) {
        Bundle parameters = prepareParameters();
        parameters.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClassName);
        parameters.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        return parameters;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {

            String token = ObrazoCore.getInstance().getUserSettings().getAuthToken();

            // check if token is empty
            if (TextUtils.isEmpty(token)) {
                throw new EmptyAuthTokenException();
            }

            // execute http
            ObrazoApiService restApiClient = ObrazoApiClient.getRestApiClient(getContext());
            RespondentGroups response;
            try {
                response = restApiClient.getRespondentGroups(METHOD,
                        token,
                        BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                // Transport errors pass through; all other failures are printed and reported as
                // parse errors.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }

            // Groups are stored only after a successful call, so the check in postSuccess sees the
            // new data.
            repository.saveRespondentGroups(response.getRespondentGroups());
        }
    }

    @Override
    protected void postSuccess() {

        Bundle result = new Bundle();
        // The Message is used only as a holder: what carries a value, and obj carries a
        // RespondentGroup when what is 1.
        Message msg = repository.checkRespondentGroupsToChange();
        // msg.what is always posted, e.g. 0 or 3, even when no group id follows.
        result.putInt(EXTRA_VALUE_RESPONDENT_GROUPS_TO_CHANGE, msg.what);

        // exactly one group to change: pass its id along
        if (msg.what == 1) {
            // The cast assumes the repository puts a RespondentGroup in obj whenever what equals
            // 1.
            RespondentGroup group = (RespondentGroup) msg.obj;
            result.putString(EXTRA_VALUE_ONE_RESPONDENT_GROUPS_ID_TO_CHANGE, group.getServerId());
        }

        // Result code 0 is posted with the group information.
        postResult(0, result);
    }
}
