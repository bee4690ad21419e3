/*
 * Keeps the app's local greenDAO database in step with server data and push messages, and serves
 * the stored rows back to the rest of the app. Sync methods such as saveAlarms,
 * saveRespondentGroups and saveRespondents match incoming items to rows by server id, then insert
 * or update them, and delete rows the server no longer lists. The save methods for details, menus,
 * resources and objects delete the old child rows and write fresh ones. All work goes through one
 * DaoSession, and most multi-step writes run inside runInTx so a partial sync is rolled back.
 * saveAlarms must have stored an alarm before saveAlarmDetails, updateAlarmCategory or remindAlarm
 * can change it, because those methods look the alarm up by server id and do nothing when it is
 * missing. Several getters reset a cached relation list before reading it, so the list reflects
 * rows written since it was last loaded.
 */
package com.obrazo.reception.storage;

import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.model.Push;
import com.obrazo.reception.model.response.AlarmLogEntry;
import com.obrazo.reception.model.response.CameraCare;
import com.obrazo.reception.model.response.LabelStringElement;
import com.obrazo.reception.model.response.ObjectAction;
import com.obrazo.reception.model.response.RespondentGroup;
import com.obrazo.reception.model.response.ResponseCenterMenuItem;
import com.obrazo.reception.model.response.UserNote;
import com.obrazo.reception.storage.database.greeendao.Action;
import com.obrazo.reception.storage.database.greeendao.ActionDao;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.AlarmDao;
import com.obrazo.reception.storage.database.greeendao.AlarmDetails;
import com.obrazo.reception.storage.database.greeendao.AlarmDetailsDao;
import com.obrazo.reception.storage.database.greeendao.AlarmLog;
import com.obrazo.reception.storage.database.greeendao.AlarmLogDao;
import com.obrazo.reception.storage.database.greeendao.AlarmNotification;
import com.obrazo.reception.storage.database.greeendao.AlarmNotificationDao;
import com.obrazo.reception.storage.database.greeendao.Command;
import com.obrazo.reception.storage.database.greeendao.CommandDao;
import com.obrazo.reception.storage.database.greeendao.Contact;
import com.obrazo.reception.storage.database.greeendao.ContactDao;
import com.obrazo.reception.storage.database.greeendao.DaoSession;
import com.obrazo.reception.storage.database.greeendao.ObjectActionDao;
import com.obrazo.reception.storage.database.greeendao.ObjectDao;
import com.obrazo.reception.storage.database.greeendao.Reason;
import com.obrazo.reception.storage.database.greeendao.ReasonDao;
import com.obrazo.reception.storage.database.greeendao.Reply;
import com.obrazo.reception.storage.database.greeendao.ReplyDao;
import com.obrazo.reception.storage.database.greeendao.Resource;
import com.obrazo.reception.storage.database.greeendao.ResourceDao;
import com.obrazo.reception.storage.database.greeendao.Respondent;
import com.obrazo.reception.storage.database.greeendao.RespondentDao;
import com.obrazo.reception.storage.database.greeendao.RespondentGroupDao;
import com.obrazo.reception.storage.database.greeendao.RespondentInGroup;
import com.obrazo.reception.storage.database.greeendao.RespondentInGroupDao;
import com.obrazo.reception.storage.database.greeendao.ResponseCenterMenu;
import com.obrazo.reception.storage.database.greeendao.ResponseCenterMenuDao;
import com.obrazo.reception.storage.database.greeendao.Transfer;
import com.obrazo.reception.storage.database.greeendao.TransferDao;
import com.obrazo.reception.storage.database.greeendao.User;
import com.obrazo.reception.storage.database.greeendao.UserDao;
import com.obrazo.reception.storage.database.greeendao.UserDetails;
import com.obrazo.reception.storage.database.greeendao.UserDetailsDao;
import com.obrazo.reception.storage.database.greeendao.UserNoteDao;
import com.obrazo.reception.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class Repository {


    /**
     * The one session behind every DAO, query and transaction here, so entities returned by one
     * method and passed back into another come from the same session.
     */
    private DaoSession daoSession;
    private ObrazoLogger LOG = ObrazoLogger.getLogger("Repository");



    /**
     * Result codes that checkRespondentGroupsToChange puts in Message.what; the value 0 is
     * private, so callers can only compare against 1 and 2 by name and must treat any other value
     * as the "can change" case.
     */
    private static final int RESPONDENT_GROUP_IS_EXISTED_TO_CHANGE = 0;
    public static final int RESPONDENT_GROUP_IS_EXISTED_TO_CHANGE_ONLY_ONE = 1;
    public static final int RESPONDENT_GROUP_IS_NOT_EXISTED_TO_CHANGE = 2;


    /**
     * The session is stored as given; every method assumes it is open and usable.
     */
    public Repository(DaoSession theDaoSession) {

        daoSession = theDaoSession;

    }

    /**
     * Merges the server's respondent groups into the local table in one transaction. Existing
     * rows, found by server id, are updated only when a field differs, and new ids are inserted.
     * Groups missing from the list are deleted together with their memberships. A null list clears
     * both tables. An empty but non-null list also ends with no groups, through the deletion pass,
     * because no ids are collected.
     */
    public void saveRespondentGroups(final List<RespondentGroup> respondentGroupsFromRemote) {
        final RespondentGroupDao respondentGroupDao = daoSession.getRespondentGroupDao();
        final RespondentInGroupDao respondentInGroupDao = daoSession.getRespondentInGroupDao();

        // Upserts and deletes run in one transaction, so a failure part way leaves the previous
        // set of groups in place rather than a mix.
        daoSession.runInTx(() -> {


            // null means "no groups at all" and goes to the deleteAll branch; any non-null list
            // takes the merge path.
            if (respondentGroupsFromRemote != null) {

                boolean toInsert = false;
                boolean toUpdate = false;
                HashSet<String> allIdsFromRemote = new HashSet<>();
                for (RespondentGroup rg : respondentGroupsFromRemote) {
                    // The flags are reset for every remote group; otherwise a true value from the
                    // previous group would force an insert or update of the next one.
                    toInsert = false;
                    toUpdate = false;

                    // Every remote id is recorded before any comparison, so the deletion pass
                    // below keeps the group even when nothing about it changed.
                    allIdsFromRemote.add(rg.getId());
                    com.obrazo.reception.storage.database.greeendao.RespondentGroup respondentGroupToInsert = getRespondentGroupByServerId(rg.getId());

                    if (respondentGroupToInsert == null) {
                        respondentGroupToInsert = new com.obrazo.reception.storage.database.greeendao.RespondentGroup();
                        respondentGroupToInsert.setServerId(rg.getId());
                        toInsert = true;
                    }
                    // Objects.equals handles boxed values that may be null on either side, and
                    // TextUtils.equals does the same for the description. For example, a stored
                    // selected=false against a remote selected=true sets toUpdate; if all five
                    // values match, the row is not written at all.
                    if ((!toInsert) && (((!java.util.Objects.equals(respondentGroupToInsert.getForced(), rg.isForced())) ||
                            (!TextUtils.equals(respondentGroupToInsert.getDescription(), rg.getDescription())) ||
                            (!java.util.Objects.equals(respondentGroupToInsert.getSelected(), rg.isSelected())) ||
                            (!java.util.Objects.equals(respondentGroupToInsert.getActiveRespondents(), rg.getActiveRespondents())) ||
                            (!java.util.Objects.equals(respondentGroupToInsert.getTotalRespondents(), rg.getTotalRespondents()))))) {
                        toUpdate = true;
                    }

                    // New and changed groups get the same five fields copied, so an inserted row
                    // starts with exactly the remote values.
                    if (toInsert || toUpdate) {
                        respondentGroupToInsert.setDescription(rg.getDescription());
                        respondentGroupToInsert.setSelected(rg.isSelected());
                        respondentGroupToInsert.setForced(rg.isForced());
                        respondentGroupToInsert.setActiveRespondents(rg.getActiveRespondents());
                        respondentGroupToInsert.setTotalRespondents(rg.getTotalRespondents());


                        if (toInsert) {
                            // insert assigns the local row id, which the membership rows written
                            // by saveRespondents later point to.
                            respondentGroupDao.insert(respondentGroupToInsert);
                            LOG.trace("saveRespondentGroups insert new respondentGroup with name:" + respondentGroupToInsert.getDescription() + ",selected:" + respondentGroupToInsert.getSelected());

                        } else if (toUpdate) {
                            respondentGroupDao.update(respondentGroupToInsert);
                        }

                    }
                }

                //get all groups in DB
                List<com.obrazo.reception.storage.database.greeendao.RespondentGroup> groups = respondentGroupDao.loadAll();

                // Second pass over every stored group: those whose server id was not in this
                // response are removed. For example, stored ids {A, B, C} against remote {A, C}
                // deletes B and its memberships.
                for (com.obrazo.reception.storage.database.greeendao.RespondentGroup dbRespondentGroup : groups) {
                    if (!allIdsFromRemote.contains(dbRespondentGroup.getServerId())) {

                        // Memberships that point at the group's local id are deleted first, so no
                        // RespondentInGroup row is left referring to a removed group.
                        for (RespondentInGroup respondentInGroup : respondentInGroupDao.queryBuilder().
                                where(RespondentInGroupDao.Properties.RespondentGroupId.eq(dbRespondentGroup.getId())).list()) {

                            respondentInGroupDao.delete(respondentInGroup);

                        }

                        LOG.trace("saveRespondentGroups, delete respondentGroup desc:" + dbRespondentGroup.getDescription() + ", selected:" + dbRespondentGroup.getSelected());
                        respondentGroupDao.delete(dbRespondentGroup);
                    }

                }
            } else {
                // Both tables are wiped, so getSelectedRespondentGroups and getRespondentGroups
                // return empty lists afterwards.
                LOG.trace("saveRespondentGroups delete all respondent groups");
                respondentGroupDao.deleteAll();
                respondentInGroupDao.deleteAll();
            }


        });
    }

    /**
     * Returns the first row whose server id matches, or null when none does; callers in this class
     * use the null result to decide between insert and update.
     */
    public com.obrazo.reception.storage.database.greeendao.RespondentGroup getRespondentGroupByServerId(String serverRespondentGroupId) {
        List<com.obrazo.reception.storage.database.greeendao.RespondentGroup> groups = daoSession.getRespondentGroupDao().queryBuilder().
                where(RespondentGroupDao.Properties.ServerId.eq(serverRespondentGroupId)).list();

        if (!groups.isEmpty()) {
            return groups.get(0);
        } else {
            return null;
        }
    }




    /**
     * Groups whose selected flag is true, in the order the database returns them;
     * saveSelectedRespondedGroups is what sets these flags.
     */
    public List<com.obrazo.reception.storage.database.greeendao.RespondentGroup> getSelectedRespondentGroups() {
        return daoSession.getRespondentGroupDao().queryBuilder().
                where(RespondentGroupDao.Properties.Selected.eq(true)).list();


    }

    /**
     * All stored groups sorted by description ascending, for display.
     */
    public List<com.obrazo.reception.storage.database.greeendao.RespondentGroup> getRespondentGroups() {
        return daoSession.getRespondentGroupDao().queryBuilder().
                orderAsc(RespondentGroupDao.Properties.Description).list();


    }

    /**
     * Decides from two counts whether the user has a choice of respondent groups. Examples: 2
     * non-forced groups gives code 0; 1 non-forced and 1 forced-and-selected also gives 0; 1
     * non-forced and no forced-and-selected gives RESPONDENT_GROUP_IS_EXISTED_TO_CHANGE_ONLY_ONE,
     * with that single group in msg.obj; 0 non-forced gives
     * RESPONDENT_GROUP_IS_NOT_EXISTED_TO_CHANGE whatever the forced count.
     */
    public Message checkRespondentGroupsToChange() {
        RespondentGroupDao respondentGroupDao = daoSession.getRespondentGroupDao();


        // Rows whose forced column is exactly false; rows with forced stored as null match neither
        // this count nor the next.
        long respondentGroupsNumberNotForced = respondentGroupDao.queryBuilder().where(RespondentGroupDao.Properties.Forced.eq(false)).buildCount().count();
        long respondentGroupsNumberForcedAndSelected = respondentGroupDao.queryBuilder().where(RespondentGroupDao.Properties.Forced.eq(true),
                RespondentGroupDao.Properties.Selected.eq(true)).buildCount().count();

        // A fresh Message is built rather than obtained from a pool, and it is only filled in,
        // never sent, here.
        Message msg = new Message();

        if ((respondentGroupsNumberNotForced > 1) || ((respondentGroupsNumberNotForced == 1) && (respondentGroupsNumberForcedAndSelected > 0))) {

            msg.what = RESPONDENT_GROUP_IS_EXISTED_TO_CHANGE;
        } else if ((respondentGroupsNumberNotForced == 1) && (respondentGroupsNumberForcedAndSelected == 0)) {

            msg.what = RESPONDENT_GROUP_IS_EXISTED_TO_CHANGE_ONLY_ONE;
            // The list is rerun rather than reused from the count; count 1 guarantees get(0) has a
            // row, unless the table changes between the two queries.
            msg.obj = respondentGroupDao.queryBuilder().where(RespondentGroupDao.Properties.Forced.eq(false)).list().get(0);

        } else {

            msg.what = RESPONDENT_GROUP_IS_NOT_EXISTED_TO_CHANGE;
        }
        return msg;


    }

    /**
     * Replaces the selection in one transaction: every currently selected group is cleared, then
     * each given server id is marked selected. An empty set leaves no group selected. A server id
     * that appears in the set is set to selected even if it was selected before, because the first
     * loop cleared it.
     */
    public void saveSelectedRespondedGroups(final HashSet<String> serverIdsRespondentGroupsSelected) {

        final RespondentGroupDao respondentGroupDao = daoSession.getRespondentGroupDao();

        daoSession.runInTx(() -> {
            List<com.obrazo.reception.storage.database.greeendao.RespondentGroup> dbSelectedRespondentGroups = respondentGroupDao.queryBuilder()
                    .where(RespondentGroupDao.Properties.Selected.eq(true)).list();

            // Only rows already selected are touched, so groups that stay unselected are not
            // rewritten.
            for (com.obrazo.reception.storage.database.greeendao.RespondentGroup respondentGroup : dbSelectedRespondentGroups) {
                respondentGroup.setSelected(false);
                respondentGroupDao.update(respondentGroup);
            }

            // Each id is looked up by server id, so the ids must belong to groups stored earlier
            // by saveRespondentGroups or saveRespondents.
            for (String key : serverIdsRespondentGroupsSelected) {
                com.obrazo.reception.storage.database.greeendao.RespondentGroup respGroup = getRespondentGroupByServerId(key);
                respGroup.setSelected(true);
                respondentGroupDao.update(respGroup);
            }

        });
    }

    /**
     * unique() returns the single matching alarm, or null when none matches; greenDAO throws
     * instead if more than one row shares the server id. saveAlarms skips repeated ids in a
     * response so that it does not create such duplicates.
     */
    public Alarm getAlarmByServerId(String id) {

        AlarmDao alarmDao = daoSession.getAlarmDao();

        return alarmDao.queryBuilder().
                where(AlarmDao.Properties.ServerId.eq(id)).
                unique();
    }


    /**
     * Joins Command rows on their alarm id and keeps alarms that have at least one command with
     * both the given trigger identifier and trigger type.
     */
    public List<Alarm> findAlarmsWithTrigger(String triggerId, String triggerType) {

        QueryBuilder qb = daoSession.getAlarmDao().queryBuilder();
        qb.join(Command.class, CommandDao.Properties.AlarmId).
                where(CommandDao.Properties.TriggerIdentifier.eq(triggerId), CommandDao.Properties.TriggerType.eq(triggerType));


        return qb.list();
    }


    /**
     * A null or empty id returns null without querying, so saveAlarms and
     * updateOrInsertAlarmByPush then create a new User row for an alarm whose user id is empty.
     */
    private User getUserByServerId(String serverId) {

        if (!TextUtils.isEmpty(serverId)) {

            List<User> users = daoSession.getUserDao().queryBuilder().
                    where(UserDao.Properties.ServerUserId.eq(serverId)).
                    list();
            if (!users.isEmpty()) {
                return users.get(0);
            }

        }
        return null;
    }

    /**
     * Synchronises the full alarm list from the server in one transaction. Each alarm is upserted
     * by server id along with its user, and its commands are replaced. Then alarms the server no
     * longer lists are deleted with their child rows, and users left with no alarm are deleted. A
     * null list does nothing at all, which unlike saveRespondentGroups leaves every stored alarm
     * in place.
     */
    public void saveAlarms(final ArrayList<com.obrazo.reception.model.response.Alarm> alarms) {
        if (alarms != null) {
            final AlarmDao alarmDao = daoSession.getAlarmDao();
            final UserDao userDao = daoSession.getUserDao();

            daoSession.runInTx(() -> {
                User userForRowData;
                Alarm rowDataAlarm = null;
                boolean toInsert = false;

                //set all server ids from server response
                HashSet<String> serverIds = new HashSet<>();

                for (com.obrazo.reception.model.response.Alarm alarmFromResponse : alarms) {

                    // Repeated alarm ids in one response are skipped after the first occurrence,
                    // so the first copy wins and getAlarmByServerId's unique() never sees two rows
                    // with that id.
                    if (serverIds.contains(alarmFromResponse.getAlarmId())) {
                        continue;
                    }
                    serverIds.add(alarmFromResponse.getAlarmId());

                    toInsert = false;
                    // Found means update and null means insert; the lookup runs inside the
                    // transaction, so it sees rows written earlier in this same loop.
                    rowDataAlarm = getAlarmByServerId(alarmFromResponse.getAlarmId());

                    if (rowDataAlarm == null) {
                        rowDataAlarm = new Alarm();
                        rowDataAlarm.setServerId(alarmFromResponse.getAlarmId());
                        toInsert = true;
                    }
                    rowDataAlarm.setActive(alarmFromResponse.isActive());
                    rowDataAlarm.setIconRef(alarmFromResponse.getIconRef());
                    rowDataAlarm.setIconRefFallback(alarmFromResponse.getIconRefFallback());
                    rowDataAlarm.setServerAlarmTime(alarmFromResponse.getServerAlarmTime());
                    rowDataAlarm.setPresence(alarmFromResponse.isPresence());
                    rowDataAlarm.setLastlocation(alarmFromResponse.getLastLocation());
                    rowDataAlarm.setUseSound(alarmFromResponse.getUseSound());
                    // A missing readonly value is stored as false rather than null.
                    rowDataAlarm.setReadonly(alarmFromResponse.getReadonly() == null ? false : alarmFromResponse.getReadonly());
                    // Deactivation time is written only when the server sends one, so a time
                    // stored earlier is kept when the field is absent.
                    if (alarmFromResponse.getDeactivationTime() != null) {
                        rowDataAlarm.setDeactivatedAlarmTime(alarmFromResponse.getDeactivationTime().getUtc());
                    }
                    rowDataAlarm.setCode(alarmFromResponse.getAlarmCode());
                    rowDataAlarm.setAlarmText(alarmFromResponse.getAlarmText());
                    // Respondent fields are copied only when respondent info is present; without
                    // it the previously stored respondent values remain.
                    if (alarmFromResponse.getRespondentInfo() != null) {

                        rowDataAlarm.setRespondentId(alarmFromResponse.getRespondentInfo().getId());
                        rowDataAlarm.setRespondentName(alarmFromResponse.getRespondentInfo().getName());
                        rowDataAlarm.setRespondentInitials(alarmFromResponse.getRespondentInfo().getInitials());
                        rowDataAlarm.setOwn(alarmFromResponse.getRespondentInfo().isOwn());
                        rowDataAlarm.setCalled(alarmFromResponse.getRespondentInfo().isCalled());

                    }
                    rowDataAlarm.setRespondentsCount(alarmFromResponse.getRespondentsCount());

                    rowDataAlarm.setType(alarmFromResponse.getAlarmTypeCode());
                    rowDataAlarm.setLevel(alarmFromResponse.getLevel());
                    rowDataAlarm.setPriority(alarmFromResponse.getPriority());


                    // The stored category is derived from the whole response alarm by
                    // BusinessLogicRules, and getAlarmsWithTypes, getPresenceAlarms and
                    // hasActiveAlarms all filter on this column.
                    rowDataAlarm.setCategory(BusinessLogicRules.getAlarmCategory(alarmFromResponse));

                    //setUser
                    boolean toInsertUser = false;
                    // The alarm's user is matched by server user id, and its phone, name, email
                    // and active flag are overwritten with the response values on every sync.
                    userForRowData = getUserByServerId(alarmFromResponse.getUser().getUserId());
                    if (userForRowData == null) {
                        userForRowData = new User();
                        userForRowData.setServerUserId(alarmFromResponse.getUser().getUserId());
                        toInsertUser = true;

                    }
                    userForRowData.setPhoneNumber(alarmFromResponse.getUser().getTelephone());
                    userForRowData.setName(alarmFromResponse.getUser().getName());
                    userForRowData.setEmail(alarmFromResponse.getUser().getEmail());
                    userForRowData.setActive(alarmFromResponse.getUser().isActive());

                    // The user is inserted or updated before setUser, so a new user already has
                    // its row id when the alarm takes it as a reference.
                    if (toInsertUser) {
                        userDao.insert(userForRowData);
                    } else {
                        userDao.update(userForRowData);
                    }

                    rowDataAlarm.setUser(userForRowData);


                    final CommandDao commandDao = daoSession.getCommandDao();
                    //remove all previous commands
                    if (!toInsert && !rowDataAlarm.getCommandList().isEmpty()) {
                        // Only existing alarms can have stored commands; every one is deleted
                        // before the response's commands are inserted, so commands never
                        // accumulate across syncs.
                        for (Command command : rowDataAlarm.getCommandList()) {
                            commandDao.delete(command);
                        }

                    }

                    // New alarms are inserted before their commands are built, so the alarm
                    // already has a row id when command.setAlarm takes it.
                    if (toInsert) {
                        LOG.trace("saveAlarms insert new alarm with id:" + rowDataAlarm.getServerId() + ",alarm time:"
                                + rowDataAlarm.getServerAlarmTime() );
                        alarmDao.insert(rowDataAlarm);
                    }
                    if (alarmFromResponse.getCommands() != null) {
                        for (com.obrazo.reception.model.response.Command commandFromRemote : alarmFromResponse.getCommands()) {
                            Command command = new Command();
                            command.setCommandId(commandFromRemote.getCommandId());
                            command.setTriggerType(commandFromRemote.getTriggerType());
                            command.setTriggerIdentifier(commandFromRemote.getTriggerIdentifier());
                            command.setTriggerArgs(commandFromRemote.getTriggerArgs());
                            command.setInputType(commandFromRemote.getInputType());
                            command.setAlarm(rowDataAlarm);


                            commandDao.insert(command);
                        }
                    }
                    // The cached command list is reset after the inserts, so the next
                    // getCommandList reads the new rows instead of the deleted ones.
                    rowDataAlarm.resetCommandList();
                    // Existing alarms are updated only after their commands are rewritten; new
                    // ones were already inserted above, and all the field values were set before
                    // that insert.
                    if (!toInsert) {
                        alarmDao.update(rowDataAlarm);
                    }


                }


                // Cleanup pass over all stored alarms, including those just written; any whose
                // server id is absent from this response is removed.
                List<Alarm> dbAlarms = alarmDao.loadAll();
                final AlarmDetailsDao alarmDetailsDao = daoSession.getAlarmDetailsDao();
                final AlarmLogDao alarmLogDao = daoSession.getAlarmLogDao();
                final ActionDao actionDao = daoSession.getActionDao();
                final ReasonDao reasonDao = daoSession.getReasonDao();
                final ContactDao contactDao = daoSession.getContactDao();
                final TransferDao transferDao = daoSession.getTransferDao();
                final ReplyDao replyDao = daoSession.getReplyDao();
                //delete from Db the alarms which are not in the response
                for (Alarm dbAlarm : dbAlarms) {

                    // Child rows are deleted one by one through their DAOs before the alarm
                    // itself: details, log entries, actions, reasons, contacts, transfers and
                    // replies.
                    if (!serverIds.contains(dbAlarm.getServerId())) {
                        for (AlarmDetails details : dbAlarm.getAlarmDetailsList()) {
                            alarmDetailsDao.delete(details);
                        }

                        for (AlarmLog log : dbAlarm.getAlarmLogList()) {

                            alarmLogDao.delete(log);
                        }

                        for (com.obrazo.reception.storage.database.greeendao.Action action : dbAlarm.getActionList()) {
                            actionDao.delete(action);
                        }

                        for (Reason reason : dbAlarm.getReasonList()) {
                            reasonDao.delete(reason);
                        }
                        for (Contact contact : dbAlarm.getContactList()) {
                            contactDao.delete(contact);
                        }
                        for (Transfer transfer : dbAlarm.getTransferList()) {
                            transferDao.delete(transfer);
                        }

                        for (Reply reply : dbAlarm.getReplyList()) {
                            replyDao.delete(reply);
                        }
                        LOG.trace("saveAlarms remove alarm with id:" + dbAlarm.getServerId());
                        alarmDao.delete(dbAlarm);
                    }


                }
                //delete users which have no alarms
                final  List<User> listUserOld = daoSession.getUserDao().loadAll();
                // Runs after the alarm deletions, so a user whose alarms were all removed in this
                // sync is caught in the same transaction.
                for(User u: listUserOld){
                    // The cached alarm list is reset first; otherwise a list loaded before the
                    // deletions would still show removed alarms and keep the user alive.
                    u.resetAlarmList();
                    if(u.getAlarmList().isEmpty()){
                        LOG.trace("saveAlarms remove user with name:" + u.getName());
                        daoSession.delete(u);
                    }

                }

            });
        }


    }

    /**
     * Every stored alarm, oldest server alarm time first, with no category filter.
     */
    public List<Alarm> getAlarms() {
        QueryBuilder qb = daoSession.getAlarmDao().queryBuilder();

        return qb.orderAsc(AlarmDao.Properties.ServerAlarmTime).list();

    }


    /**
     * Alarms in either the MyResponsibility or Responded category that also have presence set,
     * ordered by server alarm time ascending. The or-condition is built first and then combined
     * with the presence check through where, which joins its arguments with AND.
     */
    public List<Alarm> getPresenceAlarms() {
        QueryBuilder qb = daoSession.getAlarmDao().queryBuilder();
        qb.orderAsc(AlarmDao.Properties.ServerAlarmTime);

        WhereCondition wc = qb.or(AlarmDao.Properties.Category.eq(AlarmCategory.AlarmMyResponsibility.getValue()),
                AlarmDao.Properties.Category.eq(AlarmCategory.AlarmResponded.getValue()));

        qb.where(wc, AlarmDao.Properties.Presence.eq(true));

        List<Alarm> presenceAlarms = qb.list();

        for (int i = 0; i < presenceAlarms.size(); i++) {

            Alarm a = presenceAlarms.get(i);
            // Calling getUser loads and caches the alarm's user now; the result is deliberately
            // discarded.
            a.getUser();

        }

        return presenceAlarms;

    }


    /**
     * Returns alarms filtered by category, always sorted first by category ascending. With no
     * categories it returns everything by server alarm time. With exactly one category it filters
     * on it; deactivated alarms are then ordered by deactivation time newest first, others by
     * server alarm time. With two or more categories it ORs them together.
     */
    public List<Alarm> getAlarmsWithTypes(AlarmCategory... alarmsTypes) {


        QueryBuilder qb = daoSession.getAlarmDao().queryBuilder();
        List<Alarm> alarms = null;
        // This is the primary sort key, so the time orderings added below only order alarms within
        // one category.
        qb.orderAsc(AlarmDao.Properties.Category);

        if ((alarmsTypes == null) || (alarmsTypes.length == 0)) {
            qb.orderAsc(AlarmDao.Properties.ServerAlarmTime);
            alarms = qb.list();

        } else {
            if (alarmsTypes.length == 1) {

                // Categories are compared by their numeric value, so the newest-first ordering
                // applies only when the single requested category is AlarmDeactivated.
                if (alarmsTypes[0].getValue() == AlarmCategory.AlarmDeactivated.getValue()) {
                    qb.orderDesc(AlarmDao.Properties.DeactivatedAlarmTime);
                } else {
                    qb.orderAsc(AlarmDao.Properties.ServerAlarmTime);
                }

                qb.where(AlarmDao.Properties.Category.eq((alarmsTypes[0]).getValue()));
                alarms = qb.list();
            } else if (alarmsTypes.length == 2) {
                qb.orderAsc(AlarmDao.Properties.ServerAlarmTime);
                qb.whereOr(AlarmDao.Properties.Category.eq((alarmsTypes[0]).getValue()), AlarmDao.Properties.Category.eq(alarmsTypes[1].getValue()));
                alarms = qb.list();

            } else {
                qb.orderAsc(AlarmDao.Properties.ServerAlarmTime);

                // The condition is grown one category at a time. For categories [a, b, c, d] it
                // becomes ((a OR b) OR c) OR d, and the loop starts at index 2 because the first
                // two are already in the seed.
                WhereCondition wc = qb.or(AlarmDao.Properties.Category.eq(alarmsTypes[0].getValue()),
                        AlarmDao.Properties.Category.eq(alarmsTypes[1].getValue()));

                for (int i = 2; i < alarmsTypes.length; ++i) {
                    AlarmCategory type = alarmsTypes[i];
                    wc = qb.or(wc, AlarmDao.Properties.Category.eq(type.getValue()));
                }


                qb.where(wc);
                alarms = qb.list();
            }
        }
        // Each alarm's user is loaded and cached before the list is returned, the same as in
        // getPresenceAlarms.
        for (int i = 0; i < alarms.size(); ++i) {
            Alarm a = alarms.get(i);
            a.getUser();


        }

        return alarms;
    }


    /**
     * Filters getAlarmsWithTypes down to alarms that have no stored notification row and whose
     * level is null or non-zero; the resulting alarms are the ones that
     * createNotificationRecordsForAlarms can then be given.
     */
    public List<Alarm> getAlarmsWithTypesWithoutNotifications(AlarmCategory... alarmsTypes) {

        List<Alarm> alarms = getAlarmsWithTypes(alarmsTypes);
        List<Alarm> alarmWithoutNotifications = new ArrayList<>();
        Alarm alarm = null;
        for (int i = 0; i < alarms.size(); i++) {
            alarm = alarms.get(i);
            // The cached notification list is reset so notifications inserted or deleted since the
            // last read, for example by remindAlarm, are seen.
            alarm.resetAlarmNotificationList();
            // Example: level null with no notifications is kept; level 2 with no notifications is
            // kept; level 0 is dropped; any alarm that already has a notification row is dropped
            // whatever its level.
            if (alarm.getAlarmNotificationList().isEmpty() && ((alarm.getLevel() == null) || (alarm.getLevel() != 0))) {
                alarmWithoutNotifications.add(alarm);
            }
        }
        return alarmWithoutNotifications;

    }

    /**
     * Builds one non-canceled notification row per alarm and inserts them all in one transaction.
     * The returned entities have their row ids set by insertInTx. An empty list inserts nothing
     * and returns an empty list.
     */
    public List<AlarmNotification> createNotificationRecordsForAlarms(List<Alarm> alarms) {

        AlarmNotificationDao alarmNotificationDao = daoSession.getAlarmNotificationDao();

        List<AlarmNotification> alarmNotificationList = new ArrayList<>();

        for (Alarm a : alarms) {

            AlarmNotification alarmNotification = new AlarmNotification();
            // The Android notification id is the String hashCode of the alarm's server id, so the
            // same alarm always maps to the same id across calls and app restarts.
            alarmNotification.setAndroidNotificationId(a.getServerId().hashCode());
            alarmNotification.setAlarm(a);
            alarmNotification.setCanceled(false);
            alarmNotificationList.add(alarmNotification);

        }
        alarmNotificationDao.insertInTx(alarmNotificationList);
        return alarmNotificationList;


    }

    /**
     * First notification row for the given local alarm id, or null when the alarm has none.
     */
    public AlarmNotification getAlarmNotificationByAlarmId(long alarmId) {
        AlarmNotificationDao alarmNotificationDao = daoSession.getAlarmNotificationDao();
        List<AlarmNotification> alarmNotifications = alarmNotificationDao.queryBuilder().
                where(AlarmNotificationDao.Properties.AlarmId.eq(alarmId)).list();
        if (!alarmNotifications.isEmpty()) {
            return alarmNotifications.get(0);
        } else {
            return null;
        }

    }

    /**
     * Notifications whose canceled column is exactly false; rows with canceled stored as null are
     * not included.
     */
    public List<AlarmNotification> getAllNotCanceledAlarmNotifications() {
        return daoSession.getAlarmNotificationDao().queryBuilder().
                where(AlarmNotificationDao.Properties.Canceled.eq(false)).list();

    }

    /**
     * Same filter as getAllNotCanceledAlarmNotifications, but counted in the database without
     * loading the rows.
     */
    public long getCountAllNotCanceledAlarmNotifications() {
        return daoSession.getAlarmNotificationDao().queryBuilder().
                where(AlarmNotificationDao.Properties.Canceled.eq(false)).count();

    }

    /**
     * Copies only the canceled flag from the given object onto the first stored notification with
     * the same alarm id. partUpdate therefore need not be a loaded entity; it only needs its alarm
     * id and canceled value set. Nothing happens when no row matches.
     */
    public void updateAlarmNotification(AlarmNotification partUpdate) {

        AlarmNotificationDao alarmNotificationDao = daoSession.getAlarmNotificationDao();
        List<AlarmNotification> alarmNotifications = alarmNotificationDao.queryBuilder().
                where(AlarmNotificationDao.Properties.AlarmId.eq(partUpdate.getAlarmId())).list();

        if (!alarmNotifications.isEmpty()) {
            AlarmNotification alarmNotificationDb = alarmNotifications.get(0);
            alarmNotificationDb.setCanceled(partUpdate.getCanceled());
            alarmNotificationDao.updateInTx(alarmNotificationDb);
        }
    }

    /**
     * Batch form of updateAlarmNotification: each item's canceled flag is copied onto the stored
     * row for its alarm id, and all changed rows are written in one updateInTx call.
     */
    public void updateAlarmNotificationList(List<AlarmNotification> alarmNotifications) {

        AlarmNotificationDao alarmNotificationDao = daoSession.getAlarmNotificationDao();
        List<AlarmNotification> notificationsToUpdate = new ArrayList<>();


        for (AlarmNotification item : alarmNotifications){

            Long alarmId = item.getAlarmId();
            // Items with no alarm id are skipped, because there is no row to match; notifications
            // detached by removeAlarm have a null alarm id.
            if(alarmId == null)continue;

            List<AlarmNotification> itemsFromDb = alarmNotificationDao.queryBuilder().
                    where(AlarmNotificationDao.Properties.AlarmId.eq(alarmId)).list();

            if(!itemsFromDb.isEmpty()){
                AlarmNotification alarmNotificationDb = itemsFromDb.get(0);
                alarmNotificationDb.setCanceled(item.getCanceled());
                notificationsToUpdate.add(alarmNotificationDb);
            }

        }
        // Called even when nothing matched; an empty list simply updates nothing.
        alarmNotificationDao.updateInTx(notificationsToUpdate);

    }

    /**
     * Loads by local row id; load returns null when no such row exists.
     */
    public Alarm getAlarmById(long alarmId) {

        return daoSession.getAlarmDao().load(alarmId);


    }

    /**
     * Changes an alarm's category locally, looked up by server id. The write is skipped when the
     * alarm is missing or already has that category. MyResponsibility marks the alarm own and not
     * called. Deactivated marks it inactive and stamps the current time as its deactivation time.
     * Any other category clears own.
     */
    public void updateAlarmCategory(String alarmServerId, AlarmCategory category) {

        AlarmDao alarmDao = daoSession.getAlarmDao();
        List<Alarm> alarmsfromDb = alarmDao.queryBuilder().where(AlarmDao.Properties.ServerId.eq(alarmServerId)).list();

        if (!alarmsfromDb.isEmpty()) {
            Alarm alarmfromDb = alarmsfromDb.get(0);
            // The stored Integer category is unboxed here, so the method expects the category
            // column to be set, as saveAlarms and updateOrInsertAlarmByPush always do.
            if (alarmfromDb.getCategory().intValue() != category.getValue()) {
                alarmfromDb.setCategory(category.getValue());

                if (category == AlarmCategory.AlarmMyResponsibility) {
                    alarmfromDb.setOwn(true);
                    alarmfromDb.setCalled(false);

                } else if (category != AlarmCategory.AlarmDeactivated) {
                    alarmfromDb.setOwn(false);
                } else {
                    alarmfromDb.setActive(false);
                    // A locally generated time, so getAlarmsWithTypes(AlarmDeactivated) puts this
                    // alarm first until a sync writes the server's time.
                    alarmfromDb.setDeactivatedAlarmTime(new Date());
                }
                alarmDao.updateInTx(alarmfromDb);
            }
        }


    }

    /**
     * Replaces all detail data of an alarm that saveAlarms has already stored: detail rows, user
     * details, log entries, reasons, actions, transfers, replies, contacts and commands, plus a
     * set of scalar fields and the location. Nothing is written when no alarm has the given server
     * id. Every child list is handled the same way: delete the old rows, insert the new ones, then
     * reset the cached list.
     */
    public void saveAlarmDetails(final com.obrazo.reception.model.response.Alarm alarmFromRemote) {


        List<Alarm> alarms = daoSession.getAlarmDao().queryBuilder().
                where(AlarmDao.Properties.ServerId.eq(alarmFromRemote.getAlarmId())).list();

        if (!alarms.isEmpty()) {
            Alarm alarm = alarms.get(0);

            LatLng latLng = null;
            // An address is geocoded only when the server sent no latitude or longitude and the
            // trimmed address is longer than 3 characters. For example, "Main" (4 characters)
            // qualifies, while " A1 " trims to 2 characters and does not.
            if((alarmFromRemote.getLocation()!= null)
                    && (alarmFromRemote.getLocation().getLat()==null)&&
                    (alarmFromRemote.getLocation().getLon()==null) &&
                    (!TextUtils.isEmpty(alarmFromRemote.getLocation().getAddress())) &&
                    (alarmFromRemote.getLocation().getAddress().trim().length()>3)){

                // The lookup runs before the transaction opens, so the database is not held while
                // the address is resolved. A SecurityException is printed and the alarm keeps a
                // null position.
                try {
                    latLng = Utils.getLocationFromAddress(ObrazoCore.getInstance().getContext(),alarmFromRemote.getLocation().getAddress());
                } catch (SecurityException e) {
                    e.printStackTrace();


                }


            }

            // A final copy, so the transaction lambda can read the geocoded result.
            final LatLng mLatLng = latLng;
            daoSession.runInTx(() -> {
                AlarmDetailsDao alarmDetailsDao = daoSession.getAlarmDetailsDao();
                // The alarm entity was loaded outside the transaction; its cached detail list is
                // read, deleted row by row, and reset after the new rows are in.
                for (AlarmDetails details : alarm.getAlarmDetailsList()) {
                    alarmDetailsDao.delete(details);
                }
                if (alarmFromRemote.getAlarmView() != null) {
                    for (LabelStringElement label : alarmFromRemote.getAlarmView()) {
                        AlarmDetails details = new AlarmDetails();
                        details.setAlarm(alarm);
                        details.setLabel(label.getLabel());
                        details.setValue(label.getValue());
                        details.setStyle(label.getStyle());
                        details.setType(label.getType());
                        details.setData(label.getData());
                        details.setThumb(label.getThumb());
                        details.setUtc(label.getUtc());

                        // For render type 1, data is overwritten with the label's camera serialized
                        // by Gson using UPPER_CAMEL_CASE field names, so a field named title is
                        // written as "Title".
                        if(label.getRenderType()==1){
                            Gson gson = new GsonBuilder()
                                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                                    .create();

                            CameraCare tempCamera = new CameraCare();
                            tempCamera.setId(label.getId());
                            tempCamera.setTitle(label.getTitle());
                            tempCamera.setViewingWindowShortPeriod(label.getViewingWindowShortPeriod());
                            tempCamera.setViewingPermitted(label.isViewingPermitted());
                            tempCamera.setViewingWindowLong(label.isViewingWindowLong());
                            tempCamera.setViewingWindowLongEnd(label.getViewingWindowLongEnd());
                            details.setData(gson.toJson(tempCamera));

                        }
                        // Render type and thumbnail are set after the camera branch; for render
                        // type 1, data holds the JSON built above instead of the label's own data.
                        details.setRenderType(label.getRenderType());
                        details.setThumb(label.getThumb());

                        alarmDetailsDao.insert(details);
                    }
                }
                // Resets the detail list so getAlarmDetails and later callers see the rows just
                // inserted.
                alarm.resetAlarmDetailsList();


                //userView
                UserDetailsDao userDetailsDao = daoSession.getUserDetailsDao();
                // User details hang off the alarm's user rather than the alarm, so they are only
                // replaced when a user is attached.
                User user = alarm.getUser();
                if (user != null) {
                    for (UserDetails details : user.getUserDetailsList()) {
                        userDetailsDao.delete(details);
                    }
                    if (alarmFromRemote.getUserView() != null) {
                        for (LabelStringElement label : alarmFromRemote.getUserView()) {
                            UserDetails details = new UserDetails();
                            details.setUser(user);
                            details.setLabel(label.getLabel());
                            details.setValue(label.getValue());
                            details.setStyle(label.getStyle());
                            details.setData(label.getData());
                            details.setThumb(label.getThumb());
                            details.setUtc(label.getUtc());
                            userDetailsDao.insert(details);
                        }
                    }
                    user.resetUserDetailsList();

                }

                //logView

                AlarmLogDao alarmLogDao = daoSession.getAlarmLogDao();
                // The log view is always rebuilt from scratch; each entry keeps its UTC time in
                // the date column, which getAlarmLog sorts on.
                for (AlarmLog log : alarm.getAlarmLogList()) {

                    alarmLogDao.delete(log);
                }

                if (alarmFromRemote.getLogView() != null) {
                    for (AlarmLogEntry entry : alarmFromRemote.getLogView()) {
                        AlarmLog entryToAdd = new AlarmLog();
                        entryToAdd.setAlarm(alarm);
                        entryToAdd.setIconRef(entry.getIconRef());
                        entryToAdd.setIconRefFallback(entry.getIconRefFallback());
                        entryToAdd.setInitials(entry.getInitials());
                        entryToAdd.setDate(entry.getUtc());
                        entryToAdd.setMessage(entry.getValue());

                        alarmLogDao.insert(entryToAdd);
                    }
                }
                alarm.resetAlarmLogList();

                //reasons
                ReasonDao reasonDao = daoSession.getReasonDao();
                // Reasons and actions store only the item's text; replies below also keep the
                // item's value and positive flag.
                for (Reason reason : alarm.getReasonList()) {
                    reasonDao.delete(reason);
                }
                if (alarmFromRemote.getReasonAlternatives() != null) {
                    for (com.obrazo.reception.model.response.Item item : alarmFromRemote.getReasonAlternatives()) {
                        Reason r = new Reason();
                        r.setAlarm(alarm);
                        r.setValue(item.getText());
                        reasonDao.insert(r);
                    }
                }
                alarm.resetReasonList();

                //actions
                ActionDao actionDao = daoSession.getActionDao();
                for (Action action : alarm.getActionList()) {
                    actionDao.delete(action);
                }
                if (alarmFromRemote.getActionAlternatives() != null) {
                    for (com.obrazo.reception.model.response.Item item : alarmFromRemote.getActionAlternatives()) {
                        Action a = new Action();
                        a.setAlarm(alarm);
                        a.setValue(item.getText());
                        actionDao.insert(a);
                    }
                }
                alarm.resetActionList();

                // Transfer alternatives follow the same delete, insert, reset cycle as reasons and
                // actions.
                TransferDao transferDao = daoSession.getTransferDao();
                for (Transfer transfer : alarm.getTransferList()) {
                    transferDao.delete(transfer);
                }
                if (alarmFromRemote.getTransferAlternatives() != null) {
                    for (com.obrazo.reception.model.response.Item item : alarmFromRemote.getTransferAlternatives()) {
                        Transfer transfer = new Transfer();
                        transfer.setAlarm(alarm);
                        transfer.setValue(item.getText());
                        transferDao.insert(transfer);
                    }
                }
                alarm.resetTransferList();

                ReplyDao replyDao = daoSession.getReplyDao();
                for (Reply reply : alarm.getReplyList()) {

                    replyDao.delete(reply);
                }
                if (alarmFromRemote.getReplyAlternatives() != null) {
                    for (com.obrazo.reception.model.response.Item item : alarmFromRemote.getReplyAlternatives()) {

                        Reply reply = new Reply();
                        reply.setAlarm(alarm);
                        // Replies keep the item's value and text separately, plus the positive
                        // flag, so getReply can return all three.
                        reply.setValue(item.getValue());
                        reply.setText(item.getText());
                        reply.setPositive(item.getPositive());
                        replyDao.insert(reply);
                    }
                }
                alarm.resetReplyList();

                // Contacts come from label/value pairs and store both parts.
                ContactDao contactDao = daoSession.getContactDao();
                for (Contact contact : alarm.getContactList()) {
                    contactDao.delete(contact);
                }
                if (alarmFromRemote.getContacts() != null) {
                    for (LabelStringElement contactFromRemote : alarmFromRemote.getContacts()) {

                        Contact contact = new Contact();
                        contact.setAlarm(alarm);
                        contact.setValue(contactFromRemote.getValue());
                        contact.setLabel(contactFromRemote.getLabel());
                        contactDao.insert(contact);
                    }
                }
                alarm.resetContactList();
                // These scalar fields are overwritten from the response even when null, unlike the
                // child lists, which are left empty when their list is missing.
                alarm.setActionFreeText(alarmFromRemote.getActionFreeText());
                alarm.setPresence(alarmFromRemote.isPresence());
                alarm.setReasonAllowed(alarmFromRemote.getReasonAllowed());
                alarm.setReasonFreeText(alarmFromRemote.getReasonFreeText());
                alarm.setRequireAction(alarmFromRemote.getRequireAction());
                alarm.setRequireReason(alarmFromRemote.getRequireReason());
                alarm.setRequireTransferComment(alarmFromRemote.getRequireTransferComment());
                alarm.setRespondentGroupId(alarmFromRemote.getRespondentGroupId());
                alarm.setAllowClear(alarmFromRemote.getAllowClear());

                // The coordinates from the server are stored first; when the geocoding condition
                // above held and produced a position, they are replaced with it. Without a
                // location object, the stored coordinates and address are left unchanged.
                if (alarmFromRemote.getLocation() != null){
                    alarm.setLatitude(alarmFromRemote.getLocation().getLat());
                    alarm.setLongitude(alarmFromRemote.getLocation().getLon());
                    alarm.setAddress(alarmFromRemote.getLocation().getAddress());

                    // This rechecks the same condition used before geocoding, so the geocoded
                    // position is only applied when the server's coordinates were both null.
                    if((mLatLng!=null) && (alarmFromRemote.getLocation()!= null)
                            && (alarmFromRemote.getLocation().getLat()==null)&&
                            (alarmFromRemote.getLocation().getLon()==null) &&
                            (!TextUtils.isEmpty(alarmFromRemote.getLocation().getAddress())) &&
                            (alarmFromRemote.getLocation().getAddress().trim().length()>3)){
                        //update coordinates
                        alarm.setLatitude(mLatLng.latitude);
                        alarm.setLongitude(mLatLng.longitude);
                    }

                }

                // Respondent fields are copied only when the response carries respondent info, the
                // same as in saveAlarms.
                if (alarmFromRemote.getRespondentInfo() != null) {

                    alarm.setRespondentId(alarmFromRemote.getRespondentInfo().getId());
                    alarm.setRespondentName(alarmFromRemote.getRespondentInfo().getName());
                    alarm.setRespondentInitials(alarmFromRemote.getRespondentInfo().getInitials());
                    alarm.setOwn(alarmFromRemote.getRespondentInfo().isOwn());
                    alarm.setCalled(alarmFromRemote.getRespondentInfo().isCalled());

                }
                alarm.setType(alarmFromRemote.getAlarmTypeCode());
                // The category is recomputed from the detailed response, so a details fetch can
                // move the alarm to another category.
                alarm.setCategory(BusinessLogicRules.getAlarmCategory(alarmFromRemote));

                CommandDao commandDao = daoSession.getCommandDao();
                // Commands are replaced the same way saveAlarms does it, because the detail
                // response carries its own command list.
                for (Command command : alarm.getCommandList()) {

                    commandDao.delete(command);
                }

                if (alarmFromRemote.getCommands() != null) {
                    for (com.obrazo.reception.model.response.Command commandFromRemote : alarmFromRemote.getCommands()) {
                        Command command = new Command();
                        command.setCommandId(commandFromRemote.getCommandId());
                        command.setTriggerType(commandFromRemote.getTriggerType());
                        command.setTriggerIdentifier(commandFromRemote.getTriggerIdentifier());
                        command.setTriggerArgs(commandFromRemote.getTriggerArgs());
                        command.setInputType(commandFromRemote.getInputType());
                        command.setAlarm(alarm);


                        commandDao.insert(command);

                    }

                }
                alarm.resetCommandList();
                // A single update writes every scalar change made above; it runs last so it does
                // not matter which of the earlier child-list steps set them.
                daoSession.update(alarm);
            });


        }

    }

    /**
     * Applies one push message to the alarm named by the push argument, creating the alarm and its
     * user when missing. It returns the stored alarm, or null when anything in the transaction
     * throws. Unlike saveAlarms, it never deletes other alarms or users.
     */
    public Alarm updateOrInsertAlarmByPush(final Push push) {

        final AlarmDao alarmDao = daoSession.getAlarmDao();
        final UserDao userDao = daoSession.getUserDao();

        try {
            // callInTx lets the lambda's return value pass through and rolls back on an exception;
            // the catch below turns that exception into a null result.
            return daoSession.callInTx(() -> {

                Alarm resultAlarm = null;
                // The push argument is used as the alarm's server id.
                resultAlarm = getAlarmByServerId(push.getArgument());

                boolean toInsert = false;
                boolean toInsertUser = false;

                if (resultAlarm == null) {
                    resultAlarm = new Alarm();
                    resultAlarm.setServerId(push.getArgument());

                    toInsert = true;
                    LOG.trace("updateOrInsertAlarmByPush insert new alarm with id:" + push.getArgument() + ", time:" + push.getServerAlarmTime());


                }
                resultAlarm.setActive(push.isActive());
                // Icon references are stored as their string form, or null when the push has none.
                resultAlarm.setIconRef(push.getIconRef() != null ? String.valueOf(push.getIconRef()) : null);
                resultAlarm.setIconRefFallback(push.getIconRefFallback() != null ? String.valueOf(push.getIconRefFallback()) : null);
                resultAlarm.setServerAlarmTime(push.getServerAlarmTime());
                resultAlarm.setReadonly(push.isReadonly());
                // The push's deactivation time is always written, so a null value clears any
                // stored time.
                resultAlarm.setDeactivatedAlarmTime(push.getDeactivatedAlarmTime());
                resultAlarm.setAlarmText(push.getAlarmText());
                resultAlarm.setCallMessage(push.getCallMessage());

                resultAlarm.setType(push.getAlarmTypeCode());


                // The respondent id is only overwritten when the push carries one, while initials,
                // own, called and count are always taken from the push.
                if(push.getRespondentId() != null){
                    resultAlarm.setRespondentId(push.getRespondentId());
                }

                resultAlarm.setRespondentInitials(push.getRespondentInitials());
                resultAlarm.setOwn(push.isRespondentOwn());
                resultAlarm.setCalled(push.isRespondentCalled());
                resultAlarm.setRespondentsCount(push.getRespondentsCount());
                resultAlarm.setRespondentGroupId(push.getRespondentGroup());

                resultAlarm.setLevel(push.getLevel());
                // Priority is kept unchanged when the push has none.
                if (push.getPriority() != null) {

                    resultAlarm.setPriority(push.getPriority());
                }

                // The category is derived from the push by BusinessLogicRules, so a push can move
                // an alarm between the lists that getAlarmsWithTypes returns.
                resultAlarm.setCategory(BusinessLogicRules.getAlarmCategory(push));

                resultAlarm.setPresence(push.isPresence());
                resultAlarm.setLastlocation(push.getLastLocation());

                resultAlarm.setUseSound(push.getUseSound());


                //user

                User user = getUserByServerId(push.getUserId());

                // Only name and phone come from a push; email and the active flag stay as a full
                // sync last stored them.
                if (user == null) {
                    user = new User();
                    user.setServerUserId(push.getUserId());
                    toInsertUser = true;

                }

                user.setName(push.getName());
                user.setPhoneNumber(push.getUserTelephone());
                //insert or update

                if (toInsertUser) {
                    // The user is written before setUser so a new user has a row id for the alarm
                    // to reference.
                    userDao.insert(user);
                } else {
                    userDao.update(user);
                }

                resultAlarm.setUser(user);
                // The alarm is inserted or updated before its commands are rebuilt, so a new alarm
                // has the row id that command.setAlarm needs.
                if (toInsert) {

                    LOG.trace("updateOrInsertAlarmByPush, insert alarm in db with server id:" + resultAlarm.getServerId() + ", category:" + resultAlarm.getCategory());

                    alarmDao.insert(resultAlarm);

                } else {
                    LOG.trace("updateOrInsertAlarmByPush, update alarm in db with server id:" + resultAlarm.getServerId() + ", category:" + resultAlarm.getCategory());
                    alarmDao.update(resultAlarm);
                }


                final CommandDao commandDao = daoSession.getCommandDao();


                //remove all previous commands
                for (Command command : resultAlarm.getCommandList()) {

                    // Every existing command is deleted; for a newly inserted alarm the list is
                    // empty, so the loop does nothing.
                    commandDao.delete(command);
                }

                if (push.getCommands() != null) {
                    for (com.obrazo.reception.model.response.Command commandFromRemote : push.getCommands()) {
                        Command command = new Command();
                        command.setCommandId(commandFromRemote.getCommandId());
                        command.setTriggerType(commandFromRemote.getTriggerType());
                        command.setTriggerIdentifier(commandFromRemote.getTriggerIdentifier());
                        command.setTriggerArgs(commandFromRemote.getTriggerArgs());
                        command.setInputType(commandFromRemote.getInputType());
                        command.setAlarm(resultAlarm);


                        commandDao.insert(command);

                    }

                }
                // The command list is reset so the returned alarm reloads its new commands on the
                // next getCommandList.
                resultAlarm.resetCommandList();

                return resultAlarm;


            });
        } catch (Exception ex) {
            // Any failure is printed and logged and reported as null, so callers must handle a
            // null alarm.
            ex.printStackTrace();
            LOG.trace("exception in updateOrInsertAlarmByPush", ex);
            return null;
        }


    }


    /**
     * Returns notification rows whose alarm is gone: either the alarm id was cleared by
     * removeAlarm or it refers to a row that no longer exists, for example one deleted by
     * saveAlarms. Each notification costs one alarm load.
     */
    public List<AlarmNotification> getAlarmNotificationForDeletedAlarms() {

        AlarmNotificationDao alarmNotificationDao = daoSession.getAlarmNotificationDao();
        List<AlarmNotification> alarmNotificationList = alarmNotificationDao.loadAll();

        List<AlarmNotification> result = new ArrayList<>();

        AlarmNotification alarmNotification = null;
        for (int i = 0; i < alarmNotificationList.size(); i++) {

            alarmNotification = alarmNotificationList.get(i);
            if (alarmNotification.getAlarmId() == null || daoSession.getAlarmDao().load(alarmNotification.getAlarmId()) == null) {
                result.add(alarmNotification);
            }

        }
        LOG.trace("getAlarmNotificationForDeletedAlarms, result size:" + result.size() + ",alarmNotificationList size:" + alarmNotificationList.size());

        return result;

    }

    /**
     * Filters the alarm's cached command list by trigger type, ignoring case, so "Call" matches
     * "CALL". The list is not reset here, so it reflects the commands at the time they were last
     * loaded.
     */
    public List<Command> getCommandsForAlarm(Alarm alarm, String type) {

        List<Command> commands = new ArrayList<>();

        for (Command c : alarm.getCommandList()) {

            if (type.compareToIgnoreCase(c.getTriggerType()) == 0) {
                commands.add(c);
            }

        }
        return commands;

    }

    /**
     * Collects the notification rows of alarms in the categories that BusinessLogicRules reports
     * as not new. Each alarm's list is reset first, so notifications added since it was last read
     * are included.
     */
    public List<AlarmNotification> getAlarmNotificationForNotNewAlarms() {
        List<Alarm> alarms = getAlarmsWithTypes(BusinessLogicRules.getNotNewAlarmsCategories());

        List<AlarmNotification> result = new ArrayList<>();

        Alarm alarm = null;
        for (int i = 0; i < alarms.size(); i++) {
            alarm = alarms.get(i);
            alarm.resetAlarmNotificationList();
            result.addAll(alarm.getAlarmNotificationList());

        }
        LOG.trace("getAlarmNotificationForNotNewAlarms, size:"+result.size());
        return result;


    }

    /**
     * Deletes the given notification rows in one transaction; remindAlarm uses it to clear an
     * alarm's notifications.
     */
    public void removeAlarmNotifications(List<AlarmNotification> alarmNotifications) {
        LOG.trace("removeAlarmNotifications alarmNotifications.size():"+alarmNotifications.size());
        daoSession.getAlarmNotificationDao().deleteInTx(alarmNotifications);

    }

    /**
     * Loads a user by local row id; load returns null when no such row exists.
     */
    public User getUserByInnerId(long id) {
        return daoSession.getUserDao().load(id);

    }

    /**
     * Queries the log rows directly, newest date first. The cached list is reset as well, so a
     * later getAlarmLogList reloads instead of returning stale rows.
     */
    public List<AlarmLog> getAlarmLog(Alarm alarm) {

        alarm.resetAlarmLogList();
        return daoSession.getAlarmLogDao().queryBuilder()
                .where(AlarmLogDao.Properties.AlarmId.eq(alarm.getId()))
                .orderDesc(AlarmLogDao.Properties.Date)
                .list();
    }

    /**
     * The reset forces a reload, so details written by saveAlarmDetails since the last read are
     * returned. The same reset-then-get pattern is used for replies, reasons, transfers, actions
     * and contacts below.
     */
    public List<AlarmDetails> getAlarmDetails(Alarm alarm) {

        alarm.resetAlarmDetailsList();
        return alarm.getAlarmDetailsList();
    }

    public List<Reply> getAlarmReplyOptions(Alarm alarm) {

        alarm.resetReplyList();
        return alarm.getReplyList();

    }

    public List<Reason> getAlarmReasons(Alarm alarm) {
        alarm.resetReasonList();
        return alarm.getReasonList();
    }

    public List<Transfer> getAlarmTransferOptions(Alarm alarm) {
        alarm.resetTransferList();
        return alarm.getTransferList();
    }


    public List<com.obrazo.reception.storage.database.greeendao.Action> getAlarmActions(Alarm alarm) {
        alarm.resetActionList();
        return alarm.getActionList();
    }

    public List<Contact> getAlarmContactList(Alarm alarm) {
        alarm.resetContactList();
        return alarm.getContactList();
    }
    /**
     * Loads one reply by local row id, or null when no such row exists.
     */
    public Reply getReply(long innerId){

        return daoSession.getReplyDao().load(innerId);
    }


    /**
     * First respondent with the given server id, or null, logging the miss.
     */
    public Respondent getRespondentByServerId(String serverRespondentId) {
        List<Respondent> respondents = daoSession.getRespondentDao().queryBuilder().
                where(RespondentDao.Properties.ServerId.eq(serverRespondentId)).list();
        if (!respondents.isEmpty()) {
            return respondents.get(0);
        } else {
            LOG.trace("getRespondentByServerId returns null, serverRespondentId:" + serverRespondentId);
        }

        return null;
    }


    /**
     * Matches with SQL LIKE, so for plain ASCII names the match ignores case under SQLite, and any
     * % or _ in the argument act as wildcards.
     */
    public Respondent getRespondentByUsername(String serverUsername) {
        List<Respondent> respondents = daoSession.getRespondentDao().queryBuilder().
                where(RespondentDao.Properties.Username.like(serverUsername)).list();
        if (!respondents.isEmpty()) {
            return respondents.get(0);
        } else {
            LOG.trace("getRespondentByUsername returns null, username:" + serverUsername);
        }

        return null;
    }

    /**
     * First respondent whose client id column equals the argument, or null, logging the miss.
     */
    public Respondent getRespondentByTwilioClientId(String twilioClientId) {
        List<Respondent> respondents = daoSession.getRespondentDao().queryBuilder().
                where(RespondentDao.Properties.TwilioClient.eq(twilioClientId)).list();
        if (!respondents.isEmpty()) {
            return respondents.get(0);
        } else {
            LOG.trace("getRespondentByTwilioClientId returns null, twilioClientId:" + twilioClientId);
        }

        return null;
    }

    /**
     * Upserts one respondent by server id, outside any outer transaction. Location fields are only
     * overwritten when the response carries a location, so a missing location keeps the stored
     * one. Group memberships are not touched.
     */
    public void saveRespondent(com.obrazo.reception.model.response.Respondent respondentFromResp){


        RespondentDao respondentDao = daoSession.getRespondentDao();
        boolean insert = false;
        Respondent rowDataRespondent = getRespondentByServerId(respondentFromResp.getRespondentId());


        if (rowDataRespondent == null) {
            rowDataRespondent = new Respondent();
            rowDataRespondent.setServerId(respondentFromResp.getRespondentId());
            LOG.trace("saveRespondent, serverId:" + respondentFromResp.getRespondentId());
            insert = true;
        }

        rowDataRespondent.setName(respondentFromResp.getName());
        rowDataRespondent.setUsername(respondentFromResp.getUsername());
        rowDataRespondent.setInitials(respondentFromResp.getInitials());
        rowDataRespondent.setStatus(respondentFromResp.getStatus());
        rowDataRespondent.setBusy(respondentFromResp.isBusy());
        rowDataRespondent.setLoggedIn(respondentFromResp.isLoggedIn());
        rowDataRespondent.setTelephone(respondentFromResp.getTelephone());
        rowDataRespondent.setTwilioClient(respondentFromResp.getTwilioClient());

        if (respondentFromResp.getLocation() != null) {
            rowDataRespondent.setLatitude(respondentFromResp.getLocation().getLat());
            rowDataRespondent.setLongitude(respondentFromResp.getLocation().getLon());
            rowDataRespondent.setLocationText(respondentFromResp.getLocation().getLocationText());
            rowDataRespondent.setLocationTime(respondentFromResp.getLocation().getLocationTimestamp());

        }

        // The single-entity insertInTx/updateInTx call wraps this one write in its own
        // transaction.
        if (insert) {
            respondentDao.insertInTx(rowDataRespondent);
        } else {
            respondentDao.updateInTx(rowDataRespondent);
        }
    }


    /**
     * Respondents that have a membership row for the given local group id, logged-in ones first
     * (true sorts before false in descending order), then by name ascending.
     */
    public List<Respondent> getRespondentsAssignedOnGroup(long innerIdRespondentGroup) {
        QueryBuilder qb = daoSession.getRespondentDao().queryBuilder();
        qb.join(RespondentInGroup.class, RespondentInGroupDao.Properties.RespondentId).
                where(RespondentInGroupDao.Properties.RespondentGroupId.eq(innerIdRespondentGroup));
        qb.orderDesc(RespondentDao.Properties.LoggedIn).orderAsc(RespondentDao.Properties.Name);

        return qb.list();


    }

    /**
     * Resolves the server group id to a local row first; it returns null, not an empty list, when
     * the group is unknown.
     */
    public List<Respondent> getRespondentsAssignedOnGroup(String groupId) {
        com.obrazo.reception.storage.database.greeendao.RespondentGroup g = getRespondentGroupByServerId(groupId);
        if (g != null) {

            return getRespondentsAssignedOnGroup(g.getId().longValue());
        } else {
            return null;
        }


    }

    /**
     * Replaces the membership list of one respondent group, creating the group if needed.
     * Respondents are upserted by server id and linked to the group once each. Respondents dropped
     * from the group keep their own rows and only lose the membership. A null or empty list leaves
     * the group with no members.
     */
    public void saveRespondents(final String serverRespondentGroupId, final ArrayList<com.obrazo.reception.model.response.Respondent> respondentsFromRemote) {
        final RespondentDao respondentDao = daoSession.getRespondentDao();

        final RespondentGroupDao respondentGroupDao = daoSession.getRespondentGroupDao();
        final RespondentInGroupDao respondentInGroupDao = daoSession.getRespondentInGroupDao();


        daoSession.runInTx(() -> {

            boolean insert = false;
            Respondent rowDataRespondent = null;
            com.obrazo.reception.storage.database.greeendao.RespondentGroup respondentGroupsAssigned = getRespondentGroupByServerId(serverRespondentGroupId);

            // A group that is missing locally is created with only its server id, so its
            // description and selected flag start unset until saveRespondentGroups fills them.
            if (respondentGroupsAssigned == null) {
                com.obrazo.reception.storage.database.greeendao.RespondentGroup rg = new com.obrazo.reception.storage.database.greeendao.RespondentGroup();
                rg.setServerId(serverRespondentGroupId);
                LOG.trace("saveRespondents insert respondent group name:" + rg.getDescription() + ",selected:" + rg.getSelected());
                respondentGroupDao.insert(rg);
                respondentGroupsAssigned = rg;

            } else {

                // The members are counted through the join query first; only when some exist is
                // the group's membership table cleared.
                List<Respondent> inGroupsAssigned = getRespondentsAssignedOnGroup(respondentGroupsAssigned.getId().longValue());

                if (!inGroupsAssigned.isEmpty()) {

                    DeleteQuery<RespondentInGroup> dq = respondentInGroupDao.queryBuilder().
                            where(RespondentInGroupDao.Properties.RespondentGroupId.eq(respondentGroupsAssigned.getId())).buildDelete();
                    // Deletes the membership rows with SQL without removing them from the
                    // session's cached entities.
                    dq.executeDeleteWithoutDetachingEntities();


                }

            }

            //get respondent from database by server id
            if ((respondentsFromRemote != null) && (!respondentsFromRemote.isEmpty())) {
                for (com.obrazo.reception.model.response.Respondent respondentFromRemote : respondentsFromRemote) {

                    // Each respondent is matched by server id and either updated or inserted, so
                    // the same respondent can belong to several groups through separate membership
                    // rows.
                    Respondent respondentFromBase = getRespondentByServerId(respondentFromRemote.getRespondentId());

                    insert = false;


                    if (respondentFromBase == null) {
                        rowDataRespondent = new Respondent();
                        rowDataRespondent.setServerId(respondentFromRemote.getRespondentId());
                        insert = true;
                    } else {
                        rowDataRespondent = respondentFromBase;
                    }
                    rowDataRespondent.setBusy(respondentFromRemote.isBusy());
                    rowDataRespondent.setInitials(respondentFromRemote.getInitials());
                    rowDataRespondent.setName(respondentFromRemote.getName());
                    rowDataRespondent.setUsername(respondentFromRemote.getUsername());
                    rowDataRespondent.setLoggedIn(respondentFromRemote.isLoggedIn());
                    rowDataRespondent.setStatus(respondentFromRemote.getStatus());
                    rowDataRespondent.setTelephone(respondentFromRemote.getTelephone());
                    rowDataRespondent.setTwilioClient(respondentFromRemote.getTwilioClient());

                    if (respondentFromRemote.getLocation() != null) {
                        rowDataRespondent.setLatitude(respondentFromRemote.getLocation().getLat());
                        rowDataRespondent.setLongitude(respondentFromRemote.getLocation().getLon());
                        rowDataRespondent.setLocationText(respondentFromRemote.getLocation().getLocationText());
                        rowDataRespondent.setLocationTime(respondentFromRemote.getLocation().getLocationTimestamp());

                    }

                    if (!insert) {

                        respondentDao.update(rowDataRespondent);

                    } else {
                        LOG.trace("saveRespondents insert respondent,id:" + rowDataRespondent.getServerId() + "in group with id: " + serverRespondentGroupId);

                        respondentDao.insert(rowDataRespondent);

                    }
                    //create new RespondentInGroup object with current respondent and associate group
                    RespondentInGroup association = null;
                    // The existing-link check means a respondent listed twice in the response
                    // still gets one membership row. The respondent is inserted just above, so its
                    // row id is set before it is used here.
                    List<RespondentInGroup> associationList = respondentInGroupDao.queryBuilder().
                            where(RespondentInGroupDao.Properties.RespondentGroupId.eq(respondentGroupsAssigned.getId()),
                                    RespondentInGroupDao.Properties.RespondentId.eq(rowDataRespondent.getId())).list();

                    if (associationList.isEmpty()) {
                        association = new RespondentInGroup();
                        association.setRespondent(rowDataRespondent);
                        association.setRespondentGroup(respondentGroupsAssigned);
                        respondentInGroupDao.insert(association);
                    }
                }
            }
        });
    }

    /**
     * Loads one respondent by local row id, or null when no such row exists.
     */
    public Respondent getRespondentByInnerId(long id) {
        return daoSession.getRespondentDao().load(id);
    }

    /**
     * Empties every table this class writes, one deleteAll per table with no enclosing
     * transaction. UserNote and ObjectAction rows are not included in this list.
     */
    public void clear() {

        daoSession.getUserDao().deleteAll();
        daoSession.getUserDetailsDao().deleteAll();
        daoSession.getRespondentInGroupDao().deleteAll();
        daoSession.getRespondentGroupDao().deleteAll();
        daoSession.getRespondentDao().deleteAll();
        daoSession.getActionDao().deleteAll();
        daoSession.getAlarmDetailsDao().deleteAll();
        daoSession.getAlarmDao().deleteAll();
        daoSession.getAlarmLogDao().deleteAll();
        daoSession.getAlarmNotificationDao().deleteAll();
        daoSession.getContactDao().deleteAll();
        daoSession.getReasonDao().deleteAll();
        daoSession.getReplyDao().deleteAll();
        daoSession.getTransferDao().deleteAll();
        daoSession.getResponseCenterMenuDao().deleteAll();
        daoSession.getCommandDao().deleteAll();
        daoSession.getResourceDao().deleteAll();
        daoSession.getObjectDao().deleteAll();

    }


    /**
     * Deletes one alarm and its detail child rows in a transaction. Its notification rows are kept
     * with a cleared alarm id, so getAlarmNotificationForDeletedAlarms can later find them. An
     * unknown server id does nothing.
     */
    public void removeAlarm(String serverId) {

        LOG.trace("removeAlarm with server id:" + serverId);


        AlarmDao alarmDao = daoSession.getAlarmDao();
        AlarmDetailsDao alarmDetailsDao = daoSession.getAlarmDetailsDao();
        AlarmLogDao alarmLogDao = daoSession.getAlarmLogDao();
        ActionDao actionDao = daoSession.getActionDao();
        ReasonDao reasonDao = daoSession.getReasonDao();
        ContactDao contactDao = daoSession.getContactDao();
        TransferDao transferDao = daoSession.getTransferDao();
        ReplyDao replyDao = daoSession.getReplyDao();
        AlarmNotificationDao alarmNotificationDao = daoSession.getAlarmNotificationDao();

        // The lookup happens before the transaction; the lambda then works on this loaded entity
        // and its cached child lists.
        final Alarm removeAlarm = getAlarmByServerId(serverId);
        if (removeAlarm != null) {
            daoSession.runInTx(() -> {
                for (AlarmDetails details : removeAlarm.getAlarmDetailsList()) {
                    alarmDetailsDao.delete(details);
                }

                for (AlarmLog log : removeAlarm.getAlarmLogList()) {

                    alarmLogDao.delete(log);
                }

                for (com.obrazo.reception.storage.database.greeendao.Action action : removeAlarm.getActionList()) {
                    actionDao.delete(action);
                }

                for (com.obrazo.reception.storage.database.greeendao.Reason reason : removeAlarm.getReasonList()) {
                    reasonDao.delete(reason);
                }
                for (Contact contact : removeAlarm.getContactList()) {
                    contactDao.delete(contact);
                }
                for (Transfer transfer : removeAlarm.getTransferList()) {
                    transferDao.delete(transfer);
                }

                for (Reply reply : removeAlarm.getReplyList()) {
                    replyDao.delete(reply);
                }

                // detach notifications from the removed alarm instead of deleting them
                for (AlarmNotification notification : removeAlarm.getAlarmNotificationList()) {
                    // With a null alarm, the notification no longer matches
                    // getAlarmNotificationByAlarmId and is skipped by updateAlarmNotificationList,
                    // but getAlarmNotificationForDeletedAlarms still returns it.
                    notification.setAlarm(null);
                    alarmNotificationDao.update(notification);
                }

                // The alarm row is deleted last, after every child row has been removed or
                // detached.
                alarmDao.delete(removeAlarm);

            });
        }
    }

    /**
     * Replaces the whole menu: every stored item is deleted and the given items are inserted,
     * inside one transaction, so readers see either the old menu or the new one.
     */
    public void saveResponseCenterMenu(ArrayList<ResponseCenterMenuItem> items) {


        daoSession.runInTx(() -> {

            ResponseCenterMenuDao dao = daoSession.getResponseCenterMenuDao();
            dao.deleteAll();

            ResponseCenterMenu dbItem = null;

            for (ResponseCenterMenuItem item : items) {
                dbItem = new ResponseCenterMenu();
                dbItem.setTitle(item.getTitle());
                dbItem.setAndroidApp(item.getAndroidApp());
                dbItem.setIosApp(item.getIosApp());
                dbItem.setExternalUrl(item.getExternalUrl());
                dbItem.setInternalUrl(item.getInternalUrl());
                dbItem.setOrder(item.getOrder());

                dao.insert(dbItem);

            }

        });
    }

    /**
     * Items sorted by their order value, keeping only those with an Android app, external URL or
     * internal URL. For example, an item with only an iosApp value is dropped.
     */
    public List<ResponseCenterMenu> getResponseCenterMenuItems() {
        List<ResponseCenterMenu> list = daoSession.getResponseCenterMenuDao().queryBuilder().orderAsc(ResponseCenterMenuDao.Properties.Order).list();

        List<ResponseCenterMenu> result = new ArrayList<>();

        for (ResponseCenterMenu item : list) {
            if (!TextUtils.isEmpty(item.getAndroidApp()) || !TextUtils.isEmpty(item.getExternalUrl()) || !TextUtils.isEmpty(item.getInternalUrl())) {
                result.add(item);
            }
        }
        return result;

    }

    /**
     * Resources with at least one non-null telephone column. saveResources stores empty numbers as
     * null, so a resource whose three numbers were all empty is excluded.
     */
    public List<Resource> getResources() {
        return daoSession.getResourceDao().queryBuilder().whereOr(ResourceDao.Properties.Telephone1.isNotNull(), ResourceDao.Properties.Telephone2.isNotNull(), ResourceDao.Properties.Telephone3.isNotNull()).list();

    }

    /**
     * Counts all resources, including those that getResources filters out because they have no
     * telephone.
     */
    public boolean areThereResources() {
        return daoSession.getResourceDao().queryBuilder().count() > 0;
    }

    /**
     * Replaces all resources in one transaction. Each telephone is written only when non-empty,
     * which leaves empty ones null for the getResources filter.
     */
    public void saveResources(ArrayList<com.obrazo.reception.model.response.Resource> resourcesFromResponse) {
        daoSession.runInTx(() -> {

            ResourceDao resourceDao = daoSession.getResourceDao();
            resourceDao.deleteAll();

            Resource dbResource = null;

            for (com.obrazo.reception.model.response.Resource resourceFromResp : resourcesFromResponse) {

                dbResource = new Resource();
                dbResource.setName(resourceFromResp.getName());
                dbResource.setRelation(resourceFromResp.getRelation());
                if (!TextUtils.isEmpty(resourceFromResp.getTelephone1())) {
                    dbResource.setTelephone1(resourceFromResp.getTelephone1());
                }
                if (!TextUtils.isEmpty(resourceFromResp.getTelephone2())) {
                    dbResource.setTelephone2(resourceFromResp.getTelephone2());
                }
                if (!TextUtils.isEmpty(resourceFromResp.getTelephone3())) {
                    dbResource.setTelephone3(resourceFromResp.getTelephone3());
                }

                resourceDao.insert(dbResource);

            }

        });
    }

    /**
     * Applies a reminder to a stored alarm: level and sound are overwritten only when provided,
     * and all of its notification rows are deleted. Once those rows are gone,
     * getAlarmsWithTypesWithoutNotifications can return the alarm again if its level is not 0.
     * Returns false when the server id is unknown.
     */
    public boolean remindAlarm(String serverId, Integer level, String useSound) {
        AlarmDao alarmDao = daoSession.getAlarmDao();

        Alarm alarm = getAlarmByServerId(serverId);
        if (alarm != null) {

            daoSession.runInTx(() -> {
                if(level != null) {
                    alarm.setLevel(level);
                }
                if(!TextUtils.isEmpty(useSound)) {
                    alarm.setUseSound(useSound);
                }

                alarmDao.update(alarm);

                //remove stored notifications of the alarm

                alarm.resetAlarmNotificationList();
                // The list is reset before reading so the deletion covers notifications added
                // since it was last loaded, and reset again afterwards so it no longer holds the
                // deleted rows.
                if(alarm.getAlarmNotificationList() != null) {
                    removeAlarmNotifications(alarm.getAlarmNotificationList());
                    alarm.resetAlarmNotificationList();
                }

            });

            return true;
        }
        return false;

    }


    /**
     * True when at least one alarm is in the MyResponsibility category, counted in the database
     * without loading rows.
     */
    public boolean hasActiveAlarms() {


        return daoSession.getAlarmDao()
                .queryBuilder()
                .where(AlarmDao.Properties.Category.eq(AlarmCategory.AlarmMyResponsibility.getValue())).buildCount().count() > 0;

    }

    /**
     * Replaces all objects and their actions in one transaction; a null or empty list just leaves
     * both tables empty.
     */
    public void saveObjects(ArrayList<com.obrazo.reception.model.response.Object> objects) {
        daoSession.runInTx(() -> {

            ObjectDao objectDao = daoSession.getObjectDao();
            objectDao.deleteAll();
            final ObjectActionDao objectActionDao = daoSession.getObjectActionDao();
            objectActionDao.deleteAll();

            if (objects != null && !objects.isEmpty()) {
                com.obrazo.reception.storage.database.greeendao.Object dbObject = null;
                for (com.obrazo.reception.model.response.Object objectFromResponse : objects) {
                    dbObject = new com.obrazo.reception.storage.database.greeendao.Object();
                    dbObject.setTitle(objectFromResponse.getTitle());
                    // insert returns the new row id, which each object action stores as its object
                    // id to link back to the object.
                    long insertedObjectId = objectDao.insert(dbObject);
                    com.obrazo.reception.storage.database.greeendao.ObjectAction dbObjectAction = null;
                    for (ObjectAction objectAction : objectFromResponse.getObjectActions()) {
                        dbObjectAction = new com.obrazo.reception.storage.database.greeendao.ObjectAction();
                        dbObjectAction.setObjectId(insertedObjectId);
                        dbObjectAction.setTranslationKey(objectAction.getTranslationkey());
                        dbObjectAction.setUrl(objectAction.getUrl());
                        objectActionDao.insert(dbObjectAction);
                    }

                }

            }
        });
    }

    /**
     * Loads every object and touches each one's action list so the actions are loaded and cached
     * before the list is returned.
     */
    public List<com.obrazo.reception.storage.database.greeendao.Object> getObjects() {
        final List<com.obrazo.reception.storage.database.greeendao.Object> objects = daoSession.getObjectDao().loadAll();

        for (com.obrazo.reception.storage.database.greeendao.Object object : objects) {
            object.getObjectActions();
        }
        return objects;
    }

    /**
     * Counts stored objects directly in the database.
     */
    public boolean areThereObjects() {

        return daoSession.getObjectDao().count() > 0;

    }

    /**
     * Replaces the notes of one alarm in a transaction: existing notes for the alarm are deleted,
     * then the given notes are inserted. An unknown alarm server id changes nothing, and a null
     * note list leaves the alarm with no notes.
     */
    public void saveUserNotesForAlarm(final String alarmServerId, final List<UserNote> userNotes) {
        daoSession.runInTx(() -> {

            Alarm alarm = getAlarmByServerId(alarmServerId);
            if (alarm != null) {
                UserNoteDao userNoteDao = daoSession.getUserNoteDao();
                List<com.obrazo.reception.storage.database.greeendao.UserNote> existingUserNotes = userNoteDao.queryBuilder().where(UserNoteDao.Properties.AlarmId.eq(alarm.getId())).list();
                if (!existingUserNotes.isEmpty()) {
                    for (com.obrazo.reception.storage.database.greeendao.UserNote existingNote : existingUserNotes) {
                        userNoteDao.delete(existingNote);
                    }


                }

                if (userNotes != null) {

                    for (UserNote note : userNotes) {

                        com.obrazo.reception.storage.database.greeendao.UserNote dbUserNote = new com.obrazo.reception.storage.database.greeendao.UserNote();
                        dbUserNote.setAdminId(note.getAdminId());
                        dbUserNote.setAdminName(note.getAdminName());
                        dbUserNote.setAlarm(alarm);
                        dbUserNote.setNote(note.getNote());
                        dbUserNote.setCreated(note.getCreated());
                        dbUserNote.setLastUpdated(note.getLastUpdated());
                        dbUserNote.setUid(note.getUid());
                        dbUserNote.setUserId(note.getUserId());
                        userNoteDao.insert(dbUserNote);
                    }
                    // The cached note list is reset after inserting so the alarm's getter reloads
                    // the new notes.
                    alarm.resetUserNoteList();
                }
            }
        });
    }

    /**
     * Notes of the alarm ordered by row id ascending; it returns null rather than an empty list
     * when the alarm is not stored.
     */
    public List<com.obrazo.reception.storage.database.greeendao.UserNote> getUserNotesForAlarm(String alarmServerId) {
        Alarm alarm = getAlarmByServerId(alarmServerId);
        if (alarm != null) {
            return daoSession.getUserNoteDao().queryBuilder().where(UserNoteDao.Properties.AlarmId.eq(alarm.getId())).orderAsc(UserNoteDao.Properties.Id).list();
        } else {
            return null;
        }

    }



}
