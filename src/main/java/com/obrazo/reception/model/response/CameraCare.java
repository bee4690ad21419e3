/*
 * Carries a camera view reply in two ways: the Simple framework fills the annotated fields from
 * XML, and the Parcelable half lets the object pass between Android components. A Parcel has no
 * field names, so writeToParcel and the Parcel constructor must handle the same fields in the same
 * order; a new field has to go into both at the same position. The command and preset lists are
 * rebuilt through the CREATORs of their element classes.
 */
package com.obrazo.reception.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of viewcamera: a camera, its stream paths (relative to the camera address), viewing window in seconds, controls and presets.
 */
@Root(name = "result", strict = false)
public class CameraCare implements Parcelable {

    /**
     * Boxed so a missing id stays null; it is written with writeValue, which keeps that null
     * across a Parcel.
     */
    @Element(name = "id", required = false)
    private Long id;
    @Element(name = "title", required = false)
    private String title;
    /**
     * Primitive, so an absent element leaves false: a reply without viewingpermitted reads as not
     * permitted.
     */
    @Element(name = "viewingpermitted", required = false)
    private boolean viewingPermitted;
    /**
     * Zero when the element is absent, because the field is a primitive long.
     */
    @Element(name = "viewingwindowshortperiod", required = false)
    private long viewingWindowShortPeriod;
    @Element(name = "viewingwindowlong", required = false)
    private boolean viewingWindowLong;
    @Element(name = "viewingwindowlongend", required = false)
    private Date viewingWindowLongEnd;
    @Element(name = "videoplaybacknumretries", required = false)
    private int videoPlaybackNumRetries;
    @Element(name = "videoplaybacktimeout", required = false)
    private int videoPlaybackTimeout;
    @Element(name = "mjpegpath", required = false)
    private String mjpegPath;
    @Element(name = "hlspath", required = false)
    private String hlsPath;
    @Element(name = "webmpath", required = false)
    private String webmPath;
    @Element(name = "cameraaddress", required = false)
    private String cameraAddress;
    /**
     * Starts as an empty list, so an object made with the no-argument constructor has non-null
     * lists; a null list still comes back null after a Parcel round trip, since writeTypedList and
     * createTypedArrayList carry null through.
     */
    @ElementList(name = "commands", entry = "cameracarecommand", required = false)
    private ArrayList<CameraCareCommand> commands = new ArrayList<>();
    @ElementList(name = "presets", entry = "cameracarepreset", required = false)
    private ArrayList<CameraCarePreset> presets = new ArrayList<>();

    public CameraCare() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; booleans come back from one
     * byte, where any non-zero value means true, and the end Date is restored by readValue.
     */
    protected CameraCare(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        viewingPermitted = in.readByte() != 0;
        viewingWindowShortPeriod = in.readLong();
        viewingWindowLong = in.readByte() != 0;
        viewingWindowLongEnd = (Date) in.readValue(Date.class.getClassLoader());
        videoPlaybackNumRetries = in.readInt();
        videoPlaybackTimeout = in.readInt();
        mjpegPath = in.readString();
        hlsPath = in.readString();
        webmPath = in.readString();
        cameraAddress = in.readString();
        commands = in.createTypedArrayList(CameraCareCommand.CREATOR);
        presets = in.createTypedArrayList(CameraCarePreset.CREATOR);
    }

    /**
     * Writes each boolean as 1 or 0, and the nullable id and end date with writeValue, which
     * stores a type tag before the value so that null can be told apart.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeByte((byte) (viewingPermitted ? 1 : 0));
        dest.writeLong(viewingWindowShortPeriod);
        dest.writeByte((byte) (viewingWindowLong ? 1 : 0));
        dest.writeValue(viewingWindowLongEnd);
        dest.writeInt(videoPlaybackNumRetries);
        dest.writeInt(videoPlaybackTimeout);
        dest.writeString(mjpegPath);
        dest.writeString(hlsPath);
        dest.writeString(webmPath);
        dest.writeString(cameraAddress);
        dest.writeTypedList(commands);
        dest.writeTypedList(presets);
    }

    /**
     * Returns 0 because nothing in the object holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static CREATOR that Android looks up by name to rebuild instances; newArray only allocates,
     * and createFromParcel hands off to the Parcel constructor.
     */
    public static final Creator<CameraCare> CREATOR = new Creator<CameraCare>() {
        @Override
        public CameraCare createFromParcel(Parcel in) {
            return new CameraCare(in);
        }

        @Override
        public CameraCare[] newArray(int size) {
            return new CameraCare[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isViewingPermitted() {
        return viewingPermitted;
    }

    public void setViewingPermitted(boolean viewingPermitted) {
        this.viewingPermitted = viewingPermitted;
    }

    public long getViewingWindowShortPeriod() {
        return viewingWindowShortPeriod;
    }

    public void setViewingWindowShortPeriod(long viewingWindowShortPeriod) {
        this.viewingWindowShortPeriod = viewingWindowShortPeriod;
    }

    public boolean isViewingWindowLong() {
        return viewingWindowLong;
    }

    public void setViewingWindowLong(boolean viewingWindowLong) {
        this.viewingWindowLong = viewingWindowLong;
    }

    public Date getViewingWindowLongEnd() {
        return viewingWindowLongEnd;
    }

    public void setViewingWindowLongEnd(Date viewingWindowLongEnd) {
        this.viewingWindowLongEnd = viewingWindowLongEnd;
    }

    public int getVideoPlaybackNumRetries() {
        return videoPlaybackNumRetries;
    }

    public int getVideoPlaybackTimeout() {
        return videoPlaybackTimeout;
    }

    public String getMjpegPath() {
        return mjpegPath;
    }

    public String getHlsPath() {
        return hlsPath;
    }

    public String getWebmPath() {
        return webmPath;
    }

    public String getCameraAddress() {
        return cameraAddress;
    }

    public ArrayList<CameraCareCommand> getCommands() {
        return commands;
    }

    public ArrayList<CameraCarePreset> getPresets() {
        return presets;
    }
}
