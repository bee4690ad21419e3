/*
 * Maps an XML alarm element to fields with Simple XML. strict = false lets unknown elements pass,
 * and every element except user may be missing, which leaves its field null. Scalars are boxed, so
 * a missing flag or number can be told apart from false or 0. Nested elements map to
 * DeactivationTime, RespondentInfo, AlarmUser and Location, and each list is read from a wrapper
 * element with named entries. Getters hand out the stored fields, lists included, with no copying
 * and no defaults.
 */
package com.obrazo.reception.model.response;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An alarm: an entry of the alarms list, or the whole reply of alarmformated, which adds the detail views, alternatives and flags.
 */
@Root(name = "result", strict = false)
public class Alarm {

    @Element(name = "alarmid", required = false)
    private String alarmId;
    /**
     * Boxed Boolean: null means the element was absent, so unboxing it without a check throws a
     * NullPointerException.
     */
    @Element(name = "active", required = false)
    private Boolean active;
    @Element(name = "iconref", required = false)
    private String iconRef;
    @Element(name = "iconreffallback", required = false)
    private String iconRefFallback;
    @Element(name = "serveralarmtime", required = false)
    private Date serverAlarmTime;
    @Element(name = "presence", required = false)
    private Boolean presence;
    @Element(name = "lastlocation", required = false)
    private String lastLocation;
    @Element(name = "usesound", required = false)
    private String useSound;
    @Element(name = "readonly", required = false)
    private Boolean readonly;
    /**
     * Parsed into its own DeactivationTime object rather than read as a plain date.
     */
    @Element(name = "deactivationtime", required = false)
    private DeactivationTime deactivationTime;
    @Element(name = "alarmcode", required = false)
    private String alarmCode;
    @Element(name = "alarmtext", required = false)
    private String alarmText;
    /**
     * Nested element; null when the alarm has no respondentinfo.
     */
    @Element(name = "respondentinfo", required = false)
    private RespondentInfo respondentInfo;
    @Element(name = "respondentscount", required = false)
    private Integer respondentsCount;
    @Element(name = "alarmtypecode", required = false)
    private String alarmTypeCode;
    @Element(name = "level", required = false)
    private Integer level;
    @Element(name = "priority", required = false)
    private Integer priority;
    /**
     * The only element without required = false: a reply with no user element fails to parse as an
     * Alarm instead of giving a null user.
     */
    @Element(name = "user")
    private AlarmUser user;
    /**
     * Expects a commands wrapper holding one command element per entry; with no commands element
     * the list stays null, not empty.
     */
    @ElementList(name = "commands", entry = "command", required = false)
    private ArrayList<Command> commands;
    @Element(name = "location", required = false)
    private Location location;
    /**
     * The alarmview and userview lists and contacts all hold labelstringelement entries, each
     * under its own wrapper element.
     */
    @ElementList(name = "alarmview", entry = "labelstringelement", required = false)
    private ArrayList<LabelStringElement> alarmView;
    @ElementList(name = "userview", entry = "labelstringelement", required = false)
    private ArrayList<LabelStringElement> userView;
    /**
     * The logview wrapper holds alarmlogentry entries.
     */
    @ElementList(name = "logview", entry = "alarmlogentry", required = false)
    private ArrayList<AlarmLogEntry> logView;
    /**
     * The four alternative lists share the item entry name and differ only in their wrapper
     * element.
     */
    @ElementList(name = "reasonalternatives", entry = "item", required = false)
    private ArrayList<Item> reasonAlternatives;
    @ElementList(name = "actionalternatives", entry = "item", required = false)
    private ArrayList<Item> actionAlternatives;
    @ElementList(name = "transferalternatives", entry = "item", required = false)
    private ArrayList<Item> transferAlternatives;
    @ElementList(name = "replyalternatives", entry = "item", required = false)
    private ArrayList<Item> replyAlternatives;
    @ElementList(name = "contacts", entry = "labelstringelement", required = false)
    private ArrayList<LabelStringElement> contacts;
    /**
     * Boolean flags from alarmformated; each is null when the server leaves it out, so null must
     * be handled apart from false.
     */
    @Element(name = "actionfreetext", required = false)
    private Boolean actionFreeText;
    @Element(name = "reasonallowed", required = false)
    private Boolean reasonAllowed;
    @Element(name = "reasonfreetext", required = false)
    private Boolean reasonFreeText;
    @Element(name = "requireaction", required = false)
    private Boolean requireAction;
    @Element(name = "requirereason", required = false)
    private Boolean requireReason;
    @Element(name = "requiretransfercomment", required = false)
    private Boolean requireTransferComment;
    @Element(name = "allowclear", required = false)
    private Boolean allowClear;
    @Element(name = "respondentgroupid", required = false)
    private String respondentGroupId;

    /**
     * Simple XML builds instances through this no-argument constructor and then sets the annotated
     * fields directly.
     */
    public Alarm() {
    }

    public String getAlarmId() {
        return alarmId;
    }

    public Boolean isActive() {
        return active;
    }

    public String getIconRef() {
        return iconRef;
    }

    public String getIconRefFallback() {
        return iconRefFallback;
    }

    public Date getServerAlarmTime() {
        return serverAlarmTime;
    }

    public Boolean isPresence() {
        return presence;
    }

    public String getLastLocation() {
        return lastLocation;
    }

    public String getUseSound() {
        return useSound;
    }

    public Boolean getReadonly() {
        return readonly;
    }

    public DeactivationTime getDeactivationTime() {
        return deactivationTime;
    }

    public String getAlarmCode() {
        return alarmCode;
    }

    public String getAlarmText() {
        return alarmText;
    }

    public RespondentInfo getRespondentInfo() {
        return respondentInfo;
    }

    public Integer getRespondentsCount() {
        return respondentsCount;
    }

    public String getAlarmTypeCode() {
        return alarmTypeCode;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getPriority() {
        return priority;
    }

    public AlarmUser getUser() {
        return user;
    }

    /**
     * Returns the parsed list itself, so a caller that changes it changes this Alarm too.
     */
    public ArrayList<Command> getCommands() {
        return commands;
    }

    public Location getLocation() {
        return location;
    }

    public ArrayList<LabelStringElement> getAlarmView() {
        return alarmView;
    }

    public ArrayList<LabelStringElement> getUserView() {
        return userView;
    }

    public ArrayList<AlarmLogEntry> getLogView() {
        return logView;
    }

    public ArrayList<Item> getReasonAlternatives() {
        return reasonAlternatives;
    }

    public ArrayList<Item> getActionAlternatives() {
        return actionAlternatives;
    }

    public ArrayList<Item> getTransferAlternatives() {
        return transferAlternatives;
    }

    public ArrayList<Item> getReplyAlternatives() {
        return replyAlternatives;
    }

    public ArrayList<LabelStringElement> getContacts() {
        return contacts;
    }

    public Boolean getActionFreeText() {
        return actionFreeText;
    }

    public Boolean getReasonAllowed() {
        return reasonAllowed;
    }

    public Boolean getReasonFreeText() {
        return reasonFreeText;
    }

    public Boolean getRequireAction() {
        return requireAction;
    }

    public Boolean getRequireReason() {
        return requireReason;
    }

    public Boolean getRequireTransferComment() {
        return requireTransferComment;
    }

    public Boolean getAllowClear() {
        return allowClear;
    }

    public String getRespondentGroupId() {
        return respondentGroupId;
    }
}
