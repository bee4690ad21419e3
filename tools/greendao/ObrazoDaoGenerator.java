/*
 * Builds the greenDAO schema for the app's local database and then runs the generator on it. The
 * schema covers users, alarms and their child rows, details rows, respondents and groups, menus,
 * resources, and objects with their actions. `main` creates each entity and links parents to
 * children through long foreign-key properties; `addAlarmChild` and `addDetailsProperties` repeat
 * that wiring and column set for similar entities. The order is fixed: the entities are defined
 * first, then the `Command` and `UserNote` files are seeded with methods, and only then is
 * `generateAll` called, because it reads the keep sections from the files already in the output
 * directory.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

/**
 * The app's database schema, written once. The Maven build runs this file in generate-sources
 * (java -cp greendao-generator ObrazoDaoGenerator.java OUT_DIR) and compiles the entities, DAOs,
 * DaoMaster and DaoSession it writes into OUT_DIR. Hand-written code lives in the KEEP sections
 * below; they are seeded into the entity files before the generator reads them back.
 */
public class ObrazoDaoGenerator {

    private static final String PACKAGE = "com.obrazo.reception.storage.database.greeendao";
    private static final String DETAILS = "com.obrazo.reception.storage.database.IDetails";
    /**
     * Passed to `Schema` and written into the generated `DaoMaster` as the SQLite database
     * version.
     */
    private static final int SCHEMA_VERSION = 1;

    private static final String COMMAND_METHODS =
            "    public com.obrazo.reception.model.response.Command toResponse() {\n"
            + "        com.obrazo.reception.model.response.Command command = new com.obrazo.reception.model.response.Command();\n"
            + "        command.setCommandId(commandId);\n"
            + "        command.setTriggerType(triggerType);\n"
            + "        command.setTriggerIdentifier(triggerIdentifier);\n"
            + "        command.setTriggerArgs(triggerArgs);\n"
            + "        command.setInputType(inputType);\n"
            + "        return command;\n"
            + "    }\n";

    // A note is shown as a detail row: the admin's name as label, the note as value, its creation time.
    private static final String USER_NOTE_METHODS =
            "    @Override\n    public String getLabel() {\n        return adminName;\n    }\n\n"
            + "    @Override\n    public String getValue() {\n        return note;\n    }\n\n"
            + "    @Override\n    public String getStyle() {\n        return null;\n    }\n\n"
            + "    @Override\n    public String getType() {\n        return null;\n    }\n\n"
            + "    @Override\n    public String getData() {\n        return null;\n    }\n\n"
            + "    @Override\n    public String getThumb() {\n        return null;\n    }\n\n"
            + "    @Override\n    public java.util.Date getUtc() {\n        return created;\n    }\n\n"
            + "    @Override\n    public int getRenderType() {\n        return 0;\n    }\n";

