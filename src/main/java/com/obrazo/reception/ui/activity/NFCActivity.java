/*
 * Routes an incoming NFC tag intent to the right screen, based on whether a user is logged in,
 * whether respondent groups are selected, and whether the tag's credentials name a different user
 * than the stored one. handleNfcIntent runs on first creation and on each new intent. It resets
 * and refills the credentials field, then does one of three things: starts another activity and
 * finishes, shows a dialog that blocks the user switch, or starts a logout request on server
 * controller 0. The logout result arrives in onServiceResult, which reads the credentials kept
 * from that same handleNfcIntent call to open the prefilled login screen.
 */
package com.obrazo.reception.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.LogoutCommand;
import com.obrazo.reception.core.MainActivityRouter;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.ui.ServerController;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;
import com.obrazo.reception.util.Utils;

import javax.inject.Inject;

public class NFCActivity extends BaseServerControllerActivity {

    private UserSettings userSettings;
    private Repository repository;
    @Inject
    MainActivityRouter mainActivityRouter;

    private static final String MESSAGE_DIALOG_PREVENT_LOGOUT = "MESSAGE_DIALOG_PREVENT_LOGOUT";

    /**
     * Credentials read from the latest NFC intent: first is compared with the stored username, and
     * both parts are passed to LoginActivity.start. It stays null when the intent carries no tag
     * id.
     */
    private Pair<String, String> credentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObrazoCore.getInstance().getApplicationComponent().inject(this);
        userSettings = ObrazoCore.getInstance().getUserSettings();
        repository = ObrazoCore.getInstance().getRepository();
        // Only a fresh start handles the launching intent; a recreated activity has a non-null
        // saved state, so the same tag is not processed twice.
        if (savedInstanceState == null) {
            handleNfcIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.trace("onNewIntent,intent:" + intent.toString());
        handleNfcIntent(intent);
    }

    private void handleNfcIntent(Intent intent) {
        // Reset first so a tag from an earlier intent cannot be reused when the new intent has no
        // readable tag.
        credentials = null;
        boolean nfcIntent = false;
        if (intent != null) {
            nfcIntent = Utils.isNFCIntent(intent);
            if (nfcIntent) {
                String tagIdFromNfcIntent = Utils.getTagIdFromNfcIntent(intent);
                if (tagIdFromNfcIntent != null) {
                    LOG.trace("handle intent nfc tag with id: " + tagIdFromNfcIntent);
                    Log.d("NFC", "handle intent nfc tag with id: " + tagIdFromNfcIntent);
                    credentials = BusinessLogicRules.getCredentialsFromNFCIntent(intent);
                } else {
                    LOG.trace("handleNfcIntent, tag is null for intent extras:" + Utils.bundle2string(intent.getExtras()) + ", action:" + intent.getAction() + ",data:" + intent.getDataString());
                }
            }
        }

        // A null or non-NFC intent closes the activity without showing anything.
        if (!nfcIntent) {
            finish();
            return;
        }

        // Fully set-up session: a tag for another user leads to logout then login, a tag for the
        // same user shows a toast and the main screen, and no credentials forwards the intent to
        // the main screen.
        if (userSettings.isLoginOn() && userSettings.isSelectedRespondentGroups()) {
            if (credentials != null) {
                if (!TextUtils.equals(userSettings.getUsername(), credentials.first)) {
                    // Switching users needs a logout. When the rule asks for it and alarms are
                    // active, a warning dialog is shown, and the return keeps the activity open
                    // instead of reaching finish().
                    if (BusinessLogicRules.needPreventLogoutOnActiveAlarms() && repository.hasActiveAlarms()) {
                        MessageDialogFragment.newInstance(MESSAGE_DIALOG_PREVENT_LOGOUT, getString(R.string.prevent_logout_warning), false).show(getSupportFragmentManager(), MESSAGE_DIALOG_PREVENT_LOGOUT);
                        return;
                    }

                    // The return after starting the request keeps the activity alive until
                    // onServiceResult handles the logout response.
                    getServerController(0).startRequest(new ServerController.RequestRunnable() {
                        @Override
                        public long onRequest() {
                            return getServerController(0).getServiceHelper().getRequest(LogoutCommand.class.getName());
                        }
                    });
                    return;
                } else {
                    Toast.makeText(NFCActivity.this, getString(R.string.nfc_login_user_is_already_loggedin, userSettings.getUsername()), Toast.LENGTH_LONG).show();
                    mainActivityRouter.startMainActivity(this);
                }
            } else {
                mainActivityRouter.startMainActivity(this, intent);
            }
        } else {
            // Nobody logged in: open the login screen, prefilled with the tag's credentials when
            // there are any.
            if (!userSettings.isLoginOn()) {
                if (credentials != null) {
                    LoginActivity.start(this, credentials.first, credentials.second);
                } else {
                    LoginActivity.start(this);
                }
            } else {
                // Logged in but no respondent groups selected: the same user or no credentials
                // goes to group selection, while another user goes through the same guarded logout
                // path as above.
                if (credentials != null) {
                    if (!TextUtils.equals(userSettings.getUsername(), credentials.first)) {

                        if (BusinessLogicRules.needPreventLogoutOnActiveAlarms() && repository.hasActiveAlarms()) {
                            MessageDialogFragment.newInstance(MESSAGE_DIALOG_PREVENT_LOGOUT, getString(R.string.prevent_logout_warning), false).show(getSupportFragmentManager(), MESSAGE_DIALOG_PREVENT_LOGOUT);
                            return;
                        }

                        getServerController(0).startRequest(new ServerController.RequestRunnable() {
                            @Override
                            public long onRequest() {
                                return getServerController(0).getServiceHelper().getRequest(LogoutCommand.class.getName());
                            }
                        });
                        return;
                    } else {
                        SelectRespondentGroupActivity.start(this);
                    }
                } else {
                    SelectRespondentGroupActivity.start(this);
                }
            }
        }

        // Reached only by branches that started another screen, so this activity closes behind it.
        finish();
    }

    @Override
    public void onServiceResult(long callerId, Intent intent, int resultCode, Bundle resultData, long apiId) {
        super.onServiceResult(callerId, intent, resultCode, resultData, apiId);

        // Only the result of this activity's own logout request is handled; other service results
        // are passed to super and otherwise ignored. After the local logout, the login screen
        // opens with the credentials stored when the request was started.
        if (callerId == getServerController(0).getRequestId() && TextUtils.equals(LogoutCommand.class.getName(), intent.getAction())) {
            getServerController(0).endRequest();
            BusinessLogicRules.logout(NFCActivity.this);
            LoginActivity.start(NFCActivity.this, credentials.first, credentials.second);
            finish();
        }
    }

}
