/*
 * Maps one camera position preset from XML and is carried inside CameraCare across a Parcel;
 * writeToParcel and the Parcel constructor share one field order: id, titleKey, allowConfigure,
 * order.
 */
package com.obrazo.reception.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A camera position preset, shown in ascending order; a negative id is not shown.
 */
@Root(name = "cameracarepreset", strict = false)
public class CameraCarePreset implements Parcelable {

    /**
     * Boxed, so a preset without camerapresetid keeps null; any test of its sign must check for
     * null first, because unboxing null throws NullPointerException.
     */
    @Element(name = "camerapresetid", required = false)
    private Integer cameraPresetId;
    @Element(name = "titlekey", required = false)
    private String titleKey;
    /**
     * Primitive like order, so an absent element reads as false.
     */
    @Element(name = "allowconfigure", required = false)
    private boolean allowConfigure;
    @Element(name = "order", required = false)
    private int order;

    public CameraCarePreset() {
    }

    /**
     * Reads allowConfigure from one byte, where any non-zero value means true, matching the 1 or 0
     * that writeToParcel stores.
     */
    protected CameraCarePreset(Parcel in) {
        cameraPresetId = (Integer) in.readValue(Integer.class.getClassLoader());
        titleKey = in.readString();
        allowConfigure = in.readByte() != 0;
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(cameraPresetId);
        dest.writeString(titleKey);
        dest.writeByte((byte) (allowConfigure ? 1 : 0));
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Referenced by the CameraCare Parcel constructor to rebuild its preset list.
     */
    public static final Creator<CameraCarePreset> CREATOR = new Creator<CameraCarePreset>() {
        @Override
        public CameraCarePreset createFromParcel(Parcel in) {
            return new CameraCarePreset(in);
        }

        @Override
        public CameraCarePreset[] newArray(int size) {
            return new CameraCarePreset[size];
        }
    };

    public Integer getCameraPresetId() {
        return cameraPresetId;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public boolean isAllowConfigure() {
        return allowConfigure;
    }

    public int getOrder() {
        return order;
    }
}
