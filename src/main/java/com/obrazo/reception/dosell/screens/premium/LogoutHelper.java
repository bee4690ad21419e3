package com.obrazo.reception.dosell.screens.premium;

import android.content.Context;

import com.obrazo.reception.business.BusinessLogicRules;

/**
 * Logs the user out of the app, for the premium screen.
 */
public class LogoutHelper {

    private final Context context;

    public LogoutHelper(Context context) {
        this.context = context;
    }

    public void logout() {
        BusinessLogicRules.logout(context);
    }
}
