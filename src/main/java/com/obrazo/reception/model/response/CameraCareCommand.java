/*
 * Maps one camera control from XML and also travels inside CameraCare through a Parcel; the Parcel
 * constructor must read commandId, titleKey and order in the same sequence writeToParcel writes
 * them.
 */
package com.obrazo.reception.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A camera control button, shown in ascending order.
 */
@Root(name = "cameracarecommand", strict = false)
public class CameraCareCommand implements Parcelable {

    @Element(name = "commandid", required = false)
    private Integer commandId;
    @Element(name = "titlekey", required = false)
    private String titleKey;
    /**
     * Primitive, so a command without an order element reads as 0.
     */
    @Element(name = "order", required = false)
    private int order;

    public CameraCareCommand() {
    }

    protected CameraCareCommand(Parcel in) {
        commandId = (Integer) in.readValue(Integer.class.getClassLoader());
        titleKey = in.readString();
        order = in.readInt();
    }

    /**
     * The id goes through writeValue so a null commandId survives the round trip, while order is a
     * plain int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(commandId);
        dest.writeString(titleKey);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by CameraCare when it rebuilds its command list with createTypedArrayList.
     */
    public static final Creator<CameraCareCommand> CREATOR = new Creator<CameraCareCommand>() {
        @Override
        public CameraCareCommand createFromParcel(Parcel in) {
            return new CameraCareCommand(in);
        }

        @Override
        public CameraCareCommand[] newArray(int size) {
            return new CameraCareCommand[size];
        }
    };

    public Integer getCommandId() {
        return commandId;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public int getOrder() {
        return order;
    }
}
