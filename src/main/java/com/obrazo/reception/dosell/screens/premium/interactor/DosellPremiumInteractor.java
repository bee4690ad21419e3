/*
 * Supplies the premium screen's data. getUserName reads the name from UserSettings on every call,
 * with nothing cached, and the presenter calls it on each attach of a signed-in view.
 */
package com.obrazo.reception.dosell.screens.premium.interactor;

import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;

public class DosellPremiumInteractor {

    private final UserSettings userSettings;
    private final Repository repository;

    public DosellPremiumInteractor(UserSettings userSettings, Repository repository) {
        this.userSettings = userSettings;
        this.repository = repository;
    }

    public String getUserName() {
        return userSettings.getUsername();
    }
}
