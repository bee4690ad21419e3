/*
 * Runs commands through ServiceHelper by way of the Requests helper, then checks each result's
 * code, its nested marker and its error extras. It then checks what UserSettings,
 * BusinessLogicRules and the greenDAO session hold afterwards. Requests.login returns a login's
 * results in order, so tests can see how many commands ran and where the chain stopped. The tests
 * cover a successful login chain, a refused login followed by another user's login, a token the
 * server no longer knows, a missing token, a failed beacon settings download, and a refresh
 * cancelled while it waits on GetAlarmsCommand.LOCK.
 */
package com.obrazo.reception.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.push.Pushes;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.storage.database.greeendao.DaoSession;
import com.obrazo.reception.storage.database.greeendao.RespondentDao;
import com.obrazo.reception.storage.database.greeendao.RespondentGroupDao;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import commandexecutorservice.Command;
import stubserver.StubServer;

/**
 * Command results and chaining through the app's ServiceHelper and command service: the password
 * login chain with its nested request ids and what it stores, and the server's errors at the
 * command level (bad credentials, invalid and missing token, an error answer to the beacon
 * settings download) with what the app keeps or clears, and a cancelled request.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandResultsTest {
    private Host host;
    private Requests requests;
    private UserSettings settings;
    private DaoSession db;

    @Before
    public void start() throws Exception {
        // Each test logs in itself, since the first test checks the login chain as it runs.
        host = new Host();
        requests = new Requests(host);
        settings = ObrazoCore.getInstance().getUserSettings();
        db = ObrazoCore.getInstance().getDaoSession();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void loginChainPassesEachNestedRequestAndStoresTheUser() {
        List<Requests.Result> chain = requests.login("anna", "anna123", null);

        // The four commands a password login runs, in the order their results must arrive.
        String[] order = {LoginCommand.class.getName(), GetAppSettingsCommand.class.getName(),
                GetRespondentCommand.class.getName(), GetRespondentGroupsCommand.class.getName()};
        assertEquals(order.length, chain.size());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], chain.get(i).command);
            assertEquals(0, chain.get(i).code);
        }
        // The last result carries nested -1, the same marker a refused login's only result
        // carries.
        assertEquals(-1, chain.get(3).nested);
        // two groups the user may choose from
        assertEquals(0, chain.get(3).data.getInt(GetRespondentGroupsCommand.EXTRA_VALUE_RESPONDENT_GROUPS_TO_CHANGE));

        assertEquals("anna", settings.getUsername());
        assertNotNull(settings.getAuthToken());
        assertEquals("time", settings.getAppSetting(UserSettings.KEY_ALARM_LIST_SORT_BY).getDefaultValue());
        // Clearing the session's cache makes the following queries read the rows as stored.
        db.clear();
        assertEquals("Anna Berg", db.getRespondentDao().queryBuilder()
                .where(RespondentDao.Properties.ServerId.eq("r1")).unique().getName());
        assertEquals("r1", BusinessLogicRules.getCurrentUserRespondentId());
        // A new login starts with the first entry of the userstatus array as its status.
        assertEquals(host.app.getResources().getStringArray(R.array.userstatus)[0], settings.getUserStatus());
        assertEquals(2, db.getRespondentGroupDao().count());
        // Of the two stored groups, g1 is selected and g2 is not.
        assertEquals(Boolean.TRUE, db.getRespondentGroupDao().queryBuilder()
                .where(RespondentGroupDao.Properties.ServerId.eq("g1")).unique().getSelected());
        assertEquals(Boolean.FALSE, db.getRespondentGroupDao().queryBuilder()
                .where(RespondentGroupDao.Properties.ServerId.eq("g2")).unique().getSelected());
    }

    @Test
    public void badCredentialsKeepTheUserAndAnotherUsersLoginClearsItsData() {
        requests.login("anna", "anna123", null);
        assertEquals(0, requests.run(GetAlarmsCommand.class, GetAlarmsCommand.prepareParameters()).code);
        String token = settings.getAuthToken();

        // A wrong password stops the chain after the first command: one result, with code -1 and
        // nested -1.
        List<Requests.Result> refused = requests.login("bo", "wrong", null);
        assertEquals(1, refused.size());
        Requests.Result result = refused.get(0);
        assertEquals(-1, result.code);
        assertEquals(-1, result.nested);
        assertEquals(HttpCommand.TypeError.ErrorHttp, result.data.getSerializable(HttpCommand.TYPE_ERROR));
        // A 403 answer carries ERROR_BADCREDENTIALS, and the user, token and three alarms stored
        // earlier all stay.
        assertEquals(403, result.data.getInt(HttpCommand.STATUS_ERROR_CODE));
        assertEquals(HttpCommand.ERROR_BADCREDENTIALS, result.errorCode());
        assertEquals("anna", settings.getUsername());
        assertEquals(token, settings.getAuthToken());
        assertEquals(3, db.getAlarmDao().count());

        // With the right password, bo's chain runs all four commands and the previous user's
        // alarms and respondent are cleared.
        List<Requests.Result> bo = requests.login("bo", "bo123", "4711");
        assertEquals(0, bo.get(bo.size() - 1).code);
        assertEquals(4, bo.size());
        assertEquals("bo", settings.getUsername());
        db.clear();
        assertEquals(0, db.getAlarmDao().count());
        assertNull(db.getRespondentDao().queryBuilder().where(RespondentDao.Properties.ServerId.eq("r1")).unique());
        assertEquals("r2", BusinessLogicRules.getCurrentUserRespondentId());
    }

    @Test
    public void invalidAndMissingTokensFailWithoutTouchingStoredAlarms() throws Exception {
        requests.login("anna", "anna123", null);
        assertEquals(0, requests.run(GetAlarmsCommand.class, GetAlarmsCommand.prepareParameters()).code);
        String token = settings.getAuthToken();

        // the server restarted and no longer knows the token
        StubServer restarted = new StubServer(new File("target/stub-uploads"));
        try {
            settings.setServerUrl(restarted.start(0));
            // The API client is rebuilt so the next call goes to the new server's URL.
            ObrazoApiClient.needRebuildApiClient();
            Requests.Result invalid = requests.run(GetAlarmsCommand.class, GetAlarmsCommand.prepareParameters());
            assertEquals(-1, invalid.code);
            assertEquals(HttpCommand.TypeError.ErrorHttp, invalid.data.getSerializable(HttpCommand.TYPE_ERROR));
            assertEquals(403, invalid.data.getInt(HttpCommand.STATUS_ERROR_CODE));
            // The same 403 as for bad credentials is told apart by the error code; the token and
            // the alarms are kept.
            assertEquals(HttpCommand.ERROR_INVALIDTOKEN, invalid.errorCode());
            assertEquals(token, settings.getAuthToken());
            assertEquals(3, db.getAlarmDao().count());

            // After logout there is no token, so the command fails with ErrorEmptyAuthToken and no
            // HTTP status, and the three alarms still remain.
            BusinessLogicRules.logout(host.app);
            Requests.Result missing = requests.run(GetAlarmsCommand.class, GetAlarmsCommand.prepareParameters());
            assertEquals(-1, missing.code);
            assertEquals(HttpCommand.TypeError.ErrorEmptyAuthToken, missing.data.getSerializable(HttpCommand.TYPE_ERROR));
            assertFalse(missing.data.containsKey(HttpCommand.STATUS_ERROR_CODE));
            assertEquals(3, db.getAlarmDao().count());
        } finally {
            restarted.stop();
        }
    }

    @Test
    public void beaconSettingsErrorAnswerFailsTheDownload() throws Exception {
        requests.login("anna", "anna123", null);
        // the download the login's services start, then one from a URL the server has no settings at
        assertEquals(0, requests.run(UpdateBeaconSettingsCommand.class, Command.prepareParameters()).code);
        // BEACON_SETTINGS_URL now points at a path where the server has no settings, and the error
        // answer sets IO_EXCEPTION on the failed result.
        Pushes.settings("BEACON_SETTINGS_URL", host.server.url() + "/beacons/none");
        Requests.Result failed = requests.run(UpdateBeaconSettingsCommand.class, Command.prepareParameters());
        assertEquals(-1, failed.code);
        assertTrue(failed.data.getBoolean(UpdateBeaconSettingsCommand.IO_EXCEPTION));
    }

    @Test
    public void cancelledRefreshEndsWithoutStoringAlarms() {
        requests.login("anna", "anna123", null);
        long id;
        // the refresh waits for the alarm lock while the app cancels it
        synchronized (GetAlarmsCommand.LOCK) {
            id = ObrazoCore.getInstance().getServiceHelper().getRequest(GetAlarmsCommand.class.getName(),
                    GetAlarmsCommand.prepareParameters());
            host.run(500);
            ObrazoCore.getInstance().getServiceHelper().cancelRequest(id);
        }
        // await blocks until the request ends; -2 is the cancelled code, and no alarms were
        // stored.
        Requests.Result cancelled = requests.await(id);
        assertEquals(-2, cancelled.code);
        assertEquals(0, db.getAlarmDao().count());
    }
}
