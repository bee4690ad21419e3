package com.obrazo.reception.command;

import android.content.Intent;
import android.os.Bundle;

import com.obrazo.reception.Host;
import com.obrazo.reception.core.ObrazoCore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import commandexecutorservice.ServiceHelper;

/**
 * Sends requests through the app's own ServiceHelper, as its screens do, and collects the results
 * that reach the helper's listeners while the host runs the command service.
 */
final class Requests implements ServiceHelper.OnServiceResultListener {

    static final class Result {
        final long id;
        final String command;
        final int code;
        final Bundle data;
        final long nested;

        Result(long id, String command, int code, Bundle data, long nested) {
            this.id = id;
            this.command = command;
            this.code = code;
            this.data = data;
            this.nested = nested;
        }

        String errorCode() {
            com.obrazo.reception.model.response.Error error = data.getParcelable(HttpCommand.ERROR);
            return error == null ? null : error.getCode();
        }
    }

    private final Host host;
    private final ServiceHelper helper = ObrazoCore.getInstance().getServiceHelper();
    private final List<Result> results = new CopyOnWriteArrayList<>();

    Requests(Host host) {
        this.host = host;
        helper.addListener(this);
    }

    @Override
    public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle resultData, long nestedRequestId) {
        results.add(new Result(requestId, requestIntent.getAction(), resultCode, resultData, nestedRequestId));
    }

    /** Sends a command as getRequest(name, params) does for the app's screens and waits for its result. */
    Result run(Class<?> command, Bundle params) {
        return await(helper.getRequest(command.getName(), params));
    }

    /** The password login chain as the login screen sends it, followed to its last result. */
    List<Result> login(String user, String password, String code) {
        long id = helper.getRequest(LoginCommand.class.getName(),
                LoginCommand.prepareParameters(user, password, null, code,
                        GetAppSettingsCommand.class.getName(),
                        GetAppSettingsCommand.prepareParameters(GetRespondentCommand.class.getName(),
                                GetRespondentCommand.prepareParameters(GetRespondentGroupsCommand.class.getName(),
                                        GetRespondentGroupsCommand.prepareParameters()))));
        List<Result> chain = new ArrayList<>();
        Result result;
        do {
            result = await(id);
            chain.add(result);
            id = result.nested;
        } while (result.code == 0 && id != -1);
        return chain;
    }

    Result await(long id) {
        long end = System.currentTimeMillis() + 40_000;
        while (System.currentTimeMillis() < end) {
            for (Result result : results) {
                if (result.id == id) {
                    return result;
                }
            }
            host.run(50);
        }
        throw new AssertionError("no result for request " + id);
    }

    /** True when a result of this command arrived. */
    boolean ran(Class<?> command) {
        host.run(300);
        for (Result result : results) {
            if (command.getName().equals(result.command)) {
                return true;
            }
        }
        return false;
    }
}
