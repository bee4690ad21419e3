/*
 * Sends the chosen respondent group ids to the server's "setrespondentgroups" API method and, on
 * an "ok" reply, saves the same set in the repository. The ids travel through the intent as a
 * serialized HashSet built by one of the prepareParameters overloads, from one id or a whole set,
 * optionally with a nested command. A static lock spans the request and the save, so concurrent
 * instances in one process run one after another.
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
import com.obrazo.reception.model.response.SetRespondentGroups;

import commandexecutorservice.Command;

import java.util.HashSet;
import java.util.Locale;

import retrofit.RetrofitError;

public class SetRespondentGroupsCommand extends HttpCommand {

    private static final String METHOD = "setrespondentgroups";

    public static final String OK = "ok";

    /**
     * Key built from the package name with "SELECTED_RESPONDENT_GROUPS_IDS" appended and no
     * separator.
     */
    public static final String EXTRA_VALUE_SELECTED_RESPONDENT_GROUPS_IDS = GetRespondentGroupsCommand.class.getPackage().getName() + "SELECTED_RESPONDENT_GROUPS_IDS";

    /**
     * Static, so it is shared by every instance of this command, not held per command.
     */
    private static final Object LOCK = new Object();

    private HashSet<String> selectedServerRespondentGroupsIds;

    public SetRespondentGroupsCommand(Context context, Intent intent) {
        super(context, intent);
        // Reads back the HashSet written by prepareParameters; the cast is unchecked, so the extra
        // must hold a set of strings.
        selectedServerRespondentGroupsIds = (HashSet<String>)intent.getSerializableExtra(EXTRA_VALUE_SELECTED_RESPONDENT_GROUPS_IDS);
    }

    /**
     * Wraps one id in a one-element set, so both the single-id and set overloads produce the same
     * extra format.
     */
    public static Bundle prepareParameters(String groupIdToEnable) {
        final Bundle extras = Command.prepareParameters();
        HashSet<String> ids = new HashSet<>();
        ids.add(groupIdToEnable);
        extras.putSerializable(EXTRA_VALUE_SELECTED_RESPONDENT_GROUPS_IDS, ids);
        return extras;
    }

    public static Bundle prepareParameters(HashSet<String> ids) {
        final Bundle extras = Command.prepareParameters();
        extras.putSerializable(EXTRA_VALUE_SELECTED_RESPONDENT_GROUPS_IDS, ids);
        return extras;
    }

    /**
     * Single-id variant that also records a nested command's class name and extras under the
     * command executor service's keys.
     */
    public static Bundle prepareParameters(String groupIdToEnable, String nestedCommandClass, Bundle nestedCommandExtras){
        final Bundle extras = prepareParameters(groupIdToEnable);
        extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClass);
        extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        return extras;
    }

    /**
     * Set variant that also stores the nested command's class name and extras.
     */
    public static Bundle prepareParameters(HashSet<String> ids, String nestedCommandClass, Bundle nestedCommandExtras){
        final Bundle extras = prepareParameters(ids);
        extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClass);
        extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        return extras;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LOCK) {
            String authToken = ObrazoCore.getInstance().getUserSettings().getAuthToken();
            if (TextUtils.isEmpty(authToken)) {
                throw new EmptyAuthTokenException();
            }
            final ObrazoApiService client = ObrazoApiClient.getRestApiClient(getContext());
            final SetRespondentGroups setRespondentGroups;
            try {
                // The ids are sent as one comma-joined string, for example a set of "3" and "7"
                // becomes "3,7" or "7,3", depending on the HashSet's iteration order.
                setRespondentGroups = client.setRespondentGroups(METHOD, authToken, TextUtils.join(",", selectedServerRespondentGroupsIds), BusinessLogicRules.getLocaleForApi(getContext()));
            } catch (RetrofitError e) {
                // RetrofitError is rethrown unchanged; other exceptions become
                // ParseErrorOfResponseException.
                throw e;
            } catch(Exception e) {
                e.printStackTrace();
                throw new ParseErrorOfResponseException();
            }
            // Success needs a non-empty result that equals "ok" after lowercasing in the default
            // locale.
            if (TextUtils.isEmpty(setRespondentGroups.getResult()) || !setRespondentGroups.getResult().toLowerCase(Locale.getDefault()).equals(OK)) {
                throw new ParseErrorOfResponseException();
            }
            // The selection is stored locally only after the server accepted it, so a failed
            // request leaves the saved groups unchanged.
            repository.saveSelectedRespondedGroups(selectedServerRespondentGroupsIds);
        }
    }
}
