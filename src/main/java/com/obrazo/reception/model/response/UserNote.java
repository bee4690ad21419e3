/*
 * Maps one usernote element: who wrote it (adminid, adminname), the note text, two timestamps, and
 * the uid and userid fields. Every element is optional, so each getter may return null.
 */
package com.obrazo.reception.model.response;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A note written by an administrator about an alarm's user.
 */
@Root(name = "usernote", strict = false)
public class UserNote {

    @Element(name = "adminid", required = false)
    private String adminId;
    @Element(name = "adminname", required = false)
    private String adminName;
    @Element(name = "note", required = false)
    private String note;
    /**
     * The Simple XML library converts the element text to a Date. A missing element leaves null,
     * so check created and lastUpdated before use.
     */
    @Element(name = "created", required = false)
    private Date created;
    @Element(name = "lastupdated", required = false)
    private Date lastUpdated;
    @Element(name = "uid", required = false)
    private String uid;
    @Element(name = "userid", required = false)
    private String userId;

    public UserNote() {
    }

    public String getAdminId() {
        return adminId;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getNote() {
        return note;
    }

    public Date getCreated() {
        return created;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }
}