    /**
     * `args[0]` is required. Without it, `main` throws `ArrayIndexOutOfBoundsException` before
     * anything is written.
     */
    public static void main(String[] args) throws Exception {
        File outDir = new File(args[0]);
        Schema schema = new Schema(SCHEMA_VERSION, PACKAGE);
        // Gives every entity KEEP sections. These sections carry the seeded methods into the
        // generated classes and keep them across regeneration.
        schema.enableKeepSectionsByDefault();

        Entity user = schema.addEntity("User");
        // `addIdProperty` adds a nullable `Long` primary key. When it is left null on insert,
        // SQLite assigns the id.
        user.addIdProperty();
        user.addStringProperty("serverUserId");
        user.addStringProperty("phoneNumber");
        user.addStringProperty("name");
        user.addStringProperty("email");
        user.addBooleanProperty("active");

        // Autoincrement: a deleted alarm's id is never reused, so rows left pointing at it
        // (notes, notifications) never attach to a new alarm.
        Entity alarm = schema.addEntity("Alarm");
        alarm.addIdProperty().autoincrement();
        alarm.addStringProperty("serverId");
        alarm.addBooleanProperty("active");
        alarm.addStringProperty("iconRef");
        alarm.addStringProperty("iconRefFallback");
        alarm.addDateProperty("serverAlarmTime");
        alarm.addBooleanProperty("presence");
        alarm.addStringProperty("lastlocation");
        alarm.addStringProperty("useSound");
        alarm.addBooleanProperty("readonly");
        alarm.addDateProperty("deactivatedAlarmTime");
        alarm.addStringProperty("code");
        alarm.addStringProperty("alarmText");
        alarm.addStringProperty("respondentId");
        alarm.addStringProperty("respondentName");
        alarm.addStringProperty("respondentInitials");
        alarm.addBooleanProperty("own");
        alarm.addBooleanProperty("called");
        alarm.addIntProperty("respondentsCount");
        alarm.addStringProperty("type");
        alarm.addIntProperty("level");
        alarm.addIntProperty("priority");
        alarm.addIntProperty("category");
        alarm.addStringProperty("callMessage");
        alarm.addStringProperty("respondentGroupId");
        alarm.addBooleanProperty("actionFreeText");
        alarm.addBooleanProperty("reasonAllowed");
        alarm.addBooleanProperty("reasonFreeText");
        alarm.addBooleanProperty("requireAction");
        alarm.addBooleanProperty("requireReason");
        alarm.addBooleanProperty("requireTransferComment");
        alarm.addBooleanProperty("allowClear");
        alarm.addDoubleProperty("latitude");
        alarm.addDoubleProperty("longitude");
        alarm.addStringProperty("address");
        // The same `Property` object is given to both relation ends, so `Alarm.getUser()` and
        // `User.getAlarmList()` share one nullable `userId` column.
        Property alarmUserId = alarm.addLongProperty("userId").getProperty();
        alarm.addToOne(user, alarmUserId, "user");
        user.addToMany(alarm, alarmUserId, "alarmList");

        Entity alarmDetails = schema.addEntity("AlarmDetails");
        // The details columns added by `addDetailsProperties` generate getters named after the
        // interface's methods.
        alarmDetails.implementsInterface(DETAILS);
        alarmDetails.addIdProperty();
        // The foreign key is added before the shared details columns, so it comes right after the
        // id in the table.
        Property detailsAlarmId = alarmDetails.addLongProperty("alarmId").getProperty();
        alarmDetails.addToOne(alarm, detailsAlarmId, "alarm");
        addDetailsProperties(alarmDetails);
        // The to-many is declared on `Alarm` after the child is complete. It loads the list by
        // querying `AlarmDetails` on `alarmId`.
        alarm.addToMany(alarmDetails, detailsAlarmId, "alarmDetailsList");

        Entity userDetails = schema.addEntity("UserDetails");
        userDetails.implementsInterface(DETAILS);
        userDetails.addIdProperty();
        Property detailsUserId = userDetails.addLongProperty("userId").getProperty();
        userDetails.addToOne(user, detailsUserId, "user");
        addDetailsProperties(userDetails);
        user.addToMany(userDetails, detailsUserId, "userDetailsList");

        Entity alarmLog = schema.addEntity("AlarmLog");
        alarmLog.addIdProperty();
        // Called right after the id, so `alarmId` is the second column of `AlarmLog`.
        addAlarmChild(alarm, alarmLog, "alarmLogList");
        alarmLog.addStringProperty("iconRef");
        alarmLog.addStringProperty("iconRefFallback");
        alarmLog.addStringProperty("initials");
        alarmLog.addDateProperty("date");
        alarmLog.addStringProperty("message");

        // Creates three entities of the same shape: an id, an `alarmId` link and one string
        // `value`.
        for (String name : new String[]{"Reason", "Action", "Transfer"}) {
            Entity option = schema.addEntity(name);
            option.addIdProperty();
            // Lower-cases the first letter and appends `List`. For example, `"Reason"` becomes
            // `'r' + "eason" + "List"`, which is `reasonList`, the getter name on `Alarm`.
            addAlarmChild(alarm, option, Character.toLowerCase(name.charAt(0)) + name.substring(1) + "List");
            option.addStringProperty("value");
        }

        Entity reply = schema.addEntity("Reply");
        reply.addIdProperty();
        addAlarmChild(alarm, reply, "replyList");
        reply.addStringProperty("value");
        reply.addStringProperty("text");
        reply.addBooleanProperty("positive");

        Entity contact = schema.addEntity("Contact");
        contact.addIdProperty();
        addAlarmChild(alarm, contact, "contactList");
        contact.addStringProperty("value");
        contact.addStringProperty("label");

        Entity command = schema.addEntity("Command");
        command.addIdProperty();
        addAlarmChild(alarm, command, "commandList");
        command.addStringProperty("commandId");
        command.addStringProperty("triggerType");
        command.addStringProperty("triggerIdentifier");
        command.addStringProperty("triggerArgs");
        command.addIntProperty("inputType");

        // The alarm id is nullable: a removed alarm's notification is kept with no alarm.
        Entity alarmNotification = schema.addEntity("AlarmNotification");
        alarmNotification.addIdProperty();
        alarmNotification.addIntProperty("androidNotificationId");
        // The notification id is added before the alarm link, so `alarmId` is the third column
        // here.
        addAlarmChild(alarm, alarmNotification, "alarmNotificationList");
        alarmNotification.addBooleanProperty("canceled");

        Entity userNote = schema.addEntity("UserNote");
        // No label or value properties are added to `UserNote`; its interface getters come from
        // the seeded methods. Those methods read the fields `adminName`, `note` and `created`, so
        // those property names must stay as they are.
        userNote.implementsInterface(DETAILS);
        userNote.addIdProperty();
        userNote.addStringProperty("adminId");
        userNote.addStringProperty("adminName");
        addAlarmChild(alarm, userNote, "userNoteList");
        userNote.addStringProperty("note");
        userNote.addDateProperty("created");
        userNote.addDateProperty("lastUpdated");
        userNote.addStringProperty("uid");
        // This `userId` is a `String` with no relation attached. It is separate from the `Long`
        // foreign key that links `Alarm` to `User`.
        userNote.addStringProperty("userId");

        Entity respondent = schema.addEntity("Respondent");
        respondent.addIdProperty();
        respondent.addStringProperty("serverId");
        respondent.addStringProperty("name");
        respondent.addStringProperty("username");
        respondent.addStringProperty("initials");
        respondent.addStringProperty("status");
        respondent.addBooleanProperty("busy");
        respondent.addBooleanProperty("loggedIn");
        respondent.addStringProperty("telephone");
        respondent.addStringProperty("twilioClient");
        respondent.addDoubleProperty("latitude");
        respondent.addDoubleProperty("longitude");
        respondent.addStringProperty("locationText");
        respondent.addDateProperty("locationTime");

        Entity respondentGroup = schema.addEntity("RespondentGroup");
        respondentGroup.addIdProperty();
        respondentGroup.addStringProperty("serverId");
        respondentGroup.addStringProperty("description");
        respondentGroup.addBooleanProperty("selected");
        respondentGroup.addBooleanProperty("forced");
        respondentGroup.addIntProperty("activeRespondents");
        respondentGroup.addIntProperty("totalRespondents");

        Entity respondentInGroup = schema.addEntity("RespondentInGroup");
        respondentInGroup.addIdProperty();
        // A join entity with two nullable foreign keys and only to-one relations. `Respondent` and
        // `RespondentGroup` get no member lists, so members are found by querying this table.
        Property memberRespondentId = respondentInGroup.addLongProperty("respondentId").getProperty();
        respondentInGroup.addToOne(respondent, memberRespondentId, "respondent");
        Property memberGroupId = respondentInGroup.addLongProperty("respondentGroupId").getProperty();
        respondentInGroup.addToOne(respondentGroup, memberGroupId, "respondentGroup");

        Entity menu = schema.addEntity("ResponseCenterMenu");
        menu.addIdProperty();
        menu.addStringProperty("title");
        menu.addStringProperty("androidApp");
        menu.addStringProperty("iosApp");
        menu.addStringProperty("externalUrl");
        menu.addStringProperty("internalUrl");
        menu.addIntProperty("order");

        Entity resource = schema.addEntity("Resource");
        resource.addIdProperty();
        resource.addStringProperty("name");
        resource.addStringProperty("relation");
        resource.addStringProperty("telephone1");
        resource.addStringProperty("telephone2");
        resource.addStringProperty("telephone3");

        Entity object = schema.addEntity("Object");
        object.addIdProperty();
        object.addStringProperty("title");

        Entity objectAction = schema.addEntity("ObjectAction");
        objectAction.addIdProperty();
        // `ObjectAction` has no to-one back to `Object`. The link is used only from
        // `Object.getObjectActions()`.
        Property actionObjectId = objectAction.addLongProperty("objectId").getProperty();
        objectAction.addStringProperty("translationKey");
        objectAction.addStringProperty("url");
        object.addToMany(objectAction, actionObjectId, "objectActions");

        // Both directories must exist before seeding, because `Files.write` does not create parent
        // directories and fails when the package path is missing.
        outDir.mkdirs();
        File packageDir = new File(outDir, PACKAGE.replace('.', File.separatorChar));
        packageDir.mkdirs();
        // `Files.write` creates or truncates the file, so any earlier `Command.java` is replaced
        // by the bare keep section. The generator then writes the rest of the class around it.
        seedKeepMethods(new File(packageDir, "Command.java"), COMMAND_METHODS);
        seedKeepMethods(new File(packageDir, "UserNote.java"), USER_NOTE_METHODS);

        // Writes every entity, its DAO, `DaoMaster` and `DaoSession` under the package path in
        // `outDir`, merging the seeded keep sections into `Command` and `UserNote`.
        new DaoGenerator().generateAll(schema, outDir.getPath());
    }

