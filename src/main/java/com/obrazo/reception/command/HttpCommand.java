/*
 * Shared base for the commands that call the server. Subclasses implement doAndHandleHttpRequest,
 * and doWork runs it and turns the outcome into a result code plus an optional bundle. Success
 * posts 0 with an empty bundle. When a user preference file is set, success also resets the
 * network-error counters and cancels the no-connection warning. Failures post -1, with a TypeError
 * where a bundle is sent, and cancellation posts -2. Network failures also drive a throttled
 * warning notification, whose timestamp and repeat count persist in UserSettings between runs.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.exception.CommandCanceledException;
import com.obrazo.reception.command.exception.EmptyAuthTokenException;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.notification.AlarmNotificationService;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.util.Utils;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public abstract class HttpCommand extends Command {

    public static final String ERROR_BADPARAMETER = "ERROR_BADPARAMETERS";
    public static final String ERROR_BADCREDENTIALS = "ERROR_BADCREDENTIALS";
    public static final String ERROR = "ERROR";
    public static final String ERROR_ALARMNOTFOUND = "ERROR_ALARMNOTFOUND";
    public static final String ERROR_NOTALLOWED = "ERROR_NOTALLOWED";
    public static final String ERROR_INVALIDTOKEN = "ERROR_INVALIDTOKEN";




    /**
     * Bundle key for the HTTP status code, set only in ErrorHttp results.
     */
    public static final String STATUS_ERROR_CODE = "status_error_code";

    /**
     * Bundle key holding the TypeError in each failure result that carries a bundle.
     */
    public static final String TYPE_ERROR = "type_error";

    public enum TypeError {
        ErrorNetwork,
        ErrorParseServerResponse,
        ErrorSaveInStorageResults,
        ErrorHttp,
        ErrorEmptyAuthToken
    }

    /**
     * Taken from the core singleton at construction, so subclasses can store what they receive.
     */
    protected Repository repository;

    public HttpCommand(Context context, Intent intent) {
        super(context, intent);

        repository = ObrazoCore.getInstance().getRepository();
    }

    protected abstract void doAndHandleHttpRequest() throws Exception;

    @Override
    public void doWork() {
        Bundle bundle;

        UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();

        // The catch order sorts failures by kind. Subclasses rethrow RetrofitError and wrap other
        // request failures in ParseErrorOfResponseException, so each lands in its own branch.
        // Anything else reaches the Throwable branch, which reports ErrorSaveInStorageResults.
        try {
            doAndHandleHttpRequest();
            // The counters and the warning are touched only when a user preference file name is
            // set, the same condition the network branch checks.
            if (userSettings.getPreferenceUserFileName() != null) {
                userSettings.saveLastNetworkErrorTimestamp(0);
                userSettings.saveNumberAnnoyingAboutNetworkError(0);
                AlarmNotificationService.cancelHighWarningNotification(getContext(), getContext().getString(R.string.notification_error_no_connection));
            }
            postSuccess();
        } catch (RetrofitError e) {
            LOG.trace("retrofitError:" + e + ", networkStatus --- " + Utils.getNetworkStatusDescription(getContext()));
            if (e.getMessage() != null) {
                LOG.trace(e.getMessage());
            }
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                LOG.trace("RetrofitError.Kind.NETWORK");
                if (userSettings.getPreferenceUserFileName() != null) {
                    long networkWarningDelay = BusinessLogicRules.getNetworkWarningDelay();
                    LOG.trace("networkWarningDelay:" + networkWarningDelay);
                    // A delay of zero or less turns the warning off; the failure is still posted
                    // as ErrorNetwork below.
                    if (networkWarningDelay > 0) {
                        long lastNetworkErrorTimestamp = userSettings.getLastNetworkErrorTimestamp();
                        LOG.trace("lastNetworkErrorTimestamp:" + lastNetworkErrorTimestamp);

                        // The first network error only records its timestamp. A warning can appear
                        // only on a later error, once the delay has passed since that timestamp.
                        if (lastNetworkErrorTimestamp > 0) {
                            int annoyingAboutNetworkError = userSettings.getNumberAnnoyingAboutNetworkError();
                            LOG.trace("numberAnnoyingAboutNetworkError:" + annoyingAboutNetworkError);
                            // Worked example with a base delay of 60000 ms: with a count of 0 the
                            // wait is 60000 ms, after one warning 120000 ms, and after two or more
                            // 240000 ms.
                            if (annoyingAboutNetworkError != 0) {
                                // after the first warning the delay doubles, after later ones it is 4x
                                networkWarningDelay = networkWarningDelay * (annoyingAboutNetworkError == 1 ? 2 : 4);
                            }

                            LOG.trace("delay:" + networkWarningDelay + ", current time:" + System.currentTimeMillis());



                            // Once the wait has elapsed, the timestamp is renewed even if no
                            // warning is shown. An activity in the foreground therefore restarts
                            // the wait without raising the count.
                            if (System.currentTimeMillis() - lastNetworkErrorTimestamp >= networkWarningDelay) {
                                LOG.trace("System.currentTimeMillis() - lastNetworkErrorTimestamp >= delay");
                                userSettings.saveLastNetworkErrorTimestamp(System.currentTimeMillis());

                                if (ObrazoCore.getInstance().getCurrentActivity() == null) {
                                    LOG.trace("ObrazoCore.getInstance().getCurrentActivity() == null");
                                    AlarmNotificationService.showHighWarningMessage(getContext(),
                                            getContext().getString(R.string.notification_error_no_connection));
                                    userSettings.saveNumberAnnoyingAboutNetworkError(annoyingAboutNetworkError + 1);
                                }
                            }

                        } else {
                            userSettings.saveLastNetworkErrorTimestamp(System.currentTimeMillis());
                        }
                    }
                }


                bundle = new Bundle();
                bundle.putSerializable(TYPE_ERROR, TypeError.ErrorNetwork);
                postResult(-1, bundle);
            } else {
                // Without a response there is nothing to classify, so -1 is posted with no bundle.
                if (e.getResponse() == null) {
                    postResult(-1, null);
                    return;
                }

                // Integer division groups statuses by hundreds, so 200 and 299 both give 2. A
                // failed call carrying a 2xx status is reported as a parse error rather than an
                // HTTP error.
                if (e.getResponse().getStatus() / 100 == 2) {
                    LOG.trace("ParseErrorOfResponseException in httpcommand");
                    bundle = new Bundle();
                    bundle.putSerializable(TYPE_ERROR, TypeError.ErrorParseServerResponse);
                    postResult(-1, bundle);
                    return;
                }

                bundle = new Bundle();
                bundle.putSerializable(TYPE_ERROR, TypeError.ErrorHttp);
                bundle.putInt(STATUS_ERROR_CODE, e.getResponse().getStatus());

                // Tries to read the server's error object from the body and attach it under ERROR.
                // If reading fails, the bundle is posted with only the type and the status code.
                if (e.getResponse().getBody() != null) {
                    try {
                        com.obrazo.reception.model.response.Error error = ObrazoApiClient.getSerializer().read(
                                com.obrazo.reception.model.response.Error.class, e.getResponse().getBody().in()
                        );
                        if (error != null) {
                            bundle.putParcelable(ERROR, error);

                            LOG.trace("error code:"+error.getCode()+", error message:"+error.getMsg()+", error text:"+error.getText());

                        }
                    } catch (Throwable ex) {
                        LOG.trace("Retrofit error in httpcommand", ex);
                        postResult(-1, bundle);
                        return;
                    }
                }
                postResult(-1, bundle);
            }

        } catch (ParseErrorOfResponseException ex) {
            LOG.trace("ParseErrorOfResponseException in httpcommand", ex);
            bundle = new Bundle();
            bundle.putSerializable(TYPE_ERROR, TypeError.ErrorParseServerResponse);
            postResult(-1, bundle);
        } catch (EmptyAuthTokenException ex) {
            LOG.trace("EmptyAuthTokenException in httpcommand", ex);
            bundle = new Bundle();
            bundle.putSerializable(TYPE_ERROR, TypeError.ErrorEmptyAuthToken);
            postResult(-1, bundle);
        } catch (CommandCanceledException e) {
            LOG.trace("CommandCanceledException in httpcommand", e);
            // Cancellation has its own code, -2, and no bundle.
            postResult(-2, null);
        } catch (Throwable t) {
            t.printStackTrace();
            LOG.trace("Unknown throwable in httpcommand", t);
            bundle = new Bundle();
            bundle.putSerializable(TYPE_ERROR, TypeError.ErrorSaveInStorageResults);
            postResult(-1, bundle);
        }


    }


    /**
     * Subclasses can override this to post a different success result; the default is code 0 with
     * an empty bundle.
     */
    protected void postSuccess() {
        postResult(0, new Bundle());
    }
}
