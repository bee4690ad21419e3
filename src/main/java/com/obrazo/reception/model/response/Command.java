/*
 * Maps one alarm command from XML and lets it cross Android components as a Parcelable. Unlike
 * most reply classes here it has setters, so an instance can also be built or changed in code
 * before it is parcelled. All five fields go through a Parcel, the strings with writeString and
 * the input type with writeValue, in one fixed order that both directions must keep.
 */
package com.obrazo.reception.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A command the user can send for an alarm: a button (trigger type BUTTON, the trigger identifier
 * is its text) or an NFC tag (type NFC, the identifier is the tag id). Input type 0 or none sends
 * at once; higher values ask for input first.
 */
@Root(name = "command", strict = false)
public class Command implements Parcelable {

    /**
     * Held as a String, unlike the Integer command id of CameraCareCommand, so the two ids cannot
     * be compared directly.
     */
    @Element(name = "commandid", required = false)
    private String commandId;
    @Element(name = "triggertype", required = false)
    private String triggerType;
    @Element(name = "triggeridentifier", required = false)
    private String triggerIdentifier;
    @Element(name = "triggerargs", required = false)
    private String triggerArgs;
    /**
     * Boxed so a missing inputtype stays null, which the class comment groups with 0; code that
     * unboxes it has to handle null first.
     */
    @Element(name = "inputtype", required = false)
    private Integer inputType;

    public Command() {
    }

    /**
     * Must read in the order writeToParcel writes: commandId, triggerType, triggerIdentifier,
     * triggerArgs, inputType.
     */
    protected Command(Parcel in) {
        commandId = in.readString();
        triggerType = in.readString();
        triggerIdentifier = in.readString();
        triggerArgs = in.readString();
        inputType = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commandId);
        dest.writeString(triggerType);
        dest.writeString(triggerIdentifier);
        dest.writeString(triggerArgs);
        dest.writeValue(inputType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by name by Android when a Command is read back from a Parcel.
     */
    public static final Creator<Command> CREATOR = new Creator<Command>() {
        @Override
        public Command createFromParcel(Parcel in) {
            return new Command(in);
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getTriggerIdentifier() {
        return triggerIdentifier;
    }

    public void setTriggerIdentifier(String triggerIdentifier) {
        this.triggerIdentifier = triggerIdentifier;
    }

    public String getTriggerArgs() {
        return triggerArgs;
    }

    public void setTriggerArgs(String triggerArgs) {
        this.triggerArgs = triggerArgs;
    }

    public Integer getInputType() {
        return inputType;
    }

    public void setInputType(Integer inputType) {
        this.inputType = inputType;
    }
}
