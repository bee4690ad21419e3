/*
 * Maps a place element through the Simple framework; the class is not Parcelable, and each field
 * is null when its element is absent.
 */
package com.obrazo.reception.model.response;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A place: coordinates and/or an address, and for a respondent the text and time of the last position.
 */
@Root(name = "location", strict = false)
public class Location {

    /**
     * Boxed Double, so lat and lon may each be null on their own; check both before unboxing, for
     * example before building a coordinate from them.
     */
    @Element(name = "lat", required = false)
    private Double lat;
    @Element(name = "lon", required = false)
    private Double lon;
    @Element(name = "address", required = false)
    private String address;
    @Element(name = "locationtext", required = false)
    private String locationText;
    @Element(name = "locationtimestamp", required = false)
    private Date locationTimestamp;

    public Location() {
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    public String getAddress() {
        return address;
    }

    public String getLocationText() {
        return locationText;
    }

    public Date getLocationTimestamp() {
        return locationTimestamp;
    }
}
