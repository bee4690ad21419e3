/*
 * Carries one push message between components as a Parcelable: the fields are filled from the
 * message JSON, and the Parcel constructor and writeToParcel copy them in one fixed order. Getters
 * return the stored values unchanged, with no defaults or checks. The boxed Integer and Date
 * fields can be null, while the primitive booleans stay false when the message leaves them out.
 */
package com.obrazo.reception.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrazo.reception.model.response.Command;

import java.util.Date;
import java.util.List;

/**
 * A push message from the server: the JSON of the FCM data key "message", read by Gson with
 * upper camel case names (pushId comes from "PushId"). The command picks the handler, the
 * argument is its subject (an alarm id, a message text). Alarm pushes carry the alarm's fields.
 */
public class Push implements Parcelable {

    /**
     * Selects the handler for this push; it is compared as a plain string, so its exact spelling
     * matters.
     */
    private String command;
    private String pushId;
    private String externalId;
    private String argument;
    private Date timestamp;
    private boolean silent;
    /**
     * Boxed so a missing level stays null instead of becoming 0; the same holds for the icon
     * references, the respondent count and the priority.
     */
    private Integer level;
    private String useSound;
    private boolean active;
    private Integer iconRef;
    private Integer iconRefFallback;
    private Date serverAlarmTime;
    private boolean readonly;
    private Date deactivatedAlarmTime;
    private String alarmText;
    private String callMessage;
    private String alarmTypeCode;
    private String respondentId;
    private String respondentInitials;
    private boolean respondentOwn;
    private boolean respondentCalled;
    private Integer respondentsCount;
    private String respondentGroup;
    private Integer priority;
    private boolean presence;
    private String lastLocation;
    private String userId;
    private String name;
    private String userTelephone;
    /**
     * Actions offered with the push; null when the message carries none, and their order is kept
     * through the parcel.
     */
    private List<Command> commands;

    public Push() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or moving a field on one
     * side only shifts every later read and corrupts the rebuilt object.
     */
    protected Push(Parcel in) {
        command = in.readString();
        pushId = in.readString();
        externalId = in.readString();
        argument = in.readString();
        // readValue reads the type tag that writeValue wrote, so a null timestamp comes back as
        // null and a Date comes back as a Date.
        timestamp = (Date) in.readValue(Date.class.getClassLoader());
        // Booleans travel as one byte: true is written as 1 and read back as true because 1 != 0,
        // and false goes as 0.
        silent = in.readByte() != 0;
        level = (Integer) in.readValue(Integer.class.getClassLoader());
        useSound = in.readString();
        active = in.readByte() != 0;
        iconRef = (Integer) in.readValue(Integer.class.getClassLoader());
        iconRefFallback = (Integer) in.readValue(Integer.class.getClassLoader());
        serverAlarmTime = (Date) in.readValue(Date.class.getClassLoader());
        readonly = in.readByte() != 0;
        deactivatedAlarmTime = (Date) in.readValue(Date.class.getClassLoader());
        alarmText = in.readString();
        callMessage = in.readString();
        alarmTypeCode = in.readString();
        respondentId = in.readString();
        respondentInitials = in.readString();
        respondentOwn = in.readByte() != 0;
        respondentCalled = in.readByte() != 0;
        respondentsCount = (Integer) in.readValue(Integer.class.getClassLoader());
        respondentGroup = in.readString();
        priority = (Integer) in.readValue(Integer.class.getClassLoader());
        presence = in.readByte() != 0;
        lastLocation = in.readString();
        userId = in.readString();
        name = in.readString();
        userTelephone = in.readString();
        // Rebuilds the command list with Command.CREATOR; a list written as null comes back as
        // null, not as an empty list.
        commands = in.createTypedArrayList(Command.CREATOR);
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them, field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeString(pushId);
        dest.writeString(externalId);
        dest.writeString(argument);
        // writeValue is used for the Date and Integer fields because it records null along with
        // the value, which writeInt or writeLong could not.
        dest.writeValue(timestamp);
        dest.writeByte((byte) (silent ? 1 : 0));
        dest.writeValue(level);
        dest.writeString(useSound);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeValue(iconRef);
        dest.writeValue(iconRefFallback);
        dest.writeValue(serverAlarmTime);
        dest.writeByte((byte) (readonly ? 1 : 0));
        dest.writeValue(deactivatedAlarmTime);
        dest.writeString(alarmText);
        dest.writeString(callMessage);
        dest.writeString(alarmTypeCode);
        dest.writeString(respondentId);
        dest.writeString(respondentInitials);
        dest.writeByte((byte) (respondentOwn ? 1 : 0));
        dest.writeByte((byte) (respondentCalled ? 1 : 0));
        dest.writeValue(respondentsCount);
        dest.writeString(respondentGroup);
        dest.writeValue(priority);
        dest.writeByte((byte) (presence ? 1 : 0));
        dest.writeString(lastLocation);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(userTelephone);
        dest.writeTypedList(commands);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this object to rebuild single Push instances and Push arrays from a Parcel.
     */
    public static final Creator<Push> CREATOR = new Creator<Push>() {
        @Override
        public Push createFromParcel(Parcel in) {
            return new Push(in);
        }

        @Override
        public Push[] newArray(int size) {
            return new Push[size];
        }
    };

    public String getCommand() {
        return command;
    }

    public String getPushId() {
        return pushId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getArgument() {
        return argument;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isSilent() {
        return silent;
    }

    public Integer getLevel() {
        return level;
    }

    public String getUseSound() {
        return useSound;
    }

    public boolean isActive() {
        return active;
    }

    public Integer getIconRef() {
        return iconRef;
    }

    public Integer getIconRefFallback() {
        return iconRefFallback;
    }

    public Date getServerAlarmTime() {
        return serverAlarmTime;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public Date getDeactivatedAlarmTime() {
        return deactivatedAlarmTime;
    }

    public String getAlarmText() {
        return alarmText;
    }

    public String getCallMessage() {
        return callMessage;
    }

    public String getAlarmTypeCode() {
        return alarmTypeCode;
    }

    public String getRespondentId() {
        return respondentId;
    }

    public String getRespondentInitials() {
        return respondentInitials;
    }

    public boolean isRespondentOwn() {
        return respondentOwn;
    }

    public boolean isRespondentCalled() {
        return respondentCalled;
    }

    public Integer getRespondentsCount() {
        return respondentsCount;
    }

    public String getRespondentGroup() {
        return respondentGroup;
    }

    public Integer getPriority() {
        return priority;
    }

    public boolean isPresence() {
        return presence;
    }

    public String getLastLocation() {
        return lastLocation;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUserTelephone() {
        return userTelephone;
    }

    public List<Command> getCommands() {
        return commands;
    }
}