    /**
     * Adds the same eight columns to each details entity. `renderType` is `notNull`, so greenDAO
     * generates it as a primitive `int`; this matches the `int` that `UserNote`'s seeded
     * `getRenderType` returns. The other columns stay nullable `String` or `Date`.
     */
    private static void addDetailsProperties(Entity details) {
        details.addStringProperty("label");
        details.addStringProperty("value");
        details.addStringProperty("style");
        details.addStringProperty("type");
        details.addStringProperty("data");
        details.addStringProperty("thumb");
        details.addDateProperty("utc");
        details.addIntProperty("renderType").notNull();
    }

    /**
     * Adds a nullable alarmId with a to-one "alarm" to the child and the named to-many on Alarm.
     */
    private static Property addAlarmChild(Entity alarm, Entity child, String listName) {
        // The link is nullable because no `notNull()` is set, so a child row may exist with no
        // alarm. The column lands wherever in the child the call is made.
        Property alarmId = child.addLongProperty("alarmId").getProperty();
        child.addToOne(alarm, alarmId, "alarm");
        // Registers the reverse list on `Alarm` under `listName`. Each call must pass a distinct
        // name, because all these lists become members of the one `Alarm` class.
        alarm.addToMany(child, alarmId, listName);
        return alarmId;
    }

    /**
     * The generator keeps what it finds between the KEEP markers of an existing entity file, so
     * a file holding only the methods section hands them over to the generated entity.
     */
    private static void seedKeepMethods(File file, String methods) throws IOException {
        // Both marker lines must match the generator's own KEEP METHODS markers exactly, or the
        // methods between them are not picked up. The `methods` text is placed unchanged between
        // the two markers.
        String text = "// KEEP METHODS - put your custom methods here\n" + methods + "    // KEEP METHODS END\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
