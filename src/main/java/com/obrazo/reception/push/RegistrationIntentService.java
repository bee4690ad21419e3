package com.obrazo.reception.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obrazo.reception.command.RegisterForPushCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;

/**
 * Fetches the device's push token and sends it to the server with RegisterForPushCommand, which
 * marks the token as sent on success.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";
    private final ObrazoLogger LOG = ObrazoLogger.getLogger(TAG);

    public RegistrationIntentService() {
        super(TAG);
    }

    public static void start(Context context) {
        ObrazoLogger.getLogger(TAG).trace("start");
        context.startService(new Intent(context, RegistrationIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The token arrives on the main thread, where the request is made.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    LOG.trace("push token received, empty:" + TextUtils.isEmpty(token));
                    if (!TextUtils.isEmpty(token)) {
                        ObrazoCore.getInstance().getServiceHelper().getRequest(RegisterForPushCommand.class.getName(),
                                RegisterForPushCommand.prepareParameters(token));
                    }
                })
                .addOnFailureListener(e -> LOG.trace("push token request failed", e));
    }
}
