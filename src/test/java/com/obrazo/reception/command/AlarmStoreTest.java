/*
 * Runs GetAlarmsCommand and AcceptAlarmCommand against the test host's stub server after the login
 * in start, then reads the results straight from the greenDAO session. The first test plants an
 * alarm and a user the server does not know. It checks that a fetch removes both, stores the
 * server's three alarms with their categories and an update date, and that a second fetch updates
 * the alarms without duplicating them. The second test checks that an accept changes the local
 * category at once, that a refused accept leaves the category unchanged, and that the next fetch
 * agrees with both.
 */
package com.obrazo.reception.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obrazo.reception.Host;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.AlarmDao;
import com.obrazo.reception.storage.database.greeendao.DaoSession;
import com.obrazo.reception.storage.database.greeendao.User;
import com.obrazo.reception.storage.database.greeendao.UserDao;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * GetAlarmsCommand storing the server's alarm list in place of the stored one, and an accept made
 * by AcceptAlarmCommand as the next GetAlarms sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmStoreTest {
    private Host host;
    private Requests requests;
    private DaoSession db;

    @Before
    public void start() throws Exception {
        host = new Host();
        requests = new Requests(host);
        db = ObrazoCore.getInstance().getDaoSession();
        requests.login("anna", "anna123", null);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void getAlarmsReplacesTheStoredList() {
        // an alarm of an earlier list that the server no longer has
        User gone = new User();
        gone.setServerUserId("u9");
        db.getUserDao().insert(gone);
        // Server id 999 is not among the ids the server returns, so the next fetch must drop this
        // row.
        Alarm stale = new Alarm();
        stale.setServerId("999");
        stale.setCategory(AlarmCategory.AlarmNotResponded.getValue());
        stale.setUser(gone);
        db.getAlarmDao().insert(stale);

        // A code of 0 is a successful command result.
        assertEquals(0, getAlarms());
        assertEquals(new TreeSet<>(Arrays.asList("1001", "1002", "1003")), serverIds());
        // The user that only the stale alarm referred to is removed along with it.
        assertNull(db.getUserDao().queryBuilder().where(UserDao.Properties.ServerUserId.eq("u9")).unique());
        assertEquals(AlarmCategory.AlarmAssigned, category("1001"));
        assertEquals(AlarmCategory.AlarmNotResponded, category("1002"));
        assertEquals(AlarmCategory.AlarmResponded, category("1003"));
        assertEquals("Bo Ek", alarm("1003").getRespondentName());
        assertNotNull(ObrazoCore.getInstance().getUserSettings().getAlarmsLastUpdatedDate());

        // stored alarms are updated, their commands replaced rather than added
        assertEquals(0, getAlarms());
        assertEquals(3, db.getAlarmDao().count());
        assertEquals(1, alarm("1001").getCommandList().size());
        // The user count is still two after the second fetch, so users are not duplicated either.
        assertEquals(2, db.getUserDao().count());
    }

    @Test
    public void acceptIsSeenByTheNextGetAlarms() {
        assertEquals(0, getAlarms());

        // 1002 is listed by the server as not responded, so the accept is allowed.
        Requests.Result accepted = requests.run(AcceptAlarmCommand.class, AcceptAlarmCommand.prepareParameters("1002"));
        assertEquals(0, accepted.code);
        assertEquals(AlarmCategory.AlarmMyResponsibility, category("1002"));

        // another respondent has this one
        Requests.Result refused = requests.run(AcceptAlarmCommand.class, AcceptAlarmCommand.prepareParameters("1003"));
        // A code of -1 is a failure, and the server's HTTP 400 is reported as ERROR_NOTALLOWED.
        assertEquals(-1, refused.code);
        assertEquals(400, refused.data.getInt(HttpCommand.STATUS_ERROR_CODE));
        assertEquals(HttpCommand.ERROR_NOTALLOWED, refused.errorCode());
        assertEquals(AlarmCategory.AlarmResponded, category("1003"));

        assertEquals(0, getAlarms());
        assertEquals(AlarmCategory.AlarmMyResponsibility, category("1002"));
        // The fresh list names r1, the logged-in user's respondent id, as holding 1002.
        assertEquals("r1", alarm("1002").getRespondentId());
        assertEquals(AlarmCategory.AlarmResponded, category("1003"));
    }

    private int getAlarms() {
        return requests.run(GetAlarmsCommand.class, GetAlarmsCommand.prepareParameters()).code;
    }

    private Alarm alarm(String serverId) {
        // clear empties the session's identity cache, so the query reloads the row as stored
        // instead of returning an entity object loaded earlier.
        db.clear();
        return db.getAlarmDao().queryBuilder().where(AlarmDao.Properties.ServerId.eq(serverId)).unique();
    }

    private AlarmCategory category(String serverId) {
        // fromInteger maps the stored integer column back to the category enum.
        return AlarmCategory.fromInteger(alarm(serverId).getCategory());
    }

    private TreeSet<String> serverIds() {
        db.clear();
        TreeSet<String> ids = new TreeSet<>();
        for (Alarm alarm : db.getAlarmDao().loadAll()) {
            ids.add(alarm.getServerId());
        }
        return ids;
    }
}
