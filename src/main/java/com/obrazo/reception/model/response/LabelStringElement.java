/*
 * Maps one detail row from XML and also serves as a Parcelable, so the row can be handed whole to
 * another Android component. Besides label, value and display style it carries camera fields, used
 * when renderType is 1, whose element names repeat some of CameraCare's but which are a separate
 * copy. The Parcel constructor and writeToParcel walk all fourteen fields in one shared order;
 * label and value also have setters, so rows can be relabelled in code.
 */
package com.obrazo.reception.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A detail row of an alarm or its user: label, value and how to show it (style: datetime, url, phonenumber, image...). Render type 1 is a camera, described by the camera fields.
 */
@Root(name = "labelstringelement", strict = false)
public class LabelStringElement implements Parcelable {

    @Element(name = "label", required = false)
    private String label;
    @Element(name = "value", required = false)
    private String value;
    @Element(name = "style", required = false)
    private String style;
    @Element(name = "type", required = false)
    private String type;
    @Element(name = "data", required = false)
    private String data;
    @Element(name = "thumb", required = false)
    private String thumb;
    @Element(name = "utc", required = false)
    private Date utc;
    /**
     * Primitive, so a row without rendertype reads as 0 and is never taken for the camera type 1.
     */
    @Element(name = "rendertype", required = false)
    private int renderType;
    /**
     * Boxed so a missing id stays null; the other camera fields are primitives and read as 0 or
     * false when absent, which for viewingPermitted means no viewing.
     */
    @Element(name = "id", required = false)
    private Long id;
    @Element(name = "title", required = false)
    private String title;
    @Element(name = "viewingwindowshortperiod", required = false)
    private long viewingWindowShortPeriod;
    @Element(name = "viewingpermitted", required = false)
    private boolean viewingPermitted;
    @Element(name = "viewingwindowlong", required = false)
    private boolean viewingWindowLong;
    @Element(name = "viewingwindowlongend", required = false)
    private Date viewingWindowLongEnd;

    public LabelStringElement() {
    }

    /**
     * Order here must match writeToParcel field for field: a swapped pair, such as the two boolean
     * bytes, would read without error but give each flag the other's value.
     */
    protected LabelStringElement(Parcel in) {
        label = in.readString();
        value = in.readString();
        style = in.readString();
        type = in.readString();
        data = in.readString();
        thumb = in.readString();
        utc = (Date) in.readValue(Date.class.getClassLoader());
        renderType = in.readInt();
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        viewingWindowShortPeriod = in.readLong();
        viewingPermitted = in.readByte() != 0;
        viewingWindowLong = in.readByte() != 0;
        viewingWindowLongEnd = (Date) in.readValue(Date.class.getClassLoader());
    }

    /**
     * Dates and the id go through writeValue so null survives; renderType and the short period use
     * writeInt and writeLong, and the two booleans become a byte of 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(style);
        dest.writeString(type);
        dest.writeString(data);
        dest.writeString(thumb);
        dest.writeValue(utc);
        dest.writeInt(renderType);
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeLong(viewingWindowShortPeriod);
        dest.writeByte((byte) (viewingPermitted ? 1 : 0));
        dest.writeByte((byte) (viewingWindowLong ? 1 : 0));
        dest.writeValue(viewingWindowLongEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this static CREATOR to rebuild rows, and arrays of rows, from a Parcel.
     */
    public static final Creator<LabelStringElement> CREATOR = new Creator<LabelStringElement>() {
        @Override
        public LabelStringElement createFromParcel(Parcel in) {
            return new LabelStringElement(in);
        }

        @Override
        public LabelStringElement[] newArray(int size) {
            return new LabelStringElement[size];
        }
    };

    public String getLabel() {
        return label;
    }

    /**
     * Only label and value have setters; the other fields change only by parsing or unparcelling.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStyle() {
        return style;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getThumb() {
        return thumb;
    }

    public Date getUtc() {
        return utc;
    }

    public int getRenderType() {
        return renderType;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getViewingWindowShortPeriod() {
        return viewingWindowShortPeriod;
    }

    public boolean isViewingPermitted() {
        return viewingPermitted;
    }

    public boolean isViewingWindowLong() {
        return viewingWindowLong;
    }

    public Date getViewingWindowLongEnd() {
        return viewingWindowLongEnd;
    }
}
