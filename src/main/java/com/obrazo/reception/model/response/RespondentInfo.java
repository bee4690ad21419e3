package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The respondent of an alarm; own is true when that is this user, called when this user is called out to it.
 */
@Root(name = "respondentinfo", strict = false)
public class RespondentInfo {

    @Element(name = "id", required = false)
    private String id;
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "initials", required = false)
    private String initials;
    @Element(name = "own", required = false)
    private Boolean own;
    @Element(name = "called", required = false)
    private Boolean called;

    public RespondentInfo() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInitials() {
        return initials;
    }

    public Boolean isOwn() {
        return own;
    }

    public Boolean isCalled() {
        return called;
    }
}
